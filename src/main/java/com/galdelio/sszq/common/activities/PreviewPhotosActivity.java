/*
 * Displays photos full-screen in a swipeable pager and, unless opened as a preview, lets the user
 * delete the current photo, then reports the remaining keys and position back to the caller.
 * Photos come either from a key list in the intent or, when an activity_id is given, from the
 * local UploadFile table filtered by that id. fileKeyList, fragmentList and uploadFileList are
 * parallel lists indexed by currentPosition, so every removal must touch all of them together.
 * loadData uses the adapter and header views created in initViews. The back button, the hardware
 * back key and deleting the last photo all go through returnData.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.PhotoViewPager;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.fragments.PhotoFragment;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 照片浏览页面
 */
public class PreviewPhotosActivity extends SSZQBaseActivity {
    public static final String CURRENT_POSITION = "currentPosition";
    public static final String FILE_KEY_LIST = "fileKeyList";
    TextView tvBack, tvTitle, tvDelete;
    PhotoViewPager mViewPager;
    PhotoAdapter adapter;

    /**
     * fileDir is the folder holding the photo files, and a file's path is fileDir plus "/" plus
     * its key.
     */
    private String fileDir, activityId;
    private List<PhotoFragment> fragmentList;
    private ArrayList<String> fileKeyList;
    /**
     * Filled only when activityId is set. It then holds one UploadFile per page, in the same order
     * as fileKeyList.
     */
    private List<UploadFile> uploadFileList;
    private boolean isPreview;
    private int currentPosition;

    @Override
    public void initVariables() {
        fileDir = getIntent().getStringExtra("file_dir");
        activityId = getIntent().getStringExtra("activity_id");
        // With an activity_id, the key list is rebuilt from the database in loadData, so the
        // intent's list is not read.
        if (activityId == null) {
            fileKeyList = getIntent().getStringArrayListExtra(FILE_KEY_LIST);
        }
        if (activityId == null && fileKeyList == null) {
            finish();
        }
        fragmentList = new ArrayList<>();
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        currentPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_preview_photos);

