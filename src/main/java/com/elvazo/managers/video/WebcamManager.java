/*
 * Keeps one static, sorted map of live webcams and playback devices keyed by unique id, shared by
 * every manager instance. Construction registers the error maps, scans cameras into a
 * name-to-index map and logs the filtered audio mixers. addWebcam creates or reuses a
 * WebcamDevice2, stores it and can init and start it at once. Each data packet from a webcam-named
 * device pauses or resumes its IterationVideoDevice and passes timestamps to updateIteration.
 * Device callbacks either remove a device or are wrapped and resent, and static helpers build
 * per-iteration file paths from the output folder and session name.
 */
package com.elvazo.managers.video;

import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilitiesClosed.StringSimilarity;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.managers.registry.DeviceRegistry;
import com.elvazo.sensors.SystemTimestampSensor;
import com.elvazo.state.DeviceState;
import com.elvazo.video.recording.TraceOverlay;
import com.elvazo.video.recording.GrabberType;
import com.elvazo.video.recording.VideoFormat;
import com.elvazo.video.recording.WebcamVideoSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Mixer.Info;


/**Manager for handling connecting and managing the state of the Webcam(s). This scans
 * for cameras and manages the cameras.
 */
public final class WebcamManager extends ShimmerDriver {

	private static String fileSeparator = System.getProperty("file.separator");
	/**
	 * Both stay empty until their setters run; buildFileName reads them on every call, so they
	 * must be set before paths are built.
	 */
	private static String outputFolder = "";
	private static String sessionName = "";
	/**
	 * Maps camera name to capture index; scanCameras swaps in a new map each time rather than
	 * editing this one.
	 */
	public HashMap cameraIndexes = new HashMap();
	/**
	 * Static, so all manager instances share it; entries are put under each device's uniqueId, and
	 * the sorted keys set the order of the loops below.
	 */
	public static TreeMap devices = new TreeMap();
	private Mixer.Info[] audioMixers = null;
	private transient Timer scanTimer;
	private int mode = 1;
	
	/**
	 * Recomputed after each put and after each removal by id 10003; only IterationVideoDevice
	 * entries count.
	 */
	private boolean anyActive = false;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List mapTypes = Arrays.asList(VideoErrorCodes.errorNames, CallbackMessage.errorMessages);
	
	private DebugLogger logger = new DebugLogger(this.getClass().getSimpleName(), Boolean.TRUE);

	public WebcamManager(){
		
		//Register the error code maps
		ShimmerException.registerErrorMaps(mapTypes);
		
		//Setup webcams
		scanCameras();
		
		//Setup audio
		Mixer.Info[] audioMixersTemp = filterAudioMixers(AudioSystem.getMixerInfo());
		// audioMixers is still null here, so the filtered list is always stored and logged when
		// the manager is built.
		if((audioMixers==null)||(audioMixers.length!=audioMixersTemp.length)){
			audioMixers = audioMixersTemp;
			logInfo("Audio devices's found = " + audioMixers.length);
			
			for (int i = 0; i < audioMixers.length; i++) {
				Mixer.Info mi= audioMixers[i];
				logInfo("ID:" + i + 
						"\tName:" + mi.getName() + 
						"\tDescription:" + mi.getDescription() +
						"\tVender:" + mi.getVendor());
			}
			logInfo("");
		}
		
	}
	
	public void scanCameras(){
		HashMap cameraIndexesTemp = new HashMap();
		
		String[] devices = GrabberType.listCameras();
		
		for (int i = 0; i < devices.length; i++) {
			String s = devices[i];
			// Blank names become "NoNameFound", and equal names share one key holding the last
			// index: two unnamed cameras give one entry with index 1.
			cameraIndexesTemp.put(s.isEmpty() ? "NoNameFound" : s, i);
		}

		// The list is logged only when the camera count changes; since the map starts empty, a
		// first scan that finds no cameras logs nothing.
		if(cameraIndexes==null || cameraIndexes.size()!=cameraIndexesTemp.size()){
			logCameras(cameraIndexesTemp);
		}
		
		//update the arraylist
		cameraIndexes = cameraIndexesTemp;
	}

