/*
 * Declares static native entry points for Bluetooth Low Energy device discovery and characteristic
 * access. A native library implementing them must be loaded before any call, else the JVM throws
 * UnsatisfiedLinkError.
 */
package javelin;

public class javelin_2 {
  public static native String[] listBLEDevices();

  public static native String getBLEDeviceName(String address);

  public static native String[] listBLEDeviceServices(String deviceAddress);

  public static native String[] listBLEServiceCharacteristics(String deviceAddress, String serviceUUID);

  public static native boolean setBLECharacteristicValue(String deviceAddress, String serviceUUID, String characteristicUUID, byte[] data);

  public static native boolean watchBLECharacteristicChanges(String deviceAddress, String serviceUUID, String characteristicUUID);

  public static native byte[] waitForBLECharacteristicChanges(String deviceAddress, String serviceUUID, String characteristicUUID, int timeout);
}
