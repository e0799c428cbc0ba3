/*
 * Carries the id of one plugin call and turns each answer into a script call on the core page
 * through WebPluginManager. Every send method ends in sendCallback, which packs the id, status,
 * value and keep flag into a JSON array. The id alone decides equality and is the only state
 * written to and read from a Parcel, so a context rebuilt from a Parcel still answers the same
 * call.
 */
package com.cydenia.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydenia.WebPluginManager;

import org.json.JSONArray;

/**
 * The page's side of one plugin call. Answers go to the core page as
 * CydeNia.callback([callbackId, status, value, keepCallback]), run on the main thread.
 */
public class CydeNiaCallbackContext implements Parcelable {

    public static class Result {
        private final int status;
        private final String message;

        public Result(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    private final String callbackId;

    public CydeNiaCallbackContext(String callbackId) {
        this.callbackId = callbackId;
    }

    public void sendResult(Result result) {
        // Result answers always go out with keepCallback false.
        sendCallback(result.status, result.message, false);
    }

    public void sendCallbackValue(int status, Object value) {
        sendCallback(status, value, false);
    }

    public void sendCallbackText(int status, String text) {
        sendCallback(status, text, false);
    }

    public void sendCallback(int status, Object value, boolean keepCallback) {
        // JSONArray.put quotes strings and nests JSON values, so id "7", status 1 and value "ok"
        // give CydeNia.callback(["7",1,"ok",false]).
        JSONArray args = new JSONArray().put(callbackId).put(status).put(value).put(keepCallback);
        WebPluginManager.getInstance().evaluateJs("CydeNia.callback(" + args + ")");
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof CydeNiaCallbackContext)
                && callbackId.equals(((CydeNiaCallbackContext) o).callbackId);
    }

    @Override
    public int hashCode() {
        return callbackId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The callback id is the whole parcel state, and createFromParcel reads it back as the
        // single string written here.
        dest.writeString(callbackId);
    }

    public static final Parcelable.Creator<CydeNiaCallbackContext> CREATOR =
            new Parcelable.Creator<CydeNiaCallbackContext>() {

        @Override
        public CydeNiaCallbackContext createFromParcel(Parcel source) {
            return new CydeNiaCallbackContext(source.readString());
        }

        @Override
        public CydeNiaCallbackContext[] newArray(int size) {
            return new CydeNiaCallbackContext[size];
        }
    };
}
