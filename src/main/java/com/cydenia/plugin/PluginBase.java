/*
 * Base for the plugins: holds an Android context, declares an execute entry point keyed by an
 * action name, and defines numeric result codes with matching ready-made Result objects that
 * subclasses send back through the callback. Subclasses read mContext inside execute, so init has
 * to run before execute. After destroy the context is gone.
 */
package com.cydenia.plugin;

import android.content.Context;

import java.util.Observable;

public abstract class PluginBase extends Observable {

    /**
     * Codes 0 to 10 are distinct. OK (1) is also passed on its own as the code when a plugin
     * replies with a value or text instead of a Result.
     */
    public static final int FAIL = 0;
    public static final int OK = 1;
    public static final int CLASS_NOT_FOUND_EXCEPTION = 2;
    public static final int ILLEGAL_ACCESS_EXCEPTION = 3;
    public static final int INSTANTIATION_EXCEPTION = 4;
    public static final int MALFORMED_URL_EXCEPTION = 5;
    public static final int IO_EXCEPTION = 6;
    public static final int INVALID_ACTION = 7;
    public static final int JSON_EXCEPTION = 8;
    public static final int ERROR = 9;
    public static final int TIMEOUT_EXCEPTION = 10;

    /**
     * Each STATUS_ constant pairs one code above with a short message, and the same shared
     * instance is sent every time that status is reported.
     */
    public static final CydeNiaCallbackContext.Result STATUS_FAIL =
            new CydeNiaCallbackContext.Result(FAIL, "Fail");
    public static final CydeNiaCallbackContext.Result STATUS_OK =
            new CydeNiaCallbackContext.Result(OK, "OK");
    public static final CydeNiaCallbackContext.Result STATUS_CLASS_NOT_FOUND =
            new CydeNiaCallbackContext.Result(CLASS_NOT_FOUND_EXCEPTION, "Class not found");
    public static final CydeNiaCallbackContext.Result STATUS_ILLEGAL_ACCESS =
            new CydeNiaCallbackContext.Result(ILLEGAL_ACCESS_EXCEPTION, "Illegal access");
    public static final CydeNiaCallbackContext.Result STATUS_INSTANTIATION_ERROR =
            new CydeNiaCallbackContext.Result(INSTANTIATION_EXCEPTION, "Instantiation error");
    public static final CydeNiaCallbackContext.Result STATUS_MALFORMED_URL =
            new CydeNiaCallbackContext.Result(MALFORMED_URL_EXCEPTION, "Malformed url");
    public static final CydeNiaCallbackContext.Result STATUS_IO_ERROR =
            new CydeNiaCallbackContext.Result(IO_EXCEPTION, "IO error");
    public static final CydeNiaCallbackContext.Result STATUS_INVALID_ACTION =
            new CydeNiaCallbackContext.Result(INVALID_ACTION, "Invalid action");
    public static final CydeNiaCallbackContext.Result STATUS_JSON_ERROR =
            new CydeNiaCallbackContext.Result(JSON_EXCEPTION, "JSON error");
    public static final CydeNiaCallbackContext.Result STATUS_ERROR =
            new CydeNiaCallbackContext.Result(ERROR, "Error");
    public static final CydeNiaCallbackContext.Result STATUS_TIMEOUT_ERROR =
            new CydeNiaCallbackContext.Result(TIMEOUT_EXCEPTION, "Timeout");

    protected Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public boolean isExecuteInMainThread() {
        return false;
    }

    /**
     * Implementations parse strArgs in whatever JSON shape the action expects, then either answer
     * through callback directly or pass it to work that answers later.
     */
    public abstract void execute(String action, String strArgs, CydeNiaCallbackContext callback);

    /**
     * Afterwards mContext is null, so an execute that uses the context throws; DisplayPlugin
     * catches that and replies STATUS_ERROR.
     */
    public void destroy() {
        mContext = null;
    }

}
