/*
 * Carries the room's new connection status from the room callback to EventBus subscribers.
 */
package com.evvaNix.MeetingEvent;

import org.st.Room;

public class LiveServerStateEvent {
    public Room.ConnectionStatus status;
    public LiveServerStateEvent(Room.ConnectionStatus status){
        this.status = status;
    }
}
