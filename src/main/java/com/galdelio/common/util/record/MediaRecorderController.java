package com.galdelio.common.util.record;

import android.media.MediaRecorder;

import com.galdelio.common.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AMR recording that can be paused and resumed. Each start records a new piece into
 * rootPath/temp; each pause appends that piece to the merged file rootPath/amr/fileName, so the
 * merged file always holds everything recorded so far. rootPath is relative to the external
 * storage (see RecordFileUtils).
 */
public class MediaRecorderController {

    public enum Status {
        // no files set up yet (before createAudio, or after release)
        STATUS_NO_READY,
        // set up, nothing recorded since
        STATUS_READY,
        // recording a piece
        STATUS_START,
        // a piece was recorded and merged
        STATUS_PAUSE
    }

    // Every AMR-NB file starts with this header; the merged file keeps only the first one.
    private static final int AMR_HEADER_LENGTH = "#!AMR\n".length();

    private static MediaRecorderController instance;

    private MediaRecorder mediaRecorder;
    private Status status = Status.STATUS_NO_READY;
    private String rootPath;
    private String fileName;
    private File pieceFile;

    private MediaRecorderController() {
    }

    public static synchronized MediaRecorderController getInstance() {
        if (instance == null) {
            instance = new MediaRecorderController();
        }
        return instance;
    }

    /**
     * Sets the folder and the merged file's name that the next pieces go to
     */
    public void initParams(String rootPath, String fileName) {
        this.rootPath = rootPath;
        this.fileName = fileName;
    }

    /**
     * Sets the folder and file name, creates the folders and makes the recorder ready
     */
    public void createAudio(String rootPath, String fileName) {
        initParams(rootPath, fileName);
        RecordFileUtils.getTempDir(rootPath).mkdirs();
        RecordFileUtils.getAmrDir(rootPath).mkdirs();
        status = Status.STATUS_READY;
    }

    /**
     * Starts recording a new piece from the microphone
     */
    public void startRecord() {
        pieceFile = new File(RecordFileUtils.getTempDir(rootPath), System.currentTimeMillis() + ".amr");
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(pieceFile.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            status = Status.STATUS_START;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops the current piece and appends it to the merged file
     */
    public void pauseRecord() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet; the empty piece is dropped
            e.printStackTrace();
            pieceFile.delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (pieceFile.exists()) {
            mergePiece(pieceFile, new File(RecordFileUtils.getAmrDir(rootPath), fileName));
        }
        status = Status.STATUS_PAUSE;
    }

    /**
     * Ends a running piece and frees the recorder; createAudio is needed before recording again
     */
    public void release() {
        if (status == Status.STATUS_START) {
            pauseRecord();
        }
        status = Status.STATUS_NO_READY;
    }

    /**
     * Deletes the recorded pieces and the merged file
     */
    public void deleteFiles() {
        FileUtil.DeleteSingleDirectoryChildFile(RecordFileUtils.getTempDir(rootPath));
        FileUtil.DeleteSingleDirectoryChildFile(RecordFileUtils.getAmrDir(rootPath));
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Appends the piece to the merged file; the piece's AMR header is skipped unless the merged
     * file is still empty
     */
    private void mergePiece(File piece, File merged) {
        boolean hasHeader = merged.exists() && merged.length() > 0;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(piece);
            out = new FileOutputStream(merged, true);
            if (hasHeader) {
                in.skip(AMR_HEADER_LENGTH);
            }
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
