/*
 * Keeps the SpanManager objects in the static SpanMap, keyed by span id, and coordinates them. It
 * adds and removes spans as docked devices come and go, resets and configures their radios, and
 * gives sensor devices numbered time slots on each radio channel through slotMap. Callback
 * messages from spans update the current GroupProgress in operation and are mostly passed on,
 * wrapped with id 1000. A spectrum-analyser run collects power samples for each frequency, and the
 * table it builds drives later channel assignment. Timers for status, packet loss, sample
 * requests, sampling and SD sync run while devices are attached and stop once no span holds a
 * device.
 */
package com.elvazo.managers.span;

import com.elvazo.bootstraploader.BootstrapErrorCodes;
import com.elvazo.comms.errors.CommsErrorCodes;
import com.elvazo.comms.wiredProtocol.WiredProtocolErrorCodes;
import com.elvazo.exceptions.ShimmerException;
import com.elvazo.driver.CallbackMessage;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driver.exg.ExgSensorDevice;
import com.elvazo.driver.exg.SpanMessage;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.ChannelLabels;
import com.elvazo.driverUtilities.DeviceDockInfo;
import com.elvazo.driverUtilities.DeviceKind;
import com.elvazo.driverUtilities.BslVersion;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.SpanJob;
import com.elvazo.driverUtilities.SpanJobType;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilitiesClosed.ConfigEntry;
import com.elvazo.managers.dock.DockErrorMessages;
import com.elvazo.managers.plotPanelManager.PlotWindowManager;
import com.elvazo.timing.Timescale;
import com.elvazo.progress.GroupProgress;
import com.elvazo.progress.ItemProgress;
import com.elvazo.progress.ItemStatus;
import com.elvazo.progress.ProgressBase;
import com.elvazo.progress.ProgressMode;
import com.elvazo.spanComms.SpanException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

public final class SpanManager2 extends ShimmerDriver {
   public static boolean consensysEdition = false;

   private HashMap         spectrumStats = new HashMap();
   /**
    * Every span known to the manager, keyed by spanId; being a skip-list map, iteration runs in
    * sorted key order, which fixes which span wins in assignRadioChannels and dispatchRequest
    * ties.
    */
   public static ConcurrentSkipListMap SpanMap = new ConcurrentSkipListMap();
   /**
    * Table whose column 1 holds the channel values that assignChannels walks in row order; starts
    * as the calibration table and is replaced after a spectrum run.
    */
   private static double[][]   spectrumResult;
   /**
    * Channels a span may be configured on; applyRadioConfig also uses its size as the number of
    * spans that get write access.
    */
   private static List radioIds = Arrays.asList(11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26);
   private static List sampleRates = Arrays.asList(1, 5, 10, 100, 250);
   /**
    * Number of samples each frequency must exceed before a spectrum result is produced; set by
    * startSpectrum.
    */
   private static int minSampleCount = 200;
   private static boolean spectrumRunning = false;
   protected static boolean resetPending;
   private static boolean  statusPolling      = true;
   public static boolean   ignoreSpanErrors = true;
   protected static boolean sdSyncEnabled = false;
   private transient Timer statusTimer, packetLossTimer, sdSyncTimer, sampleRequestTimer;
   public static double    samplePeriod = 25/1000d;
   public static double    sampleFrequency      = 5d;
   /**
    * Derived from sampleFrequency: at the default 5 Hz this is (int)(1/5*1000) = 200 ms.
    * recomputeTiming must refresh it whenever the frequency changes.
    */
   private static int      timerPeriodMs        = (int) ((1/sampleFrequency)*1000);
   long                     lastSampleRequest   = 0;
   private transient Timer samplerTimer;
   private   int           samplerDelay         = 1;
   public static int       sampleIntervalMs     = timerPeriodMs;
   /**
    * Slots per channel, the number of sample periods that fit in one frequency period: 1/5/0.025 =
    * 8 with the defaults. The int cast truncates any fraction.
    */
   public  static int      maxSlots = (int)(1/sampleFrequency/samplePeriod);
   public static int          spanLimit = 0;
   private long    lastSampleTime = 0;
   private boolean    pauseRequested = false;
   private boolean sampleEnabled =true;
   private long accumulatedTime = 0;
   /**
    * Address written into each radio config and into each device's configuration; setTrialConfig
    * replaces it with the low 16 bits of the trial time.
    */
   private static int      radioGroupId         = 34; //0x0022;
   private static String trialConfig = "";
   private static long trialTime = 0;
   protected static int sampleDivisor = 1;
   public  GroupProgress     operation            = new GroupProgress( ProgressMode.SINGLE_DEVICE );
   public static boolean   debugMode            = false;
   public static boolean   autoStart = true;
   private static boolean     loggingEnabled       = true;
   DebugLogger              logger               = new DebugLogger( getClass().getSimpleName(), SpanManager2.loggingEnabled );
   private int              spanCounter          = 1;
   /**
    * Channel number to the set of slot numbers reserved on that channel; every access locks on the
    * map itself so that a check followed by an update happens as one step.
    */
   private static Map          slotMap;
   /**
    * Holds the error-message maps from the imported classes, not devices; the constructor
    * registers them with ShimmerException so that codes can be turned into text.
    */
   private static List         knownDevices;
   static {
      resetPending = false;
      slotMap = Collections.synchronizedMap( new HashMap() );
      knownDevices = Arrays.asList(
                                 DockErrorMessages.errorMessages,
                                 BootstrapErrorCodes.errorMessages,
                                 WiredProtocolErrorCodes.errorMessages,
                                 CommsErrorCodes.errorMessages,
                                 SpanJob.errorMessages,
                                 SpanErrorCodes.errorMessages,
                                 CallbackMessage.errorMessages );
   }

   /**
    * Timing fields are static, so building a second manager with autoStart set overwrites them for
    * all users: 4 ms and 5 Hz give a 200 ms timer period and (int)(0.2/0.004) = 50 slots per
    * channel.
    */
   public SpanManager2() {
      setThreadName( getClass().getSimpleName() );
      spectrumResult = FrequencyCalibration.calibrationTable;
      ShimmerException.registerErrorMaps( knownDevices );
      // Starts from empty slot sets for channels 11 to 26, dropping any reservations left by an
      // earlier instance.
      resetSlotMaps();
      if(autoStart){
         samplePeriod = 4/1000d;
         sampleFrequency = 5d;
         recomputeTiming();           
      }
   }
   
   public static void setSpanLimit(int spanLimit){
      SpanManager2.spanLimit = spanLimit;
   }
   
