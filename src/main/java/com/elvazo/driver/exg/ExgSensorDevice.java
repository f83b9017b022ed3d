/*
 * Represents one sensor unit that works over a radio (IEEE 802.15.4) connection and an SD
 * connection. It decodes the unit's status byte and its battery and drive status. It converts its
 * settings to and from a config byte image, whose offsets come from a ChannelDecoder built for the
 * firmware version, and hands radio response packets to a driver queue. Sensor modules for the
 * CLOCK, GSR, ECG_TO_HR and EXG groups are created in createSensorMap; they write and read their
 * own parts of the image after the device-level fields. Three static flags shared by all instances
 * are read when defaults are loaded, when config bytes are generated or parsed, and when callbacks
 * are processed, so they should be set before those calls. It also counts events, measures radio
 * packet reception per period, and exports its settings as a named map or a fixed-position list of
 * numbers.
 */
package com.elvazo.driver.exg;

import com.elvazo.advance.PacketListener;
import com.elvazo.algorithms.Algorithm;
import com.elvazo.algorithms.gsr.GsrMetricsAlgorithm;
import com.elvazo.algorithms.gsr.feature.GsrFeatureAlgorithm;
import com.elvazo.algorithms.processing.AlgorithmKind;
import com.elvazo.comms.wiredProtocol.DeviceCommands;
import com.elvazo.comms.wiredProtocol.ProtocolCommand;
import com.elvazo.driver.CallbackMessage2;
import com.elvazo.driver.ConfigBytesValidator;
import com.elvazo.driver.ConnectionType;
import com.elvazo.driver.DataPacket;
import com.elvazo.driver.SensorDevice;
import com.elvazo.driver.ShimmerDevice;
import com.elvazo.driver.ShimmerDriver;
import com.elvazo.driverUtilities.CalibrationType;
import com.elvazo.driverUtilities.ChannelDetails;
import com.elvazo.driverUtilities.DebugLogger;
import com.elvazo.driverUtilities.DevicePacket;
import com.elvazo.driverUtilities.SdCardSpace;
import com.elvazo.driverUtilities.ShimmerBattStatusDetails;
import com.elvazo.sensors.ClockSensor;
import com.elvazo.sensors.ClusterWrapper;
import com.elvazo.sensors.EcgToHrSensor;
import com.elvazo.sensors.GainTables;
import com.elvazo.sensors.MagRangeTables;
import com.elvazo.driver.SensorGroup;
import com.elvazo.sensors.SensorModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serializable so that deepCopy can clone it with a serialization round trip; every non-transient
 * field must therefore hold serializable objects, or the copy fails and returns null.
 */
public class ExgSensorDevice extends SensorDevice implements Serializable {
   /**
    * The four address parts stay -1 until setAddress runs: directly, from configure, from a parsed
    * config image or from an ADDRESS command value.
    */
   public int panId = -1;
   public int shortAddress = -1;
   public int deviceNumber = -1;
   public int channelId = -1;
   public String deviceIdPrefix = "";
   /**
    * Static and public, so one setting applies to every device; when true, processed responses are
    * wrapped with the storage state, and sensor -100 is enabled on the radio whenever radio
    * defaults or a config image are applied.
    */
   public static boolean wrapCallbacksEnabled = false;
   /**
    * Class-wide like wrapCallbacksEnabled: loadDefaults passes the first to the algorithm's fast
    * mode, and loadDefaults and generateConfigBytes set the EXG sensor to channel mode 1 when the
    * second is on.
    */
   private static boolean fastAlgorithmEnabled = false;
   private static boolean exgSingleChannel = false;
   /**
    * Starts true; generateConfigBytes can only add low-power bits from it, and parseConfigBytes
    * overwrites it from the image.
    */
   private boolean lowPowerEnabled = true;
   public boolean fwTestMode = false;
   /**
    * Transient, so it is null after deepCopy or any deserialization; setCallbackQueue must be
    * called before processMsgFromCallback handles a response, or queueing throws
    * NullPointerException.
    */
   private transient ShimmerDriver callbackQueue;
   private String userLabel = "";
   public boolean redLedOn = false;
   /**
    * Incremented by updateStatus once per status period and set back to zero by applyStatusByte,
    * so it counts the periods since the last decoded status byte.
    */
   public int statusCounter = 0;
   public OperatingState operatingState;
   /**
    * eventCount and lastEventTime are driven by incrementEventCount; resetEventCount clears only
    * the count.
    */
   private int eventCount;
   private long lastEventTime;
   /**
    * Its value goes to ClusterWrapper.wrap when callbacks are wrapped; it starts at ZERO and no
    * method here changes it.
    */
   private StorageState storageState;
   /**
    * acksReceived and receptionPeriodStart make up the current reception period for
    * updatePacketReception; a start of 0 means no period has begun yet.
    */
   private int acksReceived;
   private long receptionPeriodStart;

   /**
    * Registers both the radio and SD connection types; the operating state, event counters and
    * storage state start at IDLE, zero and ZERO.
    */
   public ExgSensorDevice() {
      this.operatingState = OperatingState.IDLE;
      this.eventCount = 0;
      this.lastEventTime = 0L;
      this.storageState = StorageState.ZERO;
      this.addConnectionType(ConnectionType.IEEE802154);
      this.addConnectionType(ConnectionType.SD);
   }

   /**
    * Runs the default constructor first, so the version is applied to a device that already has
    * both connection types.
    */
   public ExgSensorDevice(DevicePacket version) {
      this();
      super.setVersion(version);
   }

   /**
    * Adds the given connection type on top of the two that the default constructor registers.
    */
   private ExgSensorDevice(String address, int index, ConnectionType connectionType) {
      this();
      this.setConnectionInfo(address, index);
      this.addConnectionType(connectionType);
   }

