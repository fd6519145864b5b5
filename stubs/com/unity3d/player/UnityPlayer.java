/*
 * Stand-in for Unity's player (the engine is not available here): UnitySendMessage prints and
 * records each message, so the bridge's calls into the game can be seen.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    private static final List<String> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (MESSAGES) {
            MESSAGES.add(line);
        }
        System.out.println("[unity] " + line);
    }

    /** Messages sent so far as "GameObject.method(message)", oldest first. */
    public static List<String> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }
}
