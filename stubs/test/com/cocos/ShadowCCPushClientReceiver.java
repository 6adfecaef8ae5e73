// Stand-in for the game's native library: a Robolectric shadow of CCPushClientReceiver's native methods.
package com.cocos;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Prints each native call with its arguments and keeps it in calls, for tests to read back.
 */
@Implements(CCPushClientReceiver.class)
public class ShadowCCPushClientReceiver extends ShadowBroadcastReceiver {
    public static final List<String> calls = new ArrayList<>();

    private static void call(String name, Object... args) {
        String call = name + "(" + TextUtils.join(", ", args) + ")";
        System.out.println("native " + call);
        calls.add(call);
    }

    @Implementation
    protected static void nativePushSwitchState(int state) {
        call("nativePushSwitchState", state);
    }

    @Implementation
    protected static void nativeSetTags(int retCode, List<String> failTags) {
        call("nativeSetTags", retCode, failTags);
    }

    @Implementation
    protected static void nativeDelTags(int retCode, List<String> failTags) {
        call("nativeDelTags", retCode, failTags);
    }

    @Implementation
    protected static void nativeSetAccount(int retCode, String account) {
        call("nativeSetAccount", retCode, account);
    }

    @Implementation
    protected static void nativeOnMessage(String customContent) {
        call("nativeOnMessage", customContent);
    }

    @Implementation
    protected static void nativeOnLocalTimer(String param) {
        call("nativeOnLocalTimer", param);
    }

    @Implementation
    protected static void nativeReceiveImMessage(String imSender, String imContent) {
        call("nativeReceiveImMessage", imSender, imContent);
    }

    @Implementation
    protected static void nativeSendImMessage(String msgIdParam, int retCodeParam, String retMsgParam) {
        call("nativeSendImMessage", msgIdParam, retCodeParam, retMsgParam);
    }
}
