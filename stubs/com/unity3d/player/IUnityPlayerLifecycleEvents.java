// Stand-in for the Unity engine (com.unity3d.player), which cannot be had here: the player's lifecycle callbacks.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
