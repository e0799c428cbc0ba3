/*
 * Picks and drives one ad network adapter for each ad kind: banner streams, interstitial managers
 * and spread managers. Each handle entry point looks up the ration's type in AdapterRegistry,
 * builds the registered class through its public no-argument constructor, passes it the caller and
 * ration through setParamters and then initAdapter, and calls handle(). When the type is unknown
 * or the build fails, the result is null and the caller rotates to its next ration. The newest
 * adapter of each kind sits in a static field, so the static show, click, report and stop calls
 * act on whichever adapter was handled last, across the whole process. The instance methods are
 * empty hooks for subclasses, plus shared success, failure and 20-second timeout helpers.
 */
package com.galribex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.kuaiyou.util.KyLog;
import com.galribex.AdViewStream;
import com.galribex.AdViewTargeting;
import com.galribex.AdapterRegistry;
import com.galribex.common.AdLog;
import com.galribex.common.AdViewTracker;
import com.galribex.common.model.AdRation;
import com.galribex.screen.interstitial.AdInstlManager;
import com.galribex.screen.spreadscreen.AdSpreadManager;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AdViewAdapter {
    /**
     * Most recent banner adapter. handleBanner cleans the previous one before replacing it, and
     * onClickAd routes clicks here.
     */
    static AdViewAdapter bannerAdapter;
    /**
     * Most recent interstitial adapter. handleInstl replaces it without cleanup, and showAd,
     * recyle, getContentView and the report calls all target it.
     */
    static AdViewAdapter instlAdapter;
    static AdViewAdapter lastInstlAdapter;
    static AdViewAdapter lastSpreadAdapter;
    /**
     * Holds the outgoing banner adapter only while handleBanner cleans it, then is reset to null.
     */
    static AdViewAdapter lastbannerAdapter;
    /**
     * Most recent spread adapter, replaced by handleSpread and stopped by stopSpread.
     */
    static AdViewAdapter spreadAdapter;
    public static boolean isShow = false;
    public static int reqCount = 0;
    public static int sucCount = 0;
    public static int failCount = 0;
    public static int adfreqCount = 0;
    public static int adfsucCount = 0;
    public static int adffailCount = 0;
    /**
     * These are soft references, so the garbage collector may reclaim the manager or stream under
     * memory pressure, and get() can then return null.
     */
    public SoftReference adInstlMgr;
    protected SoftReference adSpreadMgr;
    protected SoftReference adViewStreamReference;
    /**
     * Ration this adapter serves, set by whichever setParamters overload ran last.
     */
    public AdRation ration;
    /**
     * Set by startTimer and cleared by shoutdownTimer; the timer firing does not clear it.
     */
    private Timer reqTimeListenerTimer;

    public AdViewAdapter() {
    }

    /**
     * These constructors store the caller directly, whereas the factory path uses the no-argument
     * constructor and calls setParamters itself.
     */
    public AdViewAdapter(AdViewStream adViewStream, AdRation ration) {
        setParamters(adViewStream, ration);
    }

    public AdViewAdapter(AdInstlManager adInstlMgr, AdRation ration) {
        setParamters(adInstlMgr, ration);
    }

    public AdViewAdapter(AdSpreadManager adSpreadManager, AdRation ration) {
        setParamters(adSpreadManager, ration);
    }

    /**
     * ration.type is boxed to Integer and mapped to a banner adapter class. A null class means
     * nothing is registered for that type, which is logged and returned as null.
     */
    private static AdViewAdapter getAdapter(AdViewStream adViewStream, AdRation ration) {
        AdViewAdapter adapter;
        Class adapterClass = AdapterRegistry.getInstance().getAdapterClass(Integer.valueOf(ration.type));
        if (adapterClass != null) {
            adapter = getNetworkAdapter(adapterClass, adViewStream, ration);
        } else {
            adapter = unknownAdNetwork(adViewStream, ration);
        }
        return adapter;
    }

    /**
     * Same lookup for interstitials, but against the registry's interstitial table.
     */
    private static AdViewAdapter getAdapter(AdInstlManager adInstlMgr, AdRation ration) {
        AdViewAdapter adapter;
        Class adapterClass = AdapterRegistry.getInstance().getInterstitialClass(Integer.valueOf(ration.type));
        if (adapterClass != null) {
            adapter = getNetworkAdapter(adapterClass, adInstlMgr, ration);
        } else {
            adapter = unknownAdNetwork(adInstlMgr, ration);
        }
        return adapter;
    }

    /**
     * Same lookup for spread ads, against the registry's spread table.
     */
    private static AdViewAdapter getAdapter(AdSpreadManager adSpreadMgr, AdRation ration) {
        AdViewAdapter adapter;
        Class adapterClass = AdapterRegistry.getInstance().getSpreadClass(Integer.valueOf(ration.type));
        if (adapterClass != null) {
            adapter = getNetworkAdapter(adapterClass, adSpreadMgr, ration);
        } else {
            adapter = unknownAdNetwork(adSpreadMgr, ration);
        }
        return adapter;
    }

    /**
     * Returns the current interstitial adapter's view, or null when none is set or the adapter
     * does not override getContent.
     */
    public static View getContentView() {
        View view = null;
        if (instlAdapter != null) {
            view = instlAdapter.getContent();
        }
        return view;
    }

    /**
     * Builds the adapter reflectively, so every registered class needs a public no-argument
     * constructor. setParamters runs before initAdapter, so the reference and ration are already
     * set when init runs. The caught exceptions can only come from the reflective step, which
     * leaves the result null; exceptions thrown by setParamters or initAdapter are not caught
     * here.
     */
    private static AdViewAdapter getNetworkAdapter(Class adapterClass, AdViewStream adViewStream, AdRation ration) {
        AdViewAdapter adapter = null;
        try {
            adapter = (AdViewAdapter) adapterClass.getConstructor(new Class[0]).newInstance(new Object[0]);
            adapter.setParamters(adViewStream, ration);
            adapter.initAdapter(adViewStream, ration);
        } catch (SecurityException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            // banner adapter construction failures are silently ignored
        }
        return adapter;
    }

    /**
     * Same construction for interstitials, except that reflection failures print a stack trace
     * before null is returned.
     */
    private static AdViewAdapter getNetworkAdapter(Class adapterClass, AdInstlManager adInstlMgr, AdRation ration) {
        AdViewAdapter adapter = null;
        try {
            adapter = (AdViewAdapter) adapterClass.getConstructor(new Class[0]).newInstance(new Object[0]);
            adapter.setParamters(adInstlMgr, ration);
            adapter.initAdapter(adInstlMgr, ration);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        } catch (InstantiationException e5) {
            e5.printStackTrace();
        }
        return adapter;
    }

    /**
     * Spread counterpart with the same null-on-failure result.
     */
    private static AdViewAdapter getNetworkAdapter(Class adapterClass, AdSpreadManager adSpreadMgr, AdRation ration) {
        AdViewAdapter adapter = null;
        try {
            adapter = (AdViewAdapter) adapterClass.getConstructor(new Class[0]).newInstance(new Object[0]);
            adapter.setParamters(adSpreadMgr, ration);
            adapter.initAdapter(adSpreadMgr, ration);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        } catch (InstantiationException e5) {
            e5.printStackTrace();
        }
        return adapter;
    }

    public static void handleBanner(AdViewStream adViewStream, AdRation ration) {
        // The assignment inside the test copies the current adapter into lastbannerAdapter, so any
        // previous banner adapter is cleaned before the new one is built. On the first call
        // bannerAdapter is null and nothing is cleaned.
        if (!(bannerAdapter == null || (lastbannerAdapter = bannerAdapter) == null)) {
            lastbannerAdapter.clean();
            lastbannerAdapter = null;
        }
        bannerAdapter = getAdapter(adViewStream, ration);
        if (bannerAdapter == null) {
            // No adapter was built, so this rotates with argument 0, unlike onFailed which passes
            // 1, and records no request.
            adViewStream.rotateThreadedPri(0);
            return;
        }
        AdLog.logInfo("Valid adapter, calling handle()");
        bannerAdapter.handle();
        // The request is tracked as "req" only after handle() returns.
        AdViewTracker.getInstance((Context) adViewStream.activityReference.get()).track(adViewStream, ration.type, "req");
    }

    /**
     * Unlike the banner path, the old interstitial adapter is overwritten without clear(). Any
     * exception, including one from handle(), is printed rather than thrown.
     */
    public static void handleInstl(AdInstlManager adInstlMgr, AdRation ration) {
        try {
            instlAdapter = getAdapter(adInstlMgr, ration);
            if (instlAdapter == null) {
                // As on the banner path, the next ration is tried; after the last the app hears
                // that all failed.
                adInstlMgr.rotateThreadedPri();
            } else {
                // The debug line is logged only in TEST run mode.
                if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST) {
                    AdLog.logDebug("Valid adapter, calling handle()");
                }
                instlAdapter.handle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spread counterpart of handleInstl, with the same rotate-on-null and catch-all behaviour.
     */
    public static void handleSpread(AdSpreadManager adSpreadManager, AdRation ration) {
        try {
            spreadAdapter = getAdapter(adSpreadManager, ration);
            if (spreadAdapter == null) {
                adSpreadManager.rotateThreadedPri();
            } else {
                if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST) {
                    AdLog.logDebug("Valid adapter, calling handle()");
                }
                spreadAdapter.handle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws when no banner adapter exists; otherwise missTouch is passed unchanged to the
     * adapter's click hook.
     */
    public static void onClickAd(int missTouch) throws Exception {
        if (bannerAdapter == null) {
            throw new Exception("On Click failed");
        }
        bannerAdapter.click(missTouch);
    }

    /**
     * Calls the interstitial adapter's clear hook but keeps the static reference.
     */
    public static void recyle() {
        if (instlAdapter != null) {
            instlAdapter.clear();
        }
    }

    public static void reportInstlClick() {
        if (instlAdapter != null) {
            instlAdapter.reportClickAd();
        }
    }

    public static void reportInstlImpression() {
        if (instlAdapter != null) {
            instlAdapter.reportImpressionAd();
        }
    }

    /**
     * This and the neighbouring static forwards do nothing when no adapter of their kind has been
     * handled yet.
     */
    public static void showAd(Context context) {
        if (instlAdapter != null) {
            instlAdapter.showInstl(context);
        }
    }

    public static void stopSpread() {
        if (spreadAdapter != null) {
            spreadAdapter.stopSpreadAd();
        }
    }

    /**
     * Unknown banner types go to AdLog at info level, while the other two kinds log errors under
     * KyLog.TAG.
     */
    private static AdViewAdapter unknownAdNetwork(AdViewStream adViewStream, AdRation ration) {
        AdLog.logInfo("Unsupported ration type: " + ration.type);
        return null;
    }

    private static AdViewAdapter unknownAdNetwork(AdInstlManager adInstlMgr, AdRation ration) {
        Log.e(KyLog.TAG, "Unsupported ration type: " + ration.type);
        return null;
    }

    private static AdViewAdapter unknownAdNetwork(AdSpreadManager adSpreadMgr, AdRation ration) {
        Log.e(KyLog.TAG, "Unsupported ration type: " + ration.type);
        return null;
    }

    /**
     * Default hooks do nothing; subclasses override the ones their ad kind needs.
     */
    public void clean() {
    }

    public void clear() {
    }

    public void click(int missTouch) {
    }

    public View getContent() {
        return null;
    }

    public void handle() {
    }

    public void handleAd() {
    }

    public void initAdapter(AdViewStream adViewStream, AdRation ration) {
    }

    public void initAdapter(AdInstlManager adInstlMgr, AdRation ration) {
    }

    public void initAdapter(AdSpreadManager adSpreadMgr, AdRation ration) {
    }

    /**
     * Rotates with argument 1 and then tracks "fail". Both calls sit inside the catch, so an
     * exception from either is printed rather than reaching the subclass.
     */
    public void onFailed(AdViewStream adViewStream, AdRation ration) {
        try {
            adViewStream.rotateThreadedPri(1);
            AdViewTracker.getInstance((Context) adViewStream.activityReference.get()).track(adViewStream, ration.type, "fail");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the app listener if one is set, then tracks "suc". Unlike onFailed, nothing here is
     * caught.
     */
    public void onSuccessed(AdViewStream adViewStream, AdRation ration) {
        if (adViewStream.adViewInterface != null)
            adViewStream.adViewInterface.onReceivedAd();
        AdViewTracker.getInstance((Context) adViewStream.activityReference.get()).track(adViewStream, ration.type, "suc");
    }

    public void reportClickAd() {
    }

    public void reportImpressionAd() {
    }

    public void requestTimeOut() {
    }

    /**
     * Each overload fills only its own reference field, so an adapter set up for one ad kind
     * leaves the other two references null.
     */
    public void setParamters(AdViewStream adViewStream, AdRation ration) {
        this.adViewStreamReference = new SoftReference(adViewStream);
        this.ration = ration;
    }

    public void setParamters(AdInstlManager adInstlMgr, AdRation ration) {
        this.adInstlMgr = new SoftReference(adInstlMgr);
        this.ration = ration;
    }

    public void setParamters(AdSpreadManager adSpreadManager, AdRation ration) {
        this.adSpreadMgr = new SoftReference(adSpreadManager);
        this.ration = ration;
    }

    /**
     * Cancels and drops any pending timeout; calling it again with no timer does nothing.
     */
    public void shoutdownTimer() {
        if (this.reqTimeListenerTimer != null) {
            this.reqTimeListenerTimer.cancel();
            this.reqTimeListenerTimer = null;
        }
    }

    public void showInstl(Context context) {
    }

    public void startTimer() {
        // A pending timer is cancelled first, so at most one timeout is live per adapter.
        if (this.reqTimeListenerTimer != null) {
            this.reqTimeListenerTimer.cancel();
            this.reqTimeListenerTimer = null;
        }
        // A fresh Timer is needed because a cancelled Timer cannot schedule new tasks.
        this.reqTimeListenerTimer = new Timer();
        this.reqTimeListenerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread after 20000 ms (20 seconds), not on
                // the UI thread.
                AdViewAdapter.this.requestTimeOut();
            }
        }, 20000);
    }

    /**
     * Empty hook reached through stopSpread.
     */
    public void stopSpreadAd() {
    }
}
