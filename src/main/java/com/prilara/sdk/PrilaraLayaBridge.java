/*
 * Copies the game's init arguments into a new PrilaraConfig and passes it, with the shared
 * context, to the manager singleton; hide and show go straight to that singleton.
 */
package com.prilara.sdk;

import android.content.Context;

/**
 * The SDK's entry for the game: MainActivity sets mContext and reports hide and show, and the
 * game's script calls init.
 */
public class PrilaraLayaBridge {

    /**
     * Must be set before init runs, because init hands whatever this holds to the manager; the
     * test sets it in setUp.
     */
    public static Context mContext;

    public static void init(String gameId, String channelId, String baseUrl, boolean useOpen, boolean useLogger) {
        PrilaraConfig config = new PrilaraConfig();
        config.gameId = gameId;
        config.channelId = channelId;
        config.baseUrl = baseUrl;
        config.useOpen = useOpen;
        config.useLogger = useLogger;
        PrilaraManager.getInstance().init(mContext, config);
    }

    public static void processAppHide() {
        PrilaraManager.getInstance().processAppHide();
    }

    public static void processAppShow() {
        PrilaraManager.getInstance().processAppShow();
    }
}