	private static Info[] filterAudioMixers(Info[] audioMixersTemp) {
		//Remove some of the port mixer
		List<Info> asm = new ArrayList<Info>();
		for (Info mixerInfo : audioMixersTemp) {
			String desc = mixerInfo.getDescription();
			// Mixers whose description contains "Port Mixer" or "Playback" are left out; the rest
			// keep their order.
			if (desc.contains("Port Mixer") || desc.contains("Playback"))
				continue;
			asm.add(mixerInfo);
		}

		Info[] out = new Info[asm.size()];
		out = asm.toArray(out);
		
		return out;
	}
	
	/**
	 * 
	 * @param s2
	 * @param onlyFreeMixer
	 * @return
	 */
	public static String findMatchingMixer(String s2, boolean onlyFreeMixer){

		Info[] array;
		String target = "";
		
		/**First compare with the list of free mixers*/
		if(onlyFreeMixer){
			array = getFreeAudioMixers();
		}
		else {
			array = filterAudioMixers(AudioSystem.getMixerInfo());
		}
		
		// Picks the name with the highest similarity score. The strict comparison keeps the first
		// of equal scores, and if no score beats zero, or there are no mixers, the empty string
		// comes back. Scores 0.4, 0.7, 0.7 pick the second mixer.
		double max = 0;
		for(Info m:array){
			String s1 = m.getName();
			StringSimilarity.printSimilarity(s2, m.getName());
			double val = StringSimilarity.similarity(s2, s1);
			if(val>max){
				max = val;
				target = s1;
			}
		}
		
		return target;
	}
	
	/**
	 * 
	 * @param cameraIndexes
	 */
	private void logCameras(HashMap cameraIndexes){
		logInfo("Camera's found = " + cameraIndexes.keySet().size());
		
		Iterator<String> it = cameraIndexes.keySet().iterator();
		//Now iterate through devices and add them
		while (it.hasNext()) {
			String s = it.next();
			// The log label comes from getCameraName, the webcam kind label followed by the index,
			// so index 2 ends in "2".
			int next = (Integer) cameraIndexes.get(s);
			logInfo(getCameraName(next) + "\t" + s);
		}
		
		logInfo("");
	}

	/**
	 * 
	 * @param savePath
	 * @param cameraName
	 * @param startOnLaunch
	 * @param autoRecord
	 */
	public WebcamDevice2 addWebcam(String savePath, String cameraName, boolean startOnLaunch, boolean autoRecord){
		
		// savePath serves as registry key, camera lookup name and device name, while cameraName is
		// passed on as the mixer name.
		ShimmerDevice existingDevice = DeviceRegistry.findDevice(savePath);
		WebcamDevice2 videoDevice = null;
		//First check to see if the device is already create
		if(existingDevice==null){
			//Not found so create a new object
			
			int cameraIndex = WebcamVideoSource.findDeviceIndex(savePath);
			// With autoRecord the device is built whatever index was found; without it a negative
			// index means no device, and null is returned.
			if(autoRecord){
				videoDevice = new WebcamDevice2(cameraIndex, savePath, cameraName, true);
				DeviceRegistry.register(videoDevice);
				setWaitForData(videoDevice);

			}
			else if(cameraIndex>=0){ 
				videoDevice = new WebcamDevice2(cameraIndex, savePath, cameraName);
				DeviceRegistry.register(videoDevice);
				setWaitForData(videoDevice);
			}
		}
		else {
			//device already exists
			videoDevice = (WebcamDevice2) existingDevice;
		}
		
		if(videoDevice!=null){
			// Put again under its uniqueId even when it already existed, replacing any entry there
			// and refreshing the active flag.
			addDevice(videoDevice);
			// initSource builds the source and marks it CONNECTED, so startStreaming finds a
			// source and skips its own init.
			if(startOnLaunch){
				//Configure the device
				initDevice(videoDevice.uniqueId);
				//Start streaming the video
				WebcamDevice device = getDevice(videoDevice.uniqueId);
				if(device!=null && device instanceof WebcamDevice2){
					((WebcamDevice2) device).startStreaming();
				}
			}

		}
		
		return videoDevice;
	}

	/**
	 * 
	 * @param deviceName
	 */
	public void startDevice(String deviceName) {
		ShimmerDevice device = getDevice(deviceName);
		if(device != null)
			try {
				// Failures are printed and not passed on, so startAll goes on with the next
				// device.
				device.startDevice();
			} catch (ShimmerException e) {
				e.printStackTrace();
			}
	}
	
