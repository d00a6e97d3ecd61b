/*
 * Pairs an int result with a message in public fields set by the constructor.
 */
package com.evvaNix.MeetingEvent;

public class InitSDKEvent {
    public int result;
    public String message;

    public InitSDKEvent(int result,String message){
        this.result = result;
        this.message = message;
    }
}
