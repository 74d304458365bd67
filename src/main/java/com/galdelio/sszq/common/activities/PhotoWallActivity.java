/*
 * Shows a list of photo keys, passed in through the intent, as a three-column grid, and opens a
 * full-screen preview at the tapped photo. initVariables reads the list and initViews builds the
 * header, grid and adapter from it. loadData has nothing to do because the whole list arrives with
 * the intent.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.PhotosAdapter;
import com.galdelio.sszq.common.widgets.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片浏览页面
 */
public class PhotoWallActivity extends SSZQBaseActivity {

    public static final String PHOTOS = "photos";
    TextView tvBack, tvTitle;
    RecyclerView rvPhotos;
    PhotosAdapter adapter;

    private List<String> photoList;

    @Override
    public void initVariables() {
        // The key matches the extra name that other screens must use when starting this one.
        // Without that extra there is nothing to show, so the screen closes.
        photoList = getIntent().getStringArrayListExtra(PHOTOS);
        if (photoList == null) {
            finish();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_photo_wall);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("照片浏览");

        rvPhotos = (RecyclerView) findViewById(R.id.rvPhotos);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rvPhotos.setLayoutManager(manager);

        //刷新照片不闪烁
        RecyclerView.ItemAnimator itemAnimator = rvPhotos.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        //设置间距
        rvPhotos.addItemDecoration(new GridSpacingItemDecoration(3, 1, false));
        // 照片adapter
        adapter = new PhotosAdapter(this, photoList);
        // The preview gets the whole list plus the tapped index, so it can page through every
        // photo and start at the chosen one. Setting isPreview to true makes it hide its delete
        // button.
        adapter.setOnItemListener(position -> {
            Intent intent = new Intent(mContext, PreviewPhotosActivity.class);
            intent.putExtra(PreviewPhotosActivity.CURRENT_POSITION, position);
            // The cast holds because the list was read with getStringArrayListExtra.
            intent.putStringArrayListExtra(PreviewPhotosActivity.FILE_KEY_LIST, (ArrayList<String>) photoList);
            intent.putExtra("isPreview", true);
            startActivity(intent);
        });
        rvPhotos.setAdapter(adapter);
    }

    @Override
    public void loadData() {

    }
}
