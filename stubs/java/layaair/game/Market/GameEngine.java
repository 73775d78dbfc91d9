package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * Stand-in for the LayaAir engine (a game engine, not rebuilt here). It keeps the proxy and the
 * options it is given, gives a plain black view for the game, and logs each call under the tag
 * "GameEngine".
 */
public class GameEngine implements IPlugin {

    static final String TAG = "GameEngine";

    private final View view;
    private IPluginRuntimeProxy proxy;
    private final Map<String, String> options = new HashMap<String, String>();

    public GameEngine(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
        Log.d(TAG, "runtime proxy " + proxy.getClass().getName());
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
        Log.d(TAG, "option " + key + "=" + value);
    }

    @Override
    public void game_plugin_init(int type) {
        Log.d(TAG, "init " + type + " gameUrl=" + options.get("gameUrl"));
    }

    @Override
    public View game_plugin_get_view() {
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.d(TAG, "onDestory");
    }
}
