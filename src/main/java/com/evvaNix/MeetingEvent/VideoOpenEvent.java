/*
 * Wraps one DeviceBean in a public field that the constructor sets.
 */
package com.evvaNix.MeetingEvent;

import com.threebody.domain.DeviceBean;

public class VideoOpenEvent {
    public DeviceBean deviceBean;

    public VideoOpenEvent(DeviceBean deviceBean){
        this.deviceBean = deviceBean;
    }
}
