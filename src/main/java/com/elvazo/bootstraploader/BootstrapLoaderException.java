package com.elvazo.bootstraploader;

import com.elvazo.exceptions.ShimmerException;

public final class BootstrapLoaderException extends ShimmerException {
    
	/**
	 * Instantiates a new BootstrapLoaderException.
	 *
	 * @param code the error code
	 */
	public BootstrapLoaderException(int code) {
        // The superclass no-arg constructor runs first. Only the code is set afterwards.
        this.errorCode = code;
    }
	
	/**
	 * Instantiates a new BootstrapLoaderException.
	 *
	 * @param code the error code
     * @param error the error message
	 * @param stackTrace the Stack Trace
	 */
	public BootstrapLoaderException(int code, String error, StackTraceElement[] stackTrace) {
        // These three fields are overwritten after the superclass no-arg constructor has run.
        this.errorCode = code;
        this.errorMessage = error;
        this.stackTraceElements = stackTrace;
    }
}
