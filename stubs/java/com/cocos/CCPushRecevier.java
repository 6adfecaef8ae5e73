// Stand-in for the push SDK's receiver (no registry serves the SDK); CCPush sends what it hands on.
package com.cocos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Hands each broadcast of the SDK (action ACTION, its kind in the extra "type") to the matching
 * callback. The app registers its subclass for ACTION in its manifest.
 */
public abstract class CCPushRecevier extends BroadcastReceiver {
    static final String ACTION = "com.cocos.push.CALLBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        int ret = intent.getIntExtra("ret", 0);
        String text = intent.getStringExtra("text");
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "startPush": onStartPush(context, ret); break;
            case "stopPush": onStopPush(context, ret); break;
            case "setTags": onSetTags(context, ret, intent.getStringArrayListExtra("successTags"), intent.getStringArrayListExtra("failTags")); break;
            case "delTags": onDelTags(context, ret, intent.getStringArrayListExtra("successTags"), intent.getStringArrayListExtra("failTags")); break;
            case "setAccount": onSetAccount(context, ret, text); break;
            case "delAccount": onDelAccount(context, ret); break;
            case "message": onMessage(context, text); break;
            case "localTimer": onLocalTimer(context, text); break;
            case "receiveIm": onReceiveImMessage(context, intent.getStringExtra("sender"), text); break;
            case "sendIm": onSendImMessage(context, intent.getStringExtra("msgId"), ret, text); break;
        }
    }

    public abstract void onStartPush(Context context, int ret);
    public abstract void onStopPush(Context context, int ret);
    public abstract void onSetTags(Context context, int ret, List<String> successTags, List<String> failTags);
    public abstract void onDelTags(Context context, int ret, List<String> successTags, List<String> failTags);
    public abstract void onSetAccount(Context context, int ret, String account);
    public abstract void onDelAccount(Context context, int ret);
    public abstract void onMessage(Context context, String customContent);
    public abstract void onLocalTimer(Context context, String param);
    public abstract void onReceiveImMessage(Context context, String imSender, String imContent);
    public abstract void onSendImMessage(Context context, String msgId, int retCode, String retMsg);
}
