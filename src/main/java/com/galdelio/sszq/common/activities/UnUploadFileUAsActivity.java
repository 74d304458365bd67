/*
 * Lists the activities that still have files waiting to upload and lets the user start uploading
 * them all at once. Tapping upload runs a worker thread that marks the matching uploadfile rows as
 * uploading and rebuilds missing rows from the files on disk, then posts to a main-thread handler.
 * That handler starts FileUploadService and begins a timer that re-queries the pending list every
 * five seconds. Each timer result goes to refreshHandler, which refills the list and shows the
 * success view once it is empty. unUploadFileUAList is shared by the adapter, the worker thread
 * and both handlers, and onDestroy stops the timer and drops queued messages.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.FileUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.UnUploadUAFileAdapter;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class UnUploadFileUAsActivity extends SSZQBaseActivity {
    TextView tvBack, tvTitle, tvUpload,tvUnUpload;
    ListView lvUAs;
    UnUploadUAFileAdapter adapter;
    /**
     * Only changed in place with clear and addAll, so the adapter keeps pointing at the same list
     * object; the worker thread reads it while uploads are being prepared.
     */
    private List<UnUploadFileUA> unUploadFileUAList=new ArrayList<>();
    /**
     * Null until the first upload tap; onDestroy cancels it and sets it back to null.
     */
    private Timer timer;
    LinearLayout llUploadFilesSuccess;

    @Override
    public void initVariables() {
        safePd=new SafeProgressDialog(this);
        // Not cancelable, so the user has to wait until the worker thread finishes its database
        // work and the handler dismisses the dialog.
        safePd.setCancelable(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_un_upload_file_uas);
        tvBack = findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.upload_list);

        tvUpload=findViewById(R.id.tvUpload);
        tvUpload.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // With no activities, the IN clause below would have no placeholders, so the tap
                // does nothing.
                if(unUploadFileUAList.size()==0){
                    return;
                }
                safePd.show();
                // Built on the main thread inside the click callback, so the worker thread can
                // hand the UI steps back to the main thread by sending a message.
                Handler handler=new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        safePd.dismiss();
                        startService(new Intent(getApplicationContext(), FileUploadService.class));
                        FileUploadService.immediatelyCheckFile();
                        FileUploadService.isHaveUploadingFile=true;

                        showToast(getString(R.string.file_start_uploading));
                        tvUpload.setText(R.string.status_uploading);
                        // Disabling the button stops a second tap from starting another worker
                        // thread; nothing in this class enables it again.
                        tvUpload.setEnabled(false);
                        startTimer();
                        return false;
                    }
                });

                // With two activities whose ids are A and B, this builds "update uploadfile set
                // status = 'uploading' where status<>'committed' and activity_id in (?,?)" and
                // binds args {A, B}.
                new Thread(()->{
                    StringBuilder sql = new StringBuilder();
                    sql.append("update uploadfile set status = ");
                    sql.append("'");
                    sql.append("uploading");
                    sql.append("'");
                    sql.append(" where status<>");
                    sql.append("'");
                    sql.append("committed");
                    sql.append("'");
                    sql.append(" and activity_id in (");
                    int l=unUploadFileUAList.size();
                    Object[] args=new Object[l];
                    for (int i = 0; i < l; i++) {
                        UnUploadFileUA unUploadFileUA=unUploadFileUAList.get(i);
                        // activity ids are bound as parameters
                        args[i]=unUploadFileUA.getActivity_id();
                        sql.append("?");
                        if(i!=l-1){
                            sql.append(",");
                        }
                    }
                    sql.append(")");
                    SQLiteDatabase sqLiteDatabase = Connector.getDatabase();
                    sqLiteDatabase.execSQL(sql.toString(), args);

                    sql.setLength(0);
                    // After the update, an activity has no uploading row only if it had no
                    // uncommitted rows before. Such activities get their rows rebuilt from the
                    // files on disk, and only when file_dir is set.
                    for (UnUploadFileUA unUploadFileUA : unUploadFileUAList) {
                        boolean exist=DataSupport.isExist(UploadFile.class,"activity_id = ? and status = ?",unUploadFileUA.getActivity_id(),"uploading");
                        if(!exist){
                            if(!TextUtils.isEmpty(unUploadFileUA.getFile_dir())){
                                reCreateUploadFiles(unUploadFileUA);
                            }
                        }
                    }
                    // Sent only after all database work is done, so the service starts with the
                    // rows already in place.
                    handler.sendEmptyMessage(0);
                }).start();
            }
        });

        tvUnUpload=findViewById(R.id.tvUnUpload);


        lvUAs = findViewById(R.id.lvUAs);
        adapter = new UnUploadUAFileAdapter(UnUploadFileUAsActivity.this, unUploadFileUAList);
        lvUAs.setAdapter(adapter);
        // Opens the per-activity file list, passing the activity id and name as extras.
        lvUAs.setOnItemClickListener((adapterView, view, i, l) -> {
            UnUploadFileUA unUploadFileUA = unUploadFileUAList.get(i);
            Intent intent = new Intent(mContext, UAFilesActivity.class);
            intent.putExtra("activity_id", unUploadFileUA.getActivity_id());
            intent.putExtra("ua_name", unUploadFileUA.getActivity_name());
            startActivity(intent);
        });

        llUploadFilesSuccess=findViewById(R.id.llUploadFilesSuccess);
    }

    /**
     * 再生成需要上传的文件信息供后台上传服务使用
     */
    private void reCreateUploadFiles(UnUploadFileUA unUploadFileUA) {

        // Both sizes stay 0 if reading a size throws, and that kind of file is then skipped.
        double picsSize=0;
        double audioSize=0;
        String picFileAdr = unUploadFileUA.getFile_dir();
        // Audio is looked up under BASE_SOUNDS/<activity_id>/amr. That directory is optional, so
        // its size is read only if it exists.
        String audioFileAdr = SSZQBaseApplication.BASE_SOUNDS + "/" + unUploadFileUA.getActivity_id() + "/amr";
        try {
            picsSize = FileUtil.getFileOrFilesSize(picFileAdr, 1);
            if(new File(audioFileAdr).exists()){
                audioSize = FileUtil.getFileOrFilesSize(audioFileAdr, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<UploadFile> uploadFileList = new ArrayList<>();
        // Each file found under the picture directory becomes one row. The row stores the
        // directory in file_dir and the file name in file_key.
        if (picsSize > 0) {
            List<File> imgList = new ArrayList<>();
            FileUtil.GetFiles(imgList, picFileAdr);
            for (File file: imgList) {
                UploadFile uploadFile = new UploadFile();
                uploadFile.setFile_dir(picFileAdr);
                uploadFile.setActivity_id(unUploadFileUA.getActivity_id());
                uploadFile.setActivity_name(unUploadFileUA.getActivity_name());
                uploadFile.setFile_key(file.getName());
                uploadFile.setStatus("uploading");
                uploadFile.setType("picture");
                uploadFileList.add(uploadFile);
            }
        }
        // Only the first file listed in the audio directory becomes a row, and audio rows do not
        // set activity_name.
        if (audioSize > 0) {
            List<File> audioFileList = new ArrayList<>();
            File audioFile = (File) FileUtil.GetFiles(audioFileList, audioFileAdr).get(0);
            UploadFile uploadFile = new UploadFile();
            uploadFile.setFile_dir(audioFileAdr);
            uploadFile.setActivity_id(unUploadFileUA.getActivity_id());
            uploadFile.setFile_key(audioFile.getName());
            uploadFile.setStatus("uploading");
            uploadFile.setType("audio");
            uploadFileList.add(uploadFile);
        }

        // If no files are found, the pending record itself is deleted, so the next query no longer
        // returns it.
        if(uploadFileList.size()>0){
            DataSupport.saveAll(uploadFileList);
        }else{
            unUploadFileUA.delete();
        }
    }

    @Override
    public void loadData() {
        // The header label depends on getUnUploadUACount, while the list comes from the separate
        // type 1 or 2 query below.
        if (UnUploadFileUA.getUnUploadUACount() > 0) {

            tvUnUpload.setVisibility(View.VISIBLE);
        } else {
            tvUnUpload.setVisibility(View.GONE);
        }
        List<UnUploadFileUA> list=DataSupport.where("type in (?,?)","1","2").find(UnUploadFileUA.class);
        unUploadFileUAList.clear();
        // A null result leaves the list empty instead of failing in addAll.
        if(list!=null){
            unUploadFileUAList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Created with the activity, so it runs on the main thread. The timer thread queries the list
     * and passes it here to refill the list and refresh views. An empty list means everything
     * uploaded, so the success view is shown.
     */
    @SuppressWarnings("unchecked")
    private Handler refreshHandler=new Handler(msg->{
        List<UnUploadFileUA> list=(List<UnUploadFileUA>) msg.obj;
        unUploadFileUAList.clear();
        if(list!=null){
            unUploadFileUAList.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (unUploadFileUAList.size() > 0) {
            tvUnUpload.setVisibility(View.VISIBLE);
        } else {
            tvUnUpload.setVisibility(View.GONE);
            // Nothing in this class hides the success view again once it is shown.
            llUploadFilesSuccess.setVisibility(View.VISIBLE);
        }
        return false;
    });

    /**
     * The null check means repeated calls keep a single timer.
     */
    private void startTimer(){
        if(timer==null){
            timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The query runs on the Timer's own thread, off the main thread. Only the
                    // result is passed to refreshHandler.
                    List<UnUploadFileUA> list=DataSupport.where("type in (?,?)","1","2").find(UnUploadFileUA.class);
                    // The what value 1 is not read by refreshHandler; only obj carries the list.
                    refreshHandler.obtainMessage(1, list).sendToTarget();
                }
            },1000,5000);
        }
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the queued messages are removed, so no new refresh can be
        // posted after the queue is cleared.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        // Dropping pending messages stops refreshHandler from touching views after the activity is
        // destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