   /**
    * Brings SpanMap in line with devMap in three passes: real spans missing from devMap are shut
    * down, have their device slots released and are removed; SPAN entries not yet in SpanMap are
    * created; then the new spans wait for data and are reset as one group. Virtual spans are left
    * alone because they never appear in devMap.
    */
   public final void syncSpans(TreeMap devMap) {
      Iterator i, ii;
         SpanManager spanA;
         DeviceDockInfo info;
         List newSpans = new ArrayList();
         // Removing entries while iterating is allowed here because ConcurrentSkipListMap
         // iterators are weakly consistent and never throw ConcurrentModificationException.
         i = SpanMap.values().iterator();
         while(i.hasNext()){
            spanA = (SpanManager)i.next();
            //dont interfere wth virtual spans
            if(!spanA.isVirtualSpan()){
               if(!devMap.containsKey(spanA.spanId)){
                  spanA.shutdown();
                  // The keys are copied first because releaseSpanSlot removes entries from
                  // shimmerDevices while this loop runs.
                  List deviceKeys = new ArrayList();
                  deviceKeys.addAll(spanA.shimmerDevices.keySet());
                  ii = deviceKeys.iterator();
                  while(ii.hasNext()){
                     releaseSpanSlot(spanA, (String)ii.next());
                  }
                  SpanMap.remove(spanA.spanId);
                  // Message 13 is sent both when a span is removed and when one is created in
                  // createSpan.
                  sendCallback(new SpanMessage(13, spanA.spanId, null));
               }
            }
         }
         i = devMap.values().iterator();
         while(i.hasNext()){
            info = (DeviceDockInfo)i.next();
            if(info.kind == DeviceKind.SPAN){
               if(!SpanMap.containsKey(info.dockId)){
                  spanA = createSpan(info);
                  newSpans.add(spanA);
               }
            }
         }
         i = newSpans.iterator();
         while(i.hasNext()){
            setWaitForData( (SpanManager)i.next());
         }
         boolean usingCbox = com.elvazo.deviceEmulation.EmulationState.enabled;
         startSpanReset(newSpans);
   }

   /**
    * Creates one virtual span for each channel in set, named VirtualSpan.01, VirtualSpan.02 and so
    * on. The counter restarts at 1 on every call, so a second call reuses the same ids and
    * createSpan's put replaces the earlier entries.
    */
   public final void addVirtualSpans(Set set, String configT, Long str) {
      // Sets the trial first so that radioGroupId, copied into each span below, already reflects
      // the new trial time.
      setTrialConfig(configT, str.longValue());
      spanCounter = 1;
      Iterator i = set.iterator();
      while(i.hasNext()){
         final int chan = ((Integer)i.next()).intValue();
         DeviceDockInfo newInfo = new DeviceDockInfo();
         newInfo.kind = DeviceKind.SPAN;
         newInfo.dockId = "VirtualSpan." + String.format("%02d", spanCounter++);
         SpanManager man = createSpan(newInfo);
         man.bslType = BslVersion.SPAN_SR1_3_1;
         DevicePacket devPacket =  new DevicePacket(7, 0xB, 2, 1, 0);
         man.deviceInfo = devPacket;
         man.setConnected(true);
         man.setWriteEnabled(true);
         man.spanChannel = chan;
         man.radioGroupId = radioGroupId;
         setWaitForData(man);
      }
   }
   
   /**
    * Registers the span in SpanMap before announcing it, so listeners receiving message 13 can
    * already look it up with getSpan.
    */
   private SpanManager createSpan(DeviceDockInfo info){
      SpanManager man = null;
      boolean usingCbox = com.elvazo.deviceEmulation.EmulationState.enabled;
      man = new SpanManager(info);
      SpanMap.put(man.spanId, man);
      sendCallback(new SpanMessage(13, man.spanId, null));
      return man;
   }

   /**
    * Opens a BSL_SPAN_RESET progress group over the given spans with 7 steps per item before
    * asking each to reset; the progress events that follow are matched against this operation.
    */
   public final void startSpanReset(List list) {
      Iterator spans;
      List spanIds = spanNames( list );
      operation = new GroupProgress( SpanJobType.BSL_SPAN_RESET, spanIds );
      operation.setItemTotal(7);
      spans = list.iterator();
      while(spans.hasNext()){
         SpanManager man = (SpanManager)spans.next();
         man.resetSpan();
      }
   }

   /**
    * The frequency argument is not used; the background thread is started with 5000 and the span
    * names after the analyser has been started with a 200-sample threshold.
    */
   public final  void startSpectrumThread(int frequency, List spanNames){
      startSpectrum( spanNames, 200);
      SpectrumThread specThread = new SpectrumThread(this, 5000, spanNames);
      specThread.setName("runSpectrumAnalyzer");
      specThread.start();
   }

   public final  void startSpectrumAnalyser(){
      List spanNames = getConnectedSpanNames();
      startSpectrum(spanNames, 200);
   }

   /**
    * Clearing spectrumStats and setting spectrumRunning before the spans start ensures that the
    * first spectrum message counts from zero; names with no span in SpanMap are skipped.
    */
   private void startSpectrum(List spanNames, int minSamples){
      Iterator spans;
      operation = new GroupProgress(SpanJobType.SPECTRUM_ANALYSER_START, spanNames );
      minSampleCount = minSamples;
      spectrumStats.clear();
      spectrumRunning = true;
      spans = spanNames.iterator();
      SpanManager man;
      while(spans.hasNext()){
         String span = (String)spans.next();
         man = getSpan(span);
         if(man != null){
            man.startSpectrumAnalyser();
         }
      }
   }

   public final void stopSpectrumAnalyser(){
      List spanIds = getConnectedSpanNames();
      stopSpectrum(spanIds);
   }

   private void stopSpectrum(List spanIds){
      Iterator spans;
      operation = new GroupProgress(SpanJobType.SPECTRUM_ANALYSER_STOP, spanIds );
      // Clearing the flag makes later spectrum messages (id 3) skip the statistics code and be
      // forwarded through the default path instead.
      spectrumRunning = false;
      spans = spanIds.iterator();
      SpanManager man;
      while(spans.hasNext()){
         String span = (String)spans.next();
         man = getSpan(span);
         if(man != null){
            man.stopSpectrumAnalyser();
         }
      }
   }

   //Span Controller Methods
   public static void setSpanRate(String spanname, int rate){
      SpanManager span = getSpan(spanname);
      if(span != null){
         span.setRadioConfig(rate,radioGroupId);
      }
   }

   public final void resetSpan(String name) {
      resetSpans(Arrays.asList(new String[]{name}));
   }

