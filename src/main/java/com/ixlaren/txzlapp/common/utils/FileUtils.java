/*
 * Deletes a folder together with everything under it.
 */
package com.ixlaren.txzlapp.common.utils;

import java.io.File;

public class FileUtils {

    /**
     * 删除文件夹及其中所有文件
     */
    public static void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles gives null when dir is a plain file or cannot be read; then only the final
        // delete runs, which also removes a plain file.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirWithFile(file);
                } else {
                    file.delete();
                }
            }
        }
        // Subfolders are emptied first because a non-empty folder is not deleted; failed deletes
        // are ignored.
        dir.delete();
    }
}
