/*
 * Extracts every entry of a zip archive into a target directory, creating that directory and any
 * parent folders as needed. Before anything is written for an entry, its canonical path is checked
 * against the canonical target, and each file entry's bytes are copied in 1024-byte chunks.
 */
package com.meltavex.app_config.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    public static String TAG = "hhf-unzip";

    public static void unZip(String filePath, String toPath) throws Exception {
        InputStream is;
        ZipInputStream zis;
        String ze_name;
        ZipEntry ze;
        is = new FileInputStream(filePath);
        zis = new ZipInputStream(is);
        File path = new File(toPath);
        path.mkdirs();  //create uncompress directory
        // The canonical form resolves '..' and symbolic links, so the prefix check compares real
        // locations.
        String rootPath = path.getCanonicalPath();
        while ((ze = zis.getNextEntry()) != null) {
            ze_name = ze.getName();
            // reject entries that would be written outside the target directory
            String entryPath = new File(toPath + File.separator + ze_name).getCanonicalPath();
            // With root /data/out, the entry ../x.txt resolves to /data/x.txt, which lacks the
            // /data/out/ prefix, so extraction stops with an exception and entries already written
            // stay on disk.
            if (!entryPath.equals(rootPath) && !entryPath.startsWith(rootPath + File.separator)) {
                throw new SecurityException("Zip entry outside target directory: " + ze_name);
            }
            if (ze.isDirectory()) {
                File folder = new File(toPath + File.separator + ze_name);
                folder.mkdirs();
            } else {
                File file = new File(toPath + File.separator + ze_name);
                File parent = file.getParentFile();
                if (!parent.isDirectory()) {
                    parent.mkdirs();
                }
                FileOutputStream fout = new FileOutputStream(file.getAbsoluteFile());
                byte[] bufOut = new byte[1024];
                int len;
                // read returns -1 at the end of the current entry, not of the archive, so only
                // this entry's bytes are copied.
                while ((len = zis.read(bufOut)) != -1) {
                    fout.write(bufOut, 0, len);
                    fout.flush();
                }
                fout.close();
            }
        }
        zis.close();
    }

}
