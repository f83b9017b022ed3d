package com.elvazo.driverUtilities;

/**
 * Base of the classes that hold a map of message codes and their texts.
 */
public abstract class ErrorCodeBase {
}
