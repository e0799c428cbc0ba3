package com.cydenia.plugin;

import com.cydenia.AudioSpectrumRecorder;

import org.json.JSONArray;

/**
 * The sound trigger a page starts: start [seconds, threshold] records from the microphone (AudioSpectrumRecorder)
 * and answers true once a sound reaches the threshold, or false when the seconds have passed first.
 */
public final class SoundTriggerPlugin extends PluginBase {

    /**
     * On the main thread, where the recorder's handler is made and compares the sound with the threshold.
     */
    @Override
    public final boolean isExecuteInMainThread() {
        return true;
    }

    @Override
    public final void execute(String action, String strArgs, CydeNiaCallbackContext callback) {
        try {
            if ("start".equals(action)) {
                JSONArray args = new JSONArray(strArgs);
                new AudioSpectrumRecorder(args.getInt(0), args.getDouble(1), callback).start();
            } else {
                callback.sendResult(STATUS_INVALID_ACTION);
            }
        } catch (Exception e) {
            callback.sendResult(STATUS_ERROR);
        }
    }
}
