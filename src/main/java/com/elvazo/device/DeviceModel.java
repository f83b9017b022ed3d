package com.elvazo.device;

/**
 * The model of a device a descriptor is about.
 */
public class DeviceModel {
}
