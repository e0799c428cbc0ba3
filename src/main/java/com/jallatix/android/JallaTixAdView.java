/*
 * A FrameLayout base for one ad slot. On construction it stores the slot settings and gives itself
 * a random UUID slot id. It loads the publisher key from preferences if that key is unset, starts
 * the core manager and registers its context with WebViewRegistry under that id. sendAdvInfo
 * pushes the settings as JSON to the script side through WebPluginManager. destroyAdView sends a
 * destroy message keyed by the same id, and onDestroy detaches the view and releases the registry
 * entries for that id. The slot id is the one key tying these calls together, and the invodMethod
 * helpers call methods by name through reflection.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.WebPluginManager;
import com.cydenia.WebViewRegistry;

class JallaTixAdView extends FrameLayout{
	
	
    
    /**
     * A fresh UUID for each instance, separate from the caller's slotToken; it keys the advSlot
     * message, the destroyAdv message and both WebViewRegistry entries.
     */
    protected String mSlotId;

    protected Context mContext;

    protected JallaTixEnviroment.AdvItem mAdvItem;


    protected int mDisplayType;

    /**
     * Raw auto-refresh interval; sendAdvInfo sends it only after passing it through
     * JallaTixEnviroment.getAdRefreshTime.
     */
    protected int mIntervalTime;

    protected int mAnimeType;

    protected int mAffiliateId;

    protected int mAffiliateSourceType;

    protected byte mScreenOrientation;

    protected boolean mCached;
    
    /**
     * -1 means no size was given; the constructors without an adSize argument pass -1, and
     * sendAdvInfo then leaves the adSize key out.
     */
    protected int mAdSize;
    

    /**
     * Caller-supplied token sent as "slotToken"; it is not used as a registry key.
     */
    protected String mSlotToken;

    /**
     * Visibility states for a view; the word banner sets ADVIEW_HIDEN in switchAdView.
     */
    static final int ADVIEW_INVALID = -1;
    static final int ADVIEW_HIDEN = 0;
    static final int ADVIEW_VISABLE = 1;
    /**
     * Values accepted as adType and sent unchanged as "displayType"; the defined values are 0 to
     * 4, 8 and 10.
     */
    static final int DISPLAY_TYPE_BANNER= 0;
    static final int DISPLAY_TYPE_FLOAT_WINDOW= 1;
    static final int DISPLAY_TYPE_SPLASH_SCREEN= 2;
    static final int DISPLAY_TYPE_NOTIFICATION =3;
    static final int DISPLAY_TYPE_POPUP =4;
    static final int DISPLAY_TYPE_NATIVE =8;
    static final int DISPLAY_TYPE_PRODUCT_PLACEMENT =10;
    
    static final int DOWNLOAD_EVENT = 100;


    // Screen orientation values (1:PORTRAIT; 2:LANDSCAPE; 0:NONE)
    static final byte ORIENTATION_NONE = 0;
    public static final byte ORIENTATION_PORTRAIT = 1;
    public static final byte ORIENTATION_LANDSCAPE = 2;

    /**

     * @param screenOrientation (1:PORTRAIT; 2:LANDSCAPE; 0:NONE)
     */
    protected JallaTixAdView(Context context,
            String slotToken, int adType, int autoRefreshInterval,
            int animationType, int affiliateId, int affiliateSourceType,
            byte screenOrientation,int adSize) {
        this(context, slotToken, adType, autoRefreshInterval, animationType, affiliateId,
                affiliateSourceType, screenOrientation, false,adSize);
    }
    
    protected JallaTixAdView(Context context,
            String slotToken, int adType, int autoRefreshInterval,
            int animationType, int affiliateId, int affiliateSourceType,
            byte screenOrientation) {
        // Delegates with cached false and adSize -1, so no adSize key is sent.
        this(context, slotToken, adType, autoRefreshInterval, animationType, affiliateId,
                affiliateSourceType, screenOrientation, false,-1);
    }

    protected JallaTixAdView(Context context,
            String slotToken, int adType, int autoRefreshInterval,
            int animationType, int affiliateId, int affiliateSourceType,
            byte screenOrientation, boolean cached) {
        // Same as the full constructor but with adSize -1.
        this(context, slotToken, adType, autoRefreshInterval, animationType, affiliateId,
                affiliateSourceType, screenOrientation, cached,-1);
    }
    
    protected JallaTixAdView(Context context,
            String slotToken, int adType, int autoRefreshInterval,
            int animationType, int affiliateId, int affiliateSourceType,
            byte screenOrientation, boolean cached,int adSize) {

        super(context);
        mContext = context;
        // Because each instance draws its own UUID, two views built with the same slotToken still
        // get distinct registry keys.
        mSlotId = UUID.randomUUID().toString();
        mDisplayType = adType;
        mIntervalTime = autoRefreshInterval;
        mAnimeType = animationType;
        mAffiliateId = affiliateId;
        mAffiliateSourceType = affiliateSourceType;
        mScreenOrientation = screenOrientation;
        mCached = cached;
        mAdSize=adSize;
        mSlotToken = slotToken;
        // This must run before initJallaTixAdView, whose log line reads sAppKey.
        initPid(mContext);
        initJallaTixAdView();
    }

    /**
     * Sends this slot's ad settings to the core, keyed by the slot id.
     */
    protected void sendAdvInfo() {
        // The result nests the settings under the slot id, for example
        // {"<uuid>":{"intervaltime":...,"slotToken":...}}.
        JSONObject advSlot = new JSONObject();
        JSONObject jsonAdvInfo = new JSONObject();
        try {
            jsonAdvInfo.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));// 将广告刷新时间传给js
            jsonAdvInfo.put("adanimation", mAnimeType);// 将广告动画类型传给js
            jsonAdvInfo.put("displayType", mDisplayType);
            jsonAdvInfo.put("slotToken", mSlotToken);
            jsonAdvInfo.put("adsMaxCount", JallaTixEnviroment.ADMAXCOUNT);
            jsonAdvInfo.put("affiliateId", mAffiliateId);
            jsonAdvInfo.put("affiliateSourceType", mAffiliateSourceType);
            jsonAdvInfo.put("orientation", mScreenOrientation);
            jsonAdvInfo.put("cached", mCached);
            if(mAdSize!=-1){
                jsonAdvInfo.put("adSize", mAdSize);
            }
            advSlot.put(mSlotId, jsonAdvInfo);
        } catch (JSONException e) {
        }
        // This runs even when a put threw, so the script side then gets whatever advSlot held at
        // that point, possibly an empty object.
        WebPluginManager.getInstance().notifyJs("advSlot", advSlot);
    }

    protected void sendDestroyAdv() {
        // Sends only the slot id string, which the receiver must match against the key used in
        // advSlot.
        WebPluginManager.getInstance().notifyJs("destroyAdv", mSlotId);
    }

    protected void initJallaTixAdView() {
        // 初始化管理器
        JallaTixCoreManager.getInstance().initJallaTixManager(mContext);
        
        // 保存context
        WebViewRegistry.putContext(mContext, mSlotId);

        Log.i("JallaTix SDK", "SDK Version 6.3.4");
        Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + JallaTixAppInfo.sAppKey);       
    }

    /**
     * The view is first removed from its parent and emptied of children. The web view and context
     * stored under mSlotId are then released, so this must run while mSlotId still matches the key
     * that initJallaTixAdView registered.
     */
    void onDestroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.removeAllViews();
        // 移除webview
        WebViewRegistry.destroyWebView(mSlotId);
        WebViewRegistry.removeContext(mSlotId);
        System.gc();
    }

    /**
     * Only sends the destroyAdv message; it does not call onDestroy, so detaching the view and
     * clearing the registry happen separately.
     */
    public void destroyAdView() {
        sendDestroyAdv();
    }
    

    protected void invodMethod(Object object, String methodName, String arg) {
        try {
            // getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones. Any exception is caught and dropped, including a missing method or
            // an exception thrown by the target, so the call then does nothing.
            Method method = object.getClass().getDeclaredMethod(methodName, new Class[]{String.class});
            Object[] args = new Object[] {arg};
            method.invoke(object, args);
        } catch (Exception e) {
        }
    }
    
    protected void invodMethod(Object object, String methodName, int type,int adCount) {
        try {
            // The target must declare exactly two primitive int parameters; a method taking
            // Integer objects is not matched.
            Method method = object.getClass().getDeclaredMethod(methodName, new Class[]{int.class,int.class});
            Object[] args = new Object[] {type,adCount};
            method.invoke(object, args);
        } catch (Exception e) {
        }
    }
    
    protected void invodMethod(Object object, String methodName) {
        try {
            // Looks up a method with no parameters on the runtime class; failures are ignored as
            // in the other overloads.
            Method method = object.getClass().getDeclaredMethod(methodName);
            method.invoke(object);
        } catch (Exception e) {
        }
    }
	
    
    private void initPid(Context context){

        // TextUtils.isEmpty is true for null or "", so the stored "pid" is read only then. A
        // missing preference gives "", which leaves sAppKey non-null.
        if(TextUtils.isEmpty(JallaTixAppInfo.sAppKey)){
            SharedPreferences shareP = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
            JallaTixAppInfo.sAppKey = shareP.getString("pid", "");
        }
    }
}
