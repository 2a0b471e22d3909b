package com.solsafen.bkdroid.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileUtils {

    /**
     * Used for logging purpose
     */
    private static final String TAG = "FileUtils";

    private FileUtils() {
        throw new UnsupportedOperationException("This is an utility class that should not be instantiated.");
    }

    /**
     * * Create a file in a given directory if not already created.
     *
     * @param directory the directory
     * @param fileName  the file name
     * @return the created file
     */
    public static File createFileIfNeeded(File directory, String fileName) {
        // An existing file is left as is, since createNewFile then just returns false. I/O
        // failures are rethrown unchecked.
        File file = new File(directory, fileName);

        // Create the folder
        directory.mkdirs();

        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return file;
    }

    /**
     * Read bytes of the input file
     *
     * @param file the file to read bytes from
     * @return the bytes read
     */
    public static byte[] readBytes(File file) {

        byte[] bytes = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");

            // The whole file is loaded into memory. An empty file gives an empty array, and a read
            // failure gives null.
            bytes = new byte[(int) raf.length()];

            raf.readFully(bytes);
        } catch (IOException e) {
            Log.e(TAG, "Unable to read file", e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    // Nothing to do
                }
            }
        }
        return bytes;
    }

    /**
     * Write the input bytes to an output file
     *
     * @param bytes the input bytes to write
     * @param output the file to write bytes to
     */
    public static void writeBytes(byte[] bytes, File output) {
        RandomAccessFile raf = null;
        try {
            // "rw" does not truncate, so the length is set to the bytes written: a longer existing
            // file loses its old trailing bytes.
            raf = new RandomAccessFile(output, "rw");

            raf.write(bytes);
            raf.setLength(bytes.length);
        } catch (IOException e) {
            Log.e(TAG, "Unable to write file", e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    // Nothing to do
                }
            }
        }
    }

    /**
     * os must not be null. Close failures are only logged.
     */
    public static void closeSilently(OutputStream os){
        try {
            os.close();
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }
}
