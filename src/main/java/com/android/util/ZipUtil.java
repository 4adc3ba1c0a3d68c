/*
 * Writes a file or a whole folder tree into one zip archive, naming each entry by its path under
 * the source's own name. zip opens the archive and closes it even on failure, while add walks the
 * tree, recursing into folders and copying each file's bytes into its own entry.
 */
package com.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or a folder (with its subfolders) into one archive.
 */
public class ZipUtil {

    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // For example, zipping a folder "logs" that holds "a.txt" gives the entry
            // "logs/a.txt".
            add(out, src, src.getName());
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An empty or unlistable folder still gets an entry ending in "/", so it survives in
            // the archive.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
