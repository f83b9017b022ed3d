/*
 * Holds a fixed catalogue of third-party libraries, keyed by name, with each key mapped to a
 * LibraryEntry built from seven strings. The static initializer fills a local LinkedHashMap one
 * put at a time. It then publishes the map through the single public field, wrapped as an
 * unmodifiable view. The class has no methods, so callers read LibraryLicenses.libraries directly,
 * and nothing in the table changes after class initialization. Iterating the map follows the order
 * of the put calls, so any listing built from it comes out in that order.
 */
package com.elvazo.consensys.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Marked final and holds only static data. All of its content is fixed the first time the class is
 * initialized, which the JVM does on the first access to libraries.
 */
public final class LibraryLicenses
{

	/**
	 * Assigned exactly once, in the static block below. Because it is static final and set during
	 * class initialization, any thread that reads it sees the fully built map. Calls such as put,
	 * remove or clear through it throw UnsupportedOperationException. A lookup such as
	 * libraries.get("JUnit") returns that key's entry, and a name that is not listed returns null.
	 */
	public static final Map<String, LibraryEntry> libraries;
	/**
	 * Runs once, when the class is initialized. If any LibraryEntry constructor call here throws,
	 * initialization fails with ExceptionInInitializerError, and later uses of the class get
	 * NoClassDefFoundError. The table is therefore either complete or unavailable, never half
	 * built.
	 */
	static
	{
		// LinkedHashMap keeps keys in insertion order, so the order of the put lines decides the
		// order callers see, not the alphabet. A repeated key would replace the earlier value but
		// keep the first position; no key below repeats. The map stays a local variable, so the
		// only route to it from outside is the read-only wrapper made at the end.
		final Map<String, LibraryEntry> libs = new LinkedHashMap<>();
		
		// Every put here follows one pattern. The key repeats the first constructor argument, and
		// the next arguments are a version string, the label "jar", a web address, a second
		// address or "N/A", and the captions "view library" and "view licence". The label and the
		// two captions are identical in every entry. When adding an entry, keep the key equal to
		// the first argument, as all existing entries do.
		libs.put("Activation", new LibraryEntry("Activation", "1.1","jar", "https://mvnrepository.com/artifact/javax.activation/activation/1.1","N/A","view library","view licence"));
		
		// Like the entry above and the CLDC entry, this one has "N/A" in the fifth position
		// instead of a web address. That position therefore cannot be assumed to always hold a
		// link.
		libs.put("Annotations", new LibraryEntry("Annotations", "2.0.1","jar", "https://mvnrepository.com/artifact/com.google.code.findbugs/annotations/2.0.1","N/A","view library","view licence"));
		
		// The fourth and fifth arguments can name different sites, as they do here. In many later
		// entries both hold the same string.
		libs.put("AOP Alliance", new LibraryEntry("AOP Alliance", "2.4.0-b31","jar", "https://mvnrepository.com/artifact/org.glassfish.hk2.external/aopalliance-repackaged/2.4.0-b31","http://aopalliance.sourceforge.net/","view library","view licence"));
		
		// Names that share a suffix, such as this key and "Commons Codec" further down, are
		// separate keys with separate entries. The map compares whole strings and does not merge
		// or relate them.
		libs.put("Apache Commons Codec", new LibraryEntry("Apache Commons Codec", "1.6","jar", "http://commons.apache.org/proper/commons-codec/","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		// The fifth argument here is the same licence text address that several other entries
		// pass. Each entry simply holds that string; nothing groups entries by licence.
		libs.put("Apache Commons IO", new LibraryEntry("Apache Commons IO", "2.4","jar", "https://projects.apache.org/projects/commons_io.html","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		libs.put("Apache Commons Logging", new LibraryEntry("Apache Commons Logging", "1.1.3","jar", "http://commons.apache.org/proper/commons-logging/","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		// This key and "Commons Math" below are independent entries with their own version
		// strings. Updating one does not affect the other.
		libs.put("Apache Commons Math", new LibraryEntry("Apache Commons Math", "2.2","jar", "http://commons.apache.org/proper/commons-math/","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		// Keys may contain spaces and parentheses. A lookup must match the key exactly, including
		// case, spacing and punctuation, or get returns null.
		libs.put("Apache HttpComponents (fluent-hc)", new LibraryEntry("Apache HttpComponents (fluent-hc)", "4.3.6","jar", "https://hc.apache.org/httpcomponents-client-ga/fluent-hc/dependencies.html","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		libs.put("Apache HttpComponents (HttpClient Cache)", new LibraryEntry("Apache HttpComponents (HttpClient Cache)", "4.3.6","jar", "http://hc.apache.org/httpcomponents-client-ga/index.html","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		libs.put("Apache HttpComponents (HttpClient)", new LibraryEntry("Apache HttpComponents (HttpClient)", "4.3.6","jar", "http://hc.apache.org/httpcomponents-client-ga/index.html","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		// Entries from the same project family sit next to each other only because their put lines
		// are adjacent. The map has no notion of grouping, so moving a line moves only that entry
		// in the iteration order.
		libs.put("Apache HttpComponents (HttpCore)", new LibraryEntry("Apache HttpComponents (HttpCore)", "3.6","jar","http://hc.apache.org/httpcomponents-core-ga/index.html", "http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		libs.put("Apache HttpComponents (HttpMime)", new LibraryEntry("Apache HttpComponents (HttpMime)", "4.3.6","jar","http://hc.apache.org/httpcomponents-client-ga/index.html","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		libs.put("AR Toolkit Plus", new LibraryEntry("AR Toolkit Plus", "2.3.1-1.3","jar","https://github.com/paroj/artoolkitplus","https://github.com/paroj/artoolkitplus","view library","view licence"));
		
		// An entry's position depends only on where its put line sits. The blank lines between
		// puts have no effect.
		libs.put("Autocomplete", new LibraryEntry("Autocomplete", "2.5.8","jar","http://www.java2s.com/Code/Jar/a/Downloadautocompletejar.htm","https://mvnrepository.com/artifact/com.google.code.findbugs/annotations/2.0.1","view library","view licence"));
		
		
		// From here on, many entries pass the same string for both the fourth and fifth arguments,
		// so both positions can legitimately be identical.
		libs.put("Bluecove", new LibraryEntry("Bluecove", "2.1.0","jar","http://www.java2s.com/Code/Jar/b/Downloadbluecove210jar.htm","http://www.java2s.com/Code/Jar/b/Downloadbluecove210jar.htm","view library","view licence"));
		
		// This is the third entry with "N/A" as the fifth argument. A key with no licence address
		// still gets a full entry with all seven strings.
		libs.put("CLDC", new LibraryEntry("CLDC", "1.1","jar","https://docs.oracle.com/javame/config/cldc/ref-impl/cldc1.1/jsr139/index.html","N/A","view library","view licence"));
		
		// From this entry onward, most entries use one address for both link positions. The
		// exceptions are entries whose fifth argument is a separate licence page, such as Guava
		// Libraries, JChart2D, SLF4J and Vecmath.
		libs.put("Commons Codec", new LibraryEntry("Commons Codec", "1.10","jar","https://mvnrepository.com/artifact/commons-codec/commons-codec/1.10","https://mvnrepository.com/artifact/commons-codec/commons-codec/1.10","view library","view licence"));
		
		libs.put("Commons Collections", new LibraryEntry("Commons Collections", "4.1","jar","https://mvnrepository.com/artifact/org.apache.commons/commons-collections4/4.1","https://mvnrepository.com/artifact/org.apache.commons/commons-collections4/4.1","view library","view licence"));
		
		libs.put("Commons IO", new LibraryEntry("Commons IO", "2.4","jar","https://mvnrepository.com/artifact/commons-io/commons-io/2.4","https://mvnrepository.com/artifact/commons-io/commons-io/2.4","view library","view licence"));
		
		libs.put("Commons Lang", new LibraryEntry("Commons Lang", "3.4","jar","https://mvnrepository.com/artifact/org.apache.commons/commons-lang3/3.4","https://mvnrepository.com/artifact/org.apache.commons/commons-lang3/3.4","view library","view licence"));
		
		// The version argument is taken as written and is not derived from the addresses passed
		// alongside it. To change a version, edit this second argument directly.
		libs.put("Commons Logging", new LibraryEntry("Commons Logging", "1.3","jar","https://mvnrepository.com/artifact/commons-logging/commons-logging/1.1.3","https://mvnrepository.com/artifact/commons-logging/commons-logging/1.1.3","view library","view licence"));
		
		libs.put("Commons Math", new LibraryEntry("Commons Math", "3.6","jar","https://mvnrepository.com/artifact/org.apache.commons/commons-math3/3.6.1","https://mvnrepository.com/artifact/org.apache.commons/commons-math3/3.6.1","view library","view licence"));
		
		libs.put("Engine IO", new LibraryEntry("Engine IO", "0.7.0","jar","https://mvnrepository.com/artifact/io.socket/engine.io-client/0.7.0","https://mvnrepository.com/artifact/io.socket/engine.io-client/0.7.0","view library","view licence"));
		
		libs.put("Error Prone Annotations", new LibraryEntry("Error Prone Annotations", "2.0.19","jar","https://mvnrepository.com/artifact/com.google.errorprone/error_prone_annotations/2.0.19","https://mvnrepository.com/artifact/com.google.errorprone/error_prone_annotations/2.0.19","view library","view licence"));
		
		// Versions such as "3.2.1-1.3" carry a hyphenated suffix but are stored as one string, not
		// split into parts. Several native-wrapper entries below use the same "-1.3" ending.
		libs.put("FFMPEG", new LibraryEntry("FFMPEG", "3.2.1-1.3","jar","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/ffmpeg/3.2.1-1.3","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/ffmpeg/3.2.1-1.3","view library","view licence"));
		
		libs.put("Flandmark", new LibraryEntry("Flandmark", "1.07-1.3","jar","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/flandmark/1.07-1.3","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/flandmark/1.07-1.3","view library","view licence"));
		
		libs.put("Flycapture", new LibraryEntry("Flycapture", "2.9.3.43-1.3","jar","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/flycapture/2.9.3.43-1.3","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/flycapture/2.9.3.43-1.3","view library","view licence"));
		
		libs.put("Fluent HC", new LibraryEntry("Fluent HC", "4.3.6","jar","https://mvnrepository.com/artifact/org.apache.httpcomponents/fluent-hc/4.3.6","https://mvnrepository.com/artifact/org.apache.httpcomponents/fluent-hc/4.3.6","view library","view licence"));
		
		// Keys are written in mixed styles: all capitals here, title case elsewhere, and lower
		// case in "java-simple-serial-connector". Since map lookups are case-sensitive, "gdx"
		// would not find this entry.
		libs.put("GDX", new LibraryEntry("GDX", "1.9.1","jar","https://mvnrepository.com/artifact/com.badlogicgames.gdx/gdx/1.9.1","https://mvnrepository.com/artifact/com.badlogicgames.gdx/gdx/1.9.1","view library","view licence"));
		
		libs.put("GRPC", new LibraryEntry("GRPC", "1.6.1","jar","https://mvnrepository.com/artifact/io.grpc/grpc-all/1.6.1","https://mvnrepository.com/artifact/io.grpc/grpc-all/1.6.1","view library","view licence"));
		
		// Here the fifth argument differs from the fourth and names a licence text page. Within
		// the table, this form is used for a minority of entries.
		libs.put("Guava Libraries", new LibraryEntry("Guava Libraries", "2.0","jar","https://code.google.com/p/guava-libraries/","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		// This entry appears after "Guava Libraries" even though it sorts earlier alphabetically.
		// Insertion order is the only order the map keeps.
		libs.put("Google Analytics Measurement Protocol", new LibraryEntry("Google Analytics Measurement Protocol", "1.1.1","jar","https://github.com/brsanthu/google-analytics-java","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		libs.put("GSON", new LibraryEntry("GSON", "2.7","jar","https://mvnrepository.com/artifact/com.google.code.gson/gson/2.7","https://mvnrepository.com/artifact/com.google.code.gson/gson/2.7","view library","view licence"));
		
		libs.put("Hamcrest", new LibraryEntry("Hamcrest", "1.3","jar","https://mvnrepository.com/artifact/org.hamcrest/hamcrest-core/1.3","https://mvnrepository.com/artifact/org.hamcrest/hamcrest-core/1.3","view library","view licence"));
		
		libs.put("HIDAPI", new LibraryEntry("HIDAPI", "1.3","jar","https://mvnrepository.com/artifact/com.codeminders/hidapi/1.1","https://mvnrepository.com/artifact/com.codeminders/hidapi/1.1","view library","view licence"));
		
		// A version string can hold letters, as "2.4.0-b31" shows. It is plain text and is not
		// checked or normalised anywhere in this class.
		libs.put("HK2", new LibraryEntry("HK2", "2.4.0-b31","jar","https://mvnrepository.com/artifact/org.glassfish.hk2/hk2-api","https://mvnrepository.com/artifact/org.glassfish.hk2/hk2-api","view library","view licence"));
		
		libs.put("Instrumentation API", new LibraryEntry("Instrumentation API", "0.4.3","jar","https://mvnrepository.com/artifact/com.google.instrumentation/instrumentation-api/0.4.3","https://mvnrepository.com/artifact/com.google.instrumentation/instrumentation-api/0.4.3","view library","view licence"));
		
		// This key and "JNA" further down are separate entries. A lookup by either name returns
		// only the entry stored under that name.
		libs.put("Java Native Access", new LibraryEntry("Java Native Access", "4.1.0","jar","https://github.com/twall/jna","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		// The fifth argument here is a licence text address rather than a repeat of the fourth.
		// That shows the pair may point to different places.
		libs.put("java-simple-serial-connector", new LibraryEntry("java-simple-serial-connector", "2.8","jar","https://code.google.com/p/java-simple-serial-connector/","http://www.gnu.org/copyleft/lesser.txt","view library","view licence"));
		
		// Version strings are free text: this one is "N/A", while others look like "2.4.0-b31" or
		// "392". Code that compares or sorts versions cannot assume they parse as numbers.
		libs.put("JCalendar", new LibraryEntry("JCalendar", "N/A","jar","http://flib.sourceforge.net/JCalendar/doc/index.html","http://flib.sourceforge.net/JCalendar/doc/index.html","view library","view licence"));
		
		libs.put("JChart2D", new LibraryEntry("JChart2D", "3.2.2","jar","http://jchart2d.sourceforge.net/","http://www.gnu.org/copyleft/lesser.txt","view library","view licence"));
		
		// The Javacpp and JavaCV keys differ in case and spelling, and each maps to its own entry.
		libs.put("Javacpp", new LibraryEntry("Javacpp", "1.3.3","jar","https://mvnrepository.com/artifact/org.bytedeco/javacpp/1.3.3","https://mvnrepository.com/artifact/org.bytedeco/javacpp/1.3.3","view library","view licence"));
		
		libs.put("JavaCV", new LibraryEntry("JavaCV", "1.3.3","jar","https://mvnrepository.com/artifact/org.bytedeco/javacv/1.3.3","https://mvnrepository.com/artifact/org.bytedeco/javacv/1.3.3","view library","view licence"));
		
		libs.put("Javassist", new LibraryEntry("Javassist", "3.18.2","jar","https://mvnrepository.com/artifact/org.javassist/javassist/3.18.2-GA","https://mvnrepository.com/artifact/org.javassist/javassist/3.18.2-GA","view library","view licence"));
		
		libs.put("Javasysmon", new LibraryEntry("Javasysmon", "0.3.5","jar","https://mvnrepository.com/artifact/com.jezhumble.javasysmon/javasysmon/0.3.5-atlassian-02","https://mvnrepository.com/artifact/com.jezhumble.javasysmon/javasysmon/0.3.5-atlassian-02","view library","view licence"));
		
		// The dot in this key has no path or package meaning to the map. It is just another
		// character of the lookup string.
		libs.put("Javax.annotation", new LibraryEntry("Javax.annotation", "1.2","jar","https://mvnrepository.com/artifact/javax.annotation/javax.annotation-api/1.2","https://mvnrepository.com/artifact/javax.annotation/javax.annotation-api/1.2","view library","view licence"));
		
		libs.put("Javax Inject", new LibraryEntry("Javax Inject", "2.4.0-B31","jar","https://mvnrepository.com/artifact/org.glassfish.hk2.external/javax.inject/2.4.0-b31","https://mvnrepository.com/artifact/org.glassfish.hk2.external/javax.inject/2.4.0-b31","view library","view licence"));
		
		libs.put("Javax WS RS", new LibraryEntry("Javax WS RS", "2.0.1","jar","https://mvnrepository.com/artifact/javax.ws.rs/javax.ws.rs-api/2.0.1","https://mvnrepository.com/artifact/javax.ws.rs/javax.ws.rs-api/2.0.1","view library","view licence"));
		
		libs.put("JCL Over SLF4j", new LibraryEntry("JCL Over SLF4j", "1.7.5","jar","https://mvnrepository.com/artifact/org.slf4j/jcl-over-slf4j/1.7.5","https://mvnrepository.com/artifact/org.slf4j/jcl-over-slf4j/1.7.5","view library","view licence"));
		
		// The four Jersey keys below are distinct strings that share a first word. The map treats
		// them as unrelated entries.
		libs.put("Jersey client", new LibraryEntry("Jersey client", "2.21","jar","https://mvnrepository.com/artifact/org.glassfish.jersey.core/jersey-client/2.21","https://mvnrepository.com/artifact/org.glassfish.jersey.core/jersey-client/2.21","view library","view licence"));
		
		libs.put("Jersey common", new LibraryEntry("Jersey common", "2.21","jar","https://mvnrepository.com/artifact/org.glassfish.jersey.core/jersey-common/2.21","https://mvnrepository.com/artifact/org.glassfish.jersey.core/jersey-common/2.21","view library","view licence"));
		
		libs.put("Jersey guava", new LibraryEntry("Jersey guava", "2.21","jar","https://mvnrepository.com/artifact/org.glassfish.jersey.bundles.repackaged/jersey-guava/2.21","https://mvnrepository.com/artifact/org.glassfish.jersey.bundles.repackaged/jersey-guava/2.21","view library","view licence"));
		
		libs.put("Jersey media", new LibraryEntry("Jersey media", "2.21","jar","https://mvnrepository.com/artifact/org.glassfish.jersey.media/jersey-media-jaxb/2.21.1","https://mvnrepository.com/artifact/org.glassfish.jersey.media/jersey-media-jaxb/2.21.1","view library","view licence"));
		
		// The fourth and fifth arguments here point to different addresses, unlike the entries
		// around it.
		libs.put("JFreeChart", new LibraryEntry("JFreeChart", "1.0.19","jar","http://www.jfree.org/jfreechart/","https://mvnrepository.com/artifact/org.jfree/jfreechart/1.0.19","view library","view licence"));
		
		libs.put("Jide", new LibraryEntry("Jide", "2.4.8","jar","https://mvnrepository.com/artifact/com.jidesoft/jide-oss/2.4.8","https://mvnrepository.com/artifact/com.jidesoft/jide-oss/2.4.8","view library","view licence"));
		
		libs.put("Jinput", new LibraryEntry("Jinput", "2.0.5","jar","https://mvnrepository.com/artifact/net.java.jinput/jinput/2.0.5","https://mvnrepository.com/artifact/net.java.jinput/jinput/2.0.5","view library","view licence"));
		
		libs.put("JMatio", new LibraryEntry("JMatio", "1.0","jar","https://mvnrepository.com/artifact/net.sourceforge.jmatio/jmatio/1.0","https://mvnrepository.com/artifact/net.sourceforge.jmatio/jmatio/1.0","view library","view licence"));
		
		// This entry is inserted after "Java Native Access" and "JMatio", so it comes later when
		// the map is iterated.
		libs.put("JNA", new LibraryEntry("JNA", "4.1.0","jar","https://mvnrepository.com/artifact/net.java.dev.jna/jna/4.1.0","https://mvnrepository.com/artifact/net.java.dev.jna/jna/4.1.0","view library","view licence"));
		
		libs.put("Joda Time", new LibraryEntry("Joda Time", "2.9.4","jar","https://mvnrepository.com/artifact/joda-time/joda-time/2.9.4","https://mvnrepository.com/artifact/joda-time/joda-time/2.9.4","view library","view licence"));
		
		libs.put("Jorbis", new LibraryEntry("Jorbis", "0.0.17","jar","https://mvnrepository.com/artifact/org.jcraft/jorbis/0.0.17","https://mvnrepository.com/artifact/org.jcraft/jorbis/0.0.17","view library","view licence"));
		
		libs.put("Jsr305", new LibraryEntry("Jsr305", "3.0.0","jar","https://mvnrepository.com/artifact/com.google.code.findbugs/jsr305/3.0.0","https://mvnrepository.com/artifact/com.google.code.findbugs/jsr305/3.0.0","view library","view licence"));
		
		libs.put("Jssc", new LibraryEntry("Jssc", "2.8.0","jar","https://mvnrepository.com/artifact/org.scream3r/jssc/2.8.0","https://mvnrepository.com/artifact/org.scream3r/jssc/2.8.0","view library","view licence"));
		
		libs.put("Jsyntaxpane", new LibraryEntry("Jsyntaxpane", "1.0.0","jar","https://mvnrepository.com/artifact/de.sciss/jsyntaxpane/1.0.0","https://mvnrepository.com/artifact/de.sciss/jsyntaxpane/1.0.0","view library","view licence"));
		
		libs.put("JTransforms", new LibraryEntry("JTransforms", "3.1","jar","https://mvnrepository.com/artifact/com.github.wendykierp/JTransforms/3.1","https://mvnrepository.com/artifact/com.github.wendykierp/JTransforms/3.1","view library","view licence"));
		
		libs.put("Jul-to-slf4j", new LibraryEntry("Jul-to-slf4j", "1.7.20","jar","https://mvnrepository.com/artifact/org.slf4j/jul-to-slf4j/1.7.20","https://mvnrepository.com/artifact/org.slf4j/jul-to-slf4j/1.7.20","view library","view licence"));
		
		// Entries are stored in this map for listing, with no link to what is actually loaded at
		// run time. Adding or removing a put changes only what the table reports.
		libs.put("JUnit", new LibraryEntry("JUnit", "4.12","jar","https://mvnrepository.com/artifact/junit/junit/4.12","https://mvnrepository.com/artifact/junit/junit/4.12","view library","view licence"));
		
		libs.put("JUtils", new LibraryEntry("JUtils", "1.0.0","jar","https://mvnrepository.com/artifact/net.java.jutils/jutils/1.0.0","https://mvnrepository.com/artifact/net.java.jutils/jutils/1.0.0","view library","view licence"));
		
		libs.put("Languagesupport", new LibraryEntry("Languagesupport", "2.5.8","jar","https://mvnrepository.com/artifact/com.fifesoft/languagesupport/2.5.8","https://mvnrepository.com/artifact/com.fifesoft/languagesupport/2.5.8","view library","view licence"));
		
		// Another native-wrapper entry using the "-1.3" version suffix, stored as a single string
		// like the others.
		libs.put("Librealsense", new LibraryEntry("Librealsense", "1.9.6-1.3","jar","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/librealsense-platform/1.9.6-1.3","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/librealsense-platform/1.9.6-1.3","view library","view licence"));
		
		libs.put("Libfreenect", new LibraryEntry("Libfreenect", "0.5.3-1.3","jar","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/libfreenect/0.5.3-1.3","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/libfreenect/0.5.3-1.3","view library","view licence"));
		
		libs.put("LIBDC", new LibraryEntry("LIBDC", "2.2.4-1.3","jar","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/libdc1394/2.2.4-1.3","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/libdc1394/2.2.4-1.3","view library","view licence"));
		
		libs.put("Log4j", new LibraryEntry("Log4j", "1.2.17","jar","https://mvnrepository.com/artifact/log4j/log4j/1.2.17","https://mvnrepository.com/artifact/log4j/log4j/1.2.17","view library","view licence"));

		libs.put("Lwjgl", new LibraryEntry("Lwjgl", "2.9.2","jar","https://mvnrepository.com/artifact/org.lwjgl.lwjgl/lwjgl/2.9.2","https://mvnrepository.com/artifact/org.lwjgl.lwjgl/lwjgl/2.9.2","view library","view licence"));

		// The blank lines around here carry no meaning. Only the sequence of put calls matters for
		// the resulting order.
		libs.put("Mail", new LibraryEntry("Mail", "1.5.0-b01","jar","https://mvnrepository.com/artifact/javax.mail/mail/1.5.0-b01","https://mvnrepository.com/artifact/javax.mail/mail/1.5.0-b01","view library","view licence"));

		// Address strings may contain query characters such as "?" and "&". They are stored raw,
		// with no escaping applied here.
		libs.put("Netlicensing", new LibraryEntry("Netlicensing", "2.3.1","jar","https://jar-download.com/explore-java-source-code.php?a=netlicensing-client&g=com.labs64.netlicensing&v=2.3.1&downloadable=1","https://jar-download.com/explore-java-source-code.php?a=netlicensing-client&g=com.labs64.netlicensing&v=2.3.1&downloadable=1","view library","view licence"));

		libs.put("Netty", new LibraryEntry("Netty", "4.1.14","jar","https://netty.io/downloads.html","https://netty.io/downloads.html","view library","view licence"));
		
		// As in every entry, the key and the first constructor argument are the same literal.
		libs.put("Okhttp", new LibraryEntry("Okhttp", "3.0.1","jar","https://mvnrepository.com/artifact/com.squareup.okhttp3/okhttp/3.0.1","https://mvnrepository.com/artifact/com.squareup.okhttp3/okhttp/3.0.1","view library","view licence"));	
		
		libs.put("Okio", new LibraryEntry("Okio", "1.6.0","jar","https://mvnrepository.com/artifact/com.squareup.okio/okio/1.6.0","https://mvnrepository.com/artifact/com.squareup.okio/okio/1.6.0","view library","view licence"));	
		
		libs.put("Opencensus", new LibraryEntry("Opencensus", "0.5.1","jar","https://mvnrepository.com/artifact/io.opencensus/opencensus-api/0.5.1","https://mvnrepository.com/artifact/io.opencensus/opencensus-api/0.5.1","view library","view licence"));	
		
		libs.put("OSGI resource locator", new LibraryEntry("OSGI resource locator", "1.0.1","jar","https://mvnrepository.com/artifact/org.glassfish.hk2/osgi-resource-locator/1.0.1","https://mvnrepository.com/artifact/org.glassfish.hk2/osgi-resource-locator/1.0.1","view library","view licence"));	
		
		libs.put("OpenCV", new LibraryEntry("OpenCV", "3.2.0-1.3","jar","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/opencv/3.2.0-1.3","https://mvnrepository.com/artifact/org.bytedeco.javacpp-presets/opencv/3.2.0-1.3","view library","view licence"));	
		
		libs.put("PDFBox", new LibraryEntry("PDFBox", "1.8.10","jar","https://mvnrepository.com/artifact/org.apache.pdfbox/pdfbox-app/1.8.10","https://mvnrepository.com/artifact/org.apache.pdfbox/pdfbox-app/1.8.10","view library","view licence"));	
		
		libs.put("Protobuf", new LibraryEntry("Protobuf", "3.4.0","jar","https://mvnrepository.com/artifact/com.google.protobuf/protobuf-java/3.4.0","https://mvnrepository.com/artifact/com.google.protobuf/protobuf-java/3.4.0","view library","view licence"));	
		
		libs.put("Proto google common protos", new LibraryEntry("Proto google common protos", "0.1.9","jar","https://mvnrepository.com/artifact/com.google.api.grpc/proto-google-common-protos/0.1.9","https://mvnrepository.com/artifact/com.google.api.grpc/proto-google-common-protos/0.1.9","view library","view licence"));	

		// "Rhino" is inserted before "Reflections", so iteration yields them in that order even
		// though it is not alphabetical.
		libs.put("Rhino", new LibraryEntry("Rhino", "1.7.6","jar","https://mvnrepository.com/artifact/org.mozilla/rhino/1.7.6","https://mvnrepository.com/artifact/org.mozilla/rhino/1.7.6","view library","view licence"));	

		libs.put("Reflections", new LibraryEntry("Reflections", "0.9.10","jar","https://mvnrepository.com/artifact/org.reflections/reflections/0.9.10","https://mvnrepository.com/artifact/org.reflections/reflections/0.9.10","view library","view licence"));	

		libs.put("Rsyntaxtextarea", new LibraryEntry("Rsyntaxtextarea", "2.5.8","jar","https://mvnrepository.com/artifact/com.fifesoft/rsyntaxtextarea/2.5.8","https://mvnrepository.com/artifact/com.fifesoft/rsyntaxtextarea/2.5.8","view library","view licence"));	

		// This is the longest key in the table, and it includes a parenthesised abbreviation. A
		// lookup needs the full text, so "SLF4J" alone returns null.
		libs.put("Simple Logging Facade for Java (SLF4J)", new LibraryEntry("Simple Logging Facade for Java (SLF4J)", "1.7.10","jar", "http://slf4j.org/index.html","http://slf4j.org/license.html","view library","view licence"));
		
		// The version here is a bare number, "392", but it is still kept as text like every other
		// version. Numeric comparison against entries such as "1.7.10" would need parsing that
		// this class does not do.
		libs.put("Sqlite4java", new LibraryEntry("Sqlite4java", "392","jar", "https://code.google.com/p/sqlite4java/","http://www.apache.org/licenses/LICENSE-2.0.html","view library","view licence"));
		
		libs.put("Socket IO", new LibraryEntry("Socket IO", "0.7.0","jar","https://mvnrepository.com/artifact/io.socket/socket.io-client/0.7.0","https://mvnrepository.com/artifact/io.socket/socket.io-client/0.7.0","view library","view licence"));
		
		libs.put("Videoinput", new LibraryEntry("Videoinput", "0.200-1.3","jar","https://mvnrepository.com/artifact/com.badlogicgames.gdx/gdx/1.9.1","https://mvnrepository.com/artifact/com.badlogicgames.gdx/gdx/1.9.1","view library","view licence"));
		
		// "XMLgraphics" is inserted before "Vecmath", so iteration yields them in that order
		// rather than alphabetically.
		libs.put("XMLgraphics", new LibraryEntry("XMLgraphics", "1.3.1","jar", "https://xmlgraphics.apache.org/commons/","https://xmlgraphics.apache.org/commons/","view library","view licence"));
		
		// This is the last put, so its entry is the final one in the map's iteration order. A new
		// entry added below it would follow it.
		libs.put("Vecmath", new LibraryEntry("Vecmath", "1.3.1","jar","https://java.net/projects/vecmath","http://www.gnu.org/software/classpath/license.html","view library","view licence"));
		
		
		
		// Wraps the local map in a read-only view and publishes that view as the only handle to
		// the data. The wrapper does not copy the entries, so it iterates in the LinkedHashMap's
		// insertion order. Once the block ends, libs goes out of scope, so nothing can change the
		// contents afterwards. Doing this assignment last means the field is set only to the
		// finished map.
		libraries = Collections.unmodifiableMap(libs);
	}
}
