package com.elvazo.managerPlatformHw.mac;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drops the control bytes XML 1.0 does not allow (all below 0x20 but tab, line feed and carriage
 * return), which ioreg can print inside strings, so the plist parser accepts its output.
 */
public class XmlSanitizingInputStream extends FilterInputStream {

	public XmlSanitizingInputStream(InputStream in) {
		super(in);
	}

	private static boolean allowed(int b) {
		return b >= 0x20 || b == '\t' || b == '\n' || b == '\r';
	}

	@Override
	public int read() throws IOException {
		int b;
		do {
			b = super.read();
		} while (b >= 0 && !allowed(b));
		return b;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		int n;
		do {
			n = super.read(buf, off, len);
			int kept = 0;
			for (int i = 0; i < n; i++) {
				if (allowed(buf[off + i] & 0xFF)) {
					buf[off + kept++] = buf[off + i];
				}
			}
			if (n > 0) {
				n = kept;
			}
		} while (n == 0 && len > 0);
		return n;
	}
}
