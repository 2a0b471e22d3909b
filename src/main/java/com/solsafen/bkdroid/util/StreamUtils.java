package com.solsafen.bkdroid.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper class for stream.
 */
public class StreamUtils {

  /** Log tag. */
  private static final String TAG = StreamUtils.class.getSimpleName();

  /** Chunk size */
  private static final int BYTE_ARRAY_CHUNK_TO_WRITE_SIZE = 1024 * 4;
  /** Initial buffer size for byte array. */
  private static final int INITIAL_BYTE_ARRAY_BUFFER_SIZE = 1024 * 10;
  /** Default buffer size for reading. */
  public static final int DEFAULT_BYTE_ARRAY_BUFFER_SIZE = 1024 * 8;

  /**
   * Private constructor. Avoid instantiation.
   */
  private StreamUtils() {
    // Throwing here, and not just keeping the constructor private, also stops instantiation
    // through reflection.
    throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
  }

  /**
   * Return byte array from input stream.
   *
   * @param inputStream input stream
   * @return Byte array
   * @throws IOException if pb
   */
  public static byte[] getBytesFromInputStream(InputStream inputStream) throws IOException {
    // The caller keeps ownership of the given stream: it is never closed here, even on success.
    BufferedInputStream in = new BufferedInputStream(inputStream, BYTE_ARRAY_CHUNK_TO_WRITE_SIZE);
    ByteArrayOutputStream out = new ByteArrayOutputStream(INITIAL_BYTE_ARRAY_BUFFER_SIZE);
    byte[] chunkToWrite = new byte[BYTE_ARRAY_CHUNK_TO_WRITE_SIZE];
    int readedLenght = 0;
    // read returns -1 only at end of stream. Only the first readedLenght bytes of the chunk are
    // valid on each pass.
    while ((readedLenght = in.read(chunkToWrite)) != -1) {
      out.write(chunkToWrite, 0, readedLenght);
    }
    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the collected
    // bytes.
    out.close();
    return out.toByteArray();
  }

  /**
   * Transform input stream to String.
   *
   * @param is the input stream
   * @return the string
   * @throws IOException if pb
   */
  public static String inputStreamToString(InputStream is) throws IOException {
    // Bytes are decoded with the platform default charset.
    BufferedReader reader = new BufferedReader(new InputStreamReader(is), DEFAULT_BYTE_ARRAY_BUFFER_SIZE);

    StringBuilder sb = new StringBuilder();
    String line = null;
    while ((line = reader.readLine()) != null) {
      // Every line, including the last, gets "\n", so "\r\n" endings become "\n". Non-empty input
      // always ends with a newline, and empty input gives "".
      sb.append(line + "\n");
    }
    // This closes the caller's stream, but only when all lines were read without an exception.
    is.close();
    return sb.toString();
  }
}
