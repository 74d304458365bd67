/*
 * Abstract base for one question page in the answering flow. onAttach reads the question and its
 * settings from the fragment arguments. initView builds a header (numbered title with a type
 * label, description text, description pictures or video, and description audio) and a footer of
 * three attachment grids (taken photos, gallery picks, scanned codes), then hands the rest to the
 * subclass through initContent. The grid buttons check the question's status and limits before
 * starting the camera, gallery or scanner for a result. onActivityResult sends each result to a
 * handler that updates the Question's lists, refreshes the matching adapter and calls isCommit,
 * which recomputes completion and posts a QuestionEvent on EventBus. isNeedUpdate marks unsaved
 * edits, and updateQuestion writes the question on a background thread.
 */
package com.galdelio.sszq.common.fragments.question;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.DetectionUtil;
import com.galdelio.common.util.ImageUtil;
import com.galdelio.common.util.PermissionUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.StringUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.common.view.InScrollViewGridView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.CustomCameraActivity;
import com.galdelio.sszq.common.activities.PlayVideoActivity;
import com.galdelio.sszq.common.activities.SSZQAnswerActivity;
import com.galdelio.sszq.common.activities.ScannerActivity;
import com.galdelio.sszq.common.adapters.question.DescriptionAdapter;
import com.galdelio.sszq.common.adapters.question.OperationAdapter;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.ImgOrVideoDescriptionModel;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.eventBus.QuestionEvent;
import com.galdelio.sszq.common.fragments.SSZQBaseFragment;
import com.galdelio.sszq.common.localData.PriceRowDBHelper;
import com.galdelio.sszq.common.localData.QuestionDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tendcloud.tenddata.TCAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * Subclasses supply initContent, setCanAnswer, startRedo and branchTakePhotoResult. initHeader
 * reads audio views from the protected field view, not from the initView parameter, so a subclass
 * must assign view before it calls initView.
 */
public abstract class BaseQFragment extends SSZQBaseFragment {
    //跳转拍照界面
    public static final int TO_TAKE_PHOTO = 10;
    //跳转系统相册
    public static final int PICKER_PHOTO = 20;
    //跳转扫描二维码
    public static final int SCAN_CODE = 30;

    /**
     * Set whenever attachments change or a redo starts; cleared only by updateQuestion just before
     * the database write.
     */
    public boolean isNeedUpdate;
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    protected boolean isVisibleToUser;
    /**
     * Each adapter stays null when the matching minimum count of the question is 0, because the
     * init method for that grid returns before creating it.
     */
    protected OperationAdapter takePhotoAdapter, pickerPhotoAdapter, barcodeAdapter;
    protected DescriptionAdapter descriptionAdapter;
    //是否为新手任务
    protected boolean isNoviceUA;
    /**
     * Set in onCreateView to one third of the display height, for example 1920 / 3 = 640.
     */
    protected int keyHeight;
    protected int screenHeight;
    /**
     * Read from the arguments in onAttach. isCommit and setUserVisibleHint check it for null; the
     * other methods here dereference it directly.
     */
    protected Question question;
    protected String activityId;
    protected boolean isPreview;
    protected int pageIndex;
    /**
     * Directory for local images. Preview dialogs and file deletion join it with "/" and a file
     * key.
     */
    protected String picFileAddress;
    protected List<ImgOrVideoDescriptionModel> modelList;
    /**
     * File name last produced by createImageFile. After a successful gallery copy it is added to
     * the picker list, so it must still name tmpFile when the result arrives.
     */
    protected String photoName;
    /**
     * toTakePhoto sets this to false. When it is true, a TO_TAKE_PHOTO result goes to
     * branchTakePhotoResult instead of getTakePhotoResult.
     */
    protected boolean isBranchTakePhoto;
    /**
     * Target file for the gallery copy, created in toPickerPhoto before the picker opens. If it is
     * null, getPickerPhotoResult gives up.
     */
    protected File tmpFile;
    protected boolean isPreviewTraining;
    /**
     * The default 50 survives only when there are no arguments at all. When arguments exist but
     * lack "photoMaxSize", Bundle.getInt returns 0.
     */
    protected int photoMaxSize = 50;
    protected LinearLayout llAudioPlay;
    protected RelativeLayout rlAudioBg;
    protected SimpleDraweeView sdAudio;
    protected TextView tvAudioDuration;
    /**
     * Registered with SSZQAnswerActivity in initAudio and removed in onDestroyView. When invoked,
     * it resets the audio icon to the idle play image.
     */
    protected SSZQAnswerActivity.MediaPlayerListener mediaPlayerListener;

