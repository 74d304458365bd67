/*
 * Tests store feedback from the moment it is written until it is read. A field user opens the
 * corner shop from its map marker, goes through the visit task's detail to the feedback screen,
 * adds recipients through the role picker and people search, and sends. The first test then signs
 * out, signs in with the head-office account and opens the message from the message centre. That
 * leads back to the store, and the test polls the back-end until the message is marked read. The
 * other tests cover refused sends and a four-step route to a market manager.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.mengniu.activities.FeedbackActivity;
import com.galdelio.mengniu.activities.MNMessageCenterActivity;
import com.galdelio.mengniu.activities.MainActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SearchRecipientActivity;
import com.galdelio.mengniu.activities.SelectRecipientRoleActivity;
import com.galdelio.mengniu.activities.SettingActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.sszq.common.activities.PersonalCenterActivity;
import com.galdelio.sszq.common.entities.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Feedback about a store to chosen people, and the message centre where they read it. */
public class StoreFeedbackTest extends MapJobsBase {

    /** The field user's feedback screen for the Chaoyangmen corner shop, opened from the map. */
    private FeedbackActivity feedbackOnTheShop(MapActivity map) {
        // Markers come from the back-end after the map loads, so the test waits until the shop is
        // among them.
        waitUntil(() -> storeNames(map).contains("朝阳门便利店"));
        // The marker tap is called directly, and its popup lists the shop's tasks; the visit task
        // row opens the task detail.
        map.onMarkerClick(storeMarker(map, "朝阳门便利店"));
        clickRow(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvUAs), "门店巡查");
        TaskPoiDetailActivity detail = next(map, TaskPoiDetailActivity.class);
        detail.findViewById(R.id.tvFeedback).performClick();
        return next(detail, FeedbackActivity.class);
    }

    /** Picks a recipient on the role picker and the people search it leads to, as the caller gets it back. */
    private static void pickRecipient(Activity caller, List<String> steps, String person) {
        // The role picker and the search are built by hand from the intents each screen started,
        // not through next(). Their results are then handed back in reverse order.
        caller.findViewById(R.id.tvAddRecipient).performClick();
        Intent toRoles = shadowOf(caller).getNextStartedActivity();
        SelectRecipientRoleActivity roles = Robolectric.buildActivity(SelectRecipientRoleActivity.class, toRoles).setup().get();
        // Each step is a row clicked on the same lvData list, in the order the caller gives it,
        // such as role, big region, province and market.
        for (String step : steps) {
            pause();
            clickRow(roles.findViewById(R.id.lvData), step);
        }
        // Once the last step is taken, the role picker starts the people search.
        Intent toSearch = shadowOf(roles).getNextStartedActivity();
        SearchRecipientActivity search = Robolectric.buildActivity(SearchRecipientActivity.class, toSearch).setup().get();
        clickRow(search.findViewById(R.id.lvRecipients), person);
        // The search's result must reach the role picker first, since the picker's own result is
        // read only on the next line.
        shadowOf(roles).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(caller).receiveResult(toRoles, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
    }

    /**
     * Row texts are trimmed, so that counts and contains checks ignore surrounding whitespace.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : rowTexts(list)) {
            names.add(row.trim());
        }
        return names;
    }

    /** Signs out through the personal centre's settings. */
    private static void signOut(MapActivity map) {
        map.findViewById(R.id.llUserInfo).performClick();
        PersonalCenterActivity me = next(map, PersonalCenterActivity.class);
        me.findViewById(R.id.tvDefaultHeaderRight).performClick();
        SettingActivity settings = next(me, SettingActivity.class);
        settings.findViewById(R.id.tvSignOut).performClick();
        // The sign-out confirmation is a dialog whose right-hand button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // Signing out must lead back to the launcher screen.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOnAStoreReachesTheChosenPeoplesMessageCentre() {
        // The two values match the shop's latitude and longitude, so the user stands at the store.
        MapActivity map = fieldUserMapAt(39.924, 116.435);
        FeedbackActivity feedback = feedbackOnTheShop(map);
        ListView recipients = feedback.findViewById(R.id.lvRecipients);
        // The store's last other visitor comes first; the head office's manager is added.
        waitUntil(() -> names(recipients).size() == 1);
        assertTrue(names(recipients).get(0).contains("赵强"));
        // A single step, the head-office role, leads straight to the people search.
        pickRecipient(feedback, List.of(User.getRoleByCN("head_officer")), "王总");
        // The picked person is added after the preloaded one, giving two rows.
        assertEquals(2, names(recipients).size());
        ((EditText) feedback.findViewById(R.id.etContent)).setText("冰柜门关不严");
        feedback.findViewById(R.id.tvSend).performClick();
        waitUntil(() -> dialogText().contains(feedback.getString(R.string.feedback_send_success)));

        signOut(map);
        // The head-office account is one of the recipients chosen above.
        EntrancesActivity boss = signInTo(EntrancesActivity.class, "13800000001", "boss1234");
        TextView count = boss.findViewById(R.id.tvMsgCount);
        // The unread count comes from the back-end, so the test polls until it reads 2.
        waitUntil(() -> "2".equals(count.getText().toString()));
        boss.findViewById(R.id.rlMsgCenter).performClick();
        MNMessageCenterActivity centre = next(boss, MNMessageCenterActivity.class);
        ListView messages = centre.findViewById(R.id.lvMsg);
        waitUntil(() -> names(messages).size() == 2);
        // The message just sent is expected at the top of the list, as the newest.
        String newest = names(messages).get(0);
        assertTrue(newest, newest.contains("朝阳门便利店") && newest.contains("李明") && newest.contains("冰柜门关不严"));

        // Opening a message shows the store it concerns.
        clickRow(messages, "冰柜门关不严");
        TaskPoiDetailActivity store = next(centre, TaskPoiDetailActivity.class);
        assertEquals("朝阳门便利店", ((TextView) store.findViewById(R.id.tvPoiName)).getText().toString());
        // Scans every stored message and keeps the last one with this text for this receiver, then
        // waits until the back-end marks it read after it was opened.
        waitUntil(() -> {
            synchronized (backend) {
                JsonObject sent = null;
                for (JsonObject m : backend.state().list("mn_messages")) {
                    if ("冰柜门关不严".equals(m.get("message_text").getAsString())
                            && "5b0000000000000000000001".equals(m.get("receive_user_id").getAsString())) {
                        sent = m;
                    }
                }
                return sent.get("read").getAsBoolean();
            }
        });
    }

    @Test
    public void feedbackNeedsTextAndSomeoneToSendTo() {
        FeedbackActivity feedback = feedbackOnTheShop(fieldUserMapAt(39.924, 116.435));
        ListView recipients = feedback.findViewById(R.id.lvRecipients);
        waitUntil(() -> names(recipients).size() == 1);
        // The content is checked before the recipients, so an empty text gives its toast first.
        feedback.findViewById(R.id.tvSend).performClick();
        assertEquals(feedback.getString(R.string.feedback_no_content), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etContent)).setText("价签缺失");
        // A tap on a recipient takes them off the list.
        clickRow(recipients, "赵强");
        // Leaves the list with no recipient now that the only preloaded one is removed.
        pause();
        feedback.findViewById(R.id.tvSend).performClick();
        assertEquals(feedback.getString(R.string.feedback_no_recipient), ShadowToast.getTextOfLatestToast());
        // The store still holds the same two messages, so neither refused send reached the
        // back-end.
        synchronized (backend) {
            assertEquals(2, backend.state().list("mn_messages").size());
        }
    }

    @Test
    public void aCityManagerIsFoundThroughBigRegionProvinceAndMarket() {
        FeedbackActivity feedback = feedbackOnTheShop(fieldUserMapAt(39.924, 116.435));
        ListView recipients = feedback.findViewById(R.id.lvRecipients);
        waitUntil(() -> names(recipients).size() == 1);
        // The market manager is reached in four steps: the role, then big region, province and
        // market.
        pickRecipient(feedback, List.of(User.getRoleByCN("market_manager"), "华北大区", "北京省区", "海淀市场"), "张伟");
        // Index 1 is the row after the preloaded recipient.
        assertTrue(names(recipients).get(1).contains("张伟"));
    }
}
