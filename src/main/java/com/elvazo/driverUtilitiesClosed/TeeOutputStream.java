/*
 * Copies every write, flush and close to each wrapped stream, in array order.
 */
package com.elvazo.driverUtilitiesClosed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to all of the given streams.
 */
public final class TeeOutputStream extends OutputStream {
	private OutputStream[] streams;

	public TeeOutputStream(OutputStream... streams) {
		// The array is kept as passed; with no streams, every call does nothing.
		this.streams = streams;
	}

	@Override
	public final void write(int b) throws IOException {
		// If one stream throws, the exception stops the loop and later streams skip that write.
		for (OutputStream s: streams) {
			s.write(b);
		}
	}

	@Override
	public final void write(byte[] b) throws IOException {
		for (OutputStream s: streams) {
			s.write(b);
		}
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		for (OutputStream s: streams) {
			s.write(b, off, len);
		}
	}

	@Override
	public final void flush() throws IOException {
		for (OutputStream s: streams) {
			s.flush();
		}
	}

	@Override
	public final void close() throws IOException {
		// A failing close leaves the remaining streams unclosed.
		for (OutputStream s: streams) {
			s.close();
		}
	}
}
