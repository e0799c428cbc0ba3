/*
 * Keeps an ordered list of resource versions, each stored as a [version, state] pair, in the
 * "version_info" preferences as the JSON string under "ver". Each version string is also its own
 * preference key, whose value is that version's html path. One shared instance is built from a
 * VersionSource, which gives the initial version, its html path and the resource writing. The
 * lookups scan from the end of the list, so later entries win. setVersionActive changes states,
 * saves them and reports each change through WebPluginManager.
 */
package com.cydenia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list of resource versions and their states in shared preferences.
 * Each entry is an array of [version, state].
 */
public final class VersionManager {
    
    /**
     * Built by the first getInstance call and reused until clearInstance sets it back to null.
     */
    private static VersionManager instance;
    
    public final JSONArray getVersions() {
        return versions;
    }
    
    /**
     * Writes the source's resources without forcing, loads the stored list, then adds the initial
     * version with state 1 if no entry names it.
     */
    private VersionManager(Context context, VersionSource s) {
        source = s;
        
        prefs = context.getSharedPreferences("version_info", Context.MODE_PRIVATE);
        
        boolean hasInitVer = false;
        s.writeResources();
        
        String jsonStr = prefs.getString("ver", "[]");
        try {
            versions = new JSONArray(jsonStr);
            for (int i = versions.length() - 1; i >= 0; --i) {
                try {
                    JSONArray j = versions.getJSONArray(i);
                    String ver = j.getString(0);
                    if (ver.equals(s.getInitVer())) {
                        hasInitVer = true;
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }
        
        if (!hasInitVer) {
            insertVersion(s.getInitVer(), s.getHtmlPath(), 1);
        }
    }
    
    private void savePref(String key, String value) {
        // commit writes synchronously, so the value is on disk before the caller goes on.
        prefs.edit().putString(key, value).commit();
    }
    
    private void saveVersions() {
        prefs.edit().putString("ver", versions.toString()).commit();
    }
    
    /**
     * Arguments of later calls are ignored while an instance exists.
     */
    public static VersionManager getInstance(Context context, VersionSource s) {
        if (instance == null) {
            instance = new VersionManager(context, s);
        }
        return instance;
    }
    
    public static void clearInstance() {
        instance = null;
    }
    
    public static VersionManager peekInstance() {
        return instance;
    }

    private SharedPreferences prefs;
    private JSONArray versions;
    private VersionSource source;
    
    /**
     * Returns the last entry whose state is 1; entries that fail to parse are skipped.
     */
    public final String getCurrentVersion() {
        String r = "";
        for (int i = versions.length() - 1; i >= 0; --i) {
            try {
                JSONArray j = versions.getJSONArray(i);
                if (j.getInt(1) == 1) {
                    r = j.getString(0);
                    break;
                }
            } catch (JSONException e) {
            }
        }
        
        // With no state-1 entry, resources are rewritten by force and the initial version is
        // returned, but it is not added to the list.
        if (TextUtils.isEmpty(r)) {
            source.writeResources(true);
            savePref(source.getInitVer(), source.getHtmlPath());
            r = source.getInitVer();
        }
        
        return r;
    }
    
    /**
     * Only state -2 makes a version unusable; a version not in the list counts as usable.
     */
    public final boolean isUsable(String version) {
        for (int i = versions.length() - 1; i >= 0; --i) {
            try {
                JSONArray j = versions.getJSONArray(i);
                String ver = j.getString(0);
                if (ver.equals(version)) {
                    return (j.getInt(1) != -2);
                }
            } catch (JSONException e) {
            }
        }
        
        return true;
    }
    
    /**
     * A version not in the list reports 0, the same state addVersion gives new entries.
     */
    public final int getVersionState(String version) {
        for (int i = versions.length() - 1; i >= 0; --i) {
            try {
                JSONArray j = versions.getJSONArray(i);
                String ver = j.getString(0);
                if (ver.equals(version)) {
                    return j.getInt(1);
                }
            } catch (JSONException e) {
            }
        }
        
        return 0;
    }
    
    /**
     * Returns the newest entry that is not in state -2, whatever its other state, with the same
     * fallback as getCurrentVersion.
     */
    public final String getLatestVersion() {
        String r = "";
        for (int i = versions.length() - 1; i >= 0; --i) {
            try {
                JSONArray j = versions.getJSONArray(i);
                if (j.getInt(1) != -2) {
                    r = j.getString(0);
                    break;
                }
            } catch (JSONException e) {
            }
        }
        
        if (TextUtils.isEmpty(r)) {
            source.writeResources(true);
            savePref(source.getInitVer(), source.getHtmlPath());
            r = source.getInitVer();
        }
        
        return r;
    }
    
    public final String getPref(String key) {
        return prefs.getString(key, null);
    }
    
    /**
     * An existing entry for the version keeps its position and state, and only its html path is
     * replaced. For example, adding "2.0" again when ["2.0",1] is stored writes ["2.0",1] back at
     * the same index. Otherwise the pair is appended at index length().
     */
    private void insertVersion(String ver, String html, int active) {
        int insertPos = versions.length();
            
        for (int i = versions.length() - 1; i >= 0; --i) {
            try {
                JSONArray j = versions.getJSONArray(i);
                String entryVersion = j.getString(0);
                if (entryVersion.equals(ver)) {
                    active = j.getInt(1);
                    insertPos = i; 
                    break;
                }
            } catch (JSONException e) {
            }
        }
        
        JSONArray arr = new JSONArray();
        arr.put(ver);
        arr.put(active);
        try {
            versions.put(insertPos, arr);
        } catch (JSONException e) {
        }
        
        savePref(ver, html);
        saveVersions();
    }
    
    public final void addVersion(String ver, String html) {
        insertVersion(ver, html, 0);
    }
    
    /**
     * States change in this way: 0 becomes 1 when activated and -1 when deactivated, 1 and -1
     * switch back and forth, -1 deactivated again becomes -2, and -2 never changes. Reporting uses
     * getCurrentVersion before the change, so oldVersion is the previous state-1 version. The list
     * is saved even when no entry matches.
     */
    public final void setVersionActive(String version, boolean active) {
        for (int i = versions.length() - 1; i >= 0; --i) {
            try {
                JSONArray j = versions.getJSONArray(i);
                String entryVersion = j.getString(0);
                if (entryVersion.equals(version)) {
                    int state = j.getInt(1);
                    // A second deactivation marks the version unusable and reports a failed
                    // update.
                    if (!active && state == -1) {
                        reportUpdateResult(getCurrentVersion(), version, false);
                        j.put(1, -2);
                        break;
                    } else if (state != -2) {
                        // Success is reported only on a real switch to state 1, not when an active
                        // version is activated again.
                        if (active && state != 1) {
                            reportUpdateResult(getCurrentVersion(), version, true);
                        }
                        j.put(1, active ? 1 : -1);
                    }
                    break;
                }
            } catch (JSONException e) {
            }
        }
        saveVersions();
    }
    
    /**
     * Sends an "updateResult" event with success, oldVersion and newVersion. If building the
     * object throws, the caller's catch skips the state change for that entry.
     */
    private static void reportUpdateResult(String oldVer, String ver, boolean success) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("success", success);
        result.put("oldVersion", oldVer);
        result.put("newVersion", ver);
        
        WebPluginManager.getInstance().notifyJs("updateResult", result);
    }
    
    /**
     * Supplies the initial version, its html path and the resource writing. The no-argument
     * writeResources means writeResources(false).
     */
    static public abstract class VersionSource {
        
        public static String sTestUrl;
        
        public abstract String getHtmlPath();
        public abstract String getInitVer();
        public void writeResources() {
            writeResources(false);
        }
        public abstract void writeResources(boolean force);
    }
}
