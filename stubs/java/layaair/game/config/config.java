package layaair.game.config;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the LayaAir engine's config reader (a game engine, not rebuilt here): it reads the
 * key=value lines of assets/config.ini; CheckNetwork=1 turns on the network check.
 */
public class config {

    private static final config instance = new config();

    public boolean m_bCheckNetwork = false;
    private final Properties properties = new Properties();

    public static config GetInstance() {
        return instance;
    }

    public void init(InputStream in) {
        properties.clear();
        try {
            properties.load(in);
            in.close();
        } catch (Exception e) {
            Log.e("config", "config.ini not read", e);
        }
        m_bCheckNetwork = "1".equals(getProperty("CheckNetwork", "0"));
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
