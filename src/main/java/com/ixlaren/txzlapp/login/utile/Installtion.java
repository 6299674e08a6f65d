/*
 * Gives each installation an id kept in a small file in the app's files directory. id creates the
 * file with a fresh random UUID on the first call and afterwards only reads it back, so every call
 * returns the text stored in that file.
 */
package com.ixlaren.txzlapp.login.utile;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Per-installation id: a UUID written once to filesDir/INSTALLATION and read back afterwards. It
 * changes only when the app data is cleared or the app is reinstalled.
 */
public class Installtion {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized on the class, so two first calls cannot both find the file missing and write
     * different UUIDs. Any IOException reaches the caller as an unchecked RuntimeException.
     */
    public synchronized static String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                writeInstallationFile(installation);
            }
            return readInstallationFile(installation);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes, "UTF-8");
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes("UTF-8"));
        out.close();
    }
}
