/*
 * Pairs an int iResult with a message in public fields set by the constructor.
 */
package com.evvaNix.MeetingEvent;

public class JoinResultEvent {
    public int iResult;
    public String message;

    public JoinResultEvent(int iResult,String message){
        this.iResult = iResult;
        this.message = message;
    }
}
