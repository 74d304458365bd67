package com.galdelio.mengniu.activities;

import android.content.Intent;

import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.activities.SSZQInviteActivity;

/**
 * The app's invite screen (route "InviteActivity").
 */
public class InviteActivity extends SSZQInviteActivity {

    /**
     * The app carries no share SDK, so the invitation code goes through the system share sheet.
     */
    @Override
    protected void showSharePopupWindow() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_share_text, user.getMy_invitation_code()));
        startActivity(Intent.createChooser(intent, getString(R.string.invite_title)));
    }
}
