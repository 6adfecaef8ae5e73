/*
 * Robolectric tests that drive CCPushHelper's static calls and check what reaches the native side,
 * as recorded in ShadowCCPushClientReceiver.calls, plus the notifications and logs left behind.
 * CCPush sends each result as a broadcast, and the receiver passes it on to the native methods.
 * Those broadcasts are delivered on the main looper, so a test must idle the looper before it
 * reads calls. CCPush, the helper and the calls list all keep static state across tests, and setUp
 * resets that state. Timer and silent-window checks run on Robolectric's clock, which idleFor
 * advances.
 */
package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

/** Times are on the device's clock, which Robolectric keeps: ShadowSystem.currentTimeMillis(). */
@RunWith(RobolectricTestRunner.class)
public class CCPushHelperTest {
    private static final List<String> calls = ShadowCCPushClientReceiver.calls;
    private Cocos2dxActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // calls is static and shared by every test, so it is emptied before each one.
        calls.clear();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        CCPushHelper.init(activity);
        // CCPush keeps its timers and silent window in static fields, so both are cleared here.
        // Otherwise a timer left by an earlier test could fire during this test's idling and add a
        // call.
        CCPushHelper.cancelAllLocalTimer();
        CCPushHelper.delSilentTime();
    }

    /**
     * Advances the clock by duration and runs every main-looper task that falls due within it.
     * With Duration.ZERO it runs only what is already due, such as queued broadcasts and
     * runOnGLThread posts.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Plays the push server's part: its messages arrive as the SDK's broadcast. */
    private void pushBroadcast(Intent intent) {
        // The action and package match what CCPush.send puts on its own broadcasts, so the
        // receiver takes this one the same way. Idling with ZERO then delivers it.
        activity.sendBroadcast(intent.setAction(CCPushRecevier.ACTION).setPackage(activity.getPackageName()));
        idleFor(Duration.ZERO);
    }

    @Test
    public void initWithClientIdAndKeyReachesThePushSdk() {
        CCPushHelper.init(activity, "client", "secret");
        // The call returns 0 at once, but the native call only comes from the sendIm callback
        // broadcast. So calls stays empty until the looper is idled.
        assertEquals(0, CCPushHelper.sendImMessage("me", "you", "hi", "m1"));
        idleFor(Duration.ZERO);
        assertEquals(Arrays.asList("nativeSendImMessage(m1, 0, sent)"), calls);
    }

    @Test
    public void beforeInitCallsAreNoOpsAndReturnMinusOne() {
        // setUp has already run init, so gContext is cleared and init gets null. Every call below
        // is then expected to do nothing: no native call and no analytics log, even after idling.
        CCPushHelper.gContext = null;
        CCPushHelper.init(null);
        CCPushHelper.setPushSwitchState(true);
        CCPushHelper.setTags(Arrays.asList("a"));
        CCPushHelper.setAccount("a");
        CCPushHelper.setDebugModeForAnalytics(true);
        CCPushHelper.executeAnalytics("dropped");
        CCPushHelper.executeAnalytics("dropped", new HashMap<String, Object>());
        // CCPush never returns -1 (it gives 0, 1 or 2), so this code can only come from the helper
        // itself.
        assertEquals(-1, CCPushHelper.setLocalTimer(1, "p", "t", "x"));
        assertEquals(-1, CCPushHelper.cancelAllLocalTimer());
        assertEquals(-1, CCPushHelper.setSilentTime(1, 0, 2, 0));
        assertEquals(-1, CCPushHelper.sendImMessage("a", "b", "c", "d"));
        // Idling shows that nothing was merely queued. Analytics debug was switched on above, so
        // an event that got through would have left a log.
        idleFor(Duration.ZERO);
        assertTrue(calls.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Analytics4Push").isEmpty());
    }

    @Test
    public void pushSwitchReachesNativePushSwitchState() {
        CCPushHelper.setPushSwitchState(true);
        CCPushHelper.setPushSwitchState(false);
        idleFor(Duration.ZERO);
        // Both calls are expected to record 0, which is the ret CCPush puts on its startPush and
        // stopPush callbacks alike.
        assertEquals(Arrays.asList("nativePushSwitchState(0)", "nativePushSwitchState(0)"), calls);
    }

    @Test
    public void tagsReachNativeWithTheirFailTags() {
        // Trace: setting vip succeeds, giving (0, []). Deleting vip and never-set removes vip but
        // fails never-set, giving ret 1 with [never-set]. Deleting vip again fails because it is
        // already gone.
        CCPushHelper.setTags(Arrays.asList("vip"));
        CCPushHelper.delTags(Arrays.asList("vip", "never-set"));
        CCPushHelper.delTags(Arrays.asList("vip"));
        // The receiver reads a bare setTags broadcast, with no ret or lists, as ret 0, and it is
        // expected to reach native with an empty fail list. This idle also delivers the three
        // queued callbacks, in the order they were sent.
        pushBroadcast(new Intent().putExtra("type", "setTags"));
        assertEquals(Arrays.asList("nativeSetTags(0, [])", "nativeDelTags(1, [never-set])",
                "nativeDelTags(1, [vip])", "nativeSetTags(0, [])"), calls);
    }

    @Test
    public void accountReachesNativeSetAccount() {
        // delAccount is expected to reach native through nativeSetAccount, with ret 0 and an empty
        // account. An empty name is refused with code 1, and its callback carries no account text.
        CCPushHelper.setAccount("player1");
        CCPushHelper.delAccount();
        CCPushHelper.setAccount("");
        idleFor(Duration.ZERO);
        assertEquals(Arrays.asList("nativeSetAccount(0, player1)", "nativeSetAccount(0, )", "nativeSetAccount(1, )"), calls);
    }

    @Test
    public void localTimerFiresAtItsTimeWithItsNotification() {
        // Seconds since the epoch, 60 ahead, which is the unit setLocalTimer takes.
        long whenSecond = ShadowSystem.currentTimeMillis() / 1000 + 60;
        assertEquals(0, CCPushHelper.setLocalTimer(whenSecond, "daily", "Reward", "Ready"));
        // Idles to 1 ms short of the due time. At now = 1,000,500 ms, whenSecond is 1,060 and the
        // idle is 1,060,000 - 1,000,500 - 1 = 59,499 ms. Because whenSecond drops the fraction,
        // the timer is due in under 60 s.
        idleFor(Duration.ofMillis(whenSecond * 1000 - ShadowSystem.currentTimeMillis() - 1));
        assertTrue(calls.isEmpty());
        // The last millisecond makes the timer due: the native call arrives and the notification
        // shows the timer's title.
        idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("nativeOnLocalTimer(daily)"), calls);
        assertEquals("Reward", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void cancelledTimersNeverFire() {
        long whenSecond = ShadowSystem.currentTimeMillis() / 1000 + 60;
        // These two timers share a time but differ in param, so they are distinct, since CCPush
        // keys a timer by all four of its values.
        CCPushHelper.setLocalTimer(whenSecond, "one", "t", "x");
        CCPushHelper.setLocalTimer(whenSecond, "two", "t", "x");
        assertEquals(0, CCPushHelper.cancelLocalTimer(whenSecond, "one", "t", "x"));
        // A second cancel of one finds nothing and returns nonzero, while two still fires within
        // the 2-minute idle.
        assertNotEquals(0, CCPushHelper.cancelLocalTimer(whenSecond, "one", "t", "x"));
        idleFor(Duration.ofMinutes(2));
        // three falls due about 2 minutes after this point. cancelAllLocalTimer removes it before
        // the 5-minute idle reaches it, so only two is recorded.
        CCPushHelper.setLocalTimer(whenSecond + 180, "three", "t", "x");
        assertEquals(0, CCPushHelper.cancelAllLocalTimer());
        idleFor(Duration.ofMinutes(5));
        assertEquals(Arrays.asList("nativeOnLocalTimer(two)"), calls);
    }

    @Test
    public void silentTimeAcrossMidnightHoldsBackTheNotification() {
        // Tomorrow at 00:30 local time, read from Robolectric's clock.
        Calendar halfPastMidnight = Calendar.getInstance();
        halfPastMidnight.setTimeInMillis(ShadowSystem.currentTimeMillis());
        halfPastMidnight.add(Calendar.DAY_OF_MONTH, 1);
        halfPastMidnight.set(Calendar.HOUR_OF_DAY, 0);
        halfPastMidnight.set(Calendar.MINUTE, 30);
        // 23:00 to 01:00 is minutes 1380 to 60. The end comes first, so the window crosses
        // midnight, and 00:30 (minute 30) falls inside it because 30 < 60.
        assertEquals(0, CCPushHelper.setSilentTime(23, 0, 1, 0));
        // A minute of 60 is out of range and refused, and the 23:00-01:00 window is expected to
        // stay in place.
        assertNotEquals(0, CCPushHelper.setSilentTime(1, 0, 2, 60));
        CCPushHelper.setLocalTimer(halfPastMidnight.getTimeInMillis() / 1000, "silent", "t", "x");
        // Two days is enough to reach the 00:30 timer whatever today's time is. The timer still
        // reaches native, but its notification is held back.
        idleFor(Duration.ofDays(2));
        assertEquals(Arrays.asList("nativeOnLocalTimer(silent)"), calls);
        assertEquals(0, notifications.size());
        assertEquals(0, CCPushHelper.delSilentTime());
        // With the window gone, a timer a minute ahead shows its notification whatever the hour.
        // The silent timer left none, so the count is 1.
        CCPushHelper.setLocalTimer(ShadowSystem.currentTimeMillis() / 1000 + 60, "loud", "t", "x");
        idleFor(Duration.ofMinutes(2));
        assertEquals(1, notifications.size());
    }

    @Test
    public void debugModeSwitchesTheSdksLogging() {
        CCPushHelper.setDebugMode(true);
        CCPushHelper.setPushSwitchState(true);
        CCPushHelper.setDebugMode(false);
        CCPushHelper.setPushSwitchState(true);
        // Only the first switch call runs while debug mode is on, so exactly one callback line is
        // logged. CCPush writes it as it sends the callback, so no idling is needed.
        assertEquals(1, ShadowLog.getLogsForTag("CCPush").size());
        assertEquals(CCPush.getSDKVersion(), CCPushHelper.getSDKVersion());
    }

    @Test
    public void getParamsGivesTheIntentsExtras() {
        // The intent's extras become JSON keys, and an intent with no extras gives an empty
        // object.
        assertEquals("{\"id\":7}", CCPushHelper.getParams(new Intent().putExtra("id", 7)).toString());
        assertEquals("{}", CCPushHelper.getParams(new Intent()).toString());
    }

    @Test
    public void imMessagesReachNativeBothWays() {
        // An empty recipient is refused, but a sendIm callback with code 1 and text refused is
        // still sent. pushBroadcast's idle delivers it ahead of the received message.
        assertNotEquals(0, CCPushHelper.sendImMessage("me", "", "hi", "m2"));
        pushBroadcast(new Intent().putExtra("type", "receiveIm").putExtra("sender", "you").putExtra("text", "hello"));
        assertEquals(Arrays.asList("nativeSendImMessage(m2, 1, refused)", "nativeReceiveImMessage(you, hello)"), calls);
    }

    @Test
    public void pushMessageReachesNativeOnMessage() {
        // The message text, JSON here, is expected to reach nativeOnMessage as the same string.
        pushBroadcast(new Intent().putExtra("type", "message").putExtra("text", "{\"gift\":1}"));
        assertEquals(Arrays.asList("nativeOnMessage({\"gift\":1})"), calls);
    }

    @Test
    public void analyticsRunOnTheHandlersThreadWithTheAppContext() {
        CCPushHelper.setDebugModeForAnalytics(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        CCPushHelper.executeAnalytics("open");
        CCPushHelper.executeAnalytics("win", params);
        // Nothing is logged until the looper is idled, so the events are posted for later rather
        // than run inside executeAnalytics.
        assertTrue(ShadowLog.getLogsForTag("Analytics4Push").isEmpty());
        idleFor(Duration.ZERO);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics4Push");
        // Each log line starts with the context's package name. The one-argument event logs
        // params=null, and the map prints as {level=3}.
        assertEquals(activity.getPackageName() + " event=open params=null", logs.get(0).msg);
        assertEquals(activity.getPackageName() + " event=win params={level=3}", logs.get(1).msg);
    }
}
