package com.dorvetec.ohbike.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GzipFileUtils {

    // Extracts the zip archive at zipPath into destDir, keeping its folder tree.
    public static void unZipFile(String zipPath, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries can arrive without their folder entries, so the parent folder is made
                // before each file.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // zip.read stops at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    // Deletes the downloaded archive(s) (*.zip) lying in dir.
    public static void delZipFile(String dir) {
        File[] files = new File(dir).listFiles();
        // Null when dir is missing or is not a folder. Then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".zip")) {
                // A failed delete is ignored.
                file.delete();
            }
        }
    }
}
