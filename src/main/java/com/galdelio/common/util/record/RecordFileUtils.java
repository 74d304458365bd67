package com.galdelio.common.util.record;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of a recording. rootPath is relative to the external storage; the recorded pieces are
 * in rootPath/temp, the file merged from them is in rootPath/amr.
 */
public class RecordFileUtils {

    /**
     * The merged AMR files in rootPath/amr (normally one); empty when there are none
     */
    public static List<File> getMergeAmrFiles(String rootPath) {
        List<File> list = new ArrayList<>();
        File[] files = getAmrDir(rootPath).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".amr")) {
                list.add(file);
            }
        }
        return list;
    }

    static File getTempDir(String rootPath) {
        return new File(Environment.getExternalStorageDirectory() + "/" + rootPath + "/temp");
    }

    static File getAmrDir(String rootPath) {
        return new File(Environment.getExternalStorageDirectory() + "/" + rootPath + "/amr");
    }
}