    public TextView tvQuestionTitle, tvQuestionDescription;
    public InScrollViewGridView gvPickerPhotos, gvTakePhotos, gvBarCodes, gvDescriptionPhotos;

    /**
     * Root view used by initHeader to find the audio layout; a subclass must set it first.
     */
    protected View view;

    /**
     * View lookup has to come first, because the header and footer fill the fields it assigns. The
     * progress dialog is created once and made non-cancelable, so the result handlers can show and
     * dismiss it.
     */
    public void initView(View view) {
        initUniversalViewFind(view);
        initHeader();
        initFooter();
        initContent();
        if (safePd == null) {
            safePd = new SafeProgressDialog(getContext());
            safePd.setCancelable(false);
        }
    }

    /**
     * Runs last in initView, after the header and footer have set up any grids whose minimum count
     * is above 0.
     */
    public abstract void initContent();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Only on becoming visible: the playback state kept by the activity may have changed while
        // this page was hidden, so the icon is re-synced.
        if (isVisibleToUser && question != null) {
            if (sdAudio.getVisibility() == View.VISIBLE) {
                if (getActivity() instanceof SSZQAnswerActivity) {
                    if (getContext() == null) {
                        return;
                    }
                    // The activity reports whether the audio now playing belongs to this question
                    // id. If so, the animated icon is shown; otherwise the static play icon is
                    // shown.
                    boolean isMy = ((SSZQAnswerActivity) getActivity()).isMyPlayingAudio(question.getQuestion_id());
                    if (isMy) {
                        Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.mipmap.ic_playing_audio);
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setAutoPlayAnimations(true)
                                .setUri(uri)
                                .build();
                        sdAudio.setController(controller);
                    } else {
                        Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_play_audio);
                        sdAudio.setImageURI(uri);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, every field keeps its declared default.
        if (getArguments() == null) {
            return;
        }
        question = getArguments().getParcelable("question");
        activityId = getArguments().getString("activity_id");
        isPreview = getArguments().getBoolean("isPreview");
        isNoviceUA = getArguments().getBoolean("isFreshmanUA", false);
        pageIndex = getArguments().getInt("pageIndex");
        // Overwrites the default of 50 with 0 when the key is absent but a Bundle exists.
        photoMaxSize = getArguments().getInt("photoMaxSize");
        picFileAddress = getArguments().getString("file_dir");
        isPreviewTraining = getArguments().getBoolean("isPreviewTraining", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenHeight = ScreenUtil.getDisplayHeight(getActivity());
        // Integer division, for example 2340 / 3 = 780.
        keyHeight = screenHeight / 3;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the playback listener so the activity no longer calls back into this page's
        // views after they are gone.
        if (getActivity() instanceof SSZQAnswerActivity) {
            ((SSZQAnswerActivity) getActivity()).removeMediaPlayerListener(mediaPlayerListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called to enable or disable answering on the subclass's own controls.
     */
    public abstract void setCanAnswer(boolean isCanAnswer);

    /**
     * Called by startRedoStatus right after question.setStartRedo(true), so the subclass sees the
     * redo flag already set.
     */
    public abstract void startRedo();

    /**
     * Recomputes completion, stores it on the question and posts a "commit" or "unCommit" event. A
     * question that needs no answer is always complete. Otherwise each attachment count must reach
     * its minimum, and only then is the answer checked by type. Example: minimum take-photo count
     * 2 with one photo taken gives false before any branch is looked at.
     */
    public void isCommit() {
        if (question == null) {
            return;
        }
        boolean isCommit = true;
        // The minimums are compared with < so that counts above the minimum also pass.
        if (question.isNeedAnswer()) {
            //判断必完成的操作是否完成
            if (question.getTake_photo_objects().size() < question.getMin_take_photo_count()) {
                isCommit = false;
            }
            if (question.getPicker_photos().size() < question.getMin_picker_photo_count()) {
                isCommit = false;
            }
            if (question.getBarcodes().size() < question.getMin_barcode_count()) {
                isCommit = false;
            }
            //如果相关必填已完成 则需要进一步判断答案
            if (isCommit) {
                // Types not listed here (for example "operation") stay complete once the
                // attachment minimums are met.
                switch (question.getType()) {
                    case "single":
                    case "picture_single":
                    case "multi":
                    case "picture_multi":
                    case "logic_single":
                        // Counts the selected branches. At least one selection is required, for
                        // single and multi types alike.
                        int number = 0;
                        for (Branch branch : question.getBranches()) {
                            if (branch.isSelected()) {
                                number++;
                            }
                        }
                        if (number == 0) {
                            isCommit = false;
                        }
                        break;
                    case "blank":
                    case "scan_code":
                        if (TextUtils.isEmpty(question.getString_answer())) {
                            isCommit = false;
                        }
                        break;
                    case "number_blank":
                        if (TextUtils.isEmpty(question.getNumber_answer())) {
                            isCommit = false;
                        }
                        break;
                    case "audio":
                        if (TextUtils.isEmpty(question.getAudio_answer())) {
                            isCommit = false;
                        }
                        break;
                    case "table":
                        isCommit = question.isAnswer();
                        break;
                    case "price_table":
                        // Completion for a price table is decided by PriceRowDBHelper from the
                        // stored rows for this activity and question.
                        isCommit = PriceRowDBHelper.getInstance().isCommitAllPriceRow(activityId, question.getQuestion_id());
                        break;
                    case "order_table":
                        // An order table counts as complete only when its total price is above 0,
                        // so a total of 0 or a negative total gives false.
                        isCommit = question.getOrder_content().getTotal_price() > 0;
                        break;
                }
            }
        }
        // The flag is stored before the event is posted, so any subscriber that reads the question
        // sees the new value.
        question.setAnswer(isCommit);
        QuestionEvent questionEvent;
        if (isCommit) {
            questionEvent = new QuestionEvent("commit");
        } else {
            questionEvent = new QuestionEvent("unCommit");
        }
        EventBus.getDefault().post(questionEvent);
    }

    /**
     * 新建待上传文件记录
     */
    protected boolean createQuestionFile(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        UploadFile uploadFile = new UploadFile();
        uploadFile.setActivity_id(activityId);
        uploadFile.setQuestion_id(question.getQuestion_id());
        uploadFile.setFile_dir(picFileAddress);
        uploadFile.setFile_key(key);
        uploadFile.setQuestion_type(question.getType());
        uploadFile.setStatus("waiting");
        uploadFile.setType("picture");
        uploadFile.setQuestion_name(question.getTitle());
        // LitePal's save() returns false when the row was not stored.
        boolean is = uploadFile.save();
        if (!is) {
            HashMap<String, String> errMap = new HashMap<>();
            User user = SSZQBaseApplication.getUser_2();
            // User details are added to the analytics map only when a user object is available;
            // the event is still sent without them.
            if (user != null) {
                errMap.put("user_nickname", user.getNickname());
                errMap.put("mobile_phone", user.getMobile_phone() + "");
                errMap.put("question_title", question.getTitle());
            }
            // Reports the failed save through TCAgent.onEvent, then still returns false to the
            // caller.
            TCAgent.onEvent(getContext(), "101", "save_upload_file_data", errMap);
        }
        return is;
    }

    //拍照、选图或扫码后接收返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed activities leave the question and isNeedUpdate unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Marked dirty before dispatch, even if the handler that follows adds nothing.
            isNeedUpdate = true;
            if (requestCode == TO_TAKE_PHOTO) {
                if (isBranchTakePhoto) {
                    // The camera result for a branch carries its saved keys in the "file_key_list"
                    // extra.
                    List<String> file_key_list = (List<String>) data.getStringArrayListExtra("file_key_list");
                    branchTakePhotoResult(file_key_list);
                } else {
                    getTakePhotoResult();
                }
            } else if (requestCode == PICKER_PHOTO) {
                // This dialog is dismissed later inside getPickerPhotoResult.
                safePd.show();
                getPickerPhotoResult(data);
            } else if (requestCode == SCAN_CODE) {
                getScanCodeResult(data);
            } else {
                safePd.dismiss();
            }
        }
    }

    /**
     * Receives the file keys returned for a branch photo when isBranchTakePhoto was true.
     */
    public abstract void branchTakePhotoResult(List<String> file_key_list);

    //拍照返回结果
    private void getTakePhotoResult() {
        safePd.show();
        final Handler handler = new Handler(msg -> {
            Question q = (Question) msg.obj;
            // clear plus addAll keeps the same list instances that takePhotoAdapter was built
            // with, so notifyDataSetChanged shows the new items.
            question.getTake_photo_objects().clear();
            question.getTake_photo_objects().addAll(q.getTake_photo_objects());
            question.getTake_photos().clear();
            question.getTake_photos().addAll(q.getTake_photos());
            if (takePhotoAdapter != null) {
                takePhotoAdapter.notifyDataSetChanged();
            }
            isCommit();
            safePd.dismiss();
            // Equality with the maximum: for example, with a maximum of 3 the toast appears after
            // the third photo.
            if (question.getTake_photo_objects().size() == question.getMax_take_photo_count()) {
                showToast(getString(R.string.commit_take_photos));
            }
            return false;
        });
        new Thread(() -> {
            // The true flag makes LitePal load associated rows too, which is needed to get the
            // take-photo lists.
            Question q = DataSupport.find(Question.class, question.getId(), true);
            handler.sendMessage(handler.obtainMessage(0, q));
        }).start();
    }

    //从图库中选择某张图片后返回处理程序
    private void getPickerPhotoResult(final Intent data) {
        Observable.create((ObservableEmitter<Boolean> e) -> {
            if (getContext() == null) {
                return;
            }
            if (tmpFile == null) {
                safePd.dismiss();
                return;
            }
            Uri originalUri = data.getData();
            boolean isSuccess = false;
            if (originalUri != null) {
                // ImageUtil.savePickerImg receives the picked Uri, the target tmpFile and
                // photoMaxSize, and reports success as a boolean.
                isSuccess = ImageUtil.savePickerImg(getContext(), tmpFile, originalUri, photoMaxSize);
            }
            if (!isSuccess) {
                safePd.dismiss();
            }
            e.onNext(isSuccess);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean flag) {
                        safePd.dismiss();
                        if (flag) {
                            // Adds the name from createImageFile, which matches tmpFile's name,
                            // not the picked Uri.
                            question.getPicker_photos().add(photoName);
                        } else {
                            showToast(getString(R.string.picker_photo_failed), Toast.LENGTH_SHORT);
                        }
                        pickerPhotoAdapter.notifyDataSetChanged();
                        isCommit();
                    }

                    @Override
                    public void onError(Throwable e) {
                        safePd.dismiss();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //获取扫描二维码的数据
    private void getScanCodeResult(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        String scanResult = bundle.getString("result");
        question.getBarcodes().add(scanResult);
        barcodeAdapter.notifyDataSetChanged();
        isCommit();
    }

    /**
     * Builds a File object only; nothing is written to disk. It also sets photoName. The name is
     * "android_img_", the type, the first 4 characters of the user id, the first 4 of the question
     * id, and an 18-digit timestamp (year through seconds, then milliseconds padded to four). For
     * type 20 it starts "android_img_20". Both ids need at least 4 characters.
     */
    protected File createImageFile(int type) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date());
        photoName = "android_img_" + type + SSZQBaseApplication.getUser_2().getUser_id().substring(0, 4) + question.getQuestion_id().substring(0, 4) + timeStamp;
        return new File(picFileAddress + "/" + photoName);
    }

    //照相按钮点击
    public void toTakePhoto() {
        // The guards run in order: answer needed, editable status, redo started, count below the
        // maximum, free space.
        if (!question.isNeedAnswer()) {
            return;
        }
        // && binds before ||, so this returns when the status is neither "redo" nor "none", or
        // when in preview.
        if (!question.getStatus().equals("redo") && !question.getStatus().equals("none") || isPreview) {
            return;
        }
        // A question in redo stays locked until startRedoStatus sets startRedo.
        if (question.getStatus().equals("redo") && !question.isStartRedo()) {
            showToast(getString(R.string.click_redo_button));
            return;
        }
        if (question.getTake_photo_objects().size() == question.getMax_take_photo_count()) {
            showToast(getString(R.string.commit_take_photo_count));
            return;
        }
        long freeSize = SystemUtil.getSDFreeSize();
        // The threshold 5 is compared with SystemUtil.getSDFreeSize() in whatever unit that method
        // returns.
        if (freeSize < 5) {
            showToast(getString(R.string.sd_space_is_full), Toast.LENGTH_SHORT);
            return;
        }
        isBranchTakePhoto = false;
        Intent intent = new Intent(getContext(), CustomCameraActivity.class);
        intent.putExtra("file_dir", picFileAddress);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("question_id", question.getQuestion_id());
        intent.putExtra("question_type", question.getType());
        intent.putExtra("question_title", question.getTitle());
        intent.putExtra("photo_size", photoMaxSize);
        intent.putExtra("is_create_price_row", false);
        // Remaining slots: for example, a maximum of 6 with 2 taken lets the camera take up to 4.
        intent.putExtra("most_take_photo_number", question.getMax_take_photo_count() - question.getTake_photo_objects().size());
        // getTakePhotoResult later reloads the row with this same primary key.
        intent.putExtra("questionPrimaryKey", question.getId());
        startActivityForResult(intent, TO_TAKE_PHOTO);
    }

    //从相册中选择按钮点击
    public void toPickerPhoto() {
        if (!question.isNeedAnswer()) {
            return;
        }
        if (!question.getStatus().equals("redo") && !question.getStatus().equals("none") || isPreview) {
            return;
        }
        if (question.getStatus().equals("redo") && !question.isStartRedo()) {
            showToast(getString(R.string.click_redo_button));
            return;
        }
        // Unlike toTakePhoto, the space check here comes before the count check.
        long freeSize = SystemUtil.getSDFreeSize();
        if (freeSize < 5) {
            showToast(getString(R.string.sd_space_is_full));
            return;
        }
        if (question.getPicker_photos().size() == question.getMax_picker_photo_count()) {
            showToast(getString(R.string.commit_pick_photo_count));
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // A denied READ_EXTERNAL_STORAGE permission does nothing further.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).
                subscribe(granted -> {
                    if (granted) {
                        // Type 20 becomes part of the generated file name. The Intent opens only
                        // if a file object was produced.
                        tmpFile = createImageFile(20);
                        if (tmpFile != null) {
                            Intent intent = new Intent("android.intent.action.GET_CONTENT");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(intent, PICKER_PHOTO);
                        }
                    }
                });
    }

    //扫描二维码按钮点击
    public void toScanCode() {
        if (!question.isNeedAnswer()) {
            return;
        }
        if (!question.getStatus().equals("redo") && !question.getStatus().equals("none") || isPreview) {
            return;
        }
        // Unlike the photo buttons, an unstarted redo returns here without a toast.
        if (question.getStatus().equals("redo") && !question.isStartRedo()) {
            return;
        }
        if (question.getBarcodes().size() == question.getMax_barcode_count()) {
            showToast(getString(R.string.commit_scan_code_count));
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // From API 23 the camera permission is requested at runtime. Below that,
        // PermissionUtil.isCameraCanUse decides whether the scanner opens or a prompt offers the
        // settings page.
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions.request(Manifest.permission.CAMERA).
                    subscribe(granted -> {
                        if (granted) {
                            toScanPage();
                        }
                    });
        } else {
            if (!PermissionUtil.isCameraCanUse()) {
                SSZQDialogView.showPromptDialog(getActivity(), R.drawable.bg_prompt, null, getString(R.string.not_camera_permission),
                        null, getString(R.string.to_open), false, true, new Handler(msg -> {
                            // Message 2 from the prompt dialog opens this app's details page in
                            // system settings.
                            if (msg.what == 2) {
                                if (getContext() == null) {
                                    return false;
                                }
                                Uri packageURI = Uri.parse("package:" + SSZQBaseApplication.currentPackage);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                            return false;
                        }));
            } else {
                toScanPage();
            }
        }
    }

    /**
     * The scanner's "result" extra is read back in getScanCodeResult.
     */
    private void toScanPage() {
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        startActivityForResult(intent, SCAN_CODE);
    }

    //所有题目通用的控件查找
    private void initUniversalViewFind(View view) {
        gvDescriptionPhotos = view.findViewById(R.id.gvDescriptionPhotos);
        gvTakePhotos = view.findViewById(R.id.gvTakePhotos);
        gvPickerPhotos = view.findViewById(R.id.gvPickerPhotos);
        gvBarCodes = view.findViewById(R.id.gvBarcodes);
        tvQuestionTitle = view.findViewById(R.id.tvQuestionTitle);
        tvQuestionDescription = view.findViewById(R.id.tvQuestionDescription);
    }

    //重新答题
    public void startRedoStatus() {
        isNeedUpdate = true;
        question.setStartRedo(true);
        startRedo();
        //设置重做button状态
        QuestionEvent questionEvent = new QuestionEvent("startRedo");
        EventBus.getDefault().post(questionEvent);
    }

    //初始化题目标题/描述/描述图片视频/描述音频
    public void initHeader() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(pageIndex).append(". ");
        switch (question.getType()) {
            case "single":
                stringBuilder.append(getString(R.string.question_single));
                break;
            case "multi":
                stringBuilder.append(getString(R.string.question_multi));
                break;
            case "picture_single":
                stringBuilder.append(getString(R.string.question_picture_single));
                break;
            case "picture_multi":
                stringBuilder.append(getString(R.string.question_picture_multi));
                break;
            case "blank":
                stringBuilder.append(getString(R.string.question_blank));
                break;
            case "number_blank":
                stringBuilder.append(getString(R.string.question_number_blank));
                break;
            case "operation":
                stringBuilder.append(getString(R.string.question_operation));
                break;
            case "audio":
                stringBuilder.append(getString(R.string.question_record));
                break;
            case "table":
                // When the running package equals this one literal name, a fixed literal label
                // replaces the string resource.
                if ("com.galdelio.mengniu_dealer".equals(SSZQBaseApplication.currentPackage)) {
                    stringBuilder.append("[打分题]");
                } else {
                    stringBuilder.append(getString(R.string.question_table));
                }
                break;
            case "logic_single":
                stringBuilder.append(getString(R.string.question_logic));
                break;
            case "scan_code":
                stringBuilder.append(getString(R.string.question_scan_code));
                break;
            case "order_table":
                stringBuilder.append(getString(R.string.question_order_task));
                break;
            case "price_table":
                stringBuilder.append(getString(R.string.question_price_task));
                break;
        }
        stringBuilder.append(" ").append(question.getTitle());

        SpannableStringBuilder strBuild = StringUtil.changeStrStyle(stringBuilder.toString(), "[[", "]]",
                Color.RED, ScreenUtil.sp2px(getContext(), 18), true, true);
        tvQuestionTitle.setText(strBuild);

        stringBuilder.setLength(0);
        if (!TextUtils.isEmpty(question.getDescription())) {
            tvQuestionDescription.setVisibility(View.VISIBLE);
            strBuild = StringUtil.changeStrStyle(question.getDescription(), "[[", "]]",
                    Color.RED, ScreenUtil.sp2px(getContext(), 18), true, true);
            tvQuestionDescription.setText(strBuild);
        } else {
            tvQuestionDescription.setVisibility(View.GONE);
        }
        modelList = new ArrayList<>();
        if (question.getDescription_pictures() != null && question.getDescription_pictures().size() > 0) {
            ImgOrVideoDescriptionModel model;
            for (String imgUrl : question.getDescription_pictures()) {
                model = new ImgOrVideoDescriptionModel();
                model.setType(1);
                // Each stored picture key is passed through FileUriUtil.getQiNiuFileUrl before
                // display.
                model.setImgUrl(FileUriUtil.getQiNiuFileUrl(imgUrl));
                modelList.add(model);
            }
        }
        // A video entry is added only when its video key is non-empty; its image key gives the
        // thumbnail.
        if (question.getDescription_video() != null && !TextUtils.isEmpty(question.getDescription_video().getVideo_key())) {
            ImgOrVideoDescriptionModel model;
            model = new ImgOrVideoDescriptionModel();
            model.setType(2);
            model.setImgUrl(FileUriUtil.getQiNiuFileUrl(question.getDescription_video().getImage_key()));
            model.setVideoUrl(FileUriUtil.getQiNiuFileUrl(question.getDescription_video().getVideo_key()));
            model.setFile_size(question.getDescription_video().getFile_size());
            modelList.add(model);
        }
        if (modelList.size() > 0) {
            gvDescriptionPhotos.setVisibility(View.VISIBLE);
            descriptionAdapter = new DescriptionAdapter(getContext(), modelList);
            gvDescriptionPhotos.setAdapter(descriptionAdapter);
            gvDescriptionPhotos.setOnItemClickListener((parent, view, position, id) -> {
                // Description items ignore clicks when the question needs no answer.
                if (!question.isNeedAnswer()) {
                    return;
                }
                final ImgOrVideoDescriptionModel model1 = modelList.get(position);
                // Pictures occupy the first positions of modelList, so position also indexes
                // getDescription_pictures() for type 1.
                if (model1.getType() == 1) {
                    //跳转到大图浏览界面
                    SSZQDialogView.showBigImageDialog(getActivity(), picFileAddress, question.getDescription_pictures().get(position), null);
                } else if (model1.getType() == 2) {
                    //跳转到播放界面
                    if (DetectionUtil.isWifiConnected(getContext())) {
                        // On Wi-Fi the video plays at once. Otherwise a confirm dialog plays it on
                        // message 2.
                        toPlayVideo(model1.getVideoUrl());
                    } else {
                        SSZQDialogView.showPromptDialog(getActivity(), R.drawable.bg_prompt, null,
                                getString(R.string.connect_not_wifi), getString(R.string.cancel), getString(R.string.confirm), true, true,
                                new Handler(msg -> {
                                    if (msg.what == 2) {
                                        toPlayVideo(model1.getVideoUrl());
                                    }
                                    return false;
                                }));
                    }
                }
            });
        } else {
            gvDescriptionPhotos.setVisibility(View.GONE);
        }

        //声音播放布局
        llAudioPlay = view.findViewById(R.id.llAudioPlay);
        rlAudioBg = view.findViewById(R.id.rlAudioBg);
        sdAudio = view.findViewById(R.id.sdAudio);
        tvAudioDuration = view.findViewById(R.id.tvAudioDuration);

        // The audio row is shown only when a non-empty audio key exists. initAudio runs only then,
        // so it may dereference the description audio.
        if (question.getDescription_audio() != null && !TextUtils.isEmpty(question.getDescription_audio().getKey())) {
            llAudioPlay.setVisibility(View.VISIBLE);
            initAudio();
        } else {
            llAudioPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Clicking asks SSZQAnswerActivity to toggle playback and switches the icon by the returned
     * state. The duration label shows minutes and seconds for more than 60 seconds. The listener
     * restores the play icon when the activity invokes it.
     */
    private void initAudio() {
        llAudioPlay.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if (getActivity() instanceof SSZQAnswerActivity) {
                    if (getContext() == null) {
                        return;
                    }
                    // The activity gets the audio URL and this question id, which isMyPlayingAudio
                    // later uses to recognise this page's audio.
                    boolean isPlaying = ((SSZQAnswerActivity) getActivity()).playOrStopDescriptionAudio(FileUriUtil.getQiNiuFileUrl(question.getDescription_audio().getKey()), question.getQuestion_id());
                    if (isPlaying) {
                        Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.mipmap.ic_playing_audio);
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setAutoPlayAnimations(true)
                                .setUri(uri)
                                .build();
                        sdAudio.setController(controller);
                    } else {
                        Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_play_audio);
                        sdAudio.setImageURI(uri);
                    }
                }
            }
        });
        int second = question.getDescription_audio().getDuration();
        String text;
        // The seconds are not zero-padded: 125 gives "2'5''", exactly 60 gives "60''", and 45
        // gives "45''".
        if (second > 60) {
            int min = second / 60;
            int surplus = second - 60 * min;
            text = new StringBuilder().append(min).append("'").append(surplus).append("''").toString();
        } else {
            text = new StringBuilder().append(second).append("''").toString();
        }
        tvAudioDuration.setText(text);
        // Without a context, the method returns before the icon and the listener are set up.
        if (getContext() == null) {
            return;
        }
        Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_play_audio);
        sdAudio.setImageURI(uri);
        mediaPlayerListener = () -> {
            if (getContext() == null) {
                return;
            }
            Uri uri1 = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_play_audio);
            sdAudio.setImageURI(uri1);
        };
        if (getActivity() instanceof SSZQAnswerActivity) {
            ((SSZQAnswerActivity) getActivity()).setMediaPlayerListener(mediaPlayerListener);
        }
    }