   /**
    * The device name is assigned straight from uniqueId after setIdentifier, without going through
    * setDeviceName.
    */
   public ExgSensorDevice(String address, int index, String identifier, ConnectionType connectionType) {
      this(address, index, connectionType);
      this.setIdentifier(identifier);
      // named by dock and slot, as the slot's shell was
      this.deviceName = this.uniqueId;
   }

   /**
    * Reads a 7-byte address: byte 0 is the PAN id, and bytes 1-2, 3-4 and 5-6 are big-endian
    * 16-bit values for the short address, device number and channel id. For example, {5, 0x12,
    * 0x34, 0, 7, 0, 2} gives 5, 4660, 7 and 2. A shorter array is ignored and the current address
    * is kept; bytes past the seventh are not read.
    */
   private void applyAddressBytes(byte[] bytes) {
      if (bytes.length >= 7) {
         this.setAddress(
            bytes[0] & 255,
            (bytes[1] & 255) << 8 & '\uffff' | bytes[2] & 255,
            (bytes[3] & 255) << 8 & '\uffff' | bytes[4] & 255,
            (bytes[5] & 255) << 8 & '\uffff' | bytes[6] & 255
         );
      }
   }

   /**
    * The device info a dock reads is the sensor's version: its sensors and algorithms are built for
    * it, as the version constructor does; its expansion board is the one the algorithms are chosen by.
    */
   @Override
   public void updateFromPacket(DevicePacket packet) {
      super.updateFromPacket(packet);
      this.daughterCardId.id = packet.expansionBoardId;
      super.setVersion(packet);
   }

   public final void setAddress(int panId, int shortAddress, int deviceNumber, int channelId) {
      this.panId = panId;
      this.shortAddress = shortAddress;
      this.deviceNumber = deviceNumber;
      this.channelId = channelId;
   }

   /**
    * Used both as the ADDRESS command value and as the address bytes copied into a generated
    * config image.
    */
   private byte[] encodeAddress() {
      return DebugLogger.packAddress(this.panId, this.shortAddress, this.deviceNumber, this.channelId);
   }

   /**
    * Needs at least 4 bytes or it throws ArrayIndexOutOfBoundsException. Byte 0 holds the flags,
    * bytes 1-2 hold the battery value little-endian, and byte 3 is passed alongside it. For
    * example, bytes 1 and 2 of 0x10 and 0x0F give 0x0F10 = 3856.
    */
   public final void parseStatusPacket(byte[] status) {
      this.applyStatusByte(status[0]);
      this.setBattStatusDetails(new ShimmerBattStatusDetails((status[2] & 255) << 8 & '\uffff' | status[1] & 255, status[3]));
      this.logInfo("Battery status received = " + this.battStatusDetails.getStatusString());
      // Drive space is read only when the firmware reports it and at least 8 bytes arrived. Byte 7
      // is widened to long before its 24-bit shift so large values stay positive: bytes 0, 0, 0,
      // 0x80 give 2147483648, not a negative number.
      if (this.hasDriveSpaceInfo() && status.length >= 8) {
         // Little-endian used space in bytes
         long usedSpace = (status[4] & 255) + ((status[5] & 255) << 8) + ((status[6] & 255) << 16) + ((long)(status[7] & 255) << 24);
         this.storageStatus.setDriveUsedSpace(usedSpace);
         this.logInfo("Drive used space received = " + usedSpace + " Bytes\tor\t" + SdCardSpace.formatSize(usedSpace));
      }
   }

   /**
    * Clears statusCounter, then reads flags from bits 0, 1, 3, 4, 5 and 6, and from bit 7 only on
    * firmware with red-LED info; bit 2 is not read. The bit-7 test works on the signed byte
    * because sign extension keeps bit 7 set after the AND with 128.
    */
   public final void applyStatusByte(byte status) {
      this.statusCounter = 0;
      // Each bit of the status byte carries one device flag
      this.setDocked((status & 1) > 0);
      this.sensing = (status & 2) > 0;
      this.setSdLogging((status & 8) > 0);
      this.streaming = (status & 16) > 0;
      this.fwTestMode = (status & 32) > 0;
      this.setStatusFlag((status & 64) > 0);
      if (this.hasRedLedInfo()) {
         this.redLedOn = (status & 128) > 0;
      }
      this.logStatusResponse(status);
      // The state is chosen by priority: an SD error from storageStatus beats test mode, which
      // beats streaming. For example, 0x18 (streaming and SD logging) with no SD error gives
      // STREAMING_AND_SDLOGGING, while 0x38 gives FW_TEST_MODE. Docking or sensing alone leave the
      // state IDLE.
      if (this.storageStatus.isSdError()) {
         this.operatingState = OperatingState.SD_ERROR;
      } else if (this.fwTestMode) {
         this.operatingState = OperatingState.FW_TEST_MODE;
      } else if (this.streaming && this.isSdLogging()) {
         this.operatingState = OperatingState.STREAMING_AND_SDLOGGING;
      } else if (this.streaming) {
         this.operatingState = OperatingState.STREAMING;
      } else {
         this.operatingState = OperatingState.IDLE;
      }
   }

   /**
    * Logs the flags as already stored, so it must run after they are updated, as it does at the
    * end of applyStatusByte.
    */
   public final void logStatusResponse(byte status) {
      this.logDebug(
         "Status Response = "
            + DebugLogger.byteToHexString(status)
            + "\tIsDocked = "
            + this.isDocked()
            + "\tIsSensing = "
            + this.sensing
            + "\tIsSDLogging = "
            + this.isSdLogging()
            + "\tIsStreaming = "
            + this.streaming
            + "\tmIsFwTestMode = "
            + this.fwTestMode
            + "\tmIsSdError = "
            + this.storageStatus.isSdError()
            + "\tmIsRedLedOn = "
            + this.redLedOn
      );
   }