   /**
    * Uses 8 steps per item, where startSpanReset uses 7, so percentages for the two kinds of reset
    * are computed against different totals.
    */
   public final void resetSpans(List names) {
      Iterator i;
      operation = new GroupProgress(SpanJobType.BSL_SPAN_RESET, names );
      operation.setItemTotal(8);
      i = names.iterator();
      while(i.hasNext()){
         String name = (String)i.next();
         reinitialiseSpan(name);
      }
   }

   private void reinitialiseSpan(String name){
      SpanManager man;
      logger.log("Reset/Reinitialise span: " + name);
      man = getSpan(name);
      if(man != null){
         man.resetSpan();
      }
   }

   public static void toggleSpan(String name){
      SpanManager man;
      man = getSpan(name);
      if(man != null){
         man.setLedState(!man.ledOn);
      }
   }

   public static void startSpan(String name){
      SpanManager span = getSpan(name);
      if(span != null){
         span.enableSensorStream();
         span.startStreaming();
      }
      // Set even when no span matches the name.
      resetPending = true;
   }

   public static void stopSpan(String name){
      resetPending = false;
      SpanManager span = getSpan(name);
      if(span != null){
         span.disableSensorStream();
         span.stopStreaming();
      }
   }

   public static void requestSample(String name){
      SpanManager span = getSpan(name);
      if(span != null){
         span.enableAllSensors();
      }
   }

   public static void setSpanDivisor(String name, int div){
      SpanManager span = getSpan(name);
      if(span != null){
         span.setSensorMask(div);
      }
   }

   public static void flushSpan(String name){
      SpanManager man = getSpan(name);
      if(man != null){
         man.toggleLogging();
      }
   }
   public static void setSpanRateSync(String spanname, int sensor, boolean enabled){
      SpanManager span = getSpan(spanname);
      if(span != null){
         span.setSensorEnabled(sensor, enabled);
      }
   }
   /**
    * Values of zero or below are ignored completely. Otherwise every span is sent the divisor
    * through pulseCommand, and SD sync is switched on, which starts its timer and stops each
    * span's devices.
    */
   public final void setSampleDivisor(int i)
   {
      if(i > 0){
         sampleDivisor = i;
         String spanId;
         SpanManager span;
         for(Iterator j = SpanMap.keySet().iterator(); j.hasNext(); ){
            spanId = (String)j.next();
            if(sampleDivisor > 0){
               span = (SpanManager)SpanMap.get(spanId);
               span.pulseCommand(sampleDivisor, 10);
            }
         }
         setSdSyncEnabled(true);
      }
   }
   /**
    * Turns SD sync off before asking every span for a spectrum, so the sync timer is stopped
    * first.
    */
   public final void resetAllSpans()
   {
      setSdSyncEnabled(false);
      String spanId;
      SpanManager span;
      for(Iterator j = SpanMap.keySet().iterator(); j.hasNext(); ){
         spanId = (String)j.next();
         span = (SpanManager)SpanMap.get(spanId);
         span.requestSpectrum(10);
      }
   }
   public final void setSdSyncEnabled(boolean arg){
      sdSyncEnabled = arg;
      if(sdSyncEnabled){
         startSdSync();
      }else{
         stopSdSync();
      }
   }
   
   /**
    * Spans are taken in sorted name order, and only the first radioIds.size() of them get write
    * access: with 16 radio ids and 18 connected spans, the last two are write-disabled. Only the
    * enabled ones take part in the SET_RADIO_CONFIG operation and channel assignment.
    */
   public final void applyRadioConfig()
   {
      SpanManager span;
      List spans = getConnectedSpanNames();
      List radioEnabled = new ArrayList();
      int index = 0;
      for(Iterator i = spans.iterator(); i.hasNext();){
         String spanId = (String)i.next();
         if(radioIds.size() > 0 && index < radioIds.size()){
            radioEnabled.add(spanId);
            span = (SpanManager)SpanMap.get(spanId);
            span.setWriteEnabled(true);
         } else {
            span = (SpanManager)SpanMap.get(spanId);
            span.setWriteEnabled(false);
         }
         index++;
      }
      if(radioEnabled.size()>0){
         operation = new GroupProgress(SpanJobType.SET_RADIO_CONFIG, radioEnabled );
         assignChannels(radioEnabled);
      }
   }

   /**
    * Walks SpanMap in key order and gives write access only to the first connected span on each
    * channel that is in radioIds; a later span on the same channel, or one on a channel not
    * listed, is disabled. Synchronized on the class because both static and instance paths call
    * it.
    */
   private static synchronized void assignRadioChannels()
   {
      List usedChannels = new ArrayList();
      boolean hasRadioConfig;
      for(Iterator i = SpanMap.values().iterator(); i.hasNext();){
         SpanManager span = (SpanManager) i.next();
         hasRadioConfig = false;
         if(span.isConnected() && !usedChannels.contains(span.spanChannel) && radioIds.contains(span.spanChannel)){
            usedChannels.add(Integer.valueOf(span.spanChannel));
            hasRadioConfig = true;
         }
         //Each span should only have one radio config
         span.setWriteEnabled(hasRadioConfig);
      }
   }

   /**
    * Builds the distinct values of column 1 of spectrumResult, in table order, then gives each
    * named span the next value that is in radioIds. The position carries over between spans, so no
    * value is handed out twice: with values [26, 12, 30, 11], the first span gets 26, the second
    * 12, and the third skips 30 and gets 11.
    */
   private synchronized void assignChannels(List spanNames)
   {
      Integer freq, spanChannel;
      LinkedHashSet uniqueFreq = new LinkedHashSet();
      // The loop bound comes from channelFrequencies while the rows are read from spectrumResult,
      // so the table must have at least that many rows.
      for(int i = 0; i < FrequencyCalibration.channelFrequencies.size(); i++){
         freq = (int)spectrumResult[i][1];
         uniqueFreq.add(freq);
      }
      Integer[] frequencies = new Integer[uniqueFreq.size()];
      uniqueFreq.toArray(frequencies);

      int channelNum = 0;
      SpanManager span;
      for(Iterator i = spanNames.iterator(); i.hasNext();){
         String spanName  = (String)i.next();
         span = (SpanManager)SpanMap.get(spanName);
         if(span != null && channelNum < frequencies.length){
            for(int j = channelNum; j < frequencies.length; j++){
               spanChannel = frequencies[j];
               channelNum++;
               if(radioIds.contains(spanChannel)){
                  // Devices are cleared before the new radio config because their slots belonged
                  // to the old channel.
                  span.clearDevices();
                  span.setRadioConfig(spanChannel, radioGroupId);
                  break;
               }
            }
         }
      }
   }

   public static ConcurrentSkipListMap getSpans()
   {
      return SpanMap;
   }

