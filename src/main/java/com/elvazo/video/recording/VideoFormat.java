package com.elvazo.video.recording;

/** 
 * Video file formats tried when resolving a source file name.
 */
public enum VideoFormat {
	/**
	 * The declaration order is the order resolveSourceFile tries extensions.
	 */
	MP4("mp4"), FLV("flv"),
	;
	
	/**
	 * Stored without the dot. getDotExtension adds it.
	 */
	public String extension = "";
	private VideoFormat(String extension) {
    	this.extension = extension;
	}
	
	public final String getDotExtension() {
		return "." + this.extension;
	}

		
	
	
}
