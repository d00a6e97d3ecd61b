/*
 * Wraps one DeviceBean in a public field that the constructor sets.
 */
package com.evvaNix.MeetingEvent;

import com.threebody.domain.DeviceBean;

public class ScreenShareEvent {
    public DeviceBean deviceBean;

    public ScreenShareEvent(DeviceBean deviceBean){
        this.deviceBean = deviceBean;
    }
}
