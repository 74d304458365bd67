package com.galdelio.sszq.common.utils;

import android.content.Context;
import android.util.Log;

import com.galdelio.sszq.common.SSZQBaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions, and exceptions the code reports itself, to a log file of the day in
 * SSZQBaseApplication.BASE_LOG. An uncaught exception is then handed to the handler that was
 * installed before, so the app still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Installs this handler as the default one. Calling it again keeps the first previous handler.
     */
    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            // A later init may find another SDK's handler that already hands on to this one.
            if (defaultHandler == null) {
                defaultHandler = current;
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String appInfo = context != null ? context.getPackageName() : "";
        writeLog("crash in thread " + thread.getName() + " " + appInfo + "\n" + sw);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Records an exception that was caught and handled.
     */
    public static void postCatchedException(String message) {
        Log.e(TAG, "" + message);
        writeLog("caught: " + message);
    }

    private static synchronized void writeLog(String text) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(now);
        File file = new File(SSZQBaseApplication.BASE_LOG, "crash-" + day + ".log");
        file.getParentFile().mkdirs();
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "can not write " + file, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
