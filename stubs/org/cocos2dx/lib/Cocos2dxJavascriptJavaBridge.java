/*
 * Stand-in for the Cocos2d-x script bridge (the engine is not available here): it runs no script,
 * it prints and records each one it is given, so the host's calls into the game can be seen.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> SCRIPTS = new ArrayList<>();

    public static int evalString(String script) {
        synchronized (SCRIPTS) {
            SCRIPTS.add(script);
        }
        System.out.println("[js] " + script);
        return 0;
    }

    /** The scripts handed to the engine so far, oldest first. */
    public static List<String> scripts() {
        synchronized (SCRIPTS) {
            return new ArrayList<>(SCRIPTS);
        }
    }
}
