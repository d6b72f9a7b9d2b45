/*
 * Walks the folder recursively and writes each file as an entry named by its path relative to the
 * folder, with / between parts.
 */
package top.tordedor.foundation.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtil {

    /**
     * 把文件夹里的文件（含子文件夹）压缩成一个 zip 文件
     */
    public static void zipFolder(String folderPath, String zipFilePath) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            zipFiles(new File(folderPath), "", out);
        }
    }

    private static void zipFiles(File folder, String prefix, ZipOutputStream out) throws Exception {
        // listFiles returns null for a path that is not a readable folder, and then this loop
        // throws.
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                // Folders get no entry of their own, so an empty subfolder leaves nothing in the
                // archive.
                zipFiles(file, prefix + file.getName() + "/", out);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            out.closeEntry();
        }
    }
}
