/*
 * Keeps one process-wide downloader that fetches an offered APK with OkHttp off the calling thread
 * and then opens the package installer for it. upgrade() checks the offered version against the
 * installed versionCode, marks a download as running and enqueues the request. The callback either
 * streams the body to a file through save(), which reports percents, or fails. Both paths end in
 * finish(), which clears the running flag and sends the final 100 or 0; only after a successful
 * save does install() run. Once the result has been reported, a new upgrade() call is accepted
 * again.
 */
package com.galdelio.sszq.common.utils.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.galdelio.sszq.common.SSZQBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a newer APK and opens the system installer for it. Progress goes to the caller's
 * Handler as msg.what, the percent done from 0 to 100; a failed download sends 0.
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static UpgradeManager instance;

    private Context context;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Blocks overlapping downloads; set in upgrade() and cleared only in finish(), both under the
     * instance lock.
     */
    private boolean isDownloading;

    private UpgradeManager(Context context) {
        this.context = context;
    }

    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, because the singleton
            // outlives any activity that asks for it.
            instance = new UpgradeManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does nothing when the offered version is not above the installed versionCode or a download
     * is already running.
     */
    public synchronized void upgrade(Upgrade upgrade, final Handler handler) {
        // With version 12 installed, an offer of 12 stops here and 13 goes on; when the package
        // lookup fails the installed code counts as 0, so any positive offer proceeds.
        if (upgrade.getVersion() <= getVersionCode() || isDownloading) {
            return;
        }
        isDownloading = true;
        // The name carries app name and version, e.g. "app" and 13 give app_13.apk in the download
        // directory; a later download of the same version writes over that file.
        final File apkFile = new File(SSZQBaseApplication.DOWNLOAD_FILE,
                upgrade.getAppName() + "_" + upgrade.getVersion() + ".apk");
        Request request = new Request.Builder().url(upgrade.getUrl()).build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed", e);
                finish(handler, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Becomes true only when save returns without an exception, so a partly written
                // file never reaches install().
                boolean done = false;
                try {
                    if (response.isSuccessful()) {
                        save(response.body(), apkFile, handler);
                        done = true;
                    } else {
                        Log.e(TAG, "download failed: " + response.code());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download failed", e);
                } finally {
                    // Releases the connection whether the body was read fully, partly or not at
                    // all.
                    response.close();
                }
                // Reported before install, so the flag is cleared and the caller sees 100 before
                // the installer is started.
                finish(handler, done);
                if (done) {
                    install(apkFile);
                }
            }
        });
    }

    private synchronized void finish(Handler handler, boolean done) {
        isDownloading = false;
        // 100 for a saved file and 0 for any failure, at the two ends of the range the progress
        // messages use.
        handler.sendEmptyMessage(done ? 100 : 0);
    }

    /**
     * Writes the body to the file, sending each new whole percent.
     */
    private void save(ResponseBody body, File apkFile, Handler handler) throws IOException {
        apkFile.getParentFile().mkdirs();
        // OkHttp gives -1 when the server sends no length; then no percent is sent until finish
        // reports 100.
        long total = body.contentLength();
        long read = 0;
        int lastPercent = -1;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(apkFile);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                read += len;
                if (total > 0) {
                    // Worked: 1,234,567 of 2,000,000 bytes gives 61; the product read * 100 is
                    // taken in long, so large files do not overflow.
                    int percent = (int) (read * 100 / total);
                    // 100 is sent once the file is complete
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        handler.sendEmptyMessage(percent);
                    }
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the installer is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // File uris may not leave the app from Android 7 on.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider", apkFile);
            // Without this grant the installer could not read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private int getVersionCode() {
        try {
            // versionCode of this app's own installed package; a failed lookup gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