   public static int spanCount()
   {
      return SpanMap.size();
   }

   private static List spanNames(List spans) {
      Iterator i ;
      List spanNames = new ArrayList();
      for(i = spans.iterator(); i.hasNext(); ){
         SpanManager span = (SpanManager)i.next();
         spanNames.add(span.spanId);
      }
      return spanNames;
   }

   private static List getStreamingSpans()
   {
      List list = new ArrayList();
      SpanManager span;
      for(Iterator i = SpanMap.values().iterator(); i.hasNext();){
         span = (SpanManager)i.next();
         // A span counts as streaming only when it is both connected and write-enabled, which is
         // the state assignRadioChannels and applyRadioConfig set up.
         if(span.isConnected() && span.isWriteEnabled()){
            list.add(span);
         }
      }
      return list;
   }

   public static List getConnectedSpans(){
      List connected = new ArrayList();
      SpanManager man;
      Iterator spans = SpanMap.values().iterator();
      while(spans.hasNext()){
         man = (SpanManager)spans.next();
         if(man.isConnected()){
            connected.add(man);
         }
      }
      return connected;
   }

   public final List getConnectedSpanNames() {
      List spanNames = getConnectedSpans();
      List result = spanNames(spanNames);
      Collections.sort(result);
      return result;
   }

   public static List getDisconnectedSpans(){
      List disconnected = new ArrayList();
      SpanManager man;
      Iterator spans = SpanMap.values().iterator();
      while(spans.hasNext()){
         man = (SpanManager)spans.next();
         if(!man.isConnected()){
            disconnected.add(man);
         }
      }
      return disconnected;
   }
   /**
    * Merges the device maps of all spans into one map; if two spans hold the same key, the span
    * later in SpanMap order wins.
    */
   public static LinkedHashMap getAllSpanConfigs(){
      LinkedHashMap list = new LinkedHashMap();
      SpanManager span;
      for(Iterator i = SpanMap.values().iterator(); i.hasNext();){
         span = (SpanManager)i.next();
         list.putAll(span.shimmerDevices);
      }
      return list;
   }

   /**
    * Keyed by channel, so if two streaming spans share a channel only the later one in SpanMap
    * order remains.
    */
   public final HashMap getStreamingSpansByChannel(){
      HashMap map = new HashMap();
      SpanManager span;
      for(Iterator i = getStreamingSpans().iterator(); i.hasNext();){
         span = (SpanManager)i.next();
         map.put(span.spanChannel, span);
      }
      return map;
   }

   public final HashMap getVirtualStreamingSpansByChannel(){
      HashMap map = new HashMap();
      SpanManager span;
      for(Iterator i = getStreamingSpans().iterator(); i.hasNext();){
         span = (SpanManager)i.next();
         if(span.isVirtualSpan()){
            map.put(span.spanChannel, span);
         }
      }
      return map;
   }

   public static SpanManager getSpan(String spanId) {
      return (SpanManager)SpanMap.get(spanId);
   }

   public static List getRadioIds(){
      return radioIds;
   }

   public static List getSampleRates(){
      return sampleRates;
   }

   /**
    * Changing the list immediately re-runs assignRadioChannels, so spans whose channel left the
    * list lose write access.
    */
   public static void setRadioIds(List radioIdList){
      radioIds = radioIdList;
      assignRadioChannels();
   }

   private static boolean hasChannel(int channelId)
   {
      boolean hasChannel = false;
      for(Iterator i = SpanMap.values().iterator(); i.hasNext();){
         SpanManager span = (SpanManager)i.next();
         if(span.spanChannel == channelId){
           return true;
         }
      }
      return hasChannel;
   }
   /**
    * Splits the requested channels into those some span already uses and those none does, then
    * walks SpanMap giving each span whose channel was not requested the next missing channel in
    * request order. With set {11, 15} and spans on 11 and 20, the first keeps 11 and the second
    * moves to 15. Spans keep their channel once the missing queue is empty.
    */
   public final void addSpansWithRetry(Set set, String configT, long str, boolean resetRadio){
      setTrialConfig(configT, str);
      List hasChannel = new ArrayList();
      Deque missingChannel = new ArrayDeque();
      Iterator i = set.iterator();
      int channelId;
      while(i.hasNext()){
         channelId = ((Integer)i.next()).intValue();
         if(hasChannel(channelId)){
            hasChannel.add(Integer.valueOf(channelId));
         } else{
            missingChannel.addLast(Integer.valueOf(channelId));
         }
      }
      SpanManager span;
      Integer freq;
      for(Iterator j = SpanMap.values().iterator(); j.hasNext();){
         span = (SpanManager)j.next();
         freq = span.spanChannel;
         if(!missingChannel.isEmpty() && !hasChannel.contains(span.spanChannel)){
            freq = (Integer)missingChannel.pop();
         }
         // With resetRadio the config is sent and waited for; a failure is printed and the loop
         // moves to the next span. The continue statements keep the plain send below from running
         // a second time.
         if(resetRadio){
            try {
               span.setRadioConfigAndWait(freq.intValue(), radioGroupId);
               continue;
            } catch (SpanException ex) {
               ex.printStackTrace();
               continue;
            }
         }
         span.setRadioConfig(freq.intValue(), radioGroupId);
      }
   }

   /**
    * Returns false for an empty map, so a true result means at least one span exists and none is
    * disconnected.
    */
   public static boolean allSpansConnected(){
      if(spansEmpty()){
         return false;
      }
      SpanManager span;
      Collection spans = SpanMap.values();
      for(Iterator i = spans.iterator(); i.hasNext(); ){
         span = (SpanManager)i.next();
         if(!span.isConnected()){
            return false;
         }
      }
      return true;
   }

   public static boolean spansEmpty(){
      if(SpanMap != null && !SpanMap.isEmpty()){
         return false;
      }
      return true;
   }

   public static List getPendingSpans(){
      List spans = new ArrayList();
      SpanManager span;
      Collection allSpans = SpanMap.values();
      for(Iterator i = allSpans.iterator(); i.hasNext(); ){
         span = (SpanManager)i.next();
         if(span.spanState == SpanState.INITIALISING || span.spanState == SpanState.RESETTING){
            spans.add(span);
         }
      }
      return spans;
   }
   /**
    * Removes the device from the first span that reports a slot above zero, frees that slot on the
    * span's channel and stops; the device is assumed to be on one span only.
    */
   public final void updatePacketLoss(String deviceKey){
      Collection spans = SpanMap.values();
      Iterator i = spans.iterator();
      SpanManager span;
      int slotNum;
      while(i.hasNext()){
         span = (SpanManager)i.next();
         slotNum = span.removeDevice(deviceKey);
         if(slotNum > 0){
            releaseSlot(span.spanChannel, slotNum);
            return;
         }
      }
   }
   /**
    * Converts the sample period into 1/32768 units, truncated: 0.025 s gives 819.2, stored as 819;
    * 0.004 s gives 131.
    */
   public static int getSampleWindow(){
      return (int)(samplePeriod * 32768);
   }
   public final synchronized boolean queueRequest(ExgSensorDevice sensor)
   {
      return dispatchRequest(sensor, true);
   }

