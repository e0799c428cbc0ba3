package com.cydenia.util;

import java.util.HashMap;

import org.json.JSONObject;

public final class AdOptionsEncoder {

    /**
     * The ad options as a JSON object; null when there are none.
     */
    public static JSONObject encode(HashMap<String, Object> options) {
        return (options == null) ? null : new JSONObject(options);
    }
}
