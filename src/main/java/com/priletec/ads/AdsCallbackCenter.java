package com.priletec.ads;

import com.unity3d.player.UnityPlayer;

/**
 * Sends ad events and attribution data to the game's "AdsManager" object.
 */
public class AdsCallbackCenter {
    private static final String GAME_OBJECT = "AdsManager";

    static void sendMessageToEngine(String event) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnAdsEvent", event);
    }

    static void sendReYunResultData(String result) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnReYunResult", result);
    }

    static void sendReYunId(String reYunId) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnReYunId", reYunId);
    }
}
