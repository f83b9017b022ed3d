/*
 * Relays each position report it receives to its webcam device as callback message 10004, tagged
 * with the device's unique id and carrying the position.
 */
package com.elvazo.managers.video;

import com.elvazo.video.FrameListener;
import com.elvazo.video.VideoCallbackMessage;

final class FrameCallbackForwarder implements FrameListener {
    private WebcamDevice device;

    FrameCallbackForwarder(WebcamDevice device) {
        this.device = device;
    }

    @Override
    public void onPosition(double videoPosition) {
        this.device.sendCallBackMsg(new VideoCallbackMessage(10004, this.device.uniqueId, videoPosition));
    }
}
