/*
 * Carries a MeetingMsg parsed from the host's private message to EventBus subscribers.
 */
package com.evvaNix.MeetingEvent;

public class ChargeOpenRightEvent {
    public MeetingMsg msg;
    public ChargeOpenRightEvent(MeetingMsg msg){
        this.msg = msg;
    }
}
