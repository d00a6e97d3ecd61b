/*
 * Wraps one DeviceBean in a public field that the constructor sets.
 */
package com.evvaNix.MeetingEvent;

import com.threebody.domain.DeviceBean;

public class VideoCloseEvent {
    public DeviceBean deviceBean;

    public VideoCloseEvent(DeviceBean deviceBean){
        this.deviceBean = deviceBean;
    }
}
