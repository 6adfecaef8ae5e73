/*
 * Overrides the push callbacks of CCPushRecevier so each result is logged and then handed to a
 * static native method on the Cocos2d-x GL thread. The only shared state is
 * CCPushHelper.mCocos2dxActivity, which CCPushHelper.init sets. Until it is set, every callback is
 * still logged but its native call is dropped. Before crossing into native code, null fail-tag
 * lists become empty lists and a null account becomes an empty string. Deleting the account
 * reports through the same native entry as setting one.
 */
package com.cocos;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CCPushClientReceiver extends CCPushRecevier {

    /**
     * Routes work onto the GL thread of the activity stored by CCPushHelper.init. With no activity
     * stored, the runnable is silently discarded, so native code never learns of results that
     * arrive before init.
     */
    private void runOnGLThread(Runnable runnable) {
        if (CCPushHelper.mCocos2dxActivity != null) {
            CCPushHelper.mCocos2dxActivity.runOnGLThread(runnable);
        }
    }

    @Override
    public void onStartPush(Context context, final int ret) {
        // ret is final so the anonymous runnable can read it when it later runs on the GL thread.
        String contentText = "onStartPush retCode=" + ret;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Start and stop both report through this one native entry, passing only the
                // return code.
                nativePushSwitchState(ret);
            }
        });
    }

    @Override
    public void onStopPush(Context context, final int ret) {
        String contentText = "onStopPush retCode=" + ret;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativePushSwitchState(ret);
            }
        });
    }

    @Override
    public void onSetTags(Context context, final int ret, List<String> sucessTags, final List<String> failTags) {
        // Both tag lists are logged, but only failTags is forwarded to native code.
        String contentText = "onSetTags retCode=" + ret +
                "\n sucessTags=" + sucessTags +
                "\n failTags=" + failTags;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A null failTags is replaced by a new empty list, so the native side always
                // receives a list object.
                nativeSetTags(ret, failTags!=null?failTags:new ArrayList<String>());
            }
        });
    }

    @Override
    public void onDelTags(Context context, final int ret, List<String> sucessTags, final List<String> failTags) {
        String contentText = "onDelTags retCode=" + ret +
                "\n sucessTags=" + sucessTags +
                "\n failTags=" + failTags;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Same null-to-empty-list substitution as onSetTags, for deletions.
                nativeDelTags(ret, failTags!=null?failTags:new ArrayList<String>());
            }
        });
    }

    @Override
    public void onSetAccount(Context context, final int ret, final String account) {
        String contentText = "onSetAccount retCode=" + ret +
                " account=" + account;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A null account is passed on as an empty string rather than null.
                nativeSetAccount(ret, account!=null?account:"");
            }
        });
    }

    @Override
    public void onDelAccount(Context context, final int ret) {
        String contentText = "onDelAccount retCode=" + ret;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Account deletion reuses nativeSetAccount with an empty account and the
                // deletion's return code.
                nativeSetAccount(ret, "");
            }
        });
    }

    @Override
    public void onMessage(Context context, final String customContent) {
        String contentText = "onMessage customContent=" + customContent;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // customContent is forwarded unchanged, including null.
                nativeOnMessage(customContent);
            }
        });
    }

    @Override
    public void onLocalTimer(Context context, final String param) {
        String contentText = "onLocalTimer param=" + param;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnLocalTimer(param);
            }
        });
    }

    @Override
    public void onReceiveImMessage(Context context, final String imSender, final String imContent) {
        String contentText = "onReceiveImMessage param=" + imSender + ", content=" + imContent;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Sender and content are forwarded unchanged, including null.
                nativeReceiveImMessage(imSender, imContent);
            }
        });
    }

    @Override
    public void onSendImMessage(Context context, final String msgIdParam, final int retCodeParam, final String retMsgParam) {
        String contentText = "onReceiveImMessage param=" + msgIdParam + ", content=" + retCodeParam;
        Log.d("ClientTestRecevier", "========" + contentText);

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The message id, return code and return message all reach native code, although
                // retMsgParam is left out of the log line.
                nativeSendImMessage(msgIdParam, retCodeParam, retMsgParam);
            }
        });
    }

    private static native void nativePushSwitchState(int state);
    private static native void nativeSetTags(int retCode, List<String> failTags);
    private static native void nativeDelTags(int retCode, List<String> failTags);
    private static native void nativeSetAccount(int retCode, String account);
    private static native void nativeOnMessage(String customContent);
    private static native void nativeOnLocalTimer(String param);
    private static native void nativeReceiveImMessage(String imSender, String imContent);
    private static native void nativeSendImMessage(String msgIdParam, int retCodeParam, String retMsgParam);
}
