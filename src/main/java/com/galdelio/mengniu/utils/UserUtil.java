/*
 * Registers the signed-in user with a push service and reports the device registration ID to the
 * server. On MIUI devices the user's city tag is subscribed through MiPush. Elsewhere JPush gets
 * the user ID as alias and the city tag, if any, as the only tag. A JPush result of 6002 while the
 * network is connected schedules a retry 30 seconds later through a static handler, which calls
 * setAliasAndTags again with the last stored context. Once a registration ID is known, updateRegId
 * saves it on the user and sends it to the server only when it differs from the stored one.
 */
package com.galdelio.mengniu.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.galdelio.common.util.DetectionUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.sszq.common.entities.User;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.LinkedHashSet;
import java.util.Set;

public class UserUtil {
    /**
     * Message code for the delayed retry.
     */
    private static final int SET_TAG = 100;
    private static Handler tagHandler;

    /**
     * Context kept from the latest setAliasAndTags call, for use by the delayed retry.
     */
    private static Context mContext;

    private static void initTagHandler(){
        // The handler uses the looper of the thread that first creates it; returning false lets
        // the handler's default handling run as well.
        tagHandler = new Handler(msg -> {
            if(msg.what == SET_TAG){
                setAliasAndTags(mContext);
            }
            return false;
        });
    }

    public static void setAliasAndTags(Context context) {
        User u = MyApplication.getUser_2();
        // With no user there is no registration at all and no retry set up.
        if (u == null) {
            return;
        }
        mContext = context;
        if(tagHandler == null){
            initTagHandler();
        }

        if(SystemUtil.isMIUI()){
            setTagToMiPush(context,u);
        }else{
            setTagToJPush(context,u);
        }
    }

    private static void setTagToJPush(Context context,User u){
        Set<String> tagSet = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(u.getFreshman_city_tag())) {
            tagSet.add(u.getFreshman_city_tag());
        }
        // An empty tag set is sent when the user has no city tag.
        JPushInterface.setAliasAndTags(context, u.getUser_id(), tagSet, (code, alias, tags) -> {
            //设置极光Tag
            if (code != 0) {
                // Other nonzero codes, or 6002 while offline, are dropped without a retry.
                if (code == 6002 && DetectionUtil.isConnected(context)) {
                    if(tagHandler == null){
                        initTagHandler();
                    }
                    tagHandler.sendMessageDelayed(tagHandler.obtainMessage(SET_TAG), 30000);
                }
            } else {
                String regId = JPushInterface.getRegistrationID(context);
                updateRegId(regId);
            }
        });
    }

    private static void setTagToMiPush(Context context,User u){
        MiPushClient.subscribe(context,u.getFreshman_city_tag(),null);
        // The ID is read right after subscribing and may still be empty, in which case updateRegId
        // does nothing.
        String regId = MiPushClient.getRegId(context);
        updateRegId(regId);
    }

    private static void updateRegId(String regId){
        User u = MyApplication.getUser_2();
        // Skips an absent user, an empty ID, or an ID equal to the saved one, so the server is
        // updated only on change.
        if(u == null || TextUtils.isEmpty(regId) || regId.equals(u.getDevice_registration_id())){
            return;
        }
        u.setDevice_registration_id(regId);
        // Saved locally before the server call.
        u.saveThrows();
        //RegId向服务器更新
        UserApiImpl.getUserApiImpl().updateRegistrationId(regId,SystemUtil.getDeviceName());
    }
}
