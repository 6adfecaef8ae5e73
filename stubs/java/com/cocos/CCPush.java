// Stand-in for the push SDK (no registry serves it): the on-device work is done for real, no push
// server is reached, and every result comes back to the app as a broadcast that CCPushRecevier hands on.
package com.cocos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CCPush {
    private static final String TAG = "CCPush";
    /** The code of a call that can't be applied: an empty tag, account, recipient or content, a bad time. */
    private static final int REFUSED = 1;
    private static final int NO_SUCH_TIMER = 2;

    private static Context context;
    private static String clientId;
    private static String secretKey;
    private static boolean debugMode = false;
    private static final Set<String> tags = new HashSet<>();
    private static String account;
    /** The silent window's start and end, in minutes of the day; null when none is set. */
    private static int[] silentTime;
    private static final Map<List<Object>, Runnable> timers = new HashMap<>();
    private static final Handler timerHandler = new Handler(Looper.getMainLooper());

    /** isNotifyForeground is left unused: the stand-in shows notifications whatever the app's state. */
    public static void init(Context context, boolean isNotifyForeground) {
        CCPush.context = context;
    }

    public static void init(Context context, String clientId, String secretKey, boolean isNotifyForeground) {
        init(context, isNotifyForeground);
        CCPush.clientId = clientId;
        CCPush.secretKey = secretKey;
    }

    public static void startPush(Context context) {
        send(context, callback("startPush", 0));
    }

    public static void stopPush(Context context) {
        send(context, callback("stopPush", 0));
    }

    public static void setTags(Context context, List<String> tagList) {
        changeTags(context, "setTags", tagList);
    }

    public static void delTags(Context context, List<String> tagList) {
        changeTags(context, "delTags", tagList);
    }

    private static void changeTags(Context context, String type, List<String> tagList) {
        ArrayList<String> successTags = new ArrayList<>();
        ArrayList<String> failTags = new ArrayList<>();
        boolean setting = type.equals("setTags");
        for (String tag : tagList) {
            if (setting ? TextUtils.isEmpty(tag) : !tags.remove(tag)) {
                failTags.add(tag);
                continue;
            }
            if (setting) {
                tags.add(tag);
            }
            successTags.add(tag);
        }
        send(context, callback(type, failTags.isEmpty() ? 0 : REFUSED)
                .putStringArrayListExtra("successTags", successTags).putStringArrayListExtra("failTags", failTags));
    }

    public static void setAccount(Context context, String newAccount) {
        if (TextUtils.isEmpty(newAccount)) {
            send(context, callback("setAccount", REFUSED));
        } else {
            account = newAccount;
            send(context, callback("setAccount", 0).putExtra("text", account));
        }
    }

    public static void delAccount(Context context) {
        account = null;
        send(context, callback("delAccount", 0));
    }

    /** The helper always passes false for repeat, so the stand-in sets one-off timers only. */
    public static int setLocalTimer(final Context context, boolean repeat, final long whenMillis, final String param,
                                    final String title, final String text) {
        final List<Object> timer = Arrays.asList(whenMillis, param, title, text);
        Runnable fire = new Runnable() {
            @Override
            public void run() {
                timers.remove(timer);
                if (!isSilentNow()) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
                    manager.notify(timer.hashCode(), new Notification.Builder(context, TAG)
                            .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text).build());
                }
                send(context, callback("localTimer", 0).putExtra("text", param));
            }
        };
        Runnable replaced = timers.put(timer, fire);
        if (replaced != null) {
            timerHandler.removeCallbacks(replaced);
        }
        timerHandler.postDelayed(fire, whenMillis - System.currentTimeMillis());
        return 0;
    }

    public static int cancelLocalTimer(Context context, long whenMillis, String param, String title, String text) {
        Runnable fire = timers.remove(Arrays.asList(whenMillis, param, title, text));
        if (fire == null) {
            return NO_SUCH_TIMER;
        }
        timerHandler.removeCallbacks(fire);
        return 0;
    }

    public static int cancelAllLocalTimer(Context context) {
        timerHandler.removeCallbacksAndMessages(null);
        timers.clear();
        return 0;
    }

    public static int setSilentTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23
                || startMinute < 0 || startMinute > 59 || endMinute < 0 || endMinute > 59) {
            return REFUSED;
        }
        silentTime = new int[] {startHour * 60 + startMinute, endHour * 60 + endMinute};
        return 0;
    }

    public static int delSilentTime(Context context) {
        silentTime = null;
        return 0;
    }

    /** The window holds from its start up to its end; one whose end comes first crosses midnight. */
    private static boolean isSilentNow() {
        if (silentTime == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return silentTime[0] <= silentTime[1] ? minute >= silentTime[0] && minute < silentTime[1]
                : minute >= silentTime[0] || minute < silentTime[1];
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getSDKVersion() {
        return "1.0-standin";
    }

    public static JSONObject getParams(Intent intent) {
        Map<String, Object> params = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                params.put(key, extras.get(key));
            }
        }
        return new JSONObject(params);
    }

    public static int sendImMessage(Context context, String fromAccount, String toAccount, String imContent, String msgId) {
        int ret = TextUtils.isEmpty(toAccount) || TextUtils.isEmpty(imContent) ? REFUSED : 0;
        send(context, callback("sendIm", ret).putExtra("msgId", msgId).putExtra("text", ret == 0 ? "sent" : "refused"));
        return ret;
    }

    private static Intent callback(String type, int ret) {
        return new Intent(CCPushRecevier.ACTION).putExtra("type", type).putExtra("ret", ret);
    }

    private static void send(Context context, Intent intent) {
        if (debugMode) {
            Log.d(TAG, "callback " + intent.getExtras());
        }
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
