package com.elvazo.bsl.msp430;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The <code>HexFileReader</code> class reads text hex-files ('@' address
 * lines, 'q' terminator) into <code>DataSegment</code> objects for further
 * procession.
 */
public final class HexFileReader {
  /**
   * Offset value, initialised to <code>-1</code>.
   */
  int offset = -1;
  
  /**
   * Marker value showing that no start address has been read yet.
   */
  private int startMarker = -3;
  
  /**
   * Reference to a <code>List</code> object containing the read lines.
   * <p>
   * The list is not used by the current implementation of the
   * <code>HexFileReader</code> class.
   */
  private List lines = null;
  
  /**
   * Reference to an <code>InputStream</code> object to access the opened
   * hex-file.
   */
  private InputStream input = null;
  
  /**
   * Reference to a <code>BufferedReader</code> object to access the opened
   * hex-file on a per-line level.
   */
  private BufferedReader reader = null;

  /**
   * Value used as address to represent the end of the hex-file.
   */
  private int eofValue = -1;

  /**
   * Reference to the total size of the opened hex-file divided by
   * <code>3.2</code>. The value is only an approximate filesize based on average
   * sized line objects of a hex-file.
   * <p>
   * This value is used to provide the upload progress-bar a reference for the
   * upload progress.
   */
  public int fileSize = 0;

  /**
   * Reference to an <code>int</code> containing the current loaded address.
   */
  int address = startMarker;

  /**
   * Reference to an <code>int</code> containing the current read line
   * index.
   * 
   * @see #lines
   */
  private int index = 0;

  /**
   * Default constructor.
   */
  public HexFileReader() {
  }

  /**
   * A method to open a hex-file with a given filepath.
   * 
   * @param filepath
   *          A reference to a <code>String</code> object containing the hex-
   *          files intended filepath.
   * 
   * @return A reference to an <code>int</code> containing the result status of
   *         opening a hex-file. A integer value containing zero (0) will
   *         represent a successful event, otherwise the value of the return is
   *         containing the error code describing the error behavior.
   */
  public final int open(String filepath) {
    int result = 0;
    // Resetting to the marker makes the next readSegment read the leading '@' address line.
    address = startMarker;
    
    File file = new File(filepath);

    if (!file.exists() || file.isDirectory()) {
      // A missing path or a directory gives 1041 without opening anything.
      return 1041;
    } else {
      // Rough byte count at about 3.2 text characters per data byte. Example: a 32000-character
      // file gives 10000.
      fileSize = (int) (file.length() / 3.2);

      try {
        input = new FileInputStream(filepath);
        reader = new BufferedReader(new InputStreamReader(input));

        return result;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return 1041;
      }
    }
  } // Open hex file

  /**
   * A method to close an opened hex-file.
   * 
   * @throws IOException
   *           Close any opened connection to the hex-file including
   *           {@link InputStream} and {@link BufferedReader}.
   */
  final void close() throws IOException {
    // Requires a successful open. Otherwise reader is null.
    reader.close();
    input.close();
  } // Close hex file

  /**
   * A method to read a 240 byte segment of the opened hex-file containing
   * contiguous data-bytes.
   * <p>
   * The return value is a {@link DataSegment} object containing the actual
   * payload, and reference to the starting address of the payload.
   * 
   * @param maxBytes
   *          not used
   * 
   * @return A reference to a {@link DataSegment} object containing the
   *         execution result. The return value will never be null. The values
   *         contained in the returned object is depended on the behavior of the
   *         method. The payload is padded to an even number of bytes. If the
   *         opened hex-file has no more contiguous data the payload is empty.
   */
  final DataSegment readSegment(int maxBytes) {
    DataSegment segment = new DataSegment(240);
    int segmentSize = 0;

    byte[] substring = new byte[50];
    String line = "";
    int cursor = 0;
    boolean run = true;
    boolean isEOF = false;

    // On the first call the first line is taken as the start address. Its first character is
    // dropped without checking for '@'.
    if (address == startMarker) {
      try {
        line = reader.readLine();
        line = line.substring(1, line.length());
        address = parseHexAddress(line);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    // The segment address is captured before any data lines are read.
    segment.address = address;

    byte[] input = new byte[256];

    while (run) {
      isEOF = true;

      try {
        line = reader.readLine();
        isEOF = line == null;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }

      cursor = 0;

      if (isEOF) {
        address = eofValue;
        run = false;
      } else {

        int strLen = line.length();
        if (strLen == 0) {
          continue;
        }
        // A new '@' block ends the segment and is kept as the start of the next one, so each
        // segment is contiguous.
        if (line.charAt(0) == '@') {
          line = line.substring(1, line.length());
          address = parseHexAddress(line);
          run = false;
        } else if ((line.charAt(0) == 'q') || (line.charAt(0) == 'Q')) {
          address = eofValue;
          run = false;
        } else {
          int value = 0;
          String token = "";

          // Tokens are two hex digits every three characters, as in "01 A2 FF". address advances
          // by one for each byte.
          while (cursor < strLen) {
            token = line.substring(cursor, cursor + 2);

            value = (Character.digit(token.charAt(0), 16) << 4)
                + Character.digit(token.charAt(1), 16);
            // A whole line is added before the 240 check, so a segment can exceed 240 bytes by up
            // to one line. The buffer holds 256.
            input[segmentSize++] = (byte) value;
            cursor += 3;
            address++;

          }

          // Ends the segment at 240 or more bytes. Example: fifteen 16-byte lines give exactly
          // 240.
          if (segmentSize >= 240) {
            run = false;
          }
        }
      }
    }

    int length = segmentSize;
    byte[] source = input;
    DataSegment seg = segment;
    int fifo = 0;

    // An odd count is padded with one zero byte. Example: 17 bytes become 18.
    if ((segmentSize & 0x1) > 0) {
      fifo = 1;
    }

    length += fifo;

    seg.data = new byte[length];

    System.arraycopy(source, 0, seg.data, 0, segmentSize);

    return segment;
  } // Read data-segment, 240 bytes

  /**
   * A method to parse a {@code String} object to {@code int} in base 16
   * (hexadecimal).
   * 
   * @param s
   *          A reference to the {@code String} object containing the
   *          hexadecimal address to parse.
   * 
   * @return A reference to an {@code int} containing the parsed hexadecimal
   *         address.
   */
  private static int parseHexAddress(String s) {
    // Throws NumberFormatException on non-hex characters, including trailing spaces.
    int value = Integer.parseInt(s, 16);
    return value;
  }
}
