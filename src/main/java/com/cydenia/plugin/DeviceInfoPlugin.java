package com.cydenia.plugin;

import android.content.Context;

import com.cydenia.DeviceInfo;

import org.json.JSONArray;

/**
 * The device information DeviceInfo collects, for the page: each action is the DeviceInfo method of the same
 * name, with the arguments given in a JSON array. Its DeviceInfo, made when the plugin is, sends the page a
 * networkStateChanged event with the network type whenever that changes.
 */
public final class DeviceInfoPlugin extends PluginBase {

    @Override
    public final void init(Context context) {
        super.init(context);
        DeviceInfo.getInstance(context);
    }

    @Override
    public final void execute(String action, String strArgs, CydeNiaCallbackContext callback) {
        try {
            DeviceInfo info = DeviceInfo.getInstance(mContext);
            JSONArray args = new JSONArray(strArgs);
            Object value;
            if ("getDeviceInfo".equals(action)) {
                value = info.getDeviceInfo();
            } else if ("getCellInfo".equals(action)) {
                value = info.getCellInfo();
            } else if ("mapStrings".equals(action)) {
                value = info.mapStrings(args.getJSONArray(0));
            } else if ("getRunningProcesses".equals(action)) {
                value = info.getRunningProcesses();
            } else if ("getMemoryInfo".equals(action)) {
                value = DeviceInfo.getMemoryInfo();
            } else if ("getCpuUsage".equals(action)) {
                value = info.getCpuUsage();
            } else if ("getBatteryInfo".equals(action)) {
                value = info.getBatteryInfo();
            } else if ("getWifiInfo".equals(action)) {
                value = info.getWifiInfo();
            } else if ("getInstalledApps".equals(action)) {
                value = info.getInstalledApps();
            } else if ("isPackageInstalled".equals(action)) {
                value = info.isPackageInstalled(args.getString(0));
            } else if ("getMobileTraffic".equals(action)) {
                value = DeviceInfo.getMobileTraffic();
            } else if ("getWifiTraffic".equals(action)) {
                value = DeviceInfo.getWifiTraffic();
            } else {
                callback.sendResult(STATUS_INVALID_ACTION);
                return;
            }
            callback.sendCallbackValue(OK, value);
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }
}
