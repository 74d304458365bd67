/*
 * Shows one image in a zoomable PhotoView. It reads a local copy when one exists and otherwise
 * downloads the image by key, with a progress dialog covering the download. onAttach reads the key
 * and the optional directory from the arguments and creates the dialog. onCreateView picks the URI
 * and hands it to Universal Image Loader, whose listener dismisses the dialog when loading fails,
 * completes or is cancelled.
 */
package com.galdelio.sszq.common.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelio.common.view.photoview.PhotoView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 文件预览（图片）
 * 
 */
public class PhotoFragment extends SSZQBaseFragment {
    /**
     * Argument key for the file name; the directory comes from the separate "file_dir" argument.
     */
    public static final String FILE_KEY = "fileKey";
    private String key;
    private String fileDir;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getArguments() == null) return;
        key = getArguments().getString(FILE_KEY);
        fileDir = getArguments().getString("file_dir");
        // safePd is inherited from SSZQBaseFragment and is created again on each attach that has
        // arguments.
        safePd = new SafeProgressDialog(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_preview_photo, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);

        Uri uri;
        if (fileDir != null) {
            File f = new File(fileDir + "/" + key);
            if (f.exists()) {
                uri = Uri.parse("file://" + f.getAbsolutePath());
            } else {
                // Only the remote fallback shows the dialog.
                safePd.show();
                uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(key));
            }
        } else {
            // Without a directory, the dialog appears only if the fragment is currently visible to
            // the user, so pages created off-screen load without it.
            if (getUserVisibleHint()) {
                safePd.show();
            }
            uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(key));
        }
        // All three end callbacks dismiss the dialog. onLoadingStarted does nothing because the
        // dialog, when needed, was already shown above.
        ImageLoader.getInstance().displayImage(uri.toString(), photoView, SSZQBaseApplication.getOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                safePd.dismiss();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                safePd.dismiss();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                safePd.dismiss();
            }
        });

        return view;
    }
}
