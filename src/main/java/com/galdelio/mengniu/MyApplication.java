package com.galdelio.mengniu;

import com.galdelio.common.util.SystemUtil;
import com.galdelio.mengniu.activities.MainActivity;
import com.galdelio.sszq.common.BuildConfig;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The app's Application. The base class runs initParams before the network setup and
 * initThirdConfig only in the main process.
 */
public class MyApplication extends SSZQBaseApplication {

    @Override
    protected void initParams() {
        currentPackage = "com.galdelio.mengniu";
        mainActivityClass = MainActivity.class;
        isDebug = BuildConfig.DEBUG;
        versionCountry = ZH_CN;
        qiNiuDomainName = getString(R.string.qiniu_domain_name);
        // Must run before SSZQNetWork.initNetWork. Debug builds prefer a saved "debugUrl".
        String serverUrl = getString(R.string.server_url);
        SSZQNetWork.initUrl(serverUrl, serverUrl);
    }

    @Override
    protected void initThirdConfig() {
        initJPush();
        // MIUI devices get pushes through MiPush; MainActivity and UserUtil read its reg id.
        if (SystemUtil.isMIUI()) {
            MiPushClient.registerPush(this, getString(R.string.mipush_app_id), getString(R.string.mipush_app_key));
        }
        TCAgent.init(this, getString(R.string.talking_data_app_id), getString(R.string.talking_data_channel));
        CrashReport.initCrashReport(getApplicationContext(), getString(R.string.bugly_app_id), isDebug);
        // No customer-service chat in this app (MapActivity hides its entry), so Meiqia is not started.
        isStartMQ = false;
    }
}
