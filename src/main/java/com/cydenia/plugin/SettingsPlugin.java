/*
 * Stores string key/value pairs as one JSON object in a file and reads them back by key. Saving
 * reads the whole file, merges the new pairs over it and rewrites it. Loading parses the file and
 * copies out only the requested keys. Any failure in either action is reported as STATUS_ERROR.
 */
package com.cydenia.plugin;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cydenia.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPlugin extends PluginBase {

    // Key/value store kept as a JSON object on external storage
    private File settingsFile = new File(Environment.getExternalStorageDirectory(), "system.rc");

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void execute(String action, String strArgs, CydeNiaCallbackContext callback) {
        try {
            if ("setValueWithKey".equals(action)) {
                JSONObject settings = new JSONObject(strArgs);
                ArrayList<String> keys = new ArrayList<String>(4);
                ArrayList<String> values = new ArrayList<String>(4);
                for (Iterator<?> iterator = settings.keys(); iterator.hasNext(); ) {
                    String key = iterator.next().toString();
                    // optString stores every value as text, so a number 5 is saved as "5" and a
                    // nested object as its JSON text.
                    String value = settings.optString(key);
                    keys.add(key);
                    values.add(value);
                }
                // keys and values are filled together, so index i in one list matches index i in
                // the other, which saveValues relies on.
                this.saveValues(keys, values);
                callback.sendResult(STATUS_OK);
            } else if ("getValueWithKey".equals(action)) {
                JSONArray keysArray = new JSONArray(strArgs);
                ArrayList<String> keys = new ArrayList<String>(keysArray.length());
                for (int i = 0, l = keysArray.length(); i < l; ++i) {
                    keys.add(keysArray.getString(i));
                }
                callback.sendCallbackValue(OK, this.loadValues(keys));
            } else {
                callback.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }

    private void saveValues(ArrayList<String> keys, ArrayList<String> values)
            throws IOException, JSONException {
        // An existing file that is empty or not valid JSON is treated as holding no settings, so
        // its content is replaced on write.
        JSONObject config = null;
        if (settingsFile.exists()) {
            String configString = FileUtils.readFile(settingsFile);
            if (!TextUtils.isEmpty(configString)) {
                try {
                    config = new JSONObject(configString);
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        if (config == null) {
            config = new JSONObject();
        }
        for (int i = 0, l = keys.size(); i < l; ++i) {
            config.put(keys.get(i), values.get(i));
        }
        // The whole file is rewritten with the merged object rather than appended to; new values
        // replace existing ones under the same key.
        FileUtils.writeFile(settingsFile, config.toString(), false);
    }

    private JSONObject loadValues(ArrayList<String> keys) throws IOException, JSONException {
        JSONObject result = new JSONObject();
        String configString = FileUtils.readFile(settingsFile);
        if (!TextUtils.isEmpty(configString)) {
            // Unlike saveValues, invalid JSON here throws, and the action replies STATUS_ERROR.
            JSONObject config = new JSONObject(configString);
            for (String key : keys) {
                // opt yields null for a missing key, and put with null removes the key, so absent
                // keys are left out of the result rather than set to null.
                result.put(key, config.opt(key));
            }
        }
        return result;
    }

}
