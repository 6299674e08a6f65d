/*
 * Writes a collection of files into one zip archive, streaming each file through a shared 8 KB
 * buffer into its own entry at the archive root.
 */
package com.ixlaren.txzlapp.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * 把文件压缩到一个zip中，每个文件以文件名放在zip根目录
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        // Missing parent folders are created first so that FileOutputStream can open the zip path.
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Only the bare file name is used, so two inputs with the same name from different
                // folders collide, and ZipOutputStream throws a ZipException on a duplicate entry
                // name.
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
