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
    private static AdViewController adViewController;

    // what == 0 destroys the ad view, what == 1 runs the JavaScript in obj
    private static final Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(Message paramAnonymousMessage)
        {
            if (paramAnonymousMessage.what == 0)
            {
                if (AdJsBridge.adViewController != null)
                    AdJsBridge.adViewController.destoryAdView();
            }
            else if ((paramAnonymousMessage.what == 1) && (AdJsBridge.adViewController != null))
                AdJsBridge.adViewController.runJavascript((String)paramAnonymousMessage.obj);
        }
    };
    Context context;
    String adGroupId;
    String adId;
    String customData;
    String publisherId;
    String token;

    public AdJsBridge(Context paramContext, AdViewController paramAdViewController, IJallaTixAdViewListener paramIJallaTixAdViewListener)
    {
        this.context = paramContext;
        this.listener = paramIJallaTixAdViewListener;
        adViewController = paramAdViewController;
    }

    public final void adtrack(String paramString)
    {
        try
        {
            String[] arrayOfString = JallaTixURIUtility.parserTrackURL(paramString);
            int i = arrayOfString.length;
            for (int j = 0; j < i; j++)
            {
                String str = arrayOfString[j];
                JallaTixAction localJallaTixAction = new JallaTixAction();
                localJallaTixAction.params.putString("trackUrl", str);
                JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Template_Action, localJallaTixAction);
            }
            return;
        }
        catch (Exception localException)
        {
        }
    }

    public final void clickAd(String paramString)
    {
        AdRecordStore.logDebug(getClass(), "clickAd"+paramString);
        if (this.listener != null)
            this.listener.onJallaTixAdViewClick(this);
        HashMap localHashMap2 = JallaTixURIUtility.parserURIQuery(paramString);
        if (localHashMap2.containsKey("pack"))
        {
            String packname = (String)localHashMap2.get("pack");
            String adgroupid = (String)localHashMap2.get("adgroupid");
            String adid = (String)localHashMap2.get("adid");
            String token = (String)localHashMap2.get("token");
            String iso = (String)localHashMap2.get("iso");
            JSONObject localJSONObject = new JSONObject();
            try
            {
                localJSONObject.put("pack", packname);
                localJSONObject.put("adgroupid", adgroupid);
                localJSONObject.put("adid", adid);
                localJSONObject.put("token", token);
                localJSONObject.put("iso", iso);
                localJSONObject.put("pid", this.publisherId);
                String str1 = Environment.getExternalStorageDirectory().getAbsolutePath();
                String str2 = str1 + "/JallaTix/Track/" + JallaTixURIUtility.encrypt(packname);
                File localFile = new File("" + str2);
                localFile.getParentFile().mkdirs();
                JallaTixFileUtility.writeStringToFile(localFile, localJSONObject.toString());
            }
            catch (JSONException localJSONException)
            {
                localJSONException.printStackTrace();
            }
        }                                   
        localHashMap2.put("eventtype", String.valueOf(2));
        switch (Integer.valueOf((String)localHashMap2.get("action")))
        {
        default:
            return;
        case 1:
            openAdActivity(localHashMap2, false);
            return;
        case 2:
            handleDownload(localHashMap2);
            return;
        case 3:
            final AlertDialog localAlertDialog = new AlertDialog.Builder(this.context).create();
            localAlertDialog.setMessage((String)localHashMap2.get("tip"));
            localAlertDialog.setCancelable(true);
            localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                {
                    try
                    {
                        PackageManager localPackageManager = context.getPackageManager();
                        String str = JallaTixAppInfo.sPackageName;
                        int i = localPackageManager.checkPermission("android.permission.CALL_PHONE", str);
                        Intent localIntent2;
                        if (i == PackageManager.PERMISSION_GRANTED)
                        {
                            Uri uri = Uri.parse(((String)localHashMap2.get("lpg")).replace("tel://", "tel:"));
                            localIntent2 = new Intent("android.intent.action.CALL", uri);
                            localIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(localIntent2);
                            return;
                        }
                        Uri localObject = Uri.parse(((String)localHashMap2.get("lpg")).replace("tel://", "tel:"));
                        localIntent2 = new Intent("android.intent.action.DIAL", localObject);
                        localIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(localIntent2);
                        return;
                    }
                    catch (Exception localException)
                    {
                        AdRecordStore.logError(getClass(), localException.getMessage());
                    }
                }
            });
            localAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
                public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                {
                    localAlertDialog.cancel();
                }
            });
            localAlertDialog.show();
            return;
        case 4:
        }
        openBrowser(localHashMap2);
    }

    public final void clickVideo(String paramString)
    {
        HashMap localHashMap = JallaTixURIUtility.parserURIQuery(paramString);
        localHashMap.put("eventtype", String.valueOf(2));
        switch (Integer.valueOf((String)localHashMap.get("action")).intValue())
        {
        default:
            return;
        case 1:
            if (this.listener != null)
                this.listener.onJallaTixAdViewClick(this);
            openAdActivity(localHashMap, true);
            return;
        case 2:
        }
    }

    public final void closeWindow()
    {
        handler.sendEmptyMessage(0);
    }

    public final void deviceinfo(String paramString)
    {
        Message localMessage = new Message();
        localMessage.obj = paramString;
        localMessage.what = 1;
        handler.sendMessage(localMessage);
    }

    public final void destoryJavascriptAgent()
    {
        this.context = null;
    }

    private void handleDownload(final HashMap<String, String> map)
    {
        String packageName;
        if (map.containsKey("packagename"))
            packageName = map.get("packagename");
        else
            packageName = "";
        String activityName;
        if (map.containsKey("activityname"))
            activityName = (String)map.get("activityname");
        else
            activityName = "";
        String versionName;
        if (map.containsKey("version"))
            versionName = (String)map.get("version");
        else
            versionName = "";
        String tip;
        if (map.containsKey("tip"))
            tip = (String)map.get("tip");
        else
            tip = "";
        
        if ((((String)map.get("eventtype")).equals("8")) || ("8" == map.get("eventtype")))
        {
            map.put("eventtype", String.valueOf(9));
        }
        if (isPackageInstalled(packageName, versionName).booleanValue())
        {
            try
            {
                ComponentName localComponentName = new ComponentName(packageName, activityName);
                Intent localIntent = new Intent();
                localIntent.setComponent(localComponentName);
                localIntent.setAction("android.intent.action.MAIN");
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.addCategory("android.intent.category.LAUNCHER");
                this.context.startActivity(localIntent);
                return;
            }
            catch (Exception localException2)
            {
                AdRecordStore.logError(getClass(), localException2.getMessage());
                return;
            }
        }

        try
        {
            File sdCardPathfFile = Environment.getExternalStorageDirectory();
            File downloadPathFile = null;
            try {
                downloadPathFile = new File(sdCardPathfFile.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
            } catch (NoSuchFieldError noSuchFieldError) {
                downloadPathFile = new File(sdCardPathfFile.getPath() + "/Download/");
            }
            downloadPathFile.mkdirs();
            String lpg = (String)map.get("lpg");
            URL downloadUrl = new URL(lpg);
            File downloadFile = new File(downloadUrl.getFile());
            String downloadPath;
            try {
                downloadPath = sdCardPathfFile.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + downloadFile.getName();
            } catch (NoSuchFieldError noSuchFieldError) {
                downloadPath = sdCardPathfFile.getPath() + "/Download/" + downloadFile.getName();
            }
            
            final String apkPath = downloadPath;
            File apkFile = new File(apkPath);
            if (JallaTixApkService.downloadingUrls.contains(map.get("lpg")))
            {
                Toast.makeText(JallaTixAppInfo.sAppContext, "程序正在下载中，无需重复下载，请等待...", Toast.LENGTH_SHORT).show();
                
                return;
            }
            if (apkFile.exists())
            {
                
                AlertDialog alertDialog = new AlertDialog.Builder(this.context).create();
                
                alertDialog.setTitle("提示");
                alertDialog.setMessage("软件已经下载，是否安装？");
                alertDialog.setCancelable(true);
                
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface p1, int p2)
                    {
                        Intent intent = new Intent(JallaTixAppInfo.sAppContext, JallaTixApkService.class);
                        Bundle b = new Bundle();
                        b.putInt("action", 6);
                        b.putString("lpg", apkPath);
                        intent.putExtra("ExtraData", b);
                        
                        JallaTixAppInfo.sAppContext.startService(intent);
                    }
                });
                
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "否", new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface p1, int p2)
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
        if ((tip != "") && (!"".equals(tip)))
        {
            final AlertDialog localAlertDialog = new AlertDialog.Builder(this.context).create();
            final AdJsBridge bridge = this;
            localAlertDialog.setTitle("提示");
            localAlertDialog.setMessage(tip);
            localAlertDialog.setCancelable(true);
            localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                {
                    map.put("eventtype", String.valueOf(9));
                    JallaTixAction localJallaTixAction = new JallaTixAction();
                    Bundle localJallaTixParameter1 = localJallaTixAction.params;
                    String adid = "EventType";
                    String eventtype = (String)map.get("eventtype");
                    localJallaTixParameter1.putString(adid, eventtype);

                    Bundle localJallaTixParameter2 = localJallaTixAction.params;
                    String TOKEN = "Token";
                    if (map.containsKey("token")) {
                        
                        String str2 = (String)map.get("token");
                        localJallaTixParameter2.putString(TOKEN, str2);;
                    } else {
                        localJallaTixParameter2.putString(TOKEN, token);;
                    }

                    Bundle localJallaTixParameter3 = localJallaTixAction.params;
                    String ADID = "AdID";
                    if (map.containsKey("adid")) {
                        
                        String str2 = (String)map.get("adid");
                        localJallaTixParameter3.putString(ADID, str2);;
                    } else {
                        localJallaTixParameter3.putString(ADID, adId);;
                    }

                    Bundle localJallaTixParameter4 = localJallaTixAction.params;
                    String ADGROUPID = "AdGroupID";
                    if (map.containsKey("adgroupid")) {
                        
                        String str2 = (String)map.get("adgroupid");
                        localJallaTixParameter4.putString(ADGROUPID, str2);;
                    } else {
                        localJallaTixParameter4.putString(ADGROUPID, adGroupId);;
                    }

                    Bundle localJallaTixParameter5 = localJallaTixAction.params;
                    String TAG = "Tag";
                    if (map.containsKey("tag")) {
                        
                        String str2 = (String)map.get("tag");
                        localJallaTixParameter5.putString(TAG, str2);;
                    }

                    if (bridge.customData != null) {
                        Bundle localJallaTixParameter6 = localJallaTixAction.params;
                        String customData = "CustomData";
                        String mcustomData = bridge.customData;
                        localJallaTixParameter6.putString(customData, mcustomData);
                    }
                    Bundle localJallaTixParameter7 = localJallaTixAction.params;
                    String PUBLISHERID = "PublisherID";
                    String publisherid = bridge.publisherId;
                    localJallaTixParameter7.putString(PUBLISHERID, publisherid);
                    JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Stream_Action, localJallaTixAction);
                    
                    File localFile = Environment.getExternalStorageDirectory();
                    if ((localFile.exists()) && (localFile.canWrite()))
                        bridge. startDownloadService(map);
                    else
                        Toast.makeText(bridge.context, "Can't find sdcard!", 5).show();
                }
            });
            localAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                {
                    localAlertDialog.cancel();
                }
            });
            localAlertDialog.show();
            return;
        }
        startDownloadService(map);
    }


    private Boolean isPackageInstalled(String packagename, String versionname)
    {
        boolean bool = false;
        try
        {
            PackageManager localPackageManager = this.context.getPackageManager();
            PackageInfo localPackageInfo = localPackageManager.getPackageInfo(packagename, 0);
            if (((localPackageInfo.packageName == packagename) || (packagename.equals(localPackageInfo.packageName))) && (localPackageInfo.versionName == versionname))
                bool = true;
            for (String str = localPackageInfo.versionName; versionname.equals(str); str = versionname)
                return Boolean.valueOf(true);
            return Boolean.valueOf(bool);
        }
        catch (Exception localException)
        {
        }
        return Boolean.valueOf(bool);
    }

    private void openAdActivity(HashMap<String, String> map, boolean paramBoolean)
    {
        JallaTixAction localJallaTixAction = new JallaTixAction();
        Bundle localJallaTixParameter1 = localJallaTixAction.params;
        String EVENTTYPE = "EventType";
        String str1 = (String)map.get("eventtype");
        localJallaTixParameter1.putString(EVENTTYPE, str1);

        Bundle localJallaTixParameter2 = localJallaTixAction.params;
        String TOKEN = "Token";
        if (map.containsKey("token")) {

            String str2 = (String)map.get("token");
            localJallaTixParameter2.putString(TOKEN, str2);;
        } else {
            localJallaTixParameter2.putString(TOKEN, this.token);
        }

        Bundle localJallaTixParameter3 = localJallaTixAction.params;
        String ADID = "AdID";
        if (map.containsKey("adid")) {

            String str2 = (String)map.get("adid");
            localJallaTixParameter3.putString(ADID, str2);;
        } else {
            localJallaTixParameter3.putString(ADID, this.adId);;
        }

        Bundle localJallaTixParameter4 = localJallaTixAction.params;
        String ADGROUPID = "AdGroupID";
        if (map.containsKey("adgroupid")) {

            String str2 = (String)map.get("adgroupid");
            localJallaTixParameter4.putString(ADGROUPID, str2);;
        } else {
            localJallaTixParameter4.putString(ADGROUPID, this.adGroupId);;
        }
        

        Bundle localJallaTixParameter5 = localJallaTixAction.params;
        String TAG = "Tag";
        if (map.containsKey("tag")) {

            String str2 = (String)map.get("tag");
            localJallaTixParameter5.putString(TAG, str2);
        }

        if (this.customData != null) {
            Bundle localJallaTixParameter6 = localJallaTixAction.params;
            String customData = "CustomData";
            String mcustomData = this.customData;
            localJallaTixParameter6.putString(customData, mcustomData);
        }
        Bundle localJallaTixParameter7 = localJallaTixAction.params;
        String PUBLISHERID = "PublisherID";
        String publisherid = this.publisherId;
        localJallaTixParameter7.putString(PUBLISHERID, publisherid);
        JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Stream_Action, localJallaTixAction);
        try
        {
            Intent localIntent = new Intent(this.context, JallaTixActivity.class);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (paramBoolean)
                localIntent.putExtra("type", "vad");
            else
                localIntent.putExtra("type", "ad");
            localIntent.putExtra("lpg", (String)map.get("lpg"));
            localIntent.putExtra("adid", (String)map.get("adid"));
            localIntent.putExtra("adgroupid", (String)map.get("adgroupid"));
            localIntent.putExtra("token", (String)map.get("token"));
            localIntent.putExtra("pid", this.publisherId);
            if (this.customData != null)
                localIntent.putExtra("customdata", this.customData);
            this.context.startActivity(localIntent);
            return;
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
            AdRecordStore.logError(getClass(), "com.jallatix.android.JallaTixActivity not found");
        }
    }

    private void openBrowser(HashMap<String, String> map)
    {
        try
        {
            Intent localIntent1 = new Intent();
            ComponentName localComponentName = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
            localIntent1.setComponent(localComponentName);
            localIntent1.setAction("android.intent.action.VIEW");
            localIntent1.setData(Uri.parse((String)map.get("lpg")));
            localIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(localIntent1);
            return;
        }
        catch (Exception localException)
        {
            AdRecordStore.logError(getClass(), localException.getMessage());
        }
    }

    public final void onWebClickAd(String paramString)
    {
        AdRecordStore.logDebug(getClass(), "onWebClickAd");
        if (this.listener != null)
            this.listener.onJallaTixAdViewClick(this);
        HashMap localHashMap = JallaTixURIUtility.parserURIQuery(paramString);
        localHashMap.put("eventtype", String.valueOf(8));
        switch (Integer.valueOf((String)localHashMap.get("action")))
        {
        default:
            return;
        case 1:
            openAdActivity(localHashMap, false);
            return;
        case 2:
            handleDownload(localHashMap);
            return;
        case 3:
            // As in clickAd, the number is called only once the user agrees.
            final AlertDialog localAlertDialog = new AlertDialog.Builder(this.context).create();
            localAlertDialog.setMessage((String)localHashMap.get("tip"));
            localAlertDialog.setCancelable(true);
            localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                {
                    try
                    {
                        PackageManager localPackageManager = context.getPackageManager();
                        String str = JallaTixAppInfo.sPackageName;
                        int i = localPackageManager.checkPermission("android.permission.CALL_PHONE", str);
                        Intent localIntent2;
                        if (i == PackageManager.PERMISSION_GRANTED)
                        {
                            Uri uri = Uri.parse(((String)localHashMap.get("lpg")).replace("tel://", "tel:"));
                            localIntent2 = new Intent("android.intent.action.CALL", uri);
                            localIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(localIntent2);
                            return;
                        }
                        Uri localObject = Uri.parse(((String)localHashMap.get("lpg")).replace("tel://", "tel:"));
                        localIntent2 = new Intent("android.intent.action.DIAL", localObject);
                        localIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(localIntent2);
                        return;
                    }
                    catch (Exception localException)
                    {
                        AdRecordStore.logError(getClass(), localException.getMessage());
                    }
                }
            });
            localAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
                public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                {
                    localAlertDialog.cancel();
                }
            });
            localAlertDialog.show();
            return;
        case 4:
        }
        openBrowser(localHashMap);
    }

    public final void requestControl(String paramString)
    {
        try
        {
            int i = Integer.parseInt(paramString);
            switch (i)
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
        catch (NumberFormatException localNumberFormatException)
        {
            localNumberFormatException.printStackTrace();

        }
    }

    private void startDownloadService(HashMap<String, String> map)
    {
        try
        {
            Intent localIntent = new Intent(this.context, JallaTixApkService.class);
            Bundle localBundle = new Bundle();
            localBundle.putInt("action", 0);
            localBundle.putString("lpg", (String)map.get("lpg"));
            if (map.containsKey("name"))
                localBundle.putString("name", (String)map.get("name"));
            else
                localBundle.putString("name", new File((String)map.get("lpg")).getName());
            if (map.containsKey("pack"))
                localBundle.putString("pack", (String)map.get("pack"));
            localIntent.putExtra("ExtraData", localBundle);
            if (this.context != null)
                this.context.startService(localIntent);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }
}
