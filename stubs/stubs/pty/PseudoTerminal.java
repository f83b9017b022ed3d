package stubs.pty;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in plumbing, not part of the program: a Linux pseudo-terminal pair that plays a serial
 * port for the device stand-ins (MSP430 BSL target, docks ...). The program opens {@link #getSlavePath()}
 * (/dev/pts/N) as it would a real port; the stand-in talks through the master streams.
 * Uses libc's openpty (glibc 2.34+; older ones keep it in libutil) through JNA. The slave is set raw.
 */
public final class PseudoTerminal implements Closeable {

	/** The few libc calls used here. */
	interface LibC extends Library {
		int openpty(IntByReference master, IntByReference slave, byte[] name, Pointer termp, Pointer winp);
		int tcgetattr(int fd, Pointer termios);
		int tcsetattr(int fd, int action, Pointer termios);
		void cfmakeraw(Pointer termios);
		NativeLong read(int fd, byte[] buf, NativeLong count);
		NativeLong write(int fd, byte[] buf, NativeLong count);
		int poll(Pointer fds, NativeLong nfds, int timeout);
		int close(int fd);
	}

	private static final LibC LIBC = load();

	private static LibC load() {
		try {
			NativeLibrary.getInstance("c").getFunction("openpty");
			return Native.load("c", LibC.class);
		} catch (UnsatisfiedLinkError e) {
			return Native.load("util", LibC.class);
		}
	}

	private final int master;
	/** Kept open so the master never reads end-of-file while the program closes and reopens the port. */
	private final int slave;
	private final String slavePath;
	private volatile boolean closed = false;

	private final InputStream in = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// poll with a short timeout, so close() ends a blocked reader
			while (!closed) {
				if (ready(1)) { // POLLIN
					byte[] buf = new byte[len];
					int n;
					synchronized (PseudoTerminal.this) {
						if (closed) {
							return -1;
						}
						n = LIBC.read(master, buf, new NativeLong(len)).intValue();
					}
					if (n < 0) {
						throw new IOException("pty read failed, errno " + Native.getLastError());
					}
					System.arraycopy(buf, 0, b, off, n);
					return n;
				}
			}
			return -1;
		}
	};

	private final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			byte[] buf = new byte[len];
			System.arraycopy(b, off, buf, 0, len);
			int done = 0;
			while (done < len) {
				byte[] rest = new byte[len - done];
				System.arraycopy(buf, done, rest, 0, rest.length);
				int n = -1;
				if (!closed && !ready(4)) { // POLLOUT
					continue;
				}
				synchronized (PseudoTerminal.this) {
					if (!closed) {
						n = LIBC.write(master, rest, new NativeLong(rest.length)).intValue();
					}
				}
				if (n < 0) {
					throw new IOException("pty write failed, errno " + Native.getLastError());
				}
				done += n;
			}
		}
	};

	/**
	 * Opens a new pair with a raw slave.
	 */
	public PseudoTerminal() throws IOException {
		IntByReference m = new IntByReference();
		IntByReference s = new IntByReference();
		byte[] name = new byte[256];
		if (LIBC.openpty(m, s, name, null, null) != 0) {
			throw new IOException("openpty failed, errno " + Native.getLastError());
		}
		master = m.getValue();
		slave = s.getValue();
		slavePath = Native.toString(name);
		Memory termios = new Memory(256); // larger than struct termios on any Linux
		if (LIBC.tcgetattr(slave, termios) == 0) {
			LIBC.cfmakeraw(termios);
			LIBC.tcsetattr(slave, 0, termios); // TCSANOW
		}
	}

	/** @return the path the program opens, e.g. /dev/pts/3 */
	public String getSlavePath() {
		return slavePath;
	}

	/** @return the bytes the program writes */
	public InputStream getInputStream() {
		return in;
	}

	/** @return writes bytes the program reads */
	public OutputStream getOutputStream() {
		return out;
	}

	/** Polls the master for the events for up to 200 ms. */
	private boolean ready(int events) {
		Memory pfd = new Memory(8);
		pfd.setInt(0, master);
		pfd.setShort(4, (short) events);
		pfd.setShort(6, (short) 0);
		return LIBC.poll(pfd, new NativeLong(1), 200) > 0;
	}

	/**
	 * Reads and writes check closed under the same lock: once closed, the descriptor numbers may
	 * already name another pseudo-terminal, whose bytes a reader or writer left running would take.
	 */
	@Override
	public synchronized void close() {
		if (!closed) {
			closed = true;
			// let a polling reader leave before the fd numbers are freed, so it never reads a later pty
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			LIBC.close(master);
			// The slave stays open, so its /dev/pts number is not given to a later pseudo-terminal
			// while a program that used this one (e.g. a dock manager of an earlier test) still
			// polls the path: it reads and writes a dead line instead of another stand-in.
		}
	}
}
