package com.example.littleGame.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts the zip file into outPath, keeping its folder layout.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        unZipByStream(new FileInputStream(zipFileString), outPathString);
    }

    /**
     * Extracts every entry of the zip stream under outPath, creating folders as needed, and
     * closes the stream. Files already there are overwritten; a stream with no zip entry at all
     * (not a zip) throws.
     */
    public static void unZipByStream(InputStream is, String outPath) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry entry = zis.getNextEntry();
            if (entry == null) {
                throw new IOException("not a zip: no entry");
            }
            for (; entry != null; entry = zis.getNextEntry()) {
                File file = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
