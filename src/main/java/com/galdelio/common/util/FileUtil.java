package com.galdelio.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File and folder helpers.
 */
public class FileUtil {

    /**
     * Deletes the files directly inside the folder; the folder itself stays
     */
    public static void DeleteSingleDirectoryChildFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the folder with everything in it
     */
    public static void deleteDirWithFile(File dir) {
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
        dir.delete();
    }

    /**
     * Adds every file under the folder at path, subfolders included, to fileList and returns it
     */
    public static List<File> GetFiles(List<File> fileList, String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return fileList;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                GetFiles(fileList, file.getAbsolutePath());
            } else {
                fileList.add(file);
            }
        }
        return fileList;
    }

    /**
     * The file named fileName under the folder dir, subfolders included; null when there is none
     */
    public static File getFileByDir(String dir, String fileName) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File found = getFileByDir(file.getAbsolutePath(), fileName);
                if (found != null) {
                    return found;
                }
            } else if (file.getName().equals(fileName)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Size in bytes of a file, or of all files under a folder
     */
    public static long getAutoFileOrFilesSize(String filePath) {
        return getSize(new File(filePath));
    }

    /**
     * Size of a file, or of all files under a folder, in the unit sizeType names
     * (1 B, 2 KB, 3 MB, 4 GB)
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        return NumberUtil.FormatByteSize(getSize(new File(filePath)), sizeType);
    }

    /**
     * Size in bytes of a file; 0 when it does not exist
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * Writes the whole stream into the file, replacing what it held, and closes the stream
     */
    public static void writeFile(InputStream in, File file) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return getFileSize(file);
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
