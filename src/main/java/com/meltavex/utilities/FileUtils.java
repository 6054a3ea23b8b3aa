/*
 * Copies files, streams and bundled assets to disk, lists .apk files in a directory, and reads a
 * stream into one string. Every copy path ends in copyInputStreamToFile. That method creates the
 * destination's parent directories and a temp file beside the target, and deletes any existing
 * target. It then fills the temp through copyInputStreamToFileImp and renames the temp onto the
 * target. Callers get true or false instead of exceptions, and the caller that opens a stream is
 * also the one that closes it.
 */
package com.meltavex.utilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class FileUtils {
    private static final boolean DEBUG = false;

    public static boolean copyFile(String srcFile, String distFile) {
        try {
            // 源文件与目标文件路径相同就不copy
            if (srcFile.equals(distFile)) {
                return true;
            }
            if (new File(srcFile).exists()) {
                // Try-with-resources closes the source after the stream copy returns; a missing
                // source returns false without touching the destination.
                try (InputStream isSrc = new FileInputStream(new File(srcFile))) {
                    return copyFile(isSrc, distFile);
                }
            } else
                return false;
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
        }
        return false;
    }

    public static boolean updateFile(String srcFile, String distFile) {
        return copyFile(srcFile, distFile);
    }

    public static class ApkFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // The suffix match is case-sensitive, so "APP.APK" is rejected.
            return !file.isDirectory() && file.getName().endsWith(".apk");
        }
    }

    public static File[] listAllApk(String path) {
        File[] result = null;
        File dir = new File(path);

        if (dir.exists()) {
            result = dir.listFiles(new ApkFileFilter());
        }
        // A missing path, or a listFiles call that returns null, yields an empty array, so callers
        // can always iterate the result.
        return (result == null ? new File[0] : result);
    }

    public static InputStream getFromAssets(Context context, String name) {
        try {
            // Returns null instead of throwing when the asset can't be opened, and callers must
            // check for it.
            return context.getResources().getAssets().open(name);

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return null;
    }

    private static int changeMode755(String path) {
        int ret = 0;
        try {
            // Reaches android.os.FileUtils.setPermissions through reflection, passing the octal
            // literal 0755 (owner rwx, group and others rx) and -1 for the two remaining ints. Any
            // reflective failure returns -1.
            Class<?> clazz = Class.forName("android.os.FileUtils");
            Method method = clazz.getDeclaredMethod("setPermissions",
                    new Class<?>[]{String.class, int.class, int.class,
                            int.class});
            method.setAccessible(true);
            ret = (Integer) method.invoke(null, path, 0755, -1, -1);
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    public static boolean copyInputStreamToFile(InputStream in, File destFile) {
        File parent = destFile.getParentFile();
        // getParentFile is null for a bare file name, so destFile must carry a directory part.
        parent.mkdirs();
        File tmp;
        try {
            // Creating the temp file in the target's own directory lets renameTo move it into
            // place.
            tmp = File.createTempFile("tmp", "tmp", parent);
            String tmpPath = tmp.getPath();
            if (destFile.exists()) {
                // The old target is removed before copying, so a failed copy leaves no file at
                // destFile.
                destFile.delete();
            }
            boolean res = copyInputStreamToFileImp(in, tmp);
            if (res) {
                try {
                    // Timestamp and permission changes are skipped for paths under /Android/data,
                    // and any exception from them is ignored.
                    if (!tmp.getAbsolutePath().contains("/Android/data")) {
                        tmp.setLastModified(System.currentTimeMillis());
                        changeMode755(tmpPath);
                    }
                } catch (Exception e) {
                }
                if (tmp.renameTo(destFile)) {
                    return true;
                }
            }

            // Reached when the copy or the rename fails: the temp file is removed, and the thrown
            // IOException is caught just below and turned into false.
            tmp.delete();
            throw new IOException("Couldn't create cached binary " + destFile
                    + " in " + destFile);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFileFromAssets(Context context, String assetname,
                                             File destFile) {
        boolean result = false;

        InputStream in = null;
        try {
            in = getFromAssets(context, assetname);
            if (in != null)
                result = copyInputStreamToFile(in, destFile);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } finally {
            // Closed here because copyInputStreamToFile reads the stream but leaves it open.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean copyAssetFile(Context context, String name,
                                        String to) {
        return copyFileFromAssets(context, name, new File(to));
    }

    public static boolean copyFile(InputStream inSrc, String distFile) {
        LogUtil.d("copyFile to " + distFile);

        try {
            return copyInputStreamToFile(inSrc, new File(distFile));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return false;
    }

    public static String streamToString(InputStream is) throws IOException {
        String line = "";
        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        // readLine drops line terminators, so input "a\nb" becomes "ab".
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        isr.close();
        return sb.toString();
    }

    public static boolean filePathIsExist(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            // Returns true if the path already exists, even as a plain file, or if mkdirs creates
            // it.
            return file.mkdirs();
        }

    }

    // copy输入流in到文件destFile中
    private static boolean copyInputStreamToFileImp(InputStream in,
                                                    File destFile) {
        OutputStream out = null;
        try {
            if (destFile.exists()) {
                destFile.delete();
            }
            out = new FileOutputStream(destFile);
            int read = 0;
            byte[] buffer = new byte[40 * 1024];
            // read returns -1 only at end of stream; a read of 0 bytes writes nothing and the loop
            // continues.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            return true;
        } catch (IOException e) {

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }

        }
        return false;
    }

}
