// Stand-in for the Unity engine (com.unity3d.player), which cannot be had here: a blank player view
// that keeps what the activity hands it, and logs and keeps every message sent to the game.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every UnitySendMessage call as {gameObject, method, text}, oldest first. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private final IUnityPlayerLifecycleEvents mLifecycleEvents;
    /** What the activity handed to the player, in order: "pause", "resume", "focus:true", ... */
    private final List<Object> mReceived = new ArrayList<>();

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        mLifecycleEvents = lifecycleEvents;
        setBackgroundColor(Color.rgb(40, 44, 52));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Only logs and keeps the message; Unity delivers it to the named GameObject's method in the
     * running game.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + "." + method + "(" + text + ")");
        sentMessages.add(new String[]{gameObject, method, text});
    }

    public List<Object> getReceived() {
        return mReceived;
    }

    public void pause() {
        mReceived.add("pause");
    }

    public void resume() {
        mReceived.add("resume");
    }

    public void lowMemory() {
        mReceived.add("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        mReceived.add(configuration);
    }

    public void windowFocusChanged(boolean hasFocus) {
        mReceived.add("focus:" + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        mReceived.add(event);
        return true;
    }

    public void unload() {
        mLifecycleEvents.onUnityPlayerUnloaded();
    }

    public void destroy() {
        mReceived.add("destroy");
    }
}
