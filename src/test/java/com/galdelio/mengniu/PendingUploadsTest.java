package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galdelio.mengniu.activities.AnswerActivity;
import com.galdelio.mengniu.activities.MyUAListActivity;
import com.galdelio.mengniu.activities.UploadFileFailedListActivity;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.UAFilesActivity;
import com.galdelio.sszq.common.activities.UnUploadFileUAsActivity;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.services.FileUploadService;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/** Answers whose files were left for later: the pending list, a UA's files, the missing ones. */
public class PendingUploadsTest extends FieldUserTestBase {
    static final String FRIDGE_PHOTO = "5e0000000000000000001301";

    /** Answers the one-photo paper and leaves its photo for later; back on my activities. */
    MyUAListActivity answerAndUploadLater() {
        MyUAListActivity mine = openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG));
        AnswerActivity answer = AnswerQuestionnaireTest.startAnswering(mine, FRIDGE_PHOTO);
        AnswerQuestionnaireTest.page(answer, 0);
        answer.findViewById(R.id.rlOperation).performClick();
        AnswerQuestionnaireTest.takePhoto(answer);
        // the photo shows on its question before the paper is sent
        GridView photos = AnswerQuestionnaireTest.page(answer, 0).findViewById(R.id.gvTakePhotos);
        waitUntil(() -> photos.getAdapter().getCount() == 2);
        AnswerQuestionnaireTest.submit(answer, "稍后上传");
        return next(answer, MyUAListActivity.class);
    }

    /**
     * A UA whose files wait shows on my activities' banner; the pending list lists it, its files
     * show there, and "upload" queues them again: they reach QiNiu and the list empties.
     */
    @Test
    public void filesLeftForLaterAreUploadedFromThePendingList() throws Exception {
        MyUAListActivity mine = answerAndUploadLater();
        assertEquals("submit", stored("activities", "activity_id", FRIDGE_PHOTO).get("status").getAsString());
        View banner = mine.findViewById(R.id.rlUploading);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        UnUploadFileUAsActivity pending = next(mine, UnUploadFileUAsActivity.class);
        ListView uas = pending.findViewById(R.id.lvUAs);
        assertEquals(1, uas.getAdapter().getCount());
        String row = viewText(uas.getAdapter().getView(0, null, uas));
        assertTrue(row, row.contains("1 个文件"));

        uas.performItemClick(null, 0, 0);
        UAFilesActivity files = next(pending, UAFilesActivity.class);
        ListView lvFiles = files.findViewById(R.id.lvFiles);
        assertEquals(1, lvFiles.getAdapter().getCount());
        String key = ((UploadFile) lvFiles.getAdapter().getItem(0)).getFile_key();
        assertEquals("waiting", ((UploadFile) lvFiles.getAdapter().getItem(0)).getStatus());
        files.findViewById(R.id.tvDefaultHeaderLeft).performClick();
        back(files);

        pointQiNiuAtBackend();
        pending.findViewById(R.id.tvUpload).performClick();
        waitUntil(() -> !pending.findViewById(R.id.tvUpload).isEnabled());
        runStartedServices(FileUploadService.class);
        waitUntil(() -> pending.findViewById(R.id.llUploadFilesSuccess).getVisibility() == View.VISIBLE);
        assertEquals(0, uas.getAdapter().getCount());
        assertEquals("committed", DataSupport.where("file_key = ?", key).findFirst(UploadFile.class).getStatus());
        assertNotNull(storedFile(key));
    }

    /**
     * A file gone from the device when its turn comes is marked missing, still counts as done for
     * its UA, and is listed by the failed-uploads screen (which no screen of the app opens).
     */
    @Test
    public void aMissingFileIsListedAsFailed() throws Exception {
        MyUAListActivity mine = answerAndUploadLater();
        UploadFile photo = DataSupport.where("activity_id = ?", FRIDGE_PHOTO).findFirst(UploadFile.class);
        assertTrue(new File(photo.getFile_dir(), photo.getFile_key()).delete());
        assertTrue(new File(SSZQBaseApplication.BASE_PICS).exists());

        mine.findViewById(R.id.rlUploading).performClick();
        UnUploadFileUAsActivity pending = next(mine, UnUploadFileUAsActivity.class);
        pending.findViewById(R.id.tvUpload).performClick();
        waitUntil(() -> !pending.findViewById(R.id.tvUpload).isEnabled());
        runStartedServices(FileUploadService.class);
        waitUntil(() -> "unFind".equals(DataSupport.where("activity_id = ?", FRIDGE_PHOTO).findFirst(UploadFile.class).getStatus()));
        waitUntil(() -> pending.findViewById(R.id.llUploadFilesSuccess).getVisibility() == View.VISIBLE);
        List<UnUploadFileUA> left = DataSupport.where("activity_id = ?", FRIDGE_PHOTO).find(UnUploadFileUA.class);
        assertEquals(3, left.get(0).getType());  // done, nothing left to upload

        UploadFileFailedListActivity failed = Robolectric.buildActivity(UploadFileFailedListActivity.class,
                new Intent(app, UploadFileFailedListActivity.class)).setup().get();
        ListView list = failed.findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        String row = viewText(list.getAdapter().getView(1, null, list));
        assertTrue(row, row.contains("冷柜陈列") && row.contains("操作题 拍摄冷柜陈列"));
    }
}
