/*
 * Turns HTTP request actions into task objects and hands them to the shared TaskScheduler, and
 * lets the caller change the scheduler's limits. Request actions parse the argument text as a JSON
 * object. Required fields are read with get*, so a missing one throws and ends as STATUS_ERROR,
 * while optional fields fall back to opt* defaults. After a task is accepted nothing is sent here,
 * because the task holds the callback and the reply is left to it. A rejected submission is
 * answered at once with STATUS_ILLEGAL_ACCESS.
 */
package com.cydenia.plugin;

import android.content.Context;

import com.cydenia.TaskScheduler;
import com.cydenia.http.HttpGetTask;
import com.cydenia.http.HttpPostTask;
import com.cydenia.http.HttpPostTrackTask;
import com.cydenia.http.HttpResTask;
import com.cydenia.http.HttpTrackTask;
import com.cydenia.http.HttpUploadTask;
import com.cydenia.http.HttpTask;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkPlugin extends PluginBase {

    @Override
    public final void init(Context context) {
        super.init(context);
    }

    @Override
    public final void execute(String action, String strArgs, CydeNiaCallbackContext callback) {
        try {
            if ("sendHttpGet".equals(action)) {
                // The required fields are url, head (an object), priorityLevel, isNeedResponse and
                // timeOut. charset defaults to UTF-8, and when responseHeaders is absent
                // optJSONArray passes null to getResponseHeader.
                JSONObject args = new JSONObject(strArgs);
                HttpGetTask task = new HttpGetTask(callback, args.getString("url"),
                        args.getJSONObject("head"), args.getInt("priorityLevel"),
                        args.getBoolean("isNeedResponse"), args.getInt("timeOut"),
                        HttpTask.getResponseHeader(args.optJSONArray("responseHeaders")),
                        args.optString("charset", "UTF-8"));
                // submit returns false when the scheduler refuses the task; on true, answering the
                // callback is left to the task.
                if (!TaskScheduler.getInstance().submit(task)) {
                    callback.sendResult(STATUS_ILLEGAL_ACCESS);
                }
            } else if ("sendHttpPost".equals(action)) {
                JSONObject args = new JSONObject(strArgs);
                HttpPostTask task = new HttpPostTask(callback, args.getString("url"),
                        args.getJSONObject("head"), args.getString("data"),
                        args.getInt("priorityLevel"), args.getBoolean("isNeedResponse"),
                        args.getInt("timeOut"),
                        HttpTask.getResponseHeader(args.optJSONArray("responseHeaders")),
                        args.optString("charset", "UTF-8"));
                if (!TaskScheduler.getInstance().submit(task)) {
                    callback.sendResult(STATUS_ILLEGAL_ACCESS);
                }
            } else if ("sendHttpPostTrack".equals(action)) {
                JSONObject args = new JSONObject(strArgs);
                // The tracking variants add needCache, default true, and retryNumber, default 1,
                // to the plain request fields.
                HttpPostTrackTask task = new HttpPostTrackTask(callback, args.getString("url"),
                        args.getJSONObject("head"), args.getString("data"),
                        args.getInt("priorityLevel"), args.getBoolean("isNeedResponse"),
                        args.getInt("timeOut"), args.optBoolean("needCache", true),
                        HttpTask.getResponseHeader(args.optJSONArray("responseHeaders")),
                        args.optInt("retryNumber", 1), args.optString("charset", "UTF-8"));
                if (!TaskScheduler.getInstance().submit(task)) {
                    callback.sendResult(STATUS_ILLEGAL_ACCESS);
                }
            } else if ("sendHttpTrack".equals(action)) {
                JSONObject args = new JSONObject(strArgs);
                HttpTrackTask task = new HttpTrackTask(callback, args.getString("url"),
                        args.getJSONObject("head"), args.getInt("priorityLevel"),
                        args.getBoolean("isNeedResponse"), args.getInt("timeOut"),
                        args.optBoolean("needCache", true),
                        HttpTask.getResponseHeader(args.optJSONArray("responseHeaders")),
                        args.optInt("retryNumber", 1), args.optString("charset", "UTF-8"));
                if (!TaskScheduler.getInstance().submit(task)) {
                    callback.sendResult(STATUS_ILLEGAL_ACCESS);
                }
            } else if ("sendHttpRes".equals(action)) {
                JSONObject args = new JSONObject(strArgs);
                // A resource download also requires localPath; extra defaults to 0 and md5 to null
                // when the field is missing.
                HttpResTask task = new HttpResTask(callback, args.getString("url"),
                        args.getJSONObject("head"), args.getString("localPath"),
                        args.getInt("priorityLevel"), args.getBoolean("isNeedResponse"),
                        args.getInt("timeOut"), args.optInt("extra", 0),
                        HttpTask.getResponseHeader(args.optJSONArray("responseHeaders")), args.optString("md5", null),
                        args.optString("charset", "UTF-8"));
                if (!TaskScheduler.getInstance().submit(task)) {
                    callback.sendResult(STATUS_ILLEGAL_ACCESS);
                }
            } else if ("setWorkListMaxSize".equals(action)) {
                // Unlike the request actions, the limit setters take a JSON array whose element 0
                // is the new size, and the scheduler's boolean answer maps to STATUS_OK or
                // STATUS_ILLEGAL_ACCESS.
                JSONArray args = new JSONArray(strArgs);
                callback.sendResult(TaskScheduler.getInstance().setMaxThreads(args.getInt(0)) ?
                        STATUS_OK : STATUS_ILLEGAL_ACCESS);
            } else if ("setWaitListMaxSize".equals(action)) {
                JSONArray args = new JSONArray(strArgs);
                callback.sendResult(TaskScheduler.getInstance().setMaxQueueSize(args.getInt(0)) ?
                        STATUS_OK : STATUS_ILLEGAL_ACCESS);
            } else if ("sendHttpUpload".equals(action)) {
                JSONObject args = new JSONObject(strArgs);
                // Only localPath is read before the existence check, so a missing file reports
                // STATUS_FAIL even when other required fields are absent.
                File f = new File(args.getString("localPath"));
                if (f.exists()) {
                    // deletion defaults to false when absent, and the task receives the File
                    // object rather than its path string.
                    HttpUploadTask task = new HttpUploadTask(callback, args.getString("url"),
                            args.getJSONObject("head"), args.getInt("priorityLevel"),
                            args.getBoolean("isNeedResponse"), args.getInt("timeOut"),
                            HttpTask.getResponseHeader(args.optJSONArray("responseHeaders")), f,
                            args.optBoolean("deletion"), args.optString("charset", "UTF-8"));
                    if (!TaskScheduler.getInstance().submit(task)) {
                        callback.sendResult(STATUS_ILLEGAL_ACCESS);
                    }
                } else {
                    callback.sendResult(STATUS_FAIL);
                }
            } else {
                // Reached for any unmatched action name before any argument text is parsed, so the
                // arguments are never checked in this case.
                callback.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }

}