   /**
    * Recomputes usage from storageUsed and storageTotal on every call, stores it clamped to 0..100
    * and returns it; for example, 512 used of 2048 gives 25.0, and anything above 100 is stored as
    * 100.
    */
   public final double getStorageUsagePercent() {
      this.setStorageUsage((double)this.storageUsed / (double)this.storageTotal * 100.0);
      this.setStorageUsage(DebugLogger.clamp(this.getStorageUsage(), 0.0, 100.0));
      return this.getStorageUsage();
   }

   @Override
   protected void processMsgFromCallback(CallbackMessage2 message) {
      // Only ResponsePayload messages are handled; any other payload is ignored. The decoded
      // packet and the device number are written back into the same response object before it is
      // queued under id 0.
      if (message.payload instanceof ResponsePayload) {
         ResponsePayload response = (ResponsePayload)message.payload;
         DataPacket packet = this.buildDataPacket(response.packetBytes, ConnectionType.IEEE802154, false, response.timestamp);
         // When wrapping is on, the packet is replaced by the wrapped one, which carries the
         // response's wrap data and the storage state value.
         if (wrapCallbacksEnabled) {
            packet = ClusterWrapper.wrap(packet, response.wrapData, this.storageState.value);
         }

         response.dataPacket = packet;
         response.deviceNumber = this.deviceNumber;
         this.callbackQueue.queueMethod(0, response);
      }
   }

