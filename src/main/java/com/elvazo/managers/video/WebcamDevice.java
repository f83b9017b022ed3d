/*
 * Models a webcam or video-file device that holds at most one live webcam source, one playback
 * source, one recorder and one audio mixer. connect and startStreaming only move the device state;
 * every state change and every handled exception is also passed to stateListener. disconnect tears
 * down in a fixed order: recorder, webcam, audio line, playback, then the DISCONNECTED state. All
 * naming setters route through applyDeviceType, which derives one name for the unique id, display
 * name and friendly name and picks a device packet for known cameras. The device carries a
 * system-timestamp sensor and a frame-number sensor, and sendSyncPacket feeds timing values
 * through processData.
 */
package com.elvazo.managers.video;

import com.google.common.primitives.Bytes;
import com.elvazo.state.DeviceState;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DevicePackets;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.StateListener;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.sensors.SensorType;
import com.elvazo.sensors.SystemTimestampSensor;
import com.elvazo.video.AudioMixer;
import com.elvazo.video.VideoCallbackMessage;
import com.elvazo.video.recording.FileVideoSource;
import com.elvazo.video.recording.VideoRecorder;
import com.elvazo.video.recording.WebcamVideoSource;

import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class WebcamDevice extends ShimmerDevice {
    /**
     * Default playback path under the working directory; only its getter and setter read or change
     * it.
     */
    protected String videoFilePath = (System.getProperty("user.dir") + "\\videotest.flv");
    private String recordFilePath = System.getProperty("user.dir") + "\\videotestrec.flv";
    protected int deviceIndex = 0;
    protected String deviceName = "USB2.0 HD UVC WebCam";
    /**
     * Marked transient, so Java serialization, as used by deepCopy, skips it and a deserialized
     * copy holds null here; the methods that test audioMixer for null cover that case.
     */
    private transient AudioMixer audioMixer = new AudioMixer();
    protected boolean previewEnabled = false;
    /**
     * Created once and reused, so the same instance can later be removed from the mixer and
     * playback listener lists.
     */
    private FrameCallbackForwarder frameListener = null;
    protected int frameRate = 30;
    protected int frameWidth = 1280;
    protected int frameHeight = 720;
    public boolean connectRequested = true;
    private boolean started = false;
    /**
     * Set for the duration of a teardown so a second disconnect or closeVideoDevice2 call during
     * it only logs and returns.
     */
    private boolean closing = false;
    /**
     * Only setStreaming changes this flag; stopping the sources leaves it as it was.
     */
    private boolean streaming = false;
    protected WebcamVideoSource webcamSource;
    protected FileVideoSource playback;
    private VideoRecorder recorder;
    private StateListener stateListener = new StateListener(this);
    /**
     * Fixed connection type, used for the device, for enabling sensors and in sendSyncPacket.
     */
    private ConnectionType commsType = ConnectionType.BLUETOOTH;
    protected DebugLogger logger = new DebugLogger(this.getClass().getSimpleName(), Boolean.TRUE);

    public WebcamDevice() {
        this(DevicePackets.defaultWebcam);
    }

    public WebcamDevice(DevicePacket devicePacket) {
        // Defaults first: resetToDefaults installs the default webcam packet, and the given packet
        // then replaces it; the reverse order would lose the caller's packet.
        resetToDefaults();
        setDevicePacket(devicePacket);
    }

    @Override
    public void connect() {
        this.connectRequested = true;
        // Records the request and moves the state only; no video source is opened here.
        this.changeState(DeviceState.CONNECTING);
    }

    @Override
    public void startStreaming() {
        this.logger.debug("startStreaming() called -> state configuring");
        this.changeState(DeviceState.CONFIGURING);
    }

    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        this.setConnectionType(this.commsType);
        this.setDeviceType(DeviceKind.WEBCAM.getLabel());
        this.setDevicePacket(DevicePackets.defaultWebcam);
    }

    protected final void setDeviceType(String kind){
        // The raw type is stored as the type name before the ids are derived from it.
        this.setDeviceTypeName(kind);
        this.applyDeviceType(kind);
    }

    private void applyDeviceType(String type) {
        String name = type;
        // The webcam label is used as is; any other type gets the prefixed, underscored form.
        if (!type.equals(DeviceKind.WEBCAM.getLabel())) {
            name = this.prefixedName(type);
        }
		// The known-device lookup runs only when the id actually changes, and it matches on the
		// raw type rather than the derived name.
		if (!this.uniqueId.equals(name)) {
			super.setUniqueId(name);
			this.matchKnownDevice(type);
		}
        // just set super values if mismatch
		if (!this.getDisplayName().equals(name)) {
			super.setDisplayName(name);
		}
        if (!this.friendlyName.equals(name)) {
            super.setFriendlyName(name);
        }
    }

    private void matchKnownDevice(String type){
        List candidate;
        // Both sides are normalized, so differences in case, spaces, dots, dashes and underscores
        // do not block a match.
        type = normalizeName(type);
        Iterator dm = (candidate = Arrays.asList(new String[] { "Logitech HD Pro Webcam C920", "Logitech Webcam C930e", "GENERAL - UVC " })).iterator();
        while (dm.hasNext()) {
            DevicePacket pack = null;
            String devname;
            if (type.equals(normalizeName((devname = (String) dm.next())))) {
                if (devname.equals("Logitech HD Pro Webcam C920")) {
                    pack = DevicePackets.logitechC920;
                }
                else if (devname.equals("Logitech Webcam C930e")) {
                    pack = DevicePackets.logitechC930e;
                }
                else if (devname.equals("GENERAL - UVC ")) {
                    pack = DevicePackets.generalUvc;
                }
            }
            // The first match sets the packet and stops; with no match the current packet stays.
            if (pack != null) {
                this.setDevicePacket(pack);
                break;
            }
        }
    }

    private static String normalizeName(String type) {
        // Strips spaces, dots, dashes and underscores, then lowercases; "GENERAL - UVC " becomes
        // "generaluvc".
        return (type = (type = (type = (type = type.replace(" ", "")).replaceAll("\\.", "")).replace("-", "")).replace("_", "")).toLowerCase();
    }

    @Override
    public final void setHardwareName(String devId) {
        // Changes only the stored type name; the ids and names stay as they are.
        super.setDeviceTypeName(devId);
    }

    @Override
    public final void setUniqueId(String devId) {
        // Routing through applyDeviceType means setting any one of the id, friendly name or
        // display name sets all three to the same derived name.
        this.applyDeviceType(devId);
    }

    @Override
    public final void setFriendlyName(String devId) {
        this.applyDeviceType(devId);
    }

    @Override
    public final void setDisplayName(String devId) {
        this.applyDeviceType(devId);
    }

    private String prefixedName(String type) {
        String prefix = "";
        // IterationVideoDevice instances get no webcam-label prefix.
        if (!(this instanceof IterationVideoDevice)) {
            prefix += DeviceKind.WEBCAM.getLabel() + "_";
        }
        // Spaces, dots and dashes all become underscores; "HD Cam-1.0" turns into the webcam
        // label, "_", then "HD_Cam_1_0".
        type = (prefix + type).replaceAll(" ", "_");
        type = type.replaceAll("\\.", "_");
        return type.replaceAll("-", "_");
    }

    @Override
    public final void disconnect() {
        if (this.closing) {
            this.printLogMessage("closeVideoDevice() already underway");
        } else {
            this.closing = true;
            this.printLogMessage("closing 1of3 - stopRecording");
            // Recording is stopped before the sources it was built from are released.
            this.stopRecording();
            this.printLogMessage("closing 2of3 - stopWebcam/stopPlayBack");
            this.stopStreaming();
            this.printLogMessage("closing 3of3 - sendCallbackClosed");
            this.changeState(DeviceState.DISCONNECTED);
            // Callback 10003 carries the unique id both as sender and as payload.
            this.sendCallBackMsg(new VideoCallbackMessage(10003, this.uniqueId, this.uniqueId));
            this.closing = false;
        }
    }

    /**
     * Same teardown as disconnect, but without the 10003 callback.
     */
    public final void closeVideoDevice2(){

        if (this.closing) {
            this.printLogMessage("closeVideoDevice() already underway");
        } else {
            this.closing = true;
            this.printLogMessage("closing 1of3 - stopRecording");
            this.stopRecording();
            this.printLogMessage("closing 2of3 - stopWebcam/stopPlayBack");
            this.stopStreaming();
            this.printLogMessage("closing 3of3 - sendCallbackClosed");
            this.changeState(DeviceState.DISCONNECTED);
            this.closing = false;
        }
    }

    public final void stopRecording() {
        // The recorder reference is kept after stopping, so isRecording keeps asking it; a failed
        // stop goes to handleException instead of being thrown.
        if (this.recorder != null) {
            try {
                this.recorder.stop();
            } catch (ShimmerException ex) {
                this.handleException(ex);
            }
        }

    }

    public final boolean isRecording() {
        if (this.recorder != null) {
            return this.recorder.isRecording();
        }
        return false;
    }

    @Override
    public final void stopStreaming() {
        // Stops the webcam, the audio line and playback in that order, logging each step.
        this.logger.log("Stopping Webcam()");
        this.stopWebcam();
        this.logger.log("Stopped Webcam()");
        this.logger.log("Stopping AudioLine()");
        this.stopAudioLine();
        this.logger.log("Stopped AudioLine()");
        this.logger.log("Stopping Playback()");
        this.stopPlayback();
        this.logger.log("Stopped Playback()");
    }

    private void stopWebcam() {
        if (this.webcamSource != null) {
            try {
                this.webcamSource.release();
            } catch (ShimmerException ex) {
                this.handleException(ex);
            } finally {
                // Cleared even when release throws, so later calls see no source and do not try to
                // release it again.
                this.webcamSource = null;
            }
        }
    }

    void stopPlayback() {
        if (this.playback != null) {
            try {
                this.playback.paused = false;
                this.playback.release();
            } catch (ShimmerException ex) {
                this.handleException(ex);
            } finally {
                // Cleared even when release throws, so getPreviewContainer and startRecording fall
                // back to the webcam source or to nothing.
                this.playback = null;

            }
        }

    }

    protected final void setSourcesEnabled(boolean enabled) {
        // Applies to whichever sources currently exist; a missing source is skipped.
        if (this.webcamSource != null) {
            this.webcamSource.setEnabled(enabled);
        }
        if (this.playback != null) {
            this.playback.setEnabled(enabled);
        }
    }

    public final void setRecordFilePath(String path) {
        this.recordFilePath = path;
    }

    public final String getVideoFilePath() {
        return this.videoFilePath;
    }

    public final void setVideoFilePath(String path) {
        this.videoFilePath = path;
    }

    public final void setStreaming(boolean enable) {
        this.streaming = enable;
    }

    public final boolean isStreaming() {
        return this.streaming;
    }

    public final int getDeviceIndex() {
        if (this.webcamSource != null) {
            // While a source exists, its index is read and stored.
            this.deviceIndex = this.webcamSource.getDeviceIndex();
        }
        // Without a source this is the last value set or read, 0 by default.
        return this.deviceIndex;
    }

    public final void setDeviceIndex(int index) {
        this.deviceIndex = index;
        // The stored index is also pushed to a live source so both agree.
        if (this.webcamSource != null) {
            this.webcamSource.setDeviceIndex(index);
        }
    }

    /** The name its packets and recordings carry: its assigned name (unique id); deviceName is the camera's. */
    @Override
    public String getDeviceName() {
        return uniqueId;
    }

    public final void setDeviceName(String name) {
        this.deviceName = name;
        // The name is also pushed to a live source so both agree.
        if (this.webcamSource != null) {
            this.webcamSource.setDeviceName(name);
        }
    }

    protected final void startAudioLine() {
        this.audioMixer.startLine(true);
    }

    protected void stopAudioLine() {
        // The null check covers a copy made by deepCopy, where the mixer is not restored.
        if (this.audioMixer != null) {
            this.audioMixer.stopLine();
        }
    }

    public final String getMixerName() {
        return this.audioMixer.getMixerName();
    }

    public final void setMixerName(String name) {
        this.audioMixer.setMixerName(name);
    }

    public boolean isAudioSupported() {
        return AudioMixer.isSupported();
    }

    public boolean isAudioActive() {
        return this.audioMixer.isActive();
    }

    public final void setPreviewEnabled(boolean enable) {
        // The flag is stored before the listeners change; only the audio mixer and playback get
        // the forwarder, never the webcam source.
        this.previewEnabled = enable;
        if (this.previewEnabled) {
            if (this.frameListener == null) {
                this.frameListener = new FrameCallbackForwarder(this);
            }

            if (this.audioMixer != null) {
                this.audioMixer.addListener(this.frameListener);
            }

            if (this.playback != null) {
                // Checked first so repeated enabling does not register the forwarder twice on
                // playback.
                if (!this.playback.positionListeners.contains(this.frameListener)) {
                    this.playback.positionListeners.add(this.frameListener);
                }
            }
        } else if (this.frameListener != null) {
            if (this.audioMixer != null) {
                this.audioMixer.removeListener(this.frameListener);
            }

            if (this.playback != null) {
                this.playback.positionListeners.remove(this.frameListener);
            }
        }

    }

    protected final void notifyPreviewState(boolean enabled) {
        // Callback 10006 carries the new preview state.
        this.sendCallBackMsg(new VideoCallbackMessage(10006, this.uniqueId, enabled));
    }

    public final FileVideoSource getPlayback() {
        return this.playback;
    }

    public WebcamVideoSource getWebcamSource() {
        return this.webcamSource;
    }

    public final Container getPreviewContainer() {
        Object resource = null;
        // Playback takes precedence over the webcam when both exist; the result is null unless the
        // chosen pane is a Container.
        if (this.playback != null) {
            resource = this.playback.getPreviewPane();
        } else if (this.webcamSource != null) {
            resource = this.webcamSource.getPreviewPane();
        }

        if (resource != null && resource instanceof Container) {
            return (Container)resource;
        }
        return null;
    }

    public final void startRecording() {
        String filename = this.recordFilePath;
        this.recordFilePath = filename;
        // Any running recording is stopped first, so only one recorder is active and its reference
        // is replaced.
        this.stopRecording();
        // The webcam source takes precedence over playback here, the reverse of
        // getPreviewContainer.
        if (this.webcamSource != null) {
            this.recorder = new VideoRecorder(this.webcamSource, this.audioMixer, this.recordFilePath);
        } else if (this.playback != null) {
            this.recorder = new VideoRecorder(this.playback, this.audioMixer, this.recordFilePath);
        } else {
            return;
        }

        // Needs a webcam source or playback. Otherwise nothing is recorded.
        this.recorder.recordingListeners.add(new RecordingListener(this));

        try {
            // A failed start goes to handleException and is not thrown; the new recorder stays in
            // place.
            this.recorder.start();
        } catch (ShimmerException ex) {
            this.handleException(ex);
        }

    }

    void sendSyncPacket(long videoPosition, long syncTimeStart, long timestampCorrected) {
        byte[] data = new byte[0];
        data = DebugLogger.longToBytes(syncTimeStart);
        // The payload is the encoded syncTimeStart followed by the encoded timestampCorrected.
        data = Bytes.concat(new byte[][]{data, DebugLogger.longToBytes(timestampCorrected)});
        // The packet built from the payload and videoPosition is sent as callback message type 2.
        this.sendCallBackMsg(2, this.processData(data, this.commsType, false, videoPosition));
    }

    @Override
    public final void parseConfigBytes(byte[] cmdData, ConnectionType conntype) {
    }

    @Override
    public final byte[] generateConfigBytes(boolean encodeCmd, ConnectionType conntype) {
        // No configuration bytes exist for this device, so none are parsed or generated.
        return null;
    }

    @Override
    public final void refreshDevice() {
    }

    @Override
    public final ShimmerDevice deepCopy() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bis);
            return (WebcamDevice)in.readObject();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    protected final void notifyContainerReady(Container con) {
        // A null container sends no message; otherwise callback 10002 carries it.
        if (con != null) {
            this.sendCallBackMsg(new VideoCallbackMessage(10002, this.uniqueId, con));
        }
    }

    @Override
    public final void initSensors() {
        // A new map replaces any earlier sensors, in the order system timestamp then frame number.
        this.sensorMap = new LinkedHashMap();
        this.sensorMap.put(SensorType.SYSTEM_TIMESTAMP,new SystemTimestampSensor(this));
        this.sensorMap.put(SensorType.WEBCAM_FRAME_NUMBER,new FrameNumberSensor(this));
        super.initSensorMap();
        this.getSensor(SensorType.SYSTEM_TIMESTAMP).setSensorEnabled(this.commsType,true, -101);
        // Id 1003 is the property key FrameNumberSensor registers its channel group under.
        this.getSensor(SensorType.WEBCAM_FRAME_NUMBER).setSensorEnabled(this.commsType,true, 1003);
        // Linking runs after both sensors are enabled.
        this.linkSensorsAndData();
    }

    @Override
    public final boolean changeState(DeviceState currstate) {
        // The listener is told about every request, with the result flag showing whether the state
        // really changed.
        boolean changed = super.changeState(currstate);

        if (this.stateListener != null) {
            this.stateListener.onStateChange(currstate, changed);
        }

        return changed;
    }

    @Override
    public final void handleException(ShimmerException e) {
        // The base class handles the exception first, then the listener is told.
        super.handleException(e);
        this.reportError(e);
    }

    void reportError(ShimmerException e) {
        if (this.stateListener != null) {
            this.stateListener.onException(e);
        }

    }

    @Override
    protected void processMsgFromCallback(CallbackMessage2 msg) {
    }

    @Override
    public final LinkedHashMap generateConfigMap(ConnectionType conntype) {
        // Grabber info is added after the base entries and overwrites any matching keys;
        // Mixer_Name is then added for applyConfigMap to read back.
        LinkedHashMap map = super.generateConfigMap(conntype);
        if (this.webcamSource != null) {
            LinkedHashMap sourceMap = this.webcamSource.getGrabberInfo();
            if (sourceMap != null) {
                map.putAll(sourceMap);
            }
        }

        if (this.audioMixer != null) {
            map.put("Mixer_Name", this.audioMixer.getMixerName());
        }

        return map;
    }

    @Override
    public final void applyConfigMap(DevicePacket devPack, LinkedHashMap compatibleVersionMap, ConnectionType conntype) {
        super.applyConfigMap(devPack, compatibleVersionMap, conntype);
        // Only a String value is applied to the mixer; everything else is left to the base class.
        Object mixerName = compatibleVersionMap.get("Mixer_Name");
        if (mixerName != null && mixerName instanceof String) {
            this.setMixerName((String)mixerName);
        }

    }
}
