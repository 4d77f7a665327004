package com.elvora.cce.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File and name helpers of the engine.
 */
public final class FileUtils
{
    private FileUtils() {}

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * Makes a name (an SSID or a BSSID) safe as a folder name: every character other than a
     * letter, a digit, '.', '-' or '_' becomes '_'. "aa:bb:cc" gives "aa_bb_cc".
     */
    public static String getSafeName(String name)
    {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Extracts the zip read from the stream into the folder, keeping its folders. Returns true
     * when every entry was written.
     */
    public static boolean unzipFile(InputStream input, String outputFolder)
    {
        File root = new File(outputFolder);
        try (ZipInputStream zip = new ZipInputStream(input))
        {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null)
            {
                File file = new File(root, entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file))
                {
                    int n;
                    while ((n = zip.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                }
            }
            return true;
        }
        catch (IOException e)
        {
            Logger.error("unzipFile: ", e, false);
            return false;
        }
    }
}