   /**
    * Clones by writing this object to an in-memory serialization stream and reading it back, so
    * transient fields such as callbackQueue come back null and the static flags stay shared. Any
    * I/O or class-loading failure prints the stack trace and returns null, so callers must check
    * for null.
    */
   public final ExgSensorDevice deepCopy() {
      try {
         ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
         ObjectOutputStream objectOutput = new ObjectOutputStream(byteOutput);
         objectOutput.writeObject(this);
         ByteArrayInputStream byteInput = new ByteArrayInputStream(byteOutput.toByteArray());
         ObjectInputStream objectInput = new ObjectInputStream(byteInput);
         return (ExgSensorDevice)objectInput.readObject();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      } catch (ClassNotFoundException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public final Object setConfigValue(String group, String label, Object value) {
      Object result = null;
      switch (label) {
         case "Shimmer Name":
            this.setDeviceName((String)value);
            break;
         default:
            result = super.setConfigValue(group, label, value);
      }

      return result;
   }

   @Override
   public final Object getConfigValue(String label) {
      return super.getConfigValue(label);
   }

   @Override
   public final LinkedHashMap getChannelMap(ConnectionType connectionType, CalibrationType calibrationType, boolean firstOption, boolean secondOption) {
      LinkedHashMap channels = super.getChannelMap(connectionType, calibrationType, firstOption, secondOption);
      // For any connection other than the radio, the base map is returned unchanged. For the
      // radio, the two-argument remove uses the value just fetched, so each listed key that is
      // present is removed and absent keys are skipped.
      if (connectionType == ConnectionType.IEEE802154) {
         // The inter-beat and heart-rate channels are left out for the radio connection
         String[] removedChannels = new String[]{"ECG_IBI_", "ECGtoHR_SW"};

         for (int index = 0; index < 2; index++) {
            String key = removedChannels[index];
            ChannelDetails details = (ChannelDetails)channels.get(key);
            if (details != null) {
               channels.remove(key, details);
            }
         }
      }

      return channels;
   }

   @Override
   public final byte[] generateConfigBytes(boolean resetInvalidName, ConnectionType connectionType) {
      // The offsets and masks come from a decoder built for the current firmware version fields,
      // so versionInfo must be set before this is called.
      ChannelDecoder layout = new ChannelDecoder(
         this.versionInfo.firmwareIdentifier, this.versionInfo.firmwareMajor, this.versionInfo.firmwareMinor, this.versionInfo.firmwareInternal
      );
      // The image starts from the layout's default bytes. loadDefaults then runs, so the SD rate
      // read below is the 256 it sets, and the sensor enables are its defaults rather than earlier
      // settings.
      this.configBytes = layout.createDefaultBytes();
      this.loadDefaults();
      // Divider = clock frequency / SD rate, truncated to int; for example, a clock of 32768 at
      // 256 gives 128, stored with an 8-bit mask as low byte 128 and high byte 0 in byte 1.
      int rateDivider = (int)(
         this.getClockFrequency()
            / this.getSamplingRate(ConnectionType.SD)
      );
      this.configBytes[layout.samplingRateIndex] = (byte)(rateDivider & layout.samplingRateMask);
      this.configBytes[1] = (byte)(rateDivider >> 8 & layout.samplingRateMask);
      this.updateEnabledSensors();
      // The enabled-sensor bitmap is split into three bytes using the layout's shifts; the derived
      // bitmap takes three bytes, or eight on firmware with extended derived sensors.
      this.configBytes[layout.enabledSensors0Index] = (byte)(this.enabledSensors >> layout.enabledSensors0Shift & layout.enabledSensorsMask);
      this.configBytes[layout.enabledSensors1Index] = (byte)(this.enabledSensors >> layout.enabledSensors1Shift & layout.enabledSensorsMask);
      this.configBytes[layout.enabledSensors2Index] = (byte)(this.enabledSensors >> layout.enabledSensors2Shift & layout.enabledSensorsMask);
      this.configBytes[layout.derivedSensors0Index] = (byte)(this.derivedSensors >> layout.derivedSensors0Shift & layout.derivedSensorsMask);
      this.configBytes[layout.derivedSensors1Index] = (byte)(this.derivedSensors >> layout.derivedSensors1Shift & layout.derivedSensorsMask);
      this.configBytes[layout.derivedSensors2Index] = (byte)(this.derivedSensors >> layout.derivedSensors2Shift & layout.derivedSensorsMask);
      if (this.versionInfo.hasExtendedDerivedSensors()) {
         this.configBytes[layout.derivedSensors3Index] = (byte)(this.derivedSensors >> layout.derivedSensors3Shift & layout.derivedSensorsMask);
         this.configBytes[layout.derivedSensors4Index] = (byte)(this.derivedSensors >> layout.derivedSensors4Shift & layout.derivedSensorsMask);
         this.configBytes[layout.derivedSensors5Index] = (byte)(this.derivedSensors >> layout.derivedSensors5Shift & layout.derivedSensorsMask);
         this.configBytes[layout.derivedSensors6Index] = (byte)(this.derivedSensors >> layout.derivedSensors6Shift & layout.derivedSensorsMask);
         this.configBytes[layout.derivedSensors7Index] = (byte)(this.derivedSensors >> layout.derivedSensors7Shift & layout.derivedSensorsMask);
      }

      // The name is replaced by the default only when the caller asks for it and needsDefaultName
      // reports the current name as unusable.
      if (resetInvalidName && this.needsDefaultName()) {
         this.setDeviceName("Shimmer");
      }

      // Unused name positions are padded with 0xFF
      for (int index = 0; index < layout.nameLength; index++) {
         // Each char is cast to byte, which keeps only its low 8 bits; a name longer than
         // nameLength is cut off.
         if (index < this.deviceName.length()) {
            this.configBytes[layout.nameIndex + index] = (byte)this.deviceName.charAt(index);
         } else {
            this.configBytes[layout.nameIndex + index] = -1;
         }
      }

      // The session name follows the same rule: it is cut to sessionNameLength and padded with
      // 0xFF.
      for (int index = 0; index < layout.sessionNameLength; index++) {
         if (index < this.sessionName.length()) {
            this.configBytes[layout.sessionNameIndex + index] = (byte)this.sessionName.charAt(index);
         } else {
            this.configBytes[layout.sessionNameIndex + index] = -1;
         }
      }

      // Config time is written one byte per layout shift, so the layout, not this code, decides
      // the byte order.
      this.configBytes[layout.configTime0Index] = (byte)(this.configTime >> layout.configTime0Shift & 255L);
      this.configBytes[layout.configTime1Index] = (byte)(this.configTime >> layout.configTime1Shift & 255L);
      this.configBytes[layout.configTime2Index] = (byte)(this.configTime >> layout.configTime2Shift & 255L);
      this.configBytes[layout.configTime3Index] = (byte)(this.configTime >> layout.configTime3Shift & 255L);
      // Low power is ORed into the existing byte, so this can only add its bits; when it is
      // disabled, whatever the default image held there stays.
      this.configBytes[layout.lowPowerIndex] = (byte)(this.configBytes[layout.lowPowerIndex] | (this.lowPowerEnabled ? layout.lowPowerMask : 0) << layout.lowPowerShift);
      // The packed address is copied at addressIndex with its own length, so it must fit inside
      // the image from that index.
      byte[] address = this.encodeAddress();
      System.arraycopy(address, 0, this.configBytes, layout.addressIndex, address.length);
      // The EXG sensor gets the SD rate before the sensors write their bytes, so its part of the
      // image matches the divider above; if the sensor is missing, an error is printed and
      // generation carries on.
      SensorModule exgModule = this.getSensor(SensorGroup.EXG);
      if (exgModule != null) {
         GainTables exg = (GainTables)exgModule;
         exg.setSamplingRate(this.getSamplingRate(ConnectionType.SD));
         if (exgSingleChannel) {
            exg.setChannelMode(1);
         }
      } else {
         System.err.println("ERROR: SHIMMERGQ, no EXG sensor present in map");
      }

      // When the map comes from createSensorMap, sensors write in insertion order (clock, GSR,
      // ECG-to-HR, EXG), and a later sensor that writes a byte already written overwrites it.
      for (SensorModule sensor : (Collection<SensorModule>)this.sensorMap.values()) {
         sensor.writeConfigBytes(this, this.configBytes, connectionType);
      }

      // Derived sensors are refreshed after the sensors write. The mode bits are then shifted into
      // place and ORed over the byte, so bits already in that byte are kept.
      this.updateDerivedSensors();
      this.configBytes[layout.modeBitsIndex] = (byte)(
         (byte)(this.modeBits & layout.modeBitsMask) << layout.modeBitsShift | this.configBytes[layout.modeBitsIndex]
      );
      DebugLogger.checkBit(this.configBytes[16], 1, false);
      return this.configBytes;
   }

   /**
    * Adds bit 4 (value 16) on top of the base computation, so that bit is set in every image that
    * generateConfigBytes builds.
    */
   @Override
   public final void updateEnabledSensors() {
      super.updateEnabledSensors();
      this.enabledSensors |= 16L;
   }

   @Override
   public final void parseConfigBytes(byte[] rawBytes, ConnectionType connectionType) {
      String name = "";
      this.rawConfigBytes = rawBytes;
      // An image that fails validation is stored as configBytes and rawConfigBytes but not
      // decoded; settings fall back to defaults, and because name is still empty the device gets
      // the default name.
      if (!ConfigBytesValidator.isValid(rawBytes)) {
         this.loadDefaults();
         this.configBytes = rawBytes;
      } else {
         // The layout is refreshed before any offset is read, so the indexes used below match the
         // current firmware version.
         this.refreshConfigLayout();
         ChannelDecoder layout = (ChannelDecoder)this.configLayout;
         this.configBytes = rawBytes;
         this.setEnabledSensors(
            ((long)this.configBytes[layout.enabledSensors0Index] & layout.enabledSensorsMask) << layout.enabledSensors0Shift
               | ((long)this.configBytes[layout.enabledSensors1Index] & layout.enabledSensorsMask) << layout.enabledSensors1Shift
               | ((long)this.configBytes[layout.enabledSensors2Index] & layout.enabledSensorsMask) << layout.enabledSensors2Shift
         );
         // Derived sensors are read only when both of the first two indexes exist (are above 0)
         // and neither byte equals the mask value (for example 0xFF with an 8-bit mask); otherwise
         // they stay 0. Bytes 3 to 7 are added only on firmware with extended derived sensors.
         long derived = 0L;
         if (layout.derivedSensors0Index > 0
            && this.configBytes[layout.derivedSensors0Index] != (byte)layout.derivedSensorsMask
            && layout.derivedSensors1Index > 0
            && this.configBytes[layout.derivedSensors1Index] != (byte)layout.derivedSensorsMask) {
            derived = derived
               | ((long)this.configBytes[layout.derivedSensors0Index] & layout.derivedSensorsMask) << layout.derivedSensors0Shift
               | ((long)this.configBytes[layout.derivedSensors1Index] & layout.derivedSensorsMask) << layout.derivedSensors1Shift;
            if (layout.derivedSensors2Index > 0) {
               derived |= ((long)this.configBytes[layout.derivedSensors2Index] & layout.derivedSensorsMask) << layout.derivedSensors2Shift;
            }

            if (this.versionInfo.hasExtendedDerivedSensors()) {
               derived = derived
                  | ((long)this.configBytes[layout.derivedSensors3Index] & layout.derivedSensorsMask) << layout.derivedSensors3Shift
                  | ((long)this.configBytes[layout.derivedSensors4Index] & layout.derivedSensorsMask) << layout.derivedSensors4Shift
                  | ((long)this.configBytes[layout.derivedSensors5Index] & layout.derivedSensorsMask) << layout.derivedSensors5Shift
                  | ((long)this.configBytes[layout.derivedSensors6Index] & layout.derivedSensorsMask) << layout.derivedSensors6Shift
                  | ((long)this.configBytes[layout.derivedSensors7Index] & layout.derivedSensorsMask) << layout.derivedSensors7Shift;
            }
         }

         this.setDerivedSensors(derived);
         // These fixed sensor ids are enabled after the bitmaps are set, so they are on whatever
         // the image says; -100 on the radio is enabled only when wrapping is on.
         this.setSensorEnabled(-101, true, ConnectionType.IEEE802154);
         if (wrapCallbacksEnabled) {
            this.setSensorEnabled(-100, true, ConnectionType.IEEE802154);
         }

         this.setSensorEnabled(-101, true, ConnectionType.SD);
         this.setSensorEnabled(-200, true, ConnectionType.SD);
         this.refreshEnabledState();
         // The rate is the clock divided by the 16-bit divider made from the low byte and byte 1;
         // for example, 128 and 0 give clock / 128. This reads the same positions that
         // generateConfigBytes writes.
         this.setSamplingRate(
            ConnectionType.SD,
            this.getClockFrequency() / ((this.configBytes[layout.samplingRateIndex] & layout.samplingRateMask) + ((this.configBytes[1] & layout.samplingRateMask) << 8))
         );
         this.modeBits = this.configBytes[layout.modeBitsIndex] >> layout.modeBitsShift & layout.modeBitsMask;
         byte[] nameBytes = new byte[layout.nameLength];
         System.arraycopy(this.configBytes, layout.nameIndex, nameBytes, 0, layout.nameLength);

         // Text fields end at the first invalid character
         for (int index = 0; index < nameBytes.length && DebugLogger.isValidChar((char)nameBytes[index]); index++) {
            name = name + (char)nameBytes[index];
         }

         String session = "";
         byte[] sessionBytes = new byte[layout.sessionNameLength];
         System.arraycopy(this.configBytes, layout.sessionNameIndex, sessionBytes, 0, layout.sessionNameLength);

         for (int index = 0; index < sessionBytes.length && DebugLogger.isValidChar((char)sessionBytes[index]); index++) {
            session = session + (char)sessionBytes[index];
         }

         this.setSessionName(new String(session));
         // Config time is stored big-endian
         int shift = (layout.configTimeLength - 1) * 8;
         this.configTime = 0L;

         for (int index = 0; index < layout.configTimeLength; index++) {
            this.configTime += ((long)this.configBytes[layout.configTime0Index + index] & 255L) << shift;
            shift -= 8;
         }

         // Low power counts as on only when every mask bit of the field is set, not just one of
         // them.
         this.lowPowerEnabled = (this.configBytes[layout.lowPowerIndex] >> layout.lowPowerShift & layout.lowPowerMask) == layout.lowPowerMask;
         byte[] labelBytes = new byte[layout.userLabelLength];
         System.arraycopy(this.configBytes, layout.userLabelIndex, labelBytes, 0, layout.userLabelLength);
         this.userLabel = DebugLogger.bytesToString(labelBytes);
         // The address is decoded only when addressLength is at least 7; otherwise
         // applyAddressBytes leaves the current address in place.
         byte[] addressBytes = new byte[layout.addressLength];
         System.arraycopy(this.configBytes, layout.addressIndex, addressBytes, 0, layout.addressLength);
         this.applyAddressBytes(addressBytes);

         // Sensors read their own sections last, after all device-level fields, in the map's
         // order.
         for (SensorModule sensor : (Collection<SensorModule>)this.sensorMap.values()) {
            sensor.readConfigBytes(this, this.configBytes, connectionType);
         }
      }

      // An empty decoded name, or the literal idffff, gives the default name through
      // setDeviceName; any other name is assigned to deviceName directly.
      if (!name.isEmpty() && !name.equals("idffff")) {
         this.deviceName = new String(name);
      } else {
         this.setDeviceName("Shimmer");
      }
   }

   @Override
   public final void createSensorMap() {
      // Replaces any existing map, so earlier sensor objects and their settings are dropped.
      this.sensorMap = new LinkedHashMap<>();
      this.putSensor(SensorGroup.CLOCK, new ClockSensor(this));
      this.putSensor(SensorGroup.GSR, new MagRangeTables(this.versionInfo));
      this.putSensor(SensorGroup.ECG_TO_HR, new EcgToHrSensor(this.versionInfo));
      this.putSensor(SensorGroup.EXG, new GainTables(this));
      // Algorithms are set up after the sensors, and loadDefaults runs last, because loadDefaults
      // looks up the EXG sensor and two algorithms and silently skips any it cannot find yet.
      super.initializeAlgorithms();
      this.loadDefaults();
   }

   @Override
   public final void loadDefaults() {
      super.loadDefaults();
      // SD defaults to 256 and the radio to 5; the radio rate is the one updatePacketReception
      // uses for expected packets until configure changes it.
      this.setSamplingRate(ConnectionType.SD, 256.0);
      this.setSamplingRate(ConnectionType.IEEE802154, 5.0);
      this.applyDefaults();
      // The SD enables differ from the radio ones in applyDefaults: SD also gets -200 and 100, and
      // -100 is never enabled for SD here.
      this.setSensorEnabled(-101, true, ConnectionType.SD);
      this.setSensorEnabled(-200, true, ConnectionType.SD);
      this.setSensorEnabled(19, true, ConnectionType.SD);
      this.setSensorEnabled(150, true, ConnectionType.SD);
      this.setSensorEnabled(100, true, ConnectionType.SD);
      // The EXG sensor follows the SD rate and is enabled for SD; channel mode 1 is set only when
      // the single-channel flag is on.
      SensorModule exgModule = this.getSensor(SensorGroup.EXG);
      if (exgModule != null) {
         GainTables exg = (GainTables)exgModule;
         exg.setSamplingRate(this.getSamplingRate(ConnectionType.SD));
         exg.setConnectionEnabled(ConnectionType.SD, true);
         if (exgSingleChannel) {
            exg.setChannelMode(1);
         }
      }

      // Each algorithm is adjusted only if it is present, which depends on initializeAlgorithms
      // having run.
      Algorithm metrics = this.getAlgorithm(GsrMetricsAlgorithm.gsrMetricsInfo.name);
      if (metrics != null) {
         ((GsrMetricsAlgorithm)metrics).enableTrendOutput(true);
      }

      Algorithm kind = this.getAlgorithm(AlgorithmKind.ALGORITHM_DETAILS.name);
      if (kind != null) {
         ((AlgorithmKind)kind).setFastMode(fastAlgorithmEnabled);
      }

      this.setAlgorithmEnabled(GsrFeatureAlgorithm.ALGORITHM_DETAILS.name, true);
      // The enabled state is recomputed last so it reflects every change above.
      this.refreshEnabledState();
   }

   /**
    * Shared by loadDefaults and setDeviceId; it only turns radio sensors on and never off.
    */
   private void applyDefaults() {
      this.setSensorEnabled(-101, true, ConnectionType.IEEE802154);
      if (wrapCallbacksEnabled) {
         this.setSensorEnabled(-100, true, ConnectionType.IEEE802154);
      }

      this.setSensorEnabled(19, true, ConnectionType.IEEE802154);
      this.setSensorEnabled(150, true, ConnectionType.IEEE802154);
   }

   @Override
   public final DataPacket buildDataPacket(byte[] packetBytes, ConnectionType connectionType, boolean flag, double timestamp) {
      // Keeps the last packet built, whether it came from a callback response or from another
      // caller.
      this.lastDataPacket = super.buildDataPacket(packetBytes, connectionType, flag, timestamp);
      return this.lastDataPacket;
   }

   @Override
   public final void setValueForCommand(ProtocolCommand command, byte[] value) {
      // Only the ADDRESS command is decoded here, and only when the value has at least 7 bytes;
      // every other command goes to the base class.
      if (command == DeviceCommands.ADDRESS) {
         this.applyAddressBytes(value);
      } else {
         super.setValueForCommand(command, value);
      }
   }

   @Override
   public final byte[] getValueForCommand(ProtocolCommand command) {
      // ADDRESS returns freshly packed bytes of the current address; every other command is
      // answered by the base class.
      return command == DeviceCommands.ADDRESS ? this.encodeAddress() : super.getValueForCommand(command);
   }

   public final boolean isSameDevice(ExgSensorDevice other) {
      // Compares device number, PAN id, short address, connection address, version code and name;
      // channelId is not compared. A null other, or a null connection address on other, throws
      // NullPointerException.
      return other.deviceNumber == this.deviceNumber
            && other.panId == this.panId
            && other.shortAddress == this.shortAddress
            && other.getConnectionAddress().equals(this.getConnectionAddress())
            && other.getVersionCode() == this.getVersionCode()
            && other.deviceName.equals(this.deviceName)
         ? true
         : false;
   }

   public final void setDeviceId(String prefix) {
      // Marks the config changed, registers the radio connection and reapplies the radio defaults,
      // then turns sensor 100 off on the radio if it was on, so after this call 100 is not enabled
      // for the radio; SD enables are left untouched.
      this.setConfigChanged(true);
      this.deviceIdPrefix = prefix;
      this.addConnectionType(ConnectionType.IEEE802154);
      this.applyDefaults();
      if (this.isSensorEnabled(ConnectionType.IEEE802154, 100)) {
         this.setSensorEnabled(100, false, ConnectionType.IEEE802154);
      }

      this.refreshEnabledState();
   }

   public final String getFirmwareVersion() {
      return this.versionInfo.getVersionLabel();
   }

   public final String getDeviceKey() {
      // For example, prefix A and device number 3 give A.3; before any setup the key is .-1.
      return this.deviceIdPrefix + "." + this.deviceNumber;
   }

   @Override
   public final void createConfigLayout() {
      // Builds the same version-keyed decoder that generateConfigBytes builds locally, but stores
      // it as configLayout, which parseConfigBytes reads as a ChannelDecoder after
      // refreshConfigLayout.
      this.configLayout = new ChannelDecoder(
         this.versionInfo.firmwareIdentifier, this.versionInfo.firmwareMajor, this.versionInfo.firmwareMinor, this.versionInfo.firmwareInternal
      );
   }

   /**
    * The device's settings by name (the columns of a GQ trial's Shimmers_Config): its rate on the
    * connection and its sensor bitmaps, as buildValueList leads with them.
    */
   @Override
   public final LinkedHashMap generateConfigMap(ConnectionType connectionType) {
      // The three entries go after the base map's entries; if the base already holds one of these
      // keys, put replaces its value and keeps its original position.
      LinkedHashMap map = super.generateConfigMap(connectionType);
      map.put("Sample_Rate", this.getSamplingRate(connectionType));
      map.put("Enable_Sensors", this.enabledSensors);
      map.put("Derived_Sensors", this.derivedSensors);
      return map;
   }

   public static LinkedHashMap getDefaultConfigMap() {
      // Builds a throwaway device with a fixed version packet and returns only its
      // radio-connection map; the device itself is not kept.
      ExgSensorDevice device = new ExgSensorDevice();
      device.setVersion(new DevicePacket(57, -1, -1, -1, -1));
      return device.generateConfigMap(ConnectionType.IEEE802154);
   }

   public final List buildValueList() {
      List list;
      (list = new ArrayList()).add(Double.valueOf(this.getSamplingRate(ConnectionType.IEEE802154)));
      list.add(Double.valueOf(this.enabledSensors));
      list.add(Double.valueOf(this.derivedSensors));
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      // A missing GSR sensor still adds a 0, so the later positions do not move.
      SensorModule gsrModule = this.getSensor(SensorGroup.GSR);
      if (gsrModule != null) {
         list.add(Double.valueOf(((MagRangeTables)gsrModule).range));
      } else {
         list.add(0.0);
      }

      list.add(Double.valueOf(this.modeBits));
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(Double.valueOf(this.versionInfo.hardwareVersion));
      list.add(Double.valueOf(this.versionInfo.firmwareIdentifier));
      list.add(Double.valueOf(this.versionInfo.firmwareMajor));
      list.add(Double.valueOf(this.versionInfo.firmwareMinor));
      list.add(Double.valueOf(this.versionInfo.firmwareInternal));
      list.add(Double.valueOf(this.getVersionCode()));
      list.add(0.0);
      GainTables exg;
      // Register bytes are signed, so 0xA0 is added as -96.0. Without an EXG sensor no register
      // values are added at all, unlike the GSR case, so every later position moves back.
      if ((exg = (GainTables)this.getSensor(SensorGroup.EXG)) != null) {
         byte[] chip1;
         int chip1Length = (chip1 = exg.getChip1Registers()).length;

         for (int index = 0; index < chip1Length; index++) {
            list.add((double)chip1[index]);
         }

         byte[] chip2;
         int chip2Length = (chip2 = exg.getChip2Registers()).length;

         for (int index = 0; index < chip2Length; index++) {
            list.add((double)chip2[index]);
         }
      } else {
         System.err.println("ERROR: SHIMMERGQ, no EXG sensor present in map");
      }

      // Each group: offset vector, diagonal sensitivity and full alignment matrix
      double[][] offsets = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      double[][] sensitivity = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      double[][] alignment = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      list.add(offsets[0][0]);
      list.add(offsets[1][0]);
      list.add(offsets[2][0]);
      list.add(sensitivity[0][0]);
      list.add(sensitivity[1][1]);
      list.add(sensitivity[2][2]);
      list.add(alignment[0][0]);
      list.add(alignment[0][1]);
      list.add(alignment[0][2]);
      list.add(alignment[1][0]);
      list.add(alignment[1][1]);
      list.add(alignment[1][2]);
      list.add(alignment[2][0]);
      list.add(alignment[2][1]);
      list.add(alignment[2][2]);
      offsets = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      sensitivity = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      alignment = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      list.add(offsets[0][0]);
      list.add(offsets[1][0]);
      list.add(offsets[2][0]);
      list.add(sensitivity[0][0]);
      list.add(sensitivity[1][1]);
      list.add(sensitivity[2][2]);
      list.add(alignment[0][0]);
      list.add(alignment[0][1]);
      list.add(alignment[0][2]);
      list.add(alignment[1][0]);
      list.add(alignment[1][1]);
      list.add(alignment[1][2]);
      list.add(alignment[2][0]);
      list.add(alignment[2][1]);
      list.add(alignment[2][2]);
      offsets = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      sensitivity = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      alignment = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      list.add(offsets[0][0]);
      list.add(offsets[1][0]);
      list.add(offsets[2][0]);
      list.add(sensitivity[0][0]);
      list.add(sensitivity[1][1]);
      list.add(sensitivity[2][2]);
      list.add(alignment[0][0]);
      list.add(alignment[0][1]);
      list.add(alignment[0][2]);
      list.add(alignment[1][0]);
      list.add(alignment[1][1]);
      list.add(alignment[1][2]);
      list.add(alignment[2][0]);
      list.add(alignment[2][1]);
      list.add(alignment[2][2]);
      offsets = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      sensitivity = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      alignment = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      list.add(offsets[0][0]);
      list.add(offsets[1][0]);
      list.add(offsets[2][0]);
      list.add(sensitivity[0][0]);
      list.add(sensitivity[1][1]);
      list.add(sensitivity[2][2]);
      list.add(alignment[0][0]);
      list.add(alignment[0][1]);
      list.add(alignment[0][2]);
      list.add(alignment[1][0]);
      list.add(alignment[1][1]);
      list.add(alignment[1][2]);
      list.add(alignment[2][0]);
      list.add(alignment[2][1]);
      list.add(alignment[2][2]);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      offsets = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      sensitivity = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      alignment = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      list.add(offsets[0][0]);
      list.add(offsets[1][0]);
      list.add(offsets[2][0]);
      list.add(sensitivity[0][0]);
      list.add(sensitivity[1][1]);
      list.add(sensitivity[2][2]);
      list.add(alignment[0][0]);
      list.add(alignment[0][1]);
      list.add(alignment[0][2]);
      list.add(alignment[1][0]);
      list.add(alignment[1][1]);
      list.add(alignment[1][2]);
      list.add(alignment[2][0]);
      list.add(alignment[2][1]);
      list.add(alignment[2][2]);
      offsets = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      sensitivity = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      alignment = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      list.add(offsets[0][0]);
      list.add(offsets[1][0]);
      list.add(offsets[2][0]);
      list.add(sensitivity[0][0]);
      list.add(sensitivity[1][1]);
      list.add(sensitivity[2][2]);
      list.add(alignment[0][0]);
      list.add(alignment[0][1]);
      list.add(alignment[0][2]);
      list.add(alignment[1][0]);
      list.add(alignment[1][1]);
      list.add(alignment[1][2]);
      list.add(alignment[2][0]);
      list.add(alignment[2][1]);
      list.add(alignment[2][2]);
      offsets = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      sensitivity = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      alignment = new double[][]{{0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
      list.add(offsets[0][0]);
      list.add(offsets[1][0]);
      list.add(offsets[2][0]);
      list.add(sensitivity[0][0]);
      list.add(sensitivity[1][1]);
      list.add(sensitivity[2][2]);
      list.add(alignment[0][0]);
      list.add(alignment[0][1]);
      list.add(alignment[0][2]);
      list.add(alignment[1][0]);
      list.add(alignment[1][1]);
      list.add(alignment[1][2]);
      list.add(alignment[2][0]);
      list.add(alignment[2][1]);
      list.add(alignment[2][2]);
      // After one zero come the three aux values and seven more zeros, and the list ends with the
      // GSR peak-hold seconds.
      list.add(0.0);
      list.add(Double.valueOf(this.auxValues.x));
      list.add(Double.valueOf(this.auxValues.y));
      list.add(Double.valueOf(this.auxValues.z));
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(0.0);
      list.add(Double.valueOf(GsrMetricsAlgorithm.getPeakHoldSeconds()));
      return list;
   }

   public final void configure(int panId, int shortAddress, int deviceNumber, int channelId, String details, long time, double samplingRate) {
      // Sets the address, connection details and radio rate in one call; the rate is the one
      // updatePacketReception compares acknowledgements against.
      this.setAddress(panId, shortAddress, deviceNumber, channelId);
      this.setConnectionDetails(details, time);
      this.setSamplingRate(ConnectionType.IEEE802154, samplingRate);
   }

   public final int getEventCount() {
      return this.eventCount;
   }

   public final void resetEventCount() {
      this.eventCount = 0;
   }

   public final void incrementEventCount() {
      // Stores the wall-clock time of each event, so getLastEventTime keeps the last event's time
      // even after resetEventCount.
      this.eventCount++;
      this.lastEventTime = System.currentTimeMillis();
   }

   public final long getLastEventTime() {
      return this.lastEventTime;
   }

   /**
    * Counts a radio acknowledgement towards the packet reception of the current period.
    */
   public final void onAckReceived() {
      this.acksReceived++;
   }

   /**
    * Sets the reception rate to the acknowledgements received since the last update as a percentage
    * of the packets the radio rate gives for that time (0..100), and starts a new period.
    */
   public final void updatePacketReception() {
      long now = System.currentTimeMillis();
      // The first call only starts a period. For example, at a radio rate of 5 with 2000 ms
      // elapsed, 10 packets are expected, so 8 acks give 80%. More acks than expected are capped
      // at 100, and zero elapsed time or a zero rate gives 0.
      if (this.receptionPeriodStart > 0L) {
         double expected = this.getSamplingRate(ConnectionType.IEEE802154) * (now - this.receptionPeriodStart) / 1000.0;
         this.receptionRate = expected > 0.0 ? DebugLogger.clamp(this.acksReceived * 100.0 / expected, 0.0, 100.0) : 0.0;
      }
      // Acks and the start time are reset even on the first call, so the next update covers only
      // the time after this one.
      this.acksReceived = 0;
      this.receptionPeriodStart = now;
   }

   /**
    * Counts one more status period; a decoded status byte clears the count.
    */
   public final void updateStatus() {
      this.statusCounter++;
   }

   public final void setCallbackQueue(ShimmerDriver queue) {
      this.callbackQueue = queue;
   }

   @Override
   public final void createListener() {
      this.setListener(new PacketListener(this));
   }

   /**
    * Class-wide: it affects every device the next time defaults are loaded or config bytes are
    * parsed, and every callback processed after the change.
    */
   public static void setWrapCallbacks(boolean enabled) {
      wrapCallbacksEnabled = enabled;
   }

   /**
    * Read only in loadDefaults, so a change reaches a device's algorithm at that device's next
    * loadDefaults.
    */
   public static void setFastAlgorithm(boolean enabled) {
      fastAlgorithmEnabled = enabled;
   }

   /**
    * Read in loadDefaults and generateConfigBytes; turning it off does not undo a channel mode
    * already set to 1.
    */
   public static void setExgSingleChannel(boolean enabled) {
      exgSingleChannel = enabled;
   }

   /**
    * These three firmware checks gate, in order, drive-space decoding in parseStatusPacket, bit 7
    * in applyStatusByte, and the base check in isStatusValid.
    */
   public final boolean hasDriveSpaceInfo() {
      return this.isVersionAtLeast(9, 0, 3, 3);
   }

   public final boolean hasRedLedInfo() {
      return this.isVersionAtLeast(9, 0, 3, 9);
   }

   public final boolean hasExtendedStatus() {
      return this.isVersionAtLeast(9, 0, 3, 12);
   }

   @Override
   public final boolean isStatusValid() {
      // Firmware without extended status always counts as valid; newer firmware uses the base
      // class's check.
      return !this.hasExtendedStatus() || super.isStatusValid();
   }

   @Override
   protected final void processDataPacket(DataPacket packet) {
   }

   @Override
   public final ShimmerDevice copyDevice() {
      // Returns null when deepCopy's serialization round trip fails, so callers must check for
      // null.
      return this.deepCopy();
   }
}
