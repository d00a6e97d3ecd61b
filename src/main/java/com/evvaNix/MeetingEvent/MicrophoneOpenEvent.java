/*
 * Carries the result code and node id reported when a microphone opens.
 */
package com.evvaNix.MeetingEvent;

public class MicrophoneOpenEvent {
    public int result;
    public int nodeId;

    public MicrophoneOpenEvent(int result,int nodeId){
        this.result = result;
        this.nodeId = nodeId;
    }
}