    /**
     * The description video URL is appended as the url query parameter of SSZQNetWork.getBaseUrl()
     * followed by "video".
     */
    private void toPlayVideo(String url) {
        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
        intent.putExtra("url", SSZQNetWork.getBaseUrl() + "video?url=" + url);
        startActivity(intent);
    }

    //初始化照相/图库/扫描二维码
    public void initFooter() {
        //初始化照相
        initTakePhotos();
        //初始化图库选择
        initPickerPhotos();
        //初始化二维码
        initBarcodes();
    }

    /**
     * No grid is set up when the minimum is 0. Item width is the screen width minus 110dp, divided
     * by 4, for example (1080 − 330) / 4 = 187 px at density 3. Position 0 is the add button;
     * position i shows list item i − 1.
     */
    public void initTakePhotos() {
        if (question.getMin_take_photo_count() == 0) {
            return;
        }
        int itemWidth = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dp2px(getContext(), 110)) / 4;
        takePhotoAdapter = new OperationAdapter<TakePhotoObject>(getContext(), picFileAddress, question.getTake_photo_objects(),
                0, question.getMin_take_photo_count(), question.getMax_take_photo_count(), itemWidth);
        gvTakePhotos.setAdapter(takePhotoAdapter);
        gvTakePhotos.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                toTakePhoto();
            } else {
                final TakePhotoObject object = question.getTake_photo_objects().get(position - 1);
                if (!TextUtils.isEmpty(object.getKey())) {
                    // Parsed as isPreview, or a status that is neither redo nor none, or a redo
                    // not yet started. Any of these opens the image read-only.
                    if (isPreview || !question.getStatus().equals("redo")
                            && !question.getStatus().equals("none") || question.getStatus().equals("redo") && !question.isStartRedo()) {
                        //跳转到大图浏览界面
                        SSZQDialogView.showBigImageDialog(getActivity(), picFileAddress, object.getKey(), null);
                    } else {
                        //跳转到大图浏览界面
                        SSZQDialogView.showBigImageDialog(getActivity(), picFileAddress, object.getKey(), new Handler(msg -> {
                            // Message 0 from the image dialog means delete. It removes the
                            // UploadFile rows with this key, the TakePhotoObject row, and the
                            // entries in both in-memory lists, then recomputes completion.
                            if (msg.what == 0) {
                                isNeedUpdate = true;
                                DataSupport.deleteAll(UploadFile.class, "file_key = ?", object.getKey());
                                object.delete();
                                question.getTake_photo_objects().remove(object);
                                question.getTake_photos().remove(object.getKey());
                                takePhotoAdapter.notifyDataSetChanged();
                                isCommit();
                            }
                            return false;
                        }));
                    }
                }
            }
        });
    }

    /**
     * Built like the take-photo grid, but on the plain list of picked file names, with adapter
     * type 1.
     */
    public void initPickerPhotos() {
        if (question.getMin_picker_photo_count() == 0) {
            return;
        }
        pickerPhotoAdapter = new OperationAdapter<>(getContext(), picFileAddress, question.getPicker_photos(), 1,
                question.getMin_picker_photo_count(), question.getMax_picker_photo_count());
        gvPickerPhotos.setAdapter(pickerPhotoAdapter);
        gvPickerPhotos.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                toPickerPhoto();
            } else {
                final String key = question.getPicker_photos().get(position - 1);
                if (!TextUtils.isEmpty(key)) {
                    if (isPreview || !question.getStatus().equals("redo")
                            && !question.getStatus().equals("none") || question.getStatus().equals("redo") && !question.isStartRedo()) {
                        //跳转到大图浏览界面
                        SSZQDialogView.showBigImageDialog(getActivity(), picFileAddress, key, null);
                    } else {
                        //跳转到大图浏览界面
                        SSZQDialogView.showBigImageDialog(getActivity(), picFileAddress, key, new Handler(msg -> {
                            if (msg.what == 0) {
                                isNeedUpdate = true;
                                // Deletes the pending upload rows, the local file if present, and
                                // the list entry, in that order.
                                DataSupport.deleteAll(UploadFile.class, "file_key = ?", key);
                                File f = new File(picFileAddress + "/" + key);
                                if (f.exists()) {
                                    f.delete();
                                }
                                // List.remove(Object) drops only the first entry equal to key.
                                question.getPicker_photos().remove(key);
                                pickerPhotoAdapter.notifyDataSetChanged();
                                isCommit();
                            }
                            return false;
                        }));
                    }
                }
            }
        });
    }

    /**
     * Built on the list of scanned strings with adapter type 2. Position 0 starts scanning, and
     * other positions show the code in a dialog.
     */
    public void initBarcodes() {
        if (question.getMin_barcode_count() == 0) {
            return;
        }
        barcodeAdapter = new OperationAdapter<>(getContext(), picFileAddress, question.getBarcodes(), 2,
                question.getMin_barcode_count(), question.getMax_barcode_count());
        gvBarCodes.setAdapter(barcodeAdapter);
        gvBarCodes.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                //跳转到二维码扫描
                toScanCode();
            } else {
                final String key = question.getBarcodes().get(position - 1);
                if (!TextUtils.isEmpty(key)) {
                    if (isPreview || !question.getStatus().equals("redo")
                            && !question.getStatus().equals("none") || question.getStatus().equals("redo") && !question.isStartRedo()) {
                        //显示条码弹窗
                        SSZQDialogView.showDialogBarcode(getContext(), key, null);
                    } else {
                        //显示条码弹窗
                        SSZQDialogView.showDialogBarcode(getContext(), key, new Handler(msg -> {
                            if (msg.what == 0) {
                                isNeedUpdate = true;
                                // With duplicate codes, only the first equal entry is removed.
                                question.getBarcodes().remove(key);
                                barcodeAdapter.notifyDataSetChanged();
                                isCommit();
                            }
                            return false;
                        }));
                    }
                }
            }
        });
    }

    /**
     * Writes on a new thread and clears isNeedUpdate just before the write. A null handler is
     * allowed; otherwise it receives message 0.
     */
    public void updateQuestion(Handler handler) {
        new Thread(() -> {
            // Because the flag is cleared before the write, an edit that sets it during the write
            // leaves it true afterwards.
            isNeedUpdate = false;
            QuestionDBHelper.getInstance().updateSimpleQuestion(question);
            if (handler != null) {
                // Message 0 is delivered on the thread that owns the handler, after
                // updateSimpleQuestion returns.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

}
