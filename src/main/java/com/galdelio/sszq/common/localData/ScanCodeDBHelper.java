/*
 * Records scanned codes in the local database, one record per call, each tagged with its activity,
 * question string and time.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ScanCode;

public class ScanCodeDBHelper {
    private static volatile ScanCodeDBHelper instance;

    public static ScanCodeDBHelper getInstance() {
        if (instance == null) {
            synchronized (ScanCodeDBHelper.class) {
                if (instance == null) {
                    instance = new ScanCodeDBHelper();
                }
            }
        }
        return instance;
    }

    private ScanCodeDBHelper() {

    }

    /**
     * The time is read from SSZQBaseApplication.serverTime at the moment of the call. saveThrows
     * raises an exception instead of returning false if the save fails.
     */
    public void addScanCode(String activity_id, String question_string, String code){
        ScanCode scanCode=new ScanCode();
        scanCode.setActivity_id(activity_id);
        scanCode.setQuestion_string(question_string);
        scanCode.setCode(code);
        scanCode.setTime(SSZQBaseApplication.serverTime);
        scanCode.saveThrows();
    }
}
