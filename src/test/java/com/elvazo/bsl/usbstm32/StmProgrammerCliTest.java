/*
 * Checks that StmProgrammerCli, run from the executable at stubs/stm32-programmer-cli, lists
 * exactly one DFU device and then flashes a four-byte image to it. The flash call reports through
 * a FlashListener, and flash may return before the work ends, so the test waits on a latch that
 * onFinished releases before it reads the recorded progress and result. Finally it compares the
 * image file byte for byte with the file named by the DFU_IMAGE environment variable, or
 * /tmp/dfu-image.bin when that variable is unset.
 */
package com.elvazo.bsl.usbstm32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StmProgrammerCliTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listedDeviceIsFlashedWithTheImage() throws Exception {
		StmProgrammerCli cli = new StmProgrammerCli(new File("stubs/stm32-programmer-cli").getAbsolutePath());
		List<DfuDevice> devices = cli.listDevices();
		assertEquals(1, devices.size());
		assertEquals("DFU0001", devices.get(0).getSerialNumber());

		File firmware = tmp.newFile("fw.bin");
		Files.write(firmware.toPath(), new byte[] { 1, 2, 3, (byte) 0xFF });
		CountDownLatch done = new CountDownLatch(1);
		AtomicInteger progress = new AtomicInteger();
		AtomicBoolean success = new AtomicBoolean();
		// The whole option string is built from the listed device's port and the temporary image
		// path; the null and "S3R" arguments are passed through as given.
		cli.flash("-c port=" + devices.get(0).getPort() + " -w " + firmware + " -v -g 0x08000000", null, "S3R",
				new FlashListener() {
					public void onProgress(int percent) {
						progress.set(percent);
					}

					public void onMessage(String line) {
					}

					public void onFinished(boolean ok) {
						success.set(ok);
						done.countDown();
					}
				});
		// The 20-second bound keeps a hung flash from blocking the suite; a false result here
		// means onFinished was never called.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertTrue(success.get());
		// progress keeps only the last reported percentage, so 100 shows that the final report was
		// complete.
		assertEquals(100, progress.get());
		assertArrayEquals(Files.readAllBytes(firmware.toPath()),
				Files.readAllBytes(new File(System.getenv().getOrDefault("DFU_IMAGE", "/tmp/dfu-image.bin")).toPath()));
	}
}
