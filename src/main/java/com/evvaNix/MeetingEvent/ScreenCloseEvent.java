/*
 * Pairs an int nodeId with a String screenId in constructor-set public fields.
 */
package com.evvaNix.MeetingEvent;

public class ScreenCloseEvent {
    public int nodeId;
    public String screenId;

    public ScreenCloseEvent(int nodeId,String screenId){
        this.nodeId = nodeId;
        this.screenId = screenId;
    }
}
