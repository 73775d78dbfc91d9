package layaair.game.browser;

import android.util.Log;

/**
 * Stand-in for the LayaAir engine's native bridge (a game engine, not rebuilt here). RunJS would run
 * the script in the game; this one logs it under the tag "ConchJNI", so a run shows what the game
 * would receive.
 */
public class ConchJNI {

    public static void RunJS(String script) {
        Log.d("ConchJNI", script);
    }
}
