/*
 * Hands work over to other installed apps through Intents: two map apps, the app market page for
 * this package, and a PDF viewer. queryMapApp reports which map apps are installed as AMAP or
 * BAIDU_MAP tags, and openMapApp takes one of those tags to choose how to build the route request.
 * When no activity can handle an intent, the error is caught; the market and PDF cases also show a
 * toast.
 */
package com.galdelio.sszq.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.galdelio.sszq.common.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开其他App的工具类
 */

public class OpenOtherAppUtil {
    public final static String AMAP = "aMap";
    public final static String BAIDU_MAP = "baiduMap";


    /**
     * Scans every installed package. The list is empty when neither map package is present, and
     * otherwise follows the order of the installed-package list.
     */
    public static List<String> queryMapApp(Context context) {
        List<String> appNames = new ArrayList<>();

        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> pInfo = pManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pN = pInfo.get(i).packageName;
                if (pN.equals("com.autonavi.minimap")) {
                    appNames.add(AMAP);
                } else if (pN.equals("com.baidu.BaiduMap")) {
                    appNames.add(BAIDU_MAP);
                }
            }
        }
        return appNames;
    }

    /**
     * 打开地图
     */
    public static void openMapApp(Context context, String mapType, String sLat, String sLng, String dLat, String dLng) {
        // mapType must not be null, since equals is called on it. A tag other than AMAP or
        // BAIDU_MAP starts nothing.
        try {
            if (mapType.equals(AMAP)) {//点到点
                // Both branches route from the dLat/dLng pair to the sLat/sLng pair: here
                // slat/slon take the d values and dlat/dlon take the s values.
                String sAp = "androidamap://route?sourceApplication=顺手赚钱&slat=" + dLat + "&slon=" + dLng + "&dlat="
                        + sLat + "&dlon=" + sLng + "&dev=0&t=4";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sAp));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.autonavi.minimap");
                context.startActivity(intent);
            } else if (mapType.equals(BAIDU_MAP)) {// 从 终点 到 起点
                // The intent: URI is parsed into an Intent bound to the map package through its
                // package= field. A malformed URI raises URISyntaxException, which is caught
                // below.
                Intent intent = Intent.parseUri("intent://map/direction?"
                        + "origin=latlng:" + dLat + "," + dLng + "|name:起点&"
                        + "destination=latlng:" + sLat + "," + sLng + "|name:终点&"
                        + "mode=walking&"
                        + "src=顺手赚钱#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);

                context.startActivity(intent);

            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开market市场
     */
    public static void openMarkerApp(Context context) {
        // Uses this app's own package name, so the store opens on this app's page.
        String mAddress = "market://details?id=" + context.getPackageName();
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.setData(Uri.parse(mAddress));

        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.no_marker, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 打开阅读器（首先形成文件）
     */
    public static void openPDFReaderApp(Context context, File file, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a Context that is not an Activity start the chooser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/pdf");
        try {
            context.startActivity(Intent.createChooser(intent, title));
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_can_open_the_pdf, Toast.LENGTH_SHORT).show();
        }
    }

}
