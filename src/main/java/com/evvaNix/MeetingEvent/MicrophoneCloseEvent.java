/*
 * Carries the result code and node id reported when a microphone closes.
 */
package com.evvaNix.MeetingEvent;

public class MicrophoneCloseEvent {
    public int result;
    public int nodeId;

    public MicrophoneCloseEvent(int result,int nodeId){
        this.result = result;
        this.nodeId = nodeId;
    }
}