        // 背景为深色的header
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(android.R.color.black);
        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_light);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                returnData();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        // 右侧文字
        tvDelete = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvDelete.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        tvDelete.setPadding(0, 0, ScreenUtil.dp2px(this, 15), 0);
        tvDelete.setText(R.string.delete);
        tvDelete.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // When uploadFileList exists, the record is taken from it at the same index.
                // Otherwise it is looked up by key, and findLast takes the last matching row.
                String filekey = fileKeyList.get(currentPosition);
                UploadFile uploadFile;
                if (uploadFileList != null) {
                    uploadFile = uploadFileList.get(currentPosition);
                } else {
                    uploadFile = DataSupport.where("file_key = ?", filekey).findLast(UploadFile.class);
                }

                if (uploadFile != null) {
                    // Deleting drops one reference. For example, a count of 1 becomes 0, and with
                    // an activityId the row and the file fileDir/key are then removed. Without an
                    // activityId, the row is only saved with the lower count, so the file stays.
                    uploadFile.setBy_use_number(uploadFile.getBy_use_number() - 1);

                    //引用次数小于或者等于0，且有activity_id时，删除本地文件
                    if (uploadFile.getBy_use_number() <= 0 && activityId != null) {
                        uploadFile.delete();
                        File file = new File(fileDir + "/" + filekey);
                        if (file.exists()) {
                            boolean deleteResult = file.delete();
                            if (!deleteResult) {
                                Log.d("delete file failed", file.getAbsolutePath());
                            }
                        }
                    } else {
                        uploadFile.save();
                    }
                }
                // The page is removed from the pager even when no record was found.
                afterDeletePhoto();
            }
        });
        tvDelete.setPadding(0, 0, ScreenUtil.dp2px(this, 15), 0);

        mViewPager = (PhotoViewPager) findViewById(R.id.mViewPager);
        adapter = new PhotoAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // Only onPageSelected matters here. It keeps currentPosition in step with the pager and
        // updates the "n/total" title.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                tvTitle.setText(MessageFormat.format("{0}/{1}", position + 1, fileKeyList.size()));

                //如果不是预览，且有activity_id，区分哪些已经被引用，哪些还未被引用
                if (!isPreview && activityId != null) {
                    UploadFile uploadFile = uploadFileList.get(position);
                    // A photo with no references (count 0) may be deleted, while any photo that is
                    // still referenced hides the button.
                    if (uploadFile.getBy_use_number() == 0) {
                        tvDelete.setVisibility(View.VISIBLE);
                    } else {
                        tvDelete.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This sets only the starting state. loadData and later page changes may hide the button
        // again for referenced photos.
        if (isPreview) {
            //如果是预览图片，隐藏右侧文字
            tvDelete.setVisibility(View.GONE);
        } else {
            tvDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 执行删除图片操作后，把删除后剩下的图片显示出来
     */
    private void afterDeletePhoto() {
        // Removing the same index from every list keeps them aligned, and fragmentList is the list
        // the adapter reads.
        fileKeyList.remove(currentPosition);
        fragmentList.remove(currentPosition);
        if (uploadFileList != null) {
            uploadFileList.remove(currentPosition);
        }
        // The position is clamped after removal. With 3 photos at index 2, deleting leaves 2
        // photos and moves to index 1. At index 0 of a single photo, it becomes -1, which happens
        // only when the list is now empty and the screen returns.
        if (currentPosition >= fileKeyList.size()) {
            currentPosition = fileKeyList.size() - 1;
        }

        if (fileKeyList.size() == 0) {
            returnData();
        } else {
            //如果不是预览，且有activity_id，区分哪些已经被引用，哪些还未被引用
            if (!isPreview && activityId != null) {
                UploadFile currentFile = uploadFileList.get(currentPosition);
                if (currentFile != null && currentFile.getBy_use_number() == 0) {
                    tvDelete.setVisibility(View.VISIBLE);
                } else {
                    tvDelete.setVisibility(View.GONE);
                }
            }
            tvTitle.setText(MessageFormat.format("{0}/{1}", currentPosition + 1, fileKeyList.size()));
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page and the
            // deleted one disappears.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        if (activityId == null) {
            // 没有activity_id时，使用传入的照片标示key
            for (String fileKey : fileKeyList) {
                PhotoFragment fragment = new PhotoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("file_dir", fileDir);
                bundle.putString("fileKey", fileKey);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        } else {
            fileKeyList = new ArrayList<>();
            // 查询数据库上传表中与本次采集活动关联的所有照片
            uploadFileList = DataSupport
                    .where("activity_id = ?", activityId).find(UploadFile.class);

            for (UploadFile uploadFile : uploadFileList) {
                PhotoFragment fragment = new PhotoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("file_dir", fileDir);
                bundle.putString("fileKey", uploadFile.getFile_key());
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
                fileKeyList.add(uploadFile.getFile_key());
            }

            //查看第一张图片是否被使用，根据这个判断右侧删除按钮的显示
            if (!isPreview && uploadFileList.size() > 0) {
                UploadFile uploadFile = uploadFileList.get(0);
                if (uploadFile.getBy_use_number() > 0) {
                    tvDelete.setVisibility(View.GONE);
                } else {
                    tvDelete.setVisibility(View.VISIBLE);
                }
            } else {
                tvDelete.setVisibility(View.GONE);
            }
        }

        adapter.notifyDataSetChanged();
        // An out-of-range index falls back to the first photo; for example, index 5 with 3 photos
        // becomes 0.
        if (currentPosition >= fileKeyList.size()) {
            currentPosition = 0;
        }
        // 查看某张图片
        if (currentPosition != 0) {
            mViewPager.setCurrentItem(currentPosition);
        }
        // header title
        tvTitle.setText(MessageFormat.format("{0}/{1}", currentPosition + 1, fileKeyList.size()));
    }

    /**
     * Serves the activity's own fragmentList object, so removals made in afterDeletePhoto show up
     * here directly.
     */
    private class PhotoAdapter extends FragmentStatePagerAdapter {

        private List<PhotoFragment> fragmentList;

        PhotoAdapter(FragmentManager fm, List<PhotoFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList != null ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged recreate all pages. That
            // lets a deleted photo vanish instead of the pager keeping its old fragment.
            return POSITION_NONE;
        }
    }

    /**
     * 返回数据
     */
    private void returnData() {
        // The caller receives the remaining keys and the index last shown, always with RESULT_OK.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(FILE_KEY_LIST, fileKeyList);
        intent.putExtra(CURRENT_POSITION, currentPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and sent through returnData, so the caller still gets
        // the updated list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