   /**
    * Chooses the streaming span whose channel has the fewest reserved slots below maxSlots,
    * keeping the earlier span on a tie; with 3 slots on channel 11, 1 on channel 12 and maxSlots
    * 8, channel 12 is chosen. The send flag is not read.
    */
   private synchronized boolean dispatchRequest(ExgSensorDevice sensor, boolean send)
   {
      SpanManager btr = null;
      // Requests are refused once the total number of reserved slots across all channels has
      // reached spanLimit. A limit of 0 or below means no limit.
      if(spanLimit > 0 && countActiveSlots() >= spanLimit){
         btr = null;
      } else {
         SpanManager span;
         List spans = getStreamingSpans();
         for(Iterator i = spans.iterator(); i.hasNext(); ){
            span = (SpanManager)i.next();
            if(btr == null){
               // slotCount returns -1 for a channel with no slot set, which is below maxSlots and
               // below any real count, so such a channel is preferred.
               if(slotCount(span.spanChannel) < maxSlots){
                  btr = span;
               }
            } else {
               int activeSlots = slotCount(span.spanChannel);
               int otherSlots = slotCount(btr.spanChannel);
               if(activeSlots < maxSlots && activeSlots < otherSlots){
                  btr = span;
               }
            }
         }
      }
      if(btr != null){
         int channel = btr.spanChannel;
         int address = radioGroupId;
         int mote = sensor.deviceNumber;
         // A slot of -1 means slots 1 to 99 are all taken, and the request fails without reserving
         // anything.
         int slot = nextSlot(channel);
         if(slot == -1){
            return false;
         }
            reserveSlot(channel, slot);
            // The device is configured with the channel, group address, slot, sample window and
            // current trial values, and the slot stays reserved until onRequestComplete or a
            // release frees it.
            sensor.configure(channel, address, slot, getSampleWindow(), trialConfig, trialTime, sampleFrequency);
            return true;
      }
      return false;
   }
   
   /**
    * Only devices configured with the current group address release their slot, using panId as the
    * channel and deviceNumber as the slot; devices from another trial leave slotMap unchanged.
    */
   public final void onRequestComplete(ExgSensorDevice dev){
      if(dev.shortAddress == radioGroupId){
         releaseSlot(dev.panId, dev.deviceNumber);
      }
   }

   private static void reserveSlot(int channel, int slot) {
      synchronized(slotMap) {
         Set slots = (Set)slotMap.get(channel);
         if(slots == null) {
            slots = new HashSet();
            slotMap.put(channel, slots);
         }
         slots.add(slot);
      }
   }

   private static void releaseSlot(int channel, int slot) {
      synchronized(slotMap) {
         Set slots = (Set)slotMap.get(channel);
         if(slots != null) {
            slots.remove(slot);
         }
      }
   }

   /**
    * Returns the lowest free slot from 1 to 99: with slots {1, 2, 4} taken it returns 3. A channel
    * with no set gets an empty set and 1 back, and nothing is reserved until reserveSlot is
    * called.
    */
   private static int nextSlot(int channel) {
      synchronized(slotMap) {
         Set slots = (Set)slotMap.get(channel);
         if(slots != null) {
            for(int i = 1; i < 100; i++){
               if(!slots.contains(i)){
                  return i;
               }
            }
            //no free slots
            return -1;
         }
         slotMap.put(channel, new HashSet());
         return 1;
      }
   }

   /**
    * Sums reservations over all channels; dispatchRequest and isSpanLimitReached compare this
    * total against spanLimit.
    */
   private static int countActiveSlots() {
      int count = 0;
      synchronized(slotMap) {
         Set slots;
         for(Iterator i = slotMap.values().iterator(); i.hasNext();) {
            slots = (Set)i.next();
            count += slots.size();
         }
      }
      return count;
   }

   private static int slotCount(int channel) {
      synchronized(slotMap) {
         Set slots = (Set)slotMap.get(channel);
         if(slots == null) {
            return -1;
         }
         return slots.size();
      }
   }
   /**
    * Every outgoing span message is wrapped in a CallbackMessage2 with id 1000.
    */
   void sendCallback(SpanMessage event)
   {
      sendCallBackMsg(new CallbackMessage2(1000,event));
   }

