/*
 * Static bridge from Cocos2d-x to the CCPush and Analytics4Push APIs. One of the init overloads
 * stores the application context and the activity in static fields. Most later calls check the
 * stored context and, without it, return -1 or do nothing. Local-timer calls take seconds and
 * convert them to milliseconds. Analytics requests are wrapped in Messages and sent to a static
 * Handler, which makes the Analytics4Push calls in handleMessage.
 */
package com.cocos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mjyun.push.analytics.Analytics4Push;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class CCPushHelper {
    private static String TAG = "CCPushHelper";
    /**
     * Set only by init with a non-null activity; null means not initialized, and the CCPush calls
     * that need a context are skipped.
     */
    protected static Context gContext = null;
    /**
     * Read by CCPushClientReceiver to reach the GL thread.
     */
    protected static Cocos2dxActivity mCocos2dxActivity = null;
    /**
     * These three codes tell handleMessage which analytics request a Message carries.
     */
    private final static int CODE_INIT = 18;
    private final static int CODE_EXECUTE = 19;
    private final static int CODE_EXECUTE2 = 20;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that first initializes this class.
     */
    private static Handler analyticshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CODE_INIT) {
                // obtainMessage boxed the boolean into a Boolean; this cast unboxes it.
                boolean isDebug = (boolean) msg.obj;
                Analytics4Push.setDebugMode(isDebug);
            } else if (msg.what == CODE_EXECUTE) {
                String eventId = String.valueOf(msg.obj);
                // gContext is read when the message is handled, not when it was sent.
                Analytics4Push.executeAnalytics(gContext, eventId);
            } else if (msg.what == CODE_EXECUTE2) {
                AnalyticsBean analyticsBean = (AnalyticsBean) msg.obj;
                if (null != analyticsBean) {
                    Analytics4Push.executeAnalytics(gContext, analyticsBean.getEventId(), analyticsBean.getParams());
                }
            }
        }
    };
    /**
     * Defaults isNotifyForeground to true.
     */
    public static void init(Cocos2dxActivity cocos2dxActivity){
        init(cocos2dxActivity, true);
    }

    /**
     * A null activity leaves both static fields untouched, so an earlier init stays in effect.
     */
    public static void init(Cocos2dxActivity cocos2dxActivity, boolean isNotifyForeground){
        if (cocos2dxActivity != null){
            gContext = cocos2dxActivity.getApplicationContext();
            mCocos2dxActivity = cocos2dxActivity;
            CCPush.init(gContext, isNotifyForeground);
        }
    }

    /**
     * Defaults isNotifyForeground to true.
     */
    public static void init(Cocos2dxActivity cocos2dxActivity, String clientId, String secretKey){
        init(cocos2dxActivity, clientId, secretKey, true);
    }

    public static void init(Cocos2dxActivity cocos2dxActivity, String clientId, String secretKey, boolean isNotifyForeground){
        if (cocos2dxActivity != null){
            gContext = cocos2dxActivity.getApplicationContext();
            mCocos2dxActivity = cocos2dxActivity;
            CCPush.init(gContext, clientId, secretKey, isNotifyForeground);
        }
    }

    /**
     * true calls startPush and false calls stopPush; before init, neither runs.
     */
    public static void setPushSwitchState(boolean startOrStopPush){
        if (gContext != null){
            if (startOrStopPush){
                CCPush.startPush(gContext);
            } else {
                CCPush.stopPush(gContext);
            }
        }
    }

    public static void setTags(List<String> tags){
        if (gContext != null){
            CCPush.setTags(gContext, tags);
        }
    }

    public static void delTags(List<String> tags){
        if (gContext != null){
            CCPush.delTags(gContext, tags);
        }
    }

    public static void setAccount(String account){
        if (gContext != null){
            CCPush.setAccount(gContext, account);
        }
    }

    public static void delAccount(){
        if (gContext != null){
            CCPush.delAccount(gContext);
        }
    }

    /**
     * Returns -1 when not initialized, otherwise CCPush's result. whenSecond is scaled to
     * milliseconds, e.g. 90 becomes 90000.
     */
    public static int setLocalTimer(long whenSecond, String param, String notifyTitle, String notifyText){
        int ret = -1;
        if (gContext != null){
            ret = CCPush.setLocalTimer(gContext, false, whenSecond*1000, param, notifyTitle, notifyText);
        } else {
            Log.d("", TAG + ".setLocalTimer() ret="+ret);
        }
        return ret;
    }

    public static int cancelLocalTimer(long whenSecond, String param, String notifyTitle, String notifyText){
        int ret = -1;
        if (gContext != null){
            // Uses the same seconds-to-milliseconds scaling as setLocalTimer.
            ret = CCPush.cancelLocalTimer(gContext, whenSecond*1000, param, notifyTitle, notifyText);
        } else {
            Log.d(TAG, TAG + ".cancelLocalTimer() ret="+ret);
        }
        return ret;
    }

    public static int cancelAllLocalTimer(){
        int ret = -1;
        if (gContext != null){
            ret = CCPush.cancelAllLocalTimer(gContext);
        } else {
            Log.d(TAG, TAG + ".cancelAllLocalTimer() ret="+ret);
        }
        return ret;
    }

    /**
     * Unlike the timer methods, this logs the result whether or not init has run.
     */
    public static int setSilentTime(int startHour, int startMinute, int endHour, int endMinute){
        int ret = -1;
        if (gContext != null){
            ret = CCPush.setSilentTime(gContext, startHour, startMinute, endHour, endMinute);
        }
        Log.d(TAG, TAG + ".setSilentTime() ret="+ret);
        return ret;
    }

    public static int delSilentTime(){
        int ret = -1;
        if (gContext != null){
            ret = CCPush.delSilentTime(gContext);
        }
        Log.d(TAG, TAG + ".delSilentTime() ret="+ret);
        return ret;
    }

    /**
     * Needs no context, so it works before init.
     */
    public static void setDebugMode(boolean debug){
        Log.d(TAG, TAG + ".setDebugMode() debug="+debug);
        CCPush.setDebugMode(debug);
    }

    public static String getSDKVersion(){
        String ret = CCPush.getSDKVersion();
        Log.d(TAG, TAG + ".getSDKVersion() ret="+ret);
        return ret;
    }

    public static JSONObject getParams(Intent intent){
        JSONObject ret = CCPush.getParams(intent);
        // Logs the JSON text returned by CCPush.
        Log.d(TAG, TAG + ".getParams() ret="+ret.toString());
        return ret;
    }

    public static int sendImMessage(String fromAccount, String toAccount, String imContent, String msgId){
        int ret = -1;
        if (gContext != null){
            // Returns -1 without sending when not initialized.
            ret = CCPush.sendImMessage(gContext, fromAccount, toAccount, imContent, msgId);
        } else {
            Log.d(TAG, TAG + ".sendImMessage() ret="+ret);
        }
        return ret;
    }

    public static void setDebugModeForAnalytics(boolean isDebugMode) {
        Log.d(TAG, TAG + ".setDebugModeForAnalytics() debug="+isDebugMode);
        // This message is sent even before init, unlike the executeAnalytics requests.
        analyticshandler.sendMessage(analyticshandler.obtainMessage(CODE_INIT, isDebugMode));
    }

    public static void executeAnalytics(String eventId) {
        Log.d(TAG, TAG + ".executeAnalytics() eventId="+eventId);

        if (gContext != null) {
            // Before init, the event is dropped, not queued.
            analyticshandler.sendMessage(analyticshandler.obtainMessage(CODE_EXECUTE, eventId));
        }
    }

    public static void executeAnalytics(String eventId, HashMap<String, Object> map) {
        Log.d(TAG, TAG + ".executeAnalytics() eventId="+eventId);

        if (gContext != null) {
            // Message.obj holds a single object, so the id and parameter map travel together in
            // one bean.
            AnalyticsBean analyticsBean = new AnalyticsBean(eventId, map);
            analyticshandler.sendMessage(analyticshandler.obtainMessage(CODE_EXECUTE2, analyticsBean));
        }
    }

    /**
     * Holds an event id and its parameter map for one CODE_EXECUTE2 message. It stores the map
     * reference it is given, so later changes to that map show through.
     */
    static class AnalyticsBean {
        private String eventId;
        private HashMap<String, Object> params;

        public AnalyticsBean(String eventId, HashMap<String, Object> params) {
            this.eventId = eventId;
            this.params = params;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public HashMap<String, Object> getParams() {
            return params;
        }

        public void setParams(HashMap<String, Object> params) {
            this.params = params;
        }

    }
}
