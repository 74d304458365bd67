/*
 * Lets the user draw a signature on a SignaturePad, or keep one already saved, and returns its
 * file key to the caller as the signatureKey extra. A key passed in whose file exists locally is
 * shown as an image over a disabled pad until Clear is tapped. Confirm with ink drawn saves the
 * bitmap on an io thread and returns the new key from the main thread. Confirm with no ink either
 * finishes without a result, keeping the existing signature, or returns an empty key when there
 * was none.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ImageUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class SignatureActivity extends SSZQBaseActivity {

    SignaturePad sp;
    TextView tvLeft;
    TextView tvTitle;
    TextView tvClear;
    TextView tvConfirm;
    ImageView ivSignature;

    private File signatureFile;
    private String fileDir;
    /**
     * Holds the key passed in, or null once cleared, and later the name of the newly saved file.
     */
    private String signatureName;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        fileDir = getIntent().getStringExtra("file_dir");
        signatureName = getIntent().getStringExtra("signatureKey");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_signature);
        sp = findViewById(R.id.sp);
        tvLeft = findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_light);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.electronic_signature);
        tvClear = findViewById(R.id.tvClear);
        // Dropping the existing key hides its image and re-enables the pad. A later confirm with
        // no ink then returns an empty key instead of just finishing.
        tvClear.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if(!TextUtils.isEmpty(signatureName)) {
                    signatureName = null;
                    ivSignature.setVisibility(View.GONE);
                    sp.setEnabled(true);
                }
                if(!sp.isEmpty()){
                    sp.clear();
                }

            }
        });
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // Only a drawn signature is saved. With no ink, the result depends on whether a
                // key is still held.
                if(!sp.isEmpty()) {
                    createSignatureFile();
                }else{
                    /*没有修改过手签*/
                    showToast(getString(R.string.save_success));
                    if(!TextUtils.isEmpty(signatureName)){
                        /*原来有手签*/
                        finish();
                    }else{
                        /*原来没有手签*/
                        Intent intent = new Intent();
                        intent.putExtra("signatureKey", "");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }
        });
        ivSignature = findViewById(R.id.ivSignature);
        // If a key was passed but its file is missing, the pad is enabled and the image hidden.
        // The key is still held, so confirm with no ink just finishes.
        if(!TextUtils.isEmpty(signatureName)){
            File file = new File(fileDir +"/"+ signatureName);
            if(file.exists()){
                Uri uri = Uri.fromFile(file);
                ivSignature.setImageURI(uri);
                ivSignature.setVisibility(View.VISIBLE);
                sp.setEnabled(false);
            }else{
                ivSignature.setVisibility(View.GONE);
                sp.setEnabled(true);
            }
        }else{
            ivSignature.setVisibility(View.GONE);
            sp.setEnabled(true);
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Builds the file name from the current time and the user id. The file goes in fileDir, or in
     * the app's base picture folder when fileDir is null.
     */
    private void createSignatureFile(){
        safePd.show();
        Bitmap bitmap = sp.getSignatureBitmap();
        User user = SSZQBaseApplication.getUser_2();
        if( fileDir != null){
            signatureName = "signature_"+System.currentTimeMillis()+"_"+user.getUser_id();
            signatureFile = new File(fileDir +"/"+ signatureName);
        }else{
            // The same name format is used here, and that name is what onNext returns.
            signatureName = "signature_"+System.currentTimeMillis()+"_"+user.getUser_id();
            signatureFile = new File(SSZQBaseApplication.BASE_PICS+"/"+signatureName);
        }
        // Compression and the write run on the io scheduler. If the bitmap is null, nothing is
        // emitted and no result is returned.
        Observable.<Boolean>create(e -> {
            if (bitmap != null) {
                Bitmap bmPicker = ImageUtil.comp(bitmap, 100);
                boolean result = ImageUtil.saveCompressBitmap(bmPicker, signatureFile.getAbsolutePath(), 100, 100, 0);
                // The source bitmap is recycled only after the compressed copy has been written.
                bitmap.recycle();
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // On a successful write, the new name is returned with RESULT_OK. On a
                        // failed write, a failure toast is shown and the screen stays open so the
                        // user can try again.
                        if (aBoolean) {
                            safePd.dismiss();
                            showToast(getString(R.string.save_success));
                            Intent intent = new Intent();
                            intent.putExtra("signatureKey", signatureName);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            safePd.dismiss();
                            showToast(getString(R.string.picker_photo_failed), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        safePd.dismiss();
                        showToast(getString(R.string.picker_photo_failed), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
