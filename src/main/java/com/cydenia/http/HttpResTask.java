package com.cydenia.http;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.PluginBase;
import com.cydenia.util.FileUtils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Downloads the url to localPath: the body goes to localPath + ".tmp", which, when the status is 200 and
 * its MD5 matches (no MD5: any file), replaces localPath; otherwise it is deleted and the task fails.
 */
public class HttpResTask extends HttpGetTask {

    private final String mLocalPath;
    private final String mMd5;

    /**
     * What extra means is not known; it is taken and left unused.
     */
    public HttpResTask(CydeNiaCallbackContext callback, String url, JSONObject head, String localPath,
            int priority, boolean returnResponses, int timeOut, int extra, JSONObject responseHeaders, String md5,
            String charset) {
        super(callback, url, head, priority, returnResponses, timeOut, responseHeaders, charset);
        mLocalPath = localPath;
        mMd5 = md5;
    }

    /**
     * A download with no callback, heard through the listener; time-out 30 s.
     */
    public HttpResTask(String url, String localPath, String md5, boolean returnResponses) {
        this(null, url, new JSONObject(), localPath, 0, returnResponses, 30, 0, null, md5, "UTF-8");
    }

    @Override
    public void handleResponse(HttpResponse response) {
        JSONObject result = new JSONObject();
        int status = PluginBase.ERROR;
        File tmp = new File(mLocalPath + ".tmp");
        try {
            if (response != null) {
                int stateCode = response.getStatusLine().getStatusCode();
                result.put("stateCode", stateCode);
                setResponseHeader(result, response.getAllHeaders());
                if (stateCode == 200) {
                    FileUtils.write(response.getEntity().getContent(), tmp);
                    if (mMd5 == null || mMd5.equalsIgnoreCase(FileUtils.getFileMd5(tmp.getPath()))) {
                        File file = new File(mLocalPath);
                        file.delete();
                        status = tmp.renameTo(file) ? PluginBase.OK : PluginBase.ERROR;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            tmp.delete();
        }
        notifyResponse(status, result);
    }
}