   @Override
   protected final void processMsgFromCallback( CallbackMessage2 e ) {
      if( e.payload instanceof SpanMessage ) {
      //Deal with spans
         SpanMessage event = (SpanMessage)e.payload;
         switch (event.msgId){
            case 3:
               // While a spectrum run is active, each message ticks every progress item once and
               // adds one power value per frequency to that frequency's statistics. Each message
               // adds one value to every frequency, so the counts rise together and, with a
               // threshold of 200, the result is produced on the 201st message.
               if(spectrumRunning){
                  ItemProgress detail;
                  for(Iterator i = operation.items.values().iterator(); i.hasNext();){
                     detail = (ItemProgress) i.next();
                     operation.tickItem(detail.name);
                  }
                  notifyProgress();
                  FrequencyCalibration spectrumData;
                  sendCallback(event);
                  spectrumData = (FrequencyCalibration)event.payload;
                  double[] powers = null;
                  for(int i = 0; i < FrequencyCalibration.frequencyGrid.size(); i++){
                     Double freq = (Double) FrequencyCalibration.frequencyGrid.get(i);
                     if(spectrumStats.get(freq) == null){
                        DescriptiveStatistics stats = new DescriptiveStatistics();
                        spectrumStats.put(freq, stats);
                     }
                     ((DescriptiveStatistics)spectrumStats.get(freq)).addValue(spectrumData.powers[i]);
                     if(((DescriptiveStatistics)spectrumStats.get(freq)).getN() > minSampleCount){
                        if(powers == null){
                           // The array is sized from spectrumStats and filled with the 99th
                           // percentile of each frequency whose count passed the threshold; any
                           // other entry stays 0.
                           powers = new double[spectrumStats.size()];
                        }
                        powers[i] = ((DescriptiveStatistics)spectrumStats.get(freq)).getPercentile(99);
                     }
                  }
                  if(powers != null){
                     logger.log("Spectrum Analyser Results Obtained, calling stop");
                     List spanNames = getConnectedSpanNames();
                     // The run is stopped before the results go out, so later spectrum messages
                     // take the forwarding path. The built table replaces spectrumResult, which
                     // assignChannels reads next.
                     stopSpectrum(spanNames);
                     FrequencyCalibration rawResults = new FrequencyCalibration("SpanManager-85", powers);
                     sendCallback(new SpanMessage(3, rawResults));
                     FrequencyCalibration finalResults = new FrequencyCalibration("SpanManager-15", powers, (byte)0);
                     sendCallback(new SpanMessage(3, finalResults));
                     spectrumResult = finalResults.buildTable();
                     sendCallback(new SpanMessage(4, spectrumResult));
                  }
                  // Returns so that the spectrum message is not forwarded a second time by the
                  // break path.
                  return;
               }
               break;
            case 1:
               assignRadioChannels();
               sendCallback(event);
               break;
            case 5:
               if((event.payload instanceof SpanJobType)){
                  SpanJobType job = (SpanJobType)event.payload;
                  // Events for a job other than the current operation's job only get forwarded;
                  // they change no progress.
                  if(job.equals(operation.device)){
                     logger.log(event.spanId + " - " + job + " = STARTED");
                     // A CANCELLING operation keeps that state so that checkOperationFinished can
                     // turn it into CANCELLED.
                     if(operation.state != ItemStatus.CANCELLING){
                        operation.state = ItemStatus.INPROGRESS;
                     }
                     String key = event.spanId;
                     if(operation.items.containsKey(key)){
                        ((ItemProgress)operation.items.get(key)).state = ItemStatus.INPROGRESS;
                        ((ProgressBase)operation.items.get(key)).setPercentComplete(0.0);
                        notifyProgress();
                     }
                  }
               }
               sendCallback(event);
               return;

            case 8:
               operation.tickItem(event.spanId);
               notifyProgress();
               return; //don't forward this event

            case 6:
               if((event.payload instanceof SpanJobType)){
                  SpanJobType job = (SpanJobType)event.payload;
                  if(job.equals(operation.device)){
                     logger.log(event.spanId + " - " + job + " = FAILED");
                     if(operation.state != ItemStatus.CANCELLING){
                        operation.state = ItemStatus.INPROGRESS;
                     }
                     String key = event.spanId;
                     ProgressBase item = (ProgressBase)operation.items.get(key);
                     if(item != null){
                        ItemProgress failed = (ItemProgress)item;
                        // A failed item is pushed to full progress and given a ConfigEntry whose
                        // code texts are looked up in the registered error maps, then completed as
                        // unsuccessful.
                        failed.progressCount = failed.progressTotal;
                        failed.setPercentComplete(100.0);
                        ConfigEntry details = new ConfigEntry();
                        details.eventCode = event.msgId;
                        details.eventCodeText = (String)ShimmerException.errorMessages.get(event.msgId);
                        details.errorCode = event.errorCode;
                        details.errorCodeText = (String)ShimmerException.errorMessages.get(event.errorCode);
                        details.errorSubCode = event.subErrorCode;
                        details.errorSubCodeText = (String)ShimmerException.errorMessages.get(event.subErrorCode);
                        details.errorDetail = event.errorDetails;
                        failed.addConfig(details);
                        operation.completeItem(key, false);
                        notifyProgress();
                     }
                     checkOperationFinished();
                  }
               }
               sendCallback(event);
               break;
            case 7:
               if((event.payload instanceof SpanJobType)){
                  SpanJobType job = (SpanJobType)event.payload;
                  if(job.equals(operation.device) ){
                     logger.log(event.spanId + " - " + job + " = SUCCESS");
                     if(operation.state != ItemStatus.CANCELLING){
                        operation.state = ItemStatus.INPROGRESS;
                     }
                     String key = event.spanId;
                     if(operation.items.containsKey(key)){
                        ((ItemProgress)operation.items.get(key)).state = ItemStatus.SUCCESS;
                        ((ItemProgress)operation.items.get(key)).progressCount = ((ItemProgress)operation.items.get(key)).progressTotal;
                        ((ProgressBase)operation.items.get(key)).setPercentComplete(100.0);
                        operation.completeItem(key, true);
                        notifyProgress();
                     }
                     checkOperationFinished();
                  }
                  // Channels are reassigned after any successful initialise or reset event, even
                  // when the job did not match the operation, because those jobs can leave spans
                  // with new radio configs.
                  if( operation.device == SpanJobType.SPAN_INITIALISE 
                   || job == SpanJobType.SPAN_INITIALISE
                   || operation.device == SpanJobType.BSL_SPAN_RESET 
                   || job == SpanJobType.BSL_SPAN_RESET){
                     assignRadioChannels();
                  }
               }
               sendCallback(event);
               break;
            // When ignoreSpanErrors is false there is no break, so this falls through to default
            // and the event is forwarded.
            case 24:
               if(ignoreSpanErrors){
                  return;
               }
            default:
               sendCallback(event);
               break;
         }
//  Deal with devices
      } else if (e.payload instanceof CallbackMessage){
         CallbackMessage evt = (CallbackMessage)e.payload;
         int eventId = evt.messageType;
         // Progress from device callbacks applies only when the item key belongs to the current
         // operation; the span's id, prefix and name are copied into the item details for display.
         ItemProgress task = (ItemProgress)operation.items.get(evt.itemKey);
         if(task != null){
            SpanManager item = (SpanManager)SpanMap.get(evt.itemKey);
            String name = item.spanId;
            String description = item.deviceIdPrefix;
            String unit = item.getDeviceName();
            task.details.name = name;
            task.details.description = description;
            task.details.unit = unit;
            //work out progress here
            if(eventId == 31){
               task.state = ItemStatus.INPROGRESS;
               task.update(System.currentTimeMillis(), evt);
               notifyProgress();
            } else if(eventId == 34){
               task.state = ItemStatus.INPROGRESS;
               task.description = task.description + evt.text;
               notifyProgress();
            } else if(eventId == 30){
               // completion leaves the progress unchanged
            } else if(eventId == 32){
               task.state = ItemStatus.FAIL_OUTRIGHT;
               notifyProgress();
            }
         }
      }
   }

