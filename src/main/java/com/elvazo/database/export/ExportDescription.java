/*
 * Writes a plain-text summary of a trial: an optional time-zone block, then the trial description,
 * then one block per SD session followed by one per PC Bluetooth session. Each session block holds
 * its description and a tab-separated table of event codes and counts. export opens the shared
 * writer, overwriting any existing file, and closes it at the end, so the private helpers work
 * only during that call.
 */
package com.elvazo.database.export;

import com.elvazo.session.Device;
import com.elvazo.session.Trial;
import com.elvazo.session.ConnectionType;
import com.elvazo.consensys.common.SettingsDefaults;
import com.elvazo.consensys.common.AppConfig;
import com.elvazo.database.DatabaseHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ExportDescription {
  private DatabaseHandler handler;
  private BufferedWriter writer;
  private String separator = "\t";

  public ExportDescription(DatabaseHandler handler) {
    this.handler = handler;
  }

  public final void export(String fileName, Trial trial, List sdSessions, List btSessions) throws IOException {
    File file = new File(fileName);
    this.writer = new BufferedWriter(new FileWriter(file, false));

    // The time-zone block appears only when the device table has a Time_Zone column; the zone name
    // is followed by its formatted offset in parentheses.
    if (handler.hasDeviceColumn("Time_Zone")) {
      String header = "Time zone";
      String headerSeparator = createSeparatorLine(30);
      String zone = handler.getTimeZoneName() + " (" + SettingsDefaults.formatOffset(handler.getTimeZoneOffset()) + ")";

      writer.write(header);
      writer.newLine();
      writer.write(headerSeparator);
      writer.newLine();
      writer.write(zone);
      writer.newLine();

      writer.newLine();
    }

    // Trial Description
    String trialDescription = trial.getDescription();
    {
      String header = "Trial Description";
      String headerSeparator = createSeparatorLine(30);

      writer.write(header);
      writer.newLine();
      writer.write(headerSeparator);
      writer.newLine();
      writer.write(trialDescription);
      writer.newLine();
    }

    writer.newLine();

    // Write session details
    writeSessions(trial, sdSessions, ConnectionType.SD);
    writer.newLine();
    writeSessions(trial, btSessions, ConnectionType.PC_BT);
    writer.close();
  }

  private void writeSessions(Trial trial, List sessions, ConnectionType source) throws IOException {
    for (int i = 0; i < sessions.size(); i++) {
      // Session ids arrive as Integer values. Without a per-session events table the map stays
      // empty and the session prints No Events available.
      int session = (Integer) sessions.get(i);
      HashMap events = new HashMap();
      if (handler.hasEventsPerSessionTable()) {
        events = handler.getEventCounts(session, source);
      }

      writeSession(trial, session, events, source);
    }
  }

  private void writeSession(Trial trial, int session, HashMap events, ConnectionType source) throws IOException {
    String eventsHeader = "Events: ";
    String columnHeader = "Code" + separator + "Counter" + separator + "Name" + separator;
    columnHeader += "Descripton";
    String header = "Session " + session + " - " + source.getDisplayName();
    String headerSeparator = createSeparatorLine(30);
    String sessionDescription = "";

    // fetch session description
    if (!AppConfig.isGqOrNeuroLynQ()) {
      sessionDescription = trial.getDescriptionFor(session, source);
    } else {
      sessionDescription = trial.getDescriptionFor(session, ConnectionType.PC_BT);
    }

    // write session output
    writer.write(header);
    writer.newLine();
    writer.write(headerSeparator);
    writer.newLine();
    writer.write(sessionDescription);
    writer.newLine();

    // write column headers
    writer.newLine();
    writer.write(eventsHeader);
    writer.newLine();
    writer.write(columnHeader);
    writer.newLine();

    if (!events.isEmpty()) {
      // write output for each event code
      for (Long code : (Set<Long>) events.keySet()) {
        writeEvent((Device) trial.devicesById.get(code), ((Integer) events.get(code)).intValue());
      }
    } else {
      writeNoEvents();
    }

    writer.newLine();
  }

  /**
   * One tab-separated row in the order of the column header: code, count, name and description.
   */
  private void writeEvent(Device device, int count) throws IOException {
    String text =
        device.getCode()
            + separator
            + count
            + separator
            + device.getName()
            + separator
            + device.getDescription();

    writer.write(text);
    writer.newLine();
  }

  private void writeNoEvents() throws IOException {
    String text = "No Events available";
    writer.write(text);
    writer.newLine();
  }

  /**
   * Returns the run of dashes written under each heading.
   */
  private static String createSeparatorLine(int length) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 30; i++) {
      sb.append("-");
    }

    return sb.toString();
  }
}
