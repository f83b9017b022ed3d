package com.elvazo.consensys.common;

/**
 * One bundled library in LibraryLicenses: its name, version, packaging, two links and the labels
 * shown for them.
 */
public class LibraryEntry {
	public final String name;
	public final String version;
	public final String packaging;
	public final String libraryUrl;
	public final String licenceUrl;
	public final String libraryLinkText;
	public final String licenceLinkText;

	public LibraryEntry(String name, String version, String packaging, String libraryUrl, String licenceUrl,
			String libraryLinkText, String licenceLinkText) {
		this.name = name;
		this.version = version;
		this.packaging = packaging;
		this.libraryUrl = libraryUrl;
		this.licenceUrl = licenceUrl;
		this.libraryLinkText = libraryLinkText;
		this.licenceLinkText = licenceLinkText;
	}
}
