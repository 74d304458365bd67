/*
 * Shows a choice question as a grid of branches plus a second grid of the photos attached to
 * branches. A tap on a branch arrives as message 999 from BranchAdapter and either toggles the
 * selection, starts the camera for branches that need a photo, or opens the photo of an already
 * selected branch. currentBranch is the state shared across these steps: the tap handler sets it
 * before branchTakePhoto or showBigImage run, and branchTakePhotoResult and the delete callback in
 * showBigImage write into it. photoList holds the same TakePhotoObject instances as the branches,
 * so both lists are updated together.
 */
package com.galdelio.sszq.common.fragments.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galdelio.common.view.InScrollViewGridView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.activities.CustomCameraActivity;
import com.galdelio.sszq.common.adapters.question.BranchAdapter;
import com.galdelio.sszq.common.adapters.question.BranchTakePhotoAdapter;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.OptionalQuestionBranch;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ChoiceFragment extends BaseQFragment {

    InScrollViewGridView gvBranches;
    InScrollViewGridView gvBranchTakePhotos;
    BranchAdapter branchAdapter;
    BranchTakePhotoAdapter branchTakePhotoAdapter;
    private List<Branch> branches;
    private Branch currentBranch;
    private List<TakePhotoObject> photoList;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fm_question_choice, container, false);
        }

        gvBranches = (InScrollViewGridView) view.findViewById(R.id.gvBranches);
        // Returns false so touches are not consumed and the grid still gets its normal handling.
        gvBranches.setOnTouchListener((View v, MotionEvent event) -> {
            return false;
        });

        gvBranchTakePhotos = (InScrollViewGridView) view.findViewById(R.id.gvBranchTakePhotos);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startRedo() {
        branchAdapter.setStartRedo(true);
    }

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {
        // Only a list with exactly one key is used, matching the one photo per shot requested in
        // branchTakePhoto.
        if (fileKeyList != null && fileKeyList.size() == 1) {
            String fileKey = fileKeyList.get(0);
            TakePhotoObject takePhotoObject = new TakePhotoObject();
            takePhotoObject.setKey(fileKey);
            takePhotoObject.setServerActivityId(activityId);
            // The time is the number after the last underscore in the key, so "a_b_1700" gives
            // 1700; a key whose tail is not a number makes parseLong throw.
            takePhotoObject.setTime(Long.parseLong(fileKey.substring(fileKey.lastIndexOf("_") + 1)));
            photoList.add(takePhotoObject);
            branchTakePhotoAdapter.notifyDataSetChanged();

            // The new photo goes to currentBranch, which the tap handler set just before
            // branchTakePhoto started the camera, and taking the photo also selects that branch.
            currentBranch.getTake_photo_objects().add(takePhotoObject);
            currentBranch.getTake_photos().add(fileKey);
            currentBranch.setSelected(true);
            branchAdapter.notifyDataSetChanged();
            isCommit();
        }
    }

    @Override
    public void initContent() {
        if (question.getBranches() != null && question.getBranches().size() > 0) {
            // In preview training the standard answers are marked selected by their branch_index
            // before the adapter is built, so the grid shows them as chosen.
            if (isPreviewTraining && question.getStandard_answer_for_branches().size() > 0) {
                for (OptionalQuestionBranch standardBranch : question.getStandard_answer_for_branches()) {
                    question.getBranches().get(standardBranch.getBranch_index()).setSelected(true);
                }
            }
            branches = question.getBranches();
            // 999: a branch item was clicked (arg1 = position, obj = item view)
            branchAdapter = new BranchAdapter(getActivity(), question, question.getStatus(), question.isStartRedo(), new Handler((Message msg) -> {
                if (msg.what == 999) {
                    int position = msg.arg1;
                    View v = (View) msg.obj;
                    if (question.isNeedAnswer() && !isPreview) {
                        if (question.getStatus().equals("redo") || question.getStatus().equals("none")) {
                            // A redo question ignores taps until its redo has started.
                            if (question.getStatus().equals("redo") && !question.isStartRedo()) {
                                return false;
                            }
                            Branch branch = branches.get(position);
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.05f, 1f);
                            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.05f, 1f);
                            ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(100).start();
                            currentBranch = branch;
                            // Tapping a selected branch that has a photo opens the photo instead
                            // of deselecting it; the branch is cleared only through the delete
                            // callback in showBigImage.
                            if (branch.isSelected()) {
                                if (branch.getTake_photo_objects().size() > 0) {
                                    showBigImage();
                                } else {
                                    isNeedUpdate = true;
                                    branch.setSelected(false);
                                    branchAdapter.notifyDataSetChanged();
                                    isCommit();
                                }
                            } else {
                                // A branch with take_photo_count above zero is selected only
                                // through branchTakePhotoResult, once a photo has come back.
                                if (branch.getTake_photo_count() > 0) {
                                    branchTakePhoto();
                                } else {
                                    isNeedUpdate = true;
                                    // For the three single-choice types, every other selection is
                                    // cleared first, so at most one branch stays selected; other
                                    // types allow several.
                                    if (question.getType().equals("single") || question.getType().equals("picture_single") || question.getType().equals("logic_single")) {
                                        for (Branch bran : branches) {
                                            bran.setSelected(false);
                                        }
                                    }
                                    branch.setSelected(true);
                                    branchAdapter.notifyDataSetChanged();
                                    isCommit();
                                }
                            }
                        }
                    }
                }
                return false;
            }));

            gvBranches.setAdapter(branchAdapter);
            // Flattens the photos already attached to branches into one list for the photo grid.
            photoList = new ArrayList<>();
            for (Branch branch : branches) {
                if (branch.getTake_photo_objects() != null && branch.getTake_photo_objects().size() > 0) {
                    photoList.addAll(branch.getTake_photo_objects());
                }
            }
            branchTakePhotoAdapter = new BranchTakePhotoAdapter(getContext(), picFileAddress, photoList);
            gvBranchTakePhotos.setAdapter(branchTakePhotoAdapter);
            gvBranchTakePhotos.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                TakePhotoObject photoObject = photoList.get(position);
                // A tapped photo is traced back to its owning branch by key, so showBigImage opens
                // that branch's photo.
                for (Branch branch : branches) {
                    if (branch.getTake_photo_objects() != null && branch.getTake_photo_objects().size() > 0) {
                        for (TakePhotoObject item : branch.getTake_photo_objects()) {
                            if (item.getKey().equals(photoObject.getKey())) {
                                currentBranch = branch;
                                showBigImage();
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the first photo of currentBranch in a dialog. A delete callback is attached only
     * outside preview or once redo has started; otherwise null is passed as the handler.
     */
    private void showBigImage() {
        Handler handler = null;
        if (!isPreview||question.isStartRedo()) {
            // what == 0: the photo was deleted in the dialog
            handler = new Handler((Message msg) -> {
                if (msg.what == 0) {
                    isNeedUpdate = true;
                    // Only index 0 is removed, consistent with each branch holding a single photo.
                    String photo_key = currentBranch.getTake_photo_objects().get(0).getKey();
                    // Removes the stored UploadFile rows for this key before the branch and grid
                    // entries are cleared.
                    DataSupport.deleteAll(UploadFile.class, "file_key = ?", photo_key);
                    currentBranch.getTake_photo_objects().clear();
                    currentBranch.getTake_photos().clear();
                    currentBranch.setSelected(false);
                    branchAdapter.notifyDataSetChanged();

                    for (TakePhotoObject photoObject : photoList) {
                        if (photoObject.getKey().equals(photo_key)) {
                            photoObject.delete();
                            // Removing from photoList while iterating is followed straight away by
                            // break, so the loop never advances past the removal.
                            photoList.remove(photoObject);
                            break;
                        }
                    }
                    branchTakePhotoAdapter.notifyDataSetChanged();
                    isNeedUpdate = true;
                    isCommit();
                }
                return false;
            });
        }
        SSZQDialogView.showBigImageDialog(getActivity(), picFileAddress, currentBranch.getTake_photo_objects().get(0).getKey(), handler);
    }

    /**
     * Sets isBranchTakePhoto before starting CustomCameraActivity with request code 10 and a limit
     * of one photo, which branchTakePhotoResult expects.
     */
    protected void branchTakePhoto() {
        isBranchTakePhoto = true;
        Intent intent = new Intent(getContext(), CustomCameraActivity.class);
        intent.putExtra("file_dir", picFileAddress);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("question_id", question.getQuestion_id());
        intent.putExtra("question_type", question.getType());
        intent.putExtra("question_title", question.getTitle());
        intent.putExtra("photo_size", photoMaxSize);
        intent.putExtra("is_create_price_row", false);
        intent.putExtra("most_take_photo_number", 1);
        startActivityForResult(intent, 10);
    }

    @Override
    public void setCanAnswer(boolean isCanAnswer) {
    }
}
