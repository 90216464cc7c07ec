/*
 * Reads and writes whole UTF-8 text files, by name, inside the context's private files folder.
 * Each call opens and closes its own stream, so the context is the only state kept.
 */
package com.obletia.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small text files in the app's own files folder; comicy.x holds the chosen source URL.
 */
public class FileStorageUtils {
    private final Context context;

    public FileStorageUtils(Context context) {
        this.context = context;
    }

    public boolean isFileExists(String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    public void writeFile(String name, String text) {
        // Replaces the whole file each time. An IOException is printed and swallowed, so the
        // caller cannot tell that the write failed.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // An unreadable file reads as "".
    public String readFile(String name) {
        File file = new File(context.getFilesDir(), name);
        // The buffer is sized from the file's length up front. A missing file has length 0,
        // FileInputStream then throws, and the catch below returns the empty string.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully fills the whole array or throws EOFException, for example if the file
            // shrank after its length was read.
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
