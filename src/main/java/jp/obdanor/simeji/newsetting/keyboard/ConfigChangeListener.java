package jp.obdanor.simeji.newsetting.keyboard;

/**
 * Reads and writes keyboard settings, and the keyboard's placement (0 full width, 1 left,
 * 2 right); the setting views go through it.
 */
public interface ConfigChangeListener {
    void updateString(String key, String value);

    String getString(String key, String defaultValue);

    void updateBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultValue);

    void updateInt(String key, int value);

    int getInt(String key, int defaultValue);

    void updatePlace(int place);

    void updateFloat(String key, float value);

    float getFloat(String key, float defaultValue);
}
