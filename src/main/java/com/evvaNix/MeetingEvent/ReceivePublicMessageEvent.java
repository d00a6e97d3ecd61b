/*
 * Carries a sender node id and message text; it is posted for public messages and for non-JSON
 * private messages from the host.
 */
package com.evvaNix.MeetingEvent;

public class ReceivePublicMessageEvent {
    public String message;
    public int nodeId;

    public ReceivePublicMessageEvent(int nodeId,String message){
        this.message = message;
        this.nodeId = nodeId;
    }
}
