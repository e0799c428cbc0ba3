/*
 * Bridges ad JavaScript in a WebView to native actions. clickAd, onWebClickAd and clickVideo take
 * a URI query and parse it into a field map. They then dispatch on its action value to open the ad
 * activity, download or launch an app, dial a number after a confirm dialog, or open the browser.
 * Tracking events go to JallaTixTrackModule, and the query's token, adid and adgroupid win over
 * the per-ad fields set from AdWebView. closeWindow and deviceinfo go through a static Handler to
 * a static controller, so the controller passed to the most recently constructed bridge receives
 * them.
 */
package com.jallatix.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class AdJsBridge
{
    private final IJallaTixAdViewListener listener;
    /**
     * Static, so each new bridge replaces it for every instance; the Handler and requestControl
     * both read it.
     */
    private static AdViewController adViewController;

    // what == 0 destroys the ad view, what == 1 runs the JavaScript in obj
    private static final Handler handler = new Handler()
    {
        // Built without an explicit Looper, the Handler runs on the Looper of the thread that
        // first initialized this class, so work requested from JavaScript-interface calls is
        // queued onto that thread rather than run on the caller's.
        @Override
        public final void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                if (AdJsBridge.adViewController != null)
                    AdJsBridge.adViewController.destoryAdView();
            }
            else if ((msg.what == 1) && (AdJsBridge.adViewController != null))
                AdJsBridge.adViewController.runJavascript((String)msg.obj);
        }
    };
    /**
     * Set to null by destoryJavascriptAgent; after that, startDownloadService is the only method
     * that checks it for null.
     */
    Context context;
    /**
     * Ad identifiers are filled in through AdWebView's setters. openAdActivity and the download
     * confirm dialog use token, adId and adGroupId only when the query lacks them, and they attach
     * customData and publisherId to every stream event.
     */
    String adGroupId;
    String adId;
    String customData;
    String publisherId;
    String token;

    public AdJsBridge(Context context, AdViewController controller, IJallaTixAdViewListener listener)
    {
        this.context = context;
        this.listener = listener;
        adViewController = controller;
    }

    /**
     * Splits the argument into track URLs with parserTrackURL and queues one Track_Template_Action
     * per URL; any exception silently abandons the URLs that remain.
     */
    public final void adtrack(String urls)
    {
        try
        {
            for (String url : JallaTixURIUtility.parserTrackURL(urls))
            {
                JallaTixAction action = new JallaTixAction();
                action.params.putString("trackUrl", url);
                JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Template_Action, action);
            }
            return;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Notifies the listener and parses the query. When a pack is given it saves a tracking record,
     * then sets the event type to 2 and dispatches on action: 1 opens the ad activity, 2
     * downloads, 3 prompts a call and 4 opens the browser; other values do nothing.
     */
    public final void clickAd(String query)
    {
        AdRecordStore.logDebug(getClass(), "clickAd"+query);
        if (this.listener != null)
            this.listener.onJallaTixAdViewClick(this);
        HashMap<String, String> fields = JallaTixURIUtility.parserURIQuery(query);
        // Saves the click's identifiers as JSON under JallaTix/Track on external storage, in a
        // file named by the encrypted package name, so each package maps to one file path.
        if (fields.containsKey("pack"))
        {
            String packname = fields.get("pack");
            JSONObject record = new JSONObject();
            try
            {
                record.put("pack", packname);
                record.put("adgroupid", fields.get("adgroupid"));
                record.put("adid", fields.get("adid"));
                record.put("token", fields.get("token"));
                record.put("iso", fields.get("iso"));
                record.put("pid", this.publisherId);
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/Track/" + JallaTixURIUtility.encrypt(packname));
                // Creates the Track directory tree the first time it is needed.
                file.getParentFile().mkdirs();
                JallaTixFileUtility.writeStringToFile(file, record.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }                                   
        // Event type 2 marks a click from clickAd; onWebClickAd uses 8 instead, and handleDownload
        // turns 8 into 9.
        fields.put("eventtype", String.valueOf(2));
        // Case order does not matter here: action 4 breaks out of the switch into openBrowser
        // below, while default returns without acting.
        switch (Integer.valueOf(fields.get("action")))
        {
        default:
            return;
        case 1:
            openAdActivity(fields, false);
            return;
        case 2:
            handleDownload(fields);
            return;
        case 3:
            final AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            dialog.setMessage(fields.get("tip"));
            dialog.setCancelable(true);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    try
                    {
                        Intent intent;
                        // When the host package holds CALL_PHONE, the call is placed directly;
                        // otherwise ACTION_DIAL only opens the dialer with the number filled in.
                        if (context.getPackageManager().checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.sPackageName) == PackageManager.PERMISSION_GRANTED)
                        {
                            intent = new Intent("android.intent.action.CALL", Uri.parse(fields.get("lpg").replace("tel://", "tel:")));
                            // NEW_TASK is needed because context need not be an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return;
                        }
                        intent = new Intent("android.intent.action.DIAL", Uri.parse(fields.get("lpg").replace("tel://", "tel:")));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    catch (Exception e)
                    {
                        AdRecordStore.logError(getClass(), e.getMessage());
                    }
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    dialog.cancel();
                }
            });
            dialog.show();
            return;
        case 4:
        }
        openBrowser(fields);
    }

    /**
     * Handles video ad clicks. Only action 1 is acted on: it notifies the listener and opens the
     * ad activity in video mode. Action 2 and every other value return with no listener callback.
     */
    public final void clickVideo(String query)
    {
        HashMap<String, String> fields = JallaTixURIUtility.parserURIQuery(query);
        fields.put("eventtype", String.valueOf(2));
        switch (Integer.valueOf(fields.get("action")).intValue())
        {
        default:
            return;
        case 1:
            if (this.listener != null)
                this.listener.onJallaTixAdViewClick(this);
            openAdActivity(fields, true);
            return;
        case 2:
        }
    }

    public final void closeWindow()
    {
        // Message what 0 makes the handler have the controller destroy the ad view.
        handler.sendEmptyMessage(0);
    }

    /**
     * Sends the string as message what 1, which the handler passes to the controller to run as
     * JavaScript in the ad view.
     */
    public final void deviceinfo(String function)
    {
        Message message = new Message();
        message.obj = function;
        message.what = 1;
        handler.sendMessage(message);
    }

    public final void destoryJavascriptAgent()
    {
        // Drops the context reference when AdWebView is destroyed.
        this.context = null;
    }

    /**
     * Handles action 2. If the requested version is installed, it launches the app. Otherwise it
     * checks the in-progress list and the download folder, offers to install an APK already
     * downloaded, asks for confirmation when a tip is present, and otherwise starts the download
     * service at once.
     */
    private void handleDownload(final HashMap<String, String> map)
    {
        // Missing fields default to empty strings so that ComponentName and the version comparison
        // get non-null values.
        String packageName;
        if (map.containsKey("packagename"))
            packageName = map.get("packagename");
        else
            packageName = "";
        String activityName;
        if (map.containsKey("activityname"))
            activityName = map.get("activityname");
        else
            activityName = "";
        String versionName;
        if (map.containsKey("version"))
            versionName = map.get("version");
        else
            versionName = "";
        String tip;
        if (map.containsKey("tip"))
            tip = map.get("tip");
        else
            tip = "";
        
        // An event coming from onWebClickAd (type 8) is recorded as 9 from here on.
        if ((map.get("eventtype").equals("8")) || ("8" == map.get("eventtype")))
        {
            map.put("eventtype", String.valueOf(9));
        }
        // Needs an exact version match; a different installed version falls through to the
        // download path.
        if (isPackageInstalled(packageName, versionName).booleanValue())
        {
            try
            {
                Intent intent = new Intent();
                // Launches the named activity explicitly; a wrong activityname ends in the logged
                // exception, with no download.
                intent.setComponent(new ComponentName(packageName, activityName));
                intent.setAction("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.LAUNCHER");
                this.context.startActivity(intent);
                return;
            }
            catch (Exception e)
            {
                AdRecordStore.logError(getClass(), e.getMessage());
                return;
            }
        }

        try
        {
            File sdCard = Environment.getExternalStorageDirectory();
            File downloadPathFile = null;
            // Environment.DIRECTORY_DOWNLOADS does not exist before API level 8, where reading it
            // throws NoSuchFieldError, so the literal Download folder is used instead.
            try {
                downloadPathFile = new File(sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
            } catch (NoSuchFieldError noSuchFieldError) {
                downloadPathFile = new File(sdCard.getPath() + "/Download/");
            }
            downloadPathFile.mkdirs();
            File downloadFile = new File(new URL(map.get("lpg")).getFile());
            String downloadPath;
            try {
                downloadPath = sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + downloadFile.getName();
            } catch (NoSuchFieldError noSuchFieldError) {
                downloadPath = sdCard.getPath() + "/Download/" + downloadFile.getName();
            }
            
            final String apkPath = downloadPath;
            File apkFile = new File(apkPath);
            // A URL already in downloadingUrls only produces a toast, so a repeat click starts no
            // second download.
            if (JallaTixApkService.downloadingUrls.contains(map.get("lpg")))
            {
                Toast.makeText(JallaTixAppInfo.sAppContext, "程序正在下载中，无需重复下载，请等待...", Toast.LENGTH_SHORT).show();
                
                return;
            }
            // A file already at the target path counts as a finished download; choosing yes sends
            // action 6 with the local APK path to JallaTixApkService.
            if (apkFile.exists())
            {
                
                AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
                
                alertDialog.setTitle("提示");
                alertDialog.setMessage("软件已经下载，是否安装？");
                alertDialog.setCancelable(true);
                
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialogInterface, int which)
                    {
                        Intent intent = new Intent(JallaTixAppInfo.sAppContext, JallaTixApkService.class);
                        Bundle data = new Bundle();
                        data.putInt("action", 6);
                        data.putString("lpg", apkPath);
                        intent.putExtra("ExtraData", data);
                        
                        JallaTixAppInfo.sAppContext.startService(intent);
                    }
                });
                
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "否", new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialogInterface, int which)
                    {
                        alertDialog.cancel();
                    }
                });
                
                alertDialog.show();
                
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only a non-empty tip brings up the confirm dialog; with no tip, the download starts
        // right away.
        if ((tip != "") && (!"".equals(tip)))
        {
            final AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            final AdJsBridge bridge = this;
            dialog.setTitle("提示");
            dialog.setMessage(tip);
            dialog.setCancelable(true);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    // Confirmation is tracked as event type 9 before the download begins, using
                    // the same query-first fallback rules as openAdActivity.
                    map.put("eventtype", String.valueOf(9));
                    JallaTixAction action = new JallaTixAction();
                    action.params.putString("EventType", map.get("eventtype"));

                    if (map.containsKey("token")) {
                        action.params.putString("Token", map.get("token"));
                    } else {
                        action.params.putString("Token", token);
                    }

                    if (map.containsKey("adid")) {
                        action.params.putString("AdID", map.get("adid"));
                    } else {
                        action.params.putString("AdID", adId);
                    }

                    if (map.containsKey("adgroupid")) {
                        action.params.putString("AdGroupID", map.get("adgroupid"));
                    } else {
                        action.params.putString("AdGroupID", adGroupId);
                    }

                    if (map.containsKey("tag")) {
                        action.params.putString("Tag", map.get("tag"));
                    }

                    if (bridge.customData != null) {
                        action.params.putString("CustomData", bridge.customData);
                    }
                    action.params.putString("PublisherID", bridge.publisherId);
                    JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Stream_Action, action);
                    
                    // Downloading needs writable external storage; otherwise the user only sees a
                    // toast.
                    File sdCard = Environment.getExternalStorageDirectory();
                    if ((sdCard.exists()) && (sdCard.canWrite()))
                        bridge.startDownloadService(map);
                    else
                        Toast.makeText(bridge.context, "Can't find sdcard!", 5).show();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    dialog.cancel();
                }
            });
            dialog.show();
            return;
        }
        startDownloadService(map);
    }


    /**
     * Returns true only when the package is installed and its versionName equals versionname, e.g.
     * installed 1.2 against requested 1.3 gives false. A lookup failure, such as
     * NameNotFoundException for an absent package, leaves the result false.
     */
    private Boolean isPackageInstalled(String packagename, String versionname)
    {
        boolean installed = false;
        try
        {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(packagename, 0);
            if (((info.packageName == packagename) || (packagename.equals(info.packageName))) && (info.versionName == versionname))
                installed = true;
            if (versionname.equals(info.versionName))
                return Boolean.valueOf(true);
            return Boolean.valueOf(installed);
        }
        catch (Exception e)
        {
        }
        return Boolean.valueOf(installed);
    }

    /**
     * Pushes a Track_Stream_Action for the click, then opens JallaTixActivity with the landing
     * page and ids; video selects type vad instead of ad.
     */
    private void openAdActivity(HashMap<String, String> map, boolean video)
    {
        JallaTixAction action = new JallaTixAction();
        action.params.putString("EventType", map.get("eventtype"));

        // The query value wins; the bridge's own field fills in only when the query lacks the key.
        if (map.containsKey("token")) {
            action.params.putString("Token", map.get("token"));
        } else {
            action.params.putString("Token", this.token);
        }

        if (map.containsKey("adid")) {
            action.params.putString("AdID", map.get("adid"));
        } else {
            action.params.putString("AdID", this.adId);
        }

        if (map.containsKey("adgroupid")) {
            action.params.putString("AdGroupID", map.get("adgroupid"));
        } else {
            action.params.putString("AdGroupID", this.adGroupId);
        }

        if (map.containsKey("tag")) {
            action.params.putString("Tag", map.get("tag"));
        }

        if (this.customData != null) {
            action.params.putString("CustomData", this.customData);
        }
        action.params.putString("PublisherID", this.publisherId);
        JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Stream_Action, action);
        try
        {
            Intent intent = new Intent(this.context, JallaTixActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (video)
                intent.putExtra("type", "vad");
            else
                intent.putExtra("type", "ad");
            // Unlike the tracking event, these extras come straight from the map, so a key absent
            // from the query arrives as null.
            intent.putExtra("lpg", map.get("lpg"));
            intent.putExtra("adid", map.get("adid"));
            intent.putExtra("adgroupid", map.get("adgroupid"));
            intent.putExtra("token", map.get("token"));
            intent.putExtra("pid", this.publisherId);
            if (this.customData != null)
                intent.putExtra("customdata", this.customData);
            this.context.startActivity(intent);
            return;
        }
        catch (ActivityNotFoundException e)
        {
            AdRecordStore.logError(getClass(), "com.jallatix.android.JallaTixActivity not found");
        }
    }

    /**
     * Targets the stock browser component explicitly. On a device without it, startActivity
     * throws, and the error is only logged, with no other browser tried.
     */
    private void openBrowser(HashMap<String, String> map)
    {
        try
        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(map.get("lpg")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return;
        }
        catch (Exception e)
        {
            AdRecordStore.logError(getClass(), e.getMessage());
        }
    }

    /**
     * Handles clicks reported by the ad's web page with the same dispatch as clickAd, but with
     * event type 8 and without writing the tracking record.
     */
    public final void onWebClickAd(String query)
    {
        AdRecordStore.logDebug(getClass(), "onWebClickAd");
        if (this.listener != null)
            this.listener.onJallaTixAdViewClick(this);
        HashMap<String, String> fields = JallaTixURIUtility.parserURIQuery(query);
        fields.put("eventtype", String.valueOf(8));
        switch (Integer.valueOf(fields.get("action")))
        {
        default:
            return;
        case 1:
            openAdActivity(fields, false);
            return;
        case 2:
            handleDownload(fields);
            return;
        case 3:
            // As in clickAd, the number is called only once the user agrees.
            final AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            dialog.setMessage(fields.get("tip"));
            dialog.setCancelable(true);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    try
                    {
                        Intent intent;
                        if (context.getPackageManager().checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.sPackageName) == PackageManager.PERMISSION_GRANTED)
                        {
                            intent = new Intent("android.intent.action.CALL", Uri.parse(fields.get("lpg").replace("tel://", "tel:")));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return;
                        }
                        intent = new Intent("android.intent.action.DIAL", Uri.parse(fields.get("lpg").replace("tel://", "tel:")));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    catch (Exception e)
                    {
                        AdRecordStore.logError(getClass(), e.getMessage());
                    }
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    dialog.cancel();
                }
            });
            dialog.show();
            return;
        case 4:
        }
        openBrowser(fields);
    }

    /**
     * Parses control as an int. 0 sets the controller's adViewState to -1, and 1 falls out of the
     * switch to request a new ad. Other numbers do nothing, and non-numeric text is only printed.
     */
    public final void requestControl(String control)
    {
        try
        {
            switch (Integer.parseInt(control))
            {
                default:
                    return;
                case 0:
                    if (adViewController != null)
                    {
                        adViewController.adViewState = -1;
                        return;
                    }
                    return;
                case 1:
            }
            if (adViewController != null)
                adViewController.sendADRequest();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Starts JallaTixApkService with action 0 and lpg. The name defaults to the last path segment
     * of lpg, e.g. .../game.apk gives game.apk, and pack is passed only when present.
     */
    private void startDownloadService(HashMap<String, String> map)
    {
        try
        {
            Intent intent = new Intent(this.context, JallaTixApkService.class);
            Bundle data = new Bundle();
            data.putInt("action", 0);
            data.putString("lpg", map.get("lpg"));
            if (map.containsKey("name"))
                data.putString("name", map.get("name"));
            else
                data.putString("name", new File(map.get("lpg")).getName());
            if (map.containsKey("pack"))
                data.putString("pack", map.get("pack"));
            intent.putExtra("ExtraData", data);
            // Once destoryJavascriptAgent has run, no service is started.
            if (this.context != null)
                this.context.startService(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
