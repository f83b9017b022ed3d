/*
 * Stand-in for the javasysmon library's JavaSysMon (com.jezhumble.javasysmon, not served by
 * Maven Central): only the members this project calls. CPU times are read from Linux's
 * /proc/stat.
 */
package com.jezhumble.javasysmon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JavaSysMon {

	/** Refreshes nothing here: cpuTimes reads the current times itself. */
	public void processTable() {
	}

	/** The machine's CPU times so far, from the "cpu" line of /proc/stat (in clock ticks). */
	public CpuTimes cpuTimes() {
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/stat"))) {
				if (line.startsWith("cpu ")) {
					String[] fields = line.trim().split("\\s+");
					long total = 0;
					for (int i = 1; i < fields.length; i++) {
						total += Long.parseLong(fields[i]);
					}
					// idle and iowait are the times the CPU did no work.
					long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
					return new CpuTimes(total - idle, idle);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new CpuTimes(0, 0);
	}
}