   /**
    * Copies each item's percent, truncated to int, into its span's waitCount before sending a
    * snapshot as message 8.
    */
   private void notifyProgress() {
      if(operation != null){
         SpanManager span;
         ItemProgress item;
         for(Iterator j = operation.items.values().iterator(); j.hasNext();){
            item = (ItemProgress) j.next();
            span = (SpanManager)SpanMap.get(item.name);
            if(span != null){
               // The cast truncates the item percent toward zero.
               span.waitCount = (int)item.getPercent();
            }
         }
         sendCallback(new SpanMessage(8, operation.snapshot()));
      }
   }
   /**
    * The operation counts as finished only when every item is SUCCESS, FAIL_OUTRIGHT,
    * FAIL_WITH_WARNING or CANCELLED; an empty item map counts as finished.
    */
   private void checkOperationFinished() {
      boolean allFinished = true;
      Iterator i;
      for(i = operation.items.keySet().iterator(); i.hasNext();){
         String key = (String)i.next();
         if(((ItemProgress)operation.items.get(key)).state != ItemStatus.SUCCESS
               && ((ItemProgress)operation.items.get(key)).state != ItemStatus.FAIL_OUTRIGHT
               && ((ItemProgress)operation.items.get(key)).state != ItemStatus.FAIL_WITH_WARNING
               && ((ItemProgress)operation.items.get(key)).state != ItemStatus.CANCELLED){
            allFinished = false;
            break;
         }
      }
      if(allFinished){
         logger.log("Operation = ALL FINISHED");
         if(operation.state == ItemStatus.CANCELLING){
            operation.state = ItemStatus.CANCELLED;
         } else {
            operation.state = ItemStatus.FINISHED;
         }
           SpanMessage event = new SpanMessage(9, operation.snapshot());
           sendCallback(event);
         // A finished initialise also sends message 0. A finished analyser start is replaced by a
         // SPECTRUM_ANALYSER_PROGRESS operation over the spans with no sub-items, each with
         // minSampleCount steps, which the spectrum messages then tick.
         if(operation.device == SpanJobType.SPAN_INITIALISE){
            SpanMessage startEvent = new SpanMessage(0);
            sendCallback(startEvent);
         } else if(operation.device == SpanJobType.SPECTRUM_ANALYSER_START){
            List spans = new ArrayList();
            ItemProgress detail;
            for(Iterator j = operation.items.values().iterator(); j.hasNext();){
               detail = (ItemProgress) j.next();
               if(detail.subItems.size() == 0 ){
                  spans.add(detail.name);
               }

            }
            operation = new GroupProgress(SpanJobType.SPECTRUM_ANALYSER_PROGRESS, spans );
            operation.setItemTotal(minSampleCount);
         }
      }
   }
   /**
    * While sampling is enabled, records the timestamp and adds it to accumulatedTime. A block
    * count of 2 pauses accumulation until exportSpanLog resumes it.
    */
   public final void recordSampleTime(long timestamp, int blockCount)
   {
      if(sampleEnabled){
         lastSampleTime = timestamp;
         accumulatedTime += timestamp;
      }
      if(blockCount == 2){
         pauseRequested = true;
         sampleEnabled = false;
      }
   }
   public static double getSpanFrequency(){
      return sampleFrequency;
   }

   public final void setFrequency(double radioFrequency)
   {
      sampleFrequency = radioFrequency;
      recomputeTiming();
      // A Timer keeps the period it was scheduled with. The sampler and a running sample request
      // timer are therefore rebuilt so that the new periods take effect.
      restartSampler();
      if(sampleRequestTimer != null){
         stopSampleRequests();
         startSampleRequests();
      }
   }
   /**
    * All three timing values depend on sampleFrequency and samplePeriod, so they are recomputed
    * together: at 10 Hz and 0.025 s this gives 100 ms and 4 slots per channel.
    */
   private static void recomputeTiming(){
      timerPeriodMs   = (int) ((1/sampleFrequency)*1000);
      sampleIntervalMs     = timerPeriodMs;
      maxSlots = (int)(1/sampleFrequency/samplePeriod);
   }
   public final void adjustTimeOffset(long offset)
   {
      accumulatedTime -= offset;
   }
   /**
    * Builds a TIME packet holding the current time twice and the accumulated time, then sends it
    * as message 24.
    */
   final void exportSpanLog()
   {
      DataPacket packet = new DataPacket(Timescale.TIME, PlotWindowManager.defaultShimmerId);
      packet.setPacketType(1);
      long timeNow = System.currentTimeMillis();
      packet.setTimestamp(timeNow);
      packet.setLocalTime(timeNow);
      packet.addData(ChannelLabels.SYSTEM_TIMESTAMP, CalibrationType.CAL, "ms", timeNow);
      packet.addData(ChannelLabels.LOCAL_TIMESTAMP, CalibrationType.CAL, "ms", timeNow);
      packet.addData(ChannelLabels.ACCUMULATED_TIME, CalibrationType.CAL, "no_units", accumulatedTime);
      packet.commit();
         // Resuming after a pause subtracts the last recorded timestamp from accumulatedTime
         // before sampling is re-enabled.
         if(pauseRequested){
            pauseRequested = false;
            sampleEnabled = true;
            adjustTimeOffset(lastSampleTime);
         }
         sendCallback(new SpanMessage(24, packet));
   }

   private void startSampler(){
      if(samplerTimer == null){
        samplerTimer = new Timer("SpanManager_TimerEventSampler");
        // Runs SamplerTask after a delay of samplerDelay ms and then every sampleIntervalMs; the
        // null check keeps a second timer from starting.
        samplerTimer.schedule(new SamplerTask(this), samplerDelay, sampleIntervalMs);
     }
   }
   public final void stopSampler(){
      if(samplerTimer != null){
         samplerTimer.cancel();
         samplerTimer.purge();
         samplerTimer = null;
      }
   }
   private void restartSampler(){
      stopSampler();
      startSampler();
   }
   private void startStatusPoller(){
      if(statusTimer == null){
         statusTimer = new Timer("SpanManager_TimerReadStatus");
         // Status is read after one second and then every ten seconds.
         statusTimer.schedule(new StatusTask(this), 1000, 10000);
      }
   }
   public final void stopStatusPoller(){
      if(statusTimer != null){
         statusTimer.cancel();
         statusTimer.purge();
         statusTimer = null;
      }
   }
   private void startPacketLossTimer(){
      if(packetLossTimer == null){
         packetLossTimer = new Timer("SpanManager_CalcPacketLoss");
         packetLossTimer.schedule(new PacketLossTask(this), 3000, 3000);
      }
   }
   public final void stopPacketLossTimer(){
      if(packetLossTimer != null){
         packetLossTimer.cancel();
         packetLossTimer.purge();
         packetLossTimer = null;
      }
   }
   private void startSampleRequests(){
      if(sampleRequestTimer == null){
         sampleRequestTimer = new Timer("SpanManager_TimerSampleRequest");
         // Both the first run and the period equal timerPeriodMs, and lastSampleRequest is set to
         // when the timer was scheduled.
         sampleRequestTimer.schedule(new SampleRequestTask(this), timerPeriodMs, timerPeriodMs);
         lastSampleRequest = System.currentTimeMillis();
      }
   }
   public final void stopSampleRequests(){
      if(sampleRequestTimer != null){
         sampleRequestTimer.cancel();
         sampleRequestTimer.purge();
         sampleRequestTimer = null;
      }
   }
   private void startSdSync(){
      if(sdSyncTimer == null){
         sdSyncTimer = new Timer("SpanManager_TimerSdSync");
         // The first sync runs after 10 s and then every 30 s; the spans' devices are stopped as
         // the timer starts.
         sdSyncTimer.schedule(new SdSyncTask(this), 10000, 30000);
         resetSpanBuffers();
      }
   }
   public final void stopSdSync(){
      if(sdSyncTimer != null){
         sdSyncTimer.cancel();
         sdSyncTimer.purge();
         sdSyncTimer = null;
      }
   }

