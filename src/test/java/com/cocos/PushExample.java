/*
 * Walks the plug-in through one short game session without asserting anything, for a reader to
 * watch the output. The calls sit queued on the main looper until the single two-minute idle at
 * the end. That idle delivers the callbacks and the server's message, then fires the timer. The
 * printed native lines show them in delivery order.
 */
package com.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

/**
 * The start: a game's activity inits the plug-in, then makes the calls that its C++ makes, and the
 * push server sends one message. The native-side stand-in prints each call that reaches it.
 * Run: mvn -q test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    public static class GameActivity extends Cocos2dxActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Run from onCreate, init happens inside setup(), before any of the test's calls reach
            // the helper.
            CCPushHelper.init(this);
        }
    }

    @Test
    public void run() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        CCPushHelper.setPushSwitchState(true);
        CCPushHelper.setTags(Arrays.asList("vip", "newbie"));
        CCPushHelper.setAccount("player1");
        // Due about a minute ahead, so the two-minute idle below fires it.
        CCPushHelper.setLocalTimer(ShadowSystem.currentTimeMillis() / 1000 + 60, "daily-reward", "Reward", "Your reward is ready");
        CCPushHelper.sendImMessage("player1", "player2", "hello", "msg-1");
        // Plays the push server's part with a broadcast addressed the same way CCPush addresses
        // its callbacks.
        game.sendBroadcast(new Intent(CCPushRecevier.ACTION).setPackage(game.getPackageName())
                .putExtra("type", "message").putExtra("text", "{\"event\":\"double-xp\"}"));
        // Nothing has reached native before this idle. It delivers the queued callbacks and the
        // message, then fires the timer when its minute comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }
}
