package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.galdelio.mengniu.activities.AnswerActivity;
import com.galdelio.mengniu.activities.MyUAListActivity;
import com.galdelio.mengniu.activities.ShopErrorCorrectionActivity;
import com.galdelio.mengniu.activities.UADetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Correcting a store's position: the activity's store is far from where the user stands. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreCorrectionTest extends FieldUserTestBase {
    static final String FRIDGE_PHOTO = "5e0000000000000000001301";  // answering, at 西单MA店
    /** At 国贸, about 7 km from 西单MA店. */
    static final double GUOMAO_LAT = 39.9085, GUOMAO_LNG = 116.4605;

    /** The host's share for Fresco: Robolectric has no native memory, so images decode into Java buffers. */
    @Before
    public void imagesWithoutNativeMemory() {
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
    }

    /** The colour in the middle of what a view draws. */
    static int middlePixel(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** From the activity's detail, too far to answer, to the correction screen. */
    ShopErrorCorrectionActivity openCorrection() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MyUAListActivity mine = openMyUAs(signInToMap(GUOMAO_LAT, GUOMAO_LNG));
        ListView list = mine.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(list, FRIDGE_PHOTO) >= 0);
        clickRow(list, rowOf(list, FRIDGE_PHOTO));
        UADetailActivity detail = next(mine, UADetailActivity.class);
        TextView start = detail.findViewById(R.id.tvRightBottom);
        waitUntil(() -> "开始答题".contentEquals(start.getText()));
        start.performClick();
        clickInDialog("纠错");
        return next(detail, ShopErrorCorrectionActivity.class);
    }

    /**
     * A photo of the store front and the position where the user stands are reported; then the
     * questionnaire opens, answered from here.
     */
    @Test
    public void aCorrectionWithAPhotoIsReportedAndAnsweringGoesOn() {
        ShopErrorCorrectionActivity correction = openCorrection();
        GridView photos = correction.findViewById(R.id.gvTakePhotos);
        waitUntil(() -> photos.getAdapter() != null);
        photos.performItemClick(null, 0, 0);
        AnswerQuestionnaireTest.takePhoto(correction);
        // The photo just taken shows beside the camera cell.
        waitUntil(() -> photos.getChildCount() == 2);
        View photo = photos.getChildAt(1).findViewById(R.id.sdView);
        waitUntil(() -> middlePixel(photo) != 0);
        // The camera cell says what it does; the photo carries no word.
        assertEquals("拍照\n1-4\n", viewText(photos.getChildAt(0)));
        assertEquals("", viewText(photos.getChildAt(1)));
        correction.findViewById(R.id.tvReport).performClick();
        clickInDialog("确定");

        AnswerActivity answer = next(correction, AnswerActivity.class);
        assertEquals(FRIDGE_PHOTO, answer.getIntent().getStringExtra("activity_id"));
        JsonObject info = stored("activities", "activity_id", FRIDGE_PHOTO).getAsJsonObject("user_submit_poi_info");
        assertEquals("[" + GUOMAO_LNG + "," + GUOMAO_LAT + "]", info.get("location").toString());
        assertEquals(1, info.getAsJsonArray("header_photos").size());
        assertEquals("110102", info.get("adcode").getAsString());
        assertTrue(correction.isFinishing());
    }

    /** Without a photo nothing is reported. */
    @Test
    public void aCorrectionNeedsAPhoto() {
        ShopErrorCorrectionActivity correction = openCorrection();
        waitUntil(() -> ((GridView) correction.findViewById(R.id.gvTakePhotos)).getAdapter() != null);
        correction.findViewById(R.id.tvReport).performClick();
        assertEquals("至少拍一张照片", ShadowToast.getTextOfLatestToast());
        assertTrue(!stored("activities", "activity_id", FRIDGE_PHOTO).has("user_submit_poi_info"));
    }
}
