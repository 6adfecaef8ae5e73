// Stand-in for cocos2d-x's Cocos2dxActivity, the engine that hosts this plug-in (no registry serves it).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The engine's renderer and its GL thread are not rebuilt: runOnGLThread runs the runnable later,
 * in order, on the main looper.
 */
public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        // cocos2d-x itself queues the runnable on its GL view's render thread, but here it waits
        // until the main looper is idled.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
