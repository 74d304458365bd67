/*
 * Tests a field user reporting a new store from the visit task's store list, end to end. The test
 * places the store on a picked spot, then fills the store questions. It checks that the back end
 * stores the store with that address, market and longitude. It also checks that the store photo is
 * queued locally for upload against a submitted activity.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.TextView;

import com.galdelio.backend.State;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SmartQuestionsAnswerActivity;
import com.galdelio.mengniu.activities.StoreLocationActivity;
import com.galdelio.mengniu.activities.TaskPoiListActivity;
import com.galdelio.sszq.common.entities.UploadFile;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;

/** A new store reported from the visit task's store list: placed, answered and submitted. */
public class NewStoreReportTest extends SmartSurveyTestBase {
    static final String NEW_ADDRESS = "北京市朝阳区工体北路8号";

    /**
     * Reads under the backend's lock and returns a deep copy, so the caller's snapshot doesn't
     * change while the backend keeps working.
     */
    JsonObject storeNamed(String name) {
        synchronized (backend) {
            JsonObject poi = backend.state().find("pois", "name", name);
            return poi == null ? null : poi.deepCopy();
        }
    }

    @Test
    public void fieldUserReportsANewStoreWithItsPlaceAndAnswers() {
        MapActivity map = fieldUserOnMap();
        TaskPoiListActivity stores = visitTaskStores(map);
        stores.findViewById(R.id.tvReported).performClick();
        // Longitude 0.01 east of the existing store gives a new place with its own address.
        StoreLocationActivity location = locateAt(stores, STORE_LNG + 0.01, STORE_LAT, NEW_ADDRESS);
        location.findViewById(R.id.tvDefaultHeaderRight).performClick();
        returnTo(stores, location);

        SmartQuestionsAnswerActivity answer = start(stores, SmartQuestionsAnswerActivity.class);
        // The address comes from the place picked.
        assertEquals(NEW_ADDRESS, ((TextView) row(answer, "门店地址").findViewById(R.id.etBlank)).getText().toString());
        EditText name = row(answer, "门店名称").findViewById(R.id.etBlank);
        name.requestFocus();
        name.setText("工体便利店");
        choose(answer, "门店渠道", "传统");
        choose(answer, "所属大区", "华北大区");
        choose(answer, "所属省区", "北京省区");
        choose(answer, "所属市场", "朝阳市场");
        takePhotos(answer, "门头照片", 1);
        answer.findViewById(R.id.tvComplete).performClick();
        confirmPrompt();
        // The report reaches the back end asynchronously, so the test polls by name.
        waitUntil(() -> storeNamed("工体便利店") != null);

        JsonObject store = storeNamed("工体便利店");
        assertEquals(NEW_ADDRESS, State.str(store, "address"));
        assertEquals("朝阳市场", State.str(store, "mengniu_market"));
        // The location array holds longitude first.
        assertEquals(STORE_LNG + 0.01, store.getAsJsonArray("location").get(0).getAsDouble(), 1e-6);
        // The photo now belongs to the report the server made and waits for upload.
        String photo = store.getAsJsonArray("header_photos").get(0).getAsString();
        // The app queues it once the server's answer is handled, a moment after the server stored it.
        waitUntil(() -> DataSupport.where("file_key = ? and status = ?", photo, "uploading").count(UploadFile.class) == 1);
        UploadFile file = DataSupport.where("file_key = ?", photo).findFirst(UploadFile.class);
        assertNotNull(file);
        assertEquals("uploading", file.getStatus());
        // The report's activity is read under the same lock and is already submitted.
        synchronized (backend) {
            assertEquals("submit", State.str(backend.state().find("activities", "activity_id", file.getActivity_id()), "status"));
        }
    }
}