   /**
    * Attaches the device to the span, points its callbacks at the span, sets its sampling rate and
    * reserves its deviceNumber as the slot on the span's channel. Virtual spans only start the
    * packet-loss timer; real spans give the device a consumer thread, start status polling and, if
    * statusPolling is set, every timer.
    */
   public final void addRequest(SpanManager span, ExgSensorDevice device) {
      span.shimmerDevices.put(device.getMacId(), device);
      device.setDeviceId(span.spanId);
      if(!span.isVirtualSpan()){
         //give each device a consumer thread
         device.startConsumerThreadIfNull();
      }
      device.setCallbackQueue(span);
      device.setSamplingRate(ConnectionType.IEEE802154, sampleFrequency);
      device.resetEventCount();
      reserveSlot(span.spanChannel, device.deviceNumber);
      boolean isEmulated = com.elvazo.deviceEmulation.EmulationState.enabled;
      if(span.isVirtualSpan()){
         startPacketLossTimer();
      } else {
         startStatusPoller();
         if(statusPolling){
            startAllTimers();
         }
      }
   }
   /**
    * Frees the device's slot on the span's channel and then stops all timers if no span still
    * holds a device.
    */
   public final void releaseSpanSlot(SpanManager man, String key) {
         //remove key->device from span
         int slotNum = man.removeDevice(key);
         //free slot
         releaseSlot(man.spanChannel, slotNum);
         stopIfIdle();
   }
   public final void startAllTimers(){
      startStatusPoller();
      startPacketLossTimer();
      startSampleRequests();
      startSampler();
   }
   /**
    * Besides cancelling the four timers, tells every span to stop streaming. The SD sync timer is
    * not included.
    */
   public final void stopAllTimers()
   {
      stopStatusPoller();
      stopPacketLossTimer();
      stopSampleRequests();
      stopSampler();
      Iterator i = SpanMap.values().iterator();
      SpanManager span;
      while(i.hasNext()){
         span = (SpanManager)i.next();
         span.stopStreaming();
      }
   }
   /**
    * Returns on the first span that still has a device, so timers stop only when every span is
    * empty, including when SpanMap itself is empty.
    */
   private void stopIfIdle(){
      Iterator i = SpanMap.values().iterator();
      SpanManager span;
      while(i.hasNext()){
         span = (SpanManager)i.next();
         if(span.shimmerDevices.keySet().size() > 0){
            return;
         }
      }
      stopAllTimers();
   }
  public final void resetTrial(){
     setTrialConfig("", 0);
  }

   public static void resetSlotMaps()
   {
      synchronized(slotMap) {
         // Replaces the map with one holding empty sets for channels 11 to 26, so all reservations
         // are dropped.
         slotMap = Collections.synchronizedMap( new HashMap() );
         for(int i = 11; i <= 26; i++){
            slotMap.put(i, new HashSet());
         }
      }
   }
   public static String getTrialConfig(){
      return trialConfig;
   }
   public static long getTrialTime(){
      return trialTime;
   }

  /**
   * Stores the trial and derives radioGroupId from the low 16 bits of the trial time: 70000 &
   * 0xffff = 4464. If any span is active, the id is set back to 0x0022 after the log line, so the
   * logged id can differ from the one kept. Every span's startFrequency is reset to 0.
   */
  public final void setTrialConfig(String trialConfig, long trialTime)
  {
      SpanManager span;
      SpanManager2.trialConfig = trialConfig;
      SpanManager2.trialTime = trialTime;
      radioGroupId = (int)trialTime & 0xffff;
      logger.log("SetTrialConfig: ConfigTimeInS = " + trialTime + "\tRadioGroupID = 0x" + DebugLogger.toHex(DebugLogger.toHex(radioGroupId, 4)));
      for(Iterator i = SpanMap.values().iterator(); i.hasNext(); ){
         span = (SpanManager)i.next();
         if(span.isSpanActive()){
            radioGroupId = 0x0022;
         }
         span.startFrequency = 0;
      }
  }

   public static String getTrialTimeString(){
      // trialTime is kept in seconds and multiplied by 1000 for formatting.
      return DebugLogger.formatTimestamp(Long.toString(trialTime*1000), Boolean.FALSE, 0);
   }

   /**
    * Uses the same rule as dispatchRequest: a limit of 0 or below is never reached.
    */
   public static boolean isSpanLimitReached(){
      if(spanLimit <= 0) return false;
      int openRequests = countActiveSlots();
      if(openRequests >= spanLimit){
         return true;
      }
      return false;
   }

   public static int getRadioGroupId() {
      return radioGroupId;
   }

   private static void resetSpanBuffers()
   {
      Iterator i = SpanMap.values().iterator();
      SpanManager span;
      while(i.hasNext()){
         span = (SpanManager)i.next();
            span.stopDevices();
      }
   }


   public static void setStatusPolling(boolean pollStatus)
   {
      statusPolling = pollStatus;
   }

   public static void setDebugMode(boolean mode)
   {
      debugMode = mode;
   }

   public static boolean isSpectrumRunning(){
      return spectrumRunning;
   }

   /**
    * Returns false whenever no trial is set (empty config or time 0). Otherwise the device must
    * match the trial config and time as well as the span's group address and channel.
    */
   public static boolean matchesRequest(SpanManager span, ExgSensorDevice device){
      if(!trialConfig.isEmpty() && trialTime != 0){
         if(!trialConfig.equals(device.connectionDetails)){
            return false;
         }
         if(trialTime != device.connectionTime){
            return false;
         }
         if(span.radioGroupId != device.shortAddress){
            return false;
         }
         if(span.spanChannel != device.panId){
            return false;
         }
         return true;
      }
      return false;
   }
}
