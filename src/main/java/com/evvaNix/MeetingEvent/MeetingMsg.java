/*
 * Plain mutable bean in which msgId picks the kind of message and msgData holds its text, both
 * read and written only through the getters and setters.
 */
package com.evvaNix.MeetingEvent;

/**
 * Private message between the host and a member, sent as Gson JSON: msgId 1000 with "audio" asks
 * the host for the microphone, msgId 2000 with "ok" grants it.
 */
public class MeetingMsg {
    private int msgId;
    private String msgData;

    public int getMsgId() {
        return msgId;
    }
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
    public String getMsgData() {
        return msgData;
    }
    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }
}
