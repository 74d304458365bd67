/*
 * Streams the video at the "url" extra. loadData shows the progress dialog and hands the parsed
 * URI to the VideoView. The VideoView's prepared listener starts playback and its error listener
 * shows a toast. Without a url nothing loads and no dialog appears.
 */
package com.galdelio.sszq.common.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

/**
 * 视频播放界面
 * Plays the "url" extra in a VideoView with the standard playback controls. The progress dialog
 * stays up until the video is ready or fails.
 */
public class PlayVideoActivity extends SSZQBaseActivity {
    private String url;
    private VideoView videoView;

    @Override
    public void initVariables() {
        url = getIntent().getStringExtra("url");
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(mp -> {
            safePd.dismiss();
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            safePd.dismiss();
            showToast(getString(R.string.play_video_failed), Toast.LENGTH_SHORT);
            // Returning true marks the error as handled, so the VideoView shows no error dialog of
            // its own.
            return true;
        });
    }

    @Override
    public void loadData() {
        if (url == null) {
            return;
        }
        safePd.show();
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the base teardown.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
