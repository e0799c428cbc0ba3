package com.jalvedex.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.si.BitmapUtils;
import com.jalvedex.si.ChallengeManager;
import com.jalvedex.si.JsonUtils;
import com.jalvedex.si.Logger;
import com.jalvedex.si.PhotoHelper;
import com.jalvedex.utils.CountryCodeActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The commands a page's script calls on "ppy", e.g. ppy.isFriend(7). The script calls them on a
 * thread of its own, so each runs on the UI thread; those that answer are waited for.
 */
final class WebBridge {
    private final WebViewController controller;

    WebBridge(WebViewController controller) {
        this.controller = controller;
    }

    private static void post(Runnable task) {
        BitmapUtils.postDelayed(task, 0);
    }

    private static Object call(Callable task) {
        FutureTask future = new FutureTask(task);
        if (Looper.myLooper() == Looper.getMainLooper()) future.run();
        else post(future);
        try {
            return future.get();
        } catch (Exception e) {
            Logger.w(e, "Failed to answer the page");
            return null;
        }
    }

    public void tryLogin() {
        post(new TryLoginTask());
    }

    public void addIMAccount(int type, String account, String password) {
        post(new AddImAccountTask(type, account, password));
    }

    public void trackPageView(String pageName) {
        post(new TrackPageViewTask(pageName));
    }

    public void trackEvent(String category, String action, String label, int value) {
        post(new TrackEventTask(category, action, label, value));
    }

    public void finishAllActivities() {
        post(new FinishAllActivitiesTask());
    }

    /** Asks the user before the message goes to phoneNumber. */
    public void sendSMS(final String phoneNumber, final String message) {
        post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(controller.getOwnerActivity()).setTitle(phoneNumber).setMessage(message)
                        .setPositiveButton(android.R.string.ok, new SendSmsClickListener(message, phoneNumber))
                        .setNegativeButton(android.R.string.cancel, new NoOpClickListener()).show();
            }
        });
    }

    public int isFriend(int userId) {
        Object friend = call(new IsFriendTask(userId));
        return friend == null ? 0 : ((Integer) friend).intValue();
    }

    public String listFriends() {
        return (String) call(new ListFriendsTask());
    }

    public void launchApp(String packageName) {
        post(new LaunchAppTask(packageName));
    }

    public void priaBack(final int triggerByHardwareKey) {
        post(new Runnable() {
            public void run() {
                ((WebActivity) controller.getOwnerActivity()).priaBack(triggerByHardwareKey);
            }
        });
    }

    public void openUrl(final String url) {
        post(new Runnable() {
            public void run() {
                ((WebActivity) controller.getOwnerActivity()).openUrl(url);
            }
        });
    }

    /** Badge commands reach the hub when the page is one of its tabs. */
    public void setLocalBadgeValue(final String tabName, final String badgeValue) {
        post(new Runnable() {
            public void run() {
                Activity hub = controller.getOwnerActivity().getParent();
                if (hub instanceof EntryActivity) ((EntryActivity) hub).setLocalBadgeValue(tabName, badgeValue);
            }
        });
    }

    public void refreshBadgeValues() {
        post(new Runnable() {
            public void run() {
                Activity hub = controller.getOwnerActivity().getParent();
                if (hub instanceof EntryActivity) ((EntryActivity) hub).refreshBadgeValues();
            }
        });
    }

    /** json is the context the bar reads, e.g. {"items_url":"..."}, resolved against the page. */
    public void refreshAvatarBar(final String json) {
        post(new Runnable() {
            public void run() {
                controller.getAvatarBar().refreshWithCtx(JsonUtils.parseJsonObject(json), controller.getCurrentUrl());
            }
        });
    }

    public void selectAvatarButton(final int index, final boolean selected) {
        post(new Runnable() {
            public void run() {
                controller.getAvatarBar().selectButton(index, selected);
            }
        });
    }

    public void scrollAvatarBarToItem(final int index, final boolean animated) {
        post(new Runnable() {
            public void run() {
                controller.getAvatarBar().scrollToItem(index, animated);
            }
        });
    }

    /** The new avatar (request 1 or 2) or photo (3 or 4) is uploaded, and the page told. */
    public void changeAvatar(boolean camera) {
        takePhoto(camera ? 1 : 2, null);
    }

    public void uploadPhoto(boolean camera) {
        takePhoto(camera ? 3 : 4, null);
    }

    /** The photo goes to the page's function action as a data URL. */
    public void takePhoto(boolean camera, String action) {
        takePhoto(camera ? 11 : 12, action);
    }

    private void takePhoto(final int requestCode, final String action) {
        post(new Runnable() {
            public void run() {
                PhotoHelper.takePhoto(controller.getOwnerActivity(), requestCode, action);
            }
        });
    }

    /** The user accepted the challenge recordID; the game's challenge delegates hear it. */
    public void acceptChallenge(int recordID) {
        ChallengeManager.instance().acceptChallenge(recordID);
    }

    /** The chosen country goes to the page's function action as action('name', 'code'). */
    public void selectCountry(final String action) {
        post(new Runnable() {
            public void run() {
                Activity activity = controller.getOwnerActivity();
                activity.startActivityForResult(new Intent(activity, CountryCodeActivity.class).putExtra("action", action), 6);
            }
        });
    }
}