	public void startAll(){
		Iterator<String> it = devices.keySet().iterator();
		while (it.hasNext()) {
			String deviceName = it.next();
			startDevice(deviceName);
		}
	}

	/**
	 * 
	 * @param deviceName
	 */
	public void initDevice(String deviceName){
		WebcamDevice device = getDevice(deviceName);
		if(device!=null  && device instanceof WebcamDevice2){
			try {
				((WebcamDevice2) device).initSource();
			} catch (ShimmerException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only keys also present in the given list are refreshed, and only WebcamDevice2 entries act
	 * on it.
	 */
	public void refreshDevices(List allConnectedDeviceList) {
		Iterator<String> it = devices.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (allConnectedDeviceList.contains(key))
				refreshDevice(key);
		}
	}

	/**
	 * 
	 * @param deviceName
	 */
	private void refreshDevice(String deviceName){
		WebcamDevice device = getDevice(deviceName);
		if(device != null && device instanceof WebcamDevice2)
			((WebcamDevice2) device).refreshDevice();
	}

	public void stopAll(){
		Iterator<String> it = devices.keySet().iterator();
		while (it.hasNext()) {
			String deviceName = it.next();
			WebcamDevice device = getDevice(deviceName);
			if(device!=null){
				// Only recording stops; streaming and the entries in the map are left as they are.
				device.stopRecording();
			}
		}
	}
	
	/**
	 * Rescans the cameras and returns those not yet assigned to a device.
	 * @return camera name to camera index
	 */
	public HashMap getAvailableCameras(){
		scanCameras();
		HashMap availableCameras = new HashMap();
		for (String cameraName : (Set<String>) cameraIndexes.keySet()) {
			// A camera counts as available when no map key equals its name.
			if (getDevice(cameraName) == null) {
				availableCameras.put(cameraName, (Integer) cameraIndexes.get(cameraName));
			}
		}
		return availableCameras;
	}
	
	public static List<String> getFreeMixerNames(){
		Mixer.Info[] freeMixers = getFreeAudioMixers();
		List<String> names = new ArrayList<String>();
		for (Mixer.Info info : freeMixers) {
			names.add(info.getName());
		}
		return names;
	}
	
	/**
	 * Gets the audio mixers that are not used by any of the devices.
	 * @return the filtered free mixers
	 */
	public static Mixer.Info[] getFreeAudioMixers(){
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		List<Mixer.Info> freeMixers = new ArrayList<Mixer.Info>();
		for (Mixer.Info info : mixerInfo) {
			boolean inUse = false;
			Iterator it = devices.values().iterator();
			while (it.hasNext()) {
				WebcamDevice device = (WebcamDevice) it.next();
				// A mixer is in use when some device's non-empty mixer name equals its name
				// exactly; the Port Mixer and Playback filter runs only after this check.
				if (device.getMixerName() != null && !device.getMixerName().isEmpty()
						&& device.getMixerName().equals(info.getName())) {
					inUse = true;
					break;
				}
			}
			if (!inUse) {
				freeMixers.add(info);
			}
		}
		return filterAudioMixers(freeMixers.toArray(new Mixer.Info[freeMixers.size()]));
	}
	
	/**
	 * Unlike the other mixer lists, this one is not filtered.
	 */
	public static String[] getAllMixerNames(){
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		String[] names = new String[mixerInfo.length];
		for (int i = 0; i < mixerInfo.length; i++) {
			names[i] = mixerInfo[i].getName();
		}
		return names;
	}
	
	public static String[] getCameraNames(){
		String[] names = GrabberType.listCameras();
		for (int i = 0; i < names.length; i++) {
			String s = names[i];
			// Uses the same "NoNameFound" substitution as scanCameras, so these names match the
			// keys of cameraIndexes, and position i matches the index scanCameras stores for that
			// name.
			names[i] = s.isEmpty() ? "NoNameFound" : s;
		}
		return names;
	}
	
	private static String getCameraName(int index){
		return DeviceKind.WEBCAM.getLabel() + Integer.toString(index);
	}
	
	public static TreeMap getDevices(){
		return devices;
	}
	
	/**
	 * Finds a device by its name with spaces replaced by underscores.
	 * @param name
	 * @return the device or null if not found
	 */
	public static WebcamDevice getDeviceBySafeName(String name){
		// Spaces become underscores before an exact, case-sensitive match against safeName, and
		// the first match in key order wins; for example, "Cam 1" finds safeName "Cam_1".
		String target = name.replace(" ", "_");
		for (WebcamDevice device : (Collection<WebcamDevice>) devices.values()) {
			if (device.safeName.equals(target)) {
				return device;
			}
		}
		return null;
	}
	
	public static WebcamDevice getDevice(String deviceName){
		return (WebcamDevice) devices.get(deviceName);
	}
	
	private void addDevice(WebcamDevice device){
		putDevice(device.uniqueId, device);
	}
	
	private void putDevice(String deviceName, WebcamDevice device){
		devices.put(deviceName, device);
		updateActiveFlag();
	}
	
	private void updateActiveFlag(){
		anyActive = false;
		// Stops at the first active playback device; with none in the map the flag stays false.
		for (IterationVideoDevice device : (Collection<IterationVideoDevice>) getVideoDevices().values()) {
			if (device.isActive()) {
				anyActive = true;
				return;
			}
		}
	}
	
	public boolean isAnyActive(){
		return anyActive;
	}
	
	public void stopScanner(){
		if(scanTimer!=null){
		}
		logInfo("Webcam/Mixer scanner stopped");
	}

	private void logInfo(String string){
		logger.logInfo(string);
	}
	
	private void logWarning(String string){
		logger.warn(string);
	}

	@Override
	protected void processMsgFromCallback(CallbackMessage2 callbackObj) {
		// For this id the payload is the map key of a device, which is then removed.
		if(callbackObj.msgId == 10003){
			String deviceName = (String) callbackObj.payload;
			devices.remove(deviceName);
			updateActiveFlag();
		}
		else if(callbackObj.msgId == 10002){
			forwardMessage(callbackObj);
		}
		else if(callbackObj.msgId == 2){
			forwardMessage(callbackObj);
		}
		else if(callbackObj.msgId == 0 ||
				callbackObj.msgId == 1){
			// Ids 0 and 1 are wrapped in a 1002 message; 10002, 2, 10 and 10005 are wrapped in 1013 by
			// forwardMessage; other ids are ignored.
			sendCallBackMsg(new CallbackMessage2(1002, callbackObj));
		}
		else if(callbackObj.msgId==10){
			if(callbackObj.payload instanceof ShimmerException){
				String deviceName = ((ShimmerException)callbackObj.payload).deviceName;
				ShimmerDevice source = getDevice(deviceName);
			}
			forwardMessage(callbackObj);
		}
		else if(callbackObj.msgId==10005){
			forwardMessage(callbackObj);
		}
	}

	private void forwardMessage(CallbackMessage2 callbackObj) {
		sendCallBackMsg(new CallbackMessage2(1013, callbackObj));
	}

	public void addVideoDevice(IterationVideoDevice device) {
		addDevice(device);
		setWaitForData(device);
	}

	public void startVideoDevices() {
		Iterator<String> it = devices.keySet().iterator();
		while (it.hasNext()) {
			String deviceName = it.next();
			ShimmerDevice device = getDevice(deviceName);
			if(device instanceof IterationVideoDevice){
				startDevice(deviceName);
			}
		}
	}

	/**
	 * A lone packet is handled directly; for an array only the last element is used, so of three
	 * packets only index 2 is processed.
	 */
	public void handleData(Object object) {
		if (object instanceof DataPacket) {
			//Single thread processing
			handleObjectCluster((DataPacket) object);
		} else if (object instanceof DataPacket[]) {
			//Parallel processing
			DataPacket[] objectClusterArray = ((DataPacket[])object);
			handleObjectCluster(objectClusterArray[objectClusterArray.length-1]);
		}
	}

	/**
	 * 
	 * @param dataExtract
	 */
	private void handleObjectCluster(DataPacket dataExtract) {
		String shimmerAssignedName = dataExtract.getDeviceName();

		// The name must contain the lower-cased webcam label, and contains is case-sensitive;
		// packets from other devices are ignored.
		if (shimmerAssignedName.contains(DeviceKind.WEBCAM.getLabel().toLowerCase())){
			// A DISCONNECTED packet pauses playback; any other state resumes it and passes the
			// timestamps on.
			if(dataExtract.state ==DeviceState.DISCONNECTED){
				setPaused(shimmerAssignedName, true);
			}
			else {
				setPaused(shimmerAssignedName, false);
				updateVideoDevice(dataExtract.getDeviceName(), dataExtract);
			}
		}
	}
	
	/**
	 * 
	 * @param shimmerAssignedName
	 * @param isPaused
	 */
	private void setPaused(String shimmerAssignedName, boolean isPaused) {
		WebcamDevice device = getDevice(shimmerAssignedName);

		if(device!=null && device instanceof IterationVideoDevice){
			((IterationVideoDevice)device).setPaused(isPaused);
		}
	}


	/**
	 * 
	 * @param shimmerAssignedName
	 * @param packet
	 */
	private void updateVideoDevice(String shimmerAssignedName, DataPacket packet) {

		WebcamDevice device = getDevice(shimmerAssignedName);
		if(device!=null && device instanceof IterationVideoDevice){
			IterationVideoDevice videoDevice = (IterationVideoDevice) device;

			//check to see what the current iteration
			Double startTimeForcedMs = packet.getValue(SystemTimestampSensor.CHANNEL_NAME, CalibrationType.CAL.toString());
			Double timeStamp = packet.getValue(ChannelNames.frameTimestampKey, CalibrationType.CAL.toString());
			Double frameNumber = packet.getValue(ChannelNames.frameNumberKey, CalibrationType.CAL.toString());

			if(!Double.isNaN(frameNumber)){
				videoDevice.updateIteration(startTimeForcedMs.longValue(), frameNumber.intValue(), timeStamp.longValue());
			}
		}
		else {
			logWarning("Processing ObjectCluster but VideoDevice not found: " + shimmerAssignedName + "\tAlex knows->In devel.");
		}
		
	}
	
	public static TreeMap getWebcams(){
		// Builds a new map on each call, so changes to the result leave the registry unchanged.
		TreeMap devices = new TreeMap();
		for(Map.Entry dev:(Set<Map.Entry>) WebcamManager.devices.entrySet()){
			if(dev.getValue() instanceof WebcamDevice2){
				devices.put((String) dev.getKey(), (WebcamDevice2 )dev.getValue());
			}
		}
		return devices;
	}
	
	/**
	 * This will clear any history data from any plot.
	 */
	public void refreshPlots(){
		Iterator it = getWebcams().values().iterator();
		while (it.hasNext()) {
			WebcamDevice2 device = (WebcamDevice2) it.next();
			// getPlot may set up an overlay on the way; it returns null when the device has no
			// source.
			TraceOverlay pm = device.getPlot();
			if(pm!=null){
				pm.resetHistory();
			} else {
				logger.warn("Plot manager is null");
			}
		}
	}
	
	public static TreeMap getVideoDevices(){
		// The same kind of snapshot as getWebcams, but for playback devices.
		TreeMap devices = new TreeMap();
		for(Map.Entry dev:(Set<Map.Entry>) WebcamManager.devices.entrySet()){
			if(dev.getValue() instanceof IterationVideoDevice){
				devices.put((String) dev.getKey(), (IterationVideoDevice )dev.getValue());
			}
		}
		return devices;
	}
	
	/**
	 * 
	 * @param session
	 */
	public static void setSessionName(String session){
		// Static and shared, so it changes the name used by every later buildFileName call.
		sessionName = session;
	}

	/**
	 * 
	 * @param videoInputFolder
	 */
	public static void setOutputFolder(String videoInputFolder){
		outputFolder = videoInputFolder;
	}
	
	/**
	 * 
	 * @param instance
	 * @param name
	 * @return
	 */
	public static String buildFileName(int instance, String name) {
		String targetFolder = outputFolder;
		
		// Every "Playback_" is stripped from the name. With separator "/", outputFolder "/data",
		// sessionName "S1_Session2", instance 3 and name "Playback_CamA", the path is
		// "/data/S1_Session2_Iteration3_CamA" followed by the FLV dot extension.
		String videoFilePath = targetFolder 
				+ fileSeparator + sessionName 
				+ "_Iteration" + instance 
				+ "_" + name.replace("Playback_","") 
				+ VideoFormat.FLV.getDotExtension();
		
		return videoFilePath;
	}
	
	public static String buildSessionName(String subject, int session) {
		// For example, ("S1", 2) gives "S1_Session2".
		return subject	+ "_Session" + session;
	}

}
