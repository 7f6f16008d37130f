/*
 * Persists Settings to a key-value Storage and caches the loaded instance. writeSettings replaces
 * the cache and writes every field except version; getSettings loads once from storage with
 * defaults on first call, then hands out copies so callers cannot alter the cache.
 */
package org.quavilia.taxi42.mobile.driver;

public class SettingsManager {

    private static final String PREF_CALL_NAME = "callname";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_VOLUME = "volume";
    private static final String PREF_VIBRATE = "vibrate";
    private static final String PREF_SCREENON = "screen";
    private static final String PREF_AUTO_PLACE = "autoPlace";
    private static final String PREF_AUTO_ACCEPT_DISTANCE = "autoAcceptDistance";
    private static final String PREF_INTERCITY_DISTANCE = "intercityDistance";
    private static final String PREF_PLAY_GREETING = "playGreeting";
    private static final String PREF_APP_VERSION = "appVersion";
    private static final String PREF_PUSH_REG_ID = "push_reg_id";


    private Storage storage;
    private Settings settings;

    SettingsManager(Storage storage) {
        this.storage = storage;
    }

    public void writeSettings(Settings settings) {
        // The cache is set before the null check, so writing null makes the next getSettings
        // reload from storage.
        this.settings = settings;

        if (settings == null) return;

        storage.putString(PREF_CALL_NAME, settings.getCallName());
        storage.putString(PREF_PASSWORD, settings.getPassword());
        storage.putFloat(PREF_VOLUME, settings.getSoundVolume());
        storage.putBoolean(PREF_VIBRATE, settings.isVibrationEnabled());
        storage.putBoolean(PREF_SCREENON, settings.isScreenAlwaysOn());
        storage.putBoolean(PREF_AUTO_PLACE, settings.isAutoDetectPlace());
        // Auto-accept distance is stored in metres: 3 km becomes 3000.
        storage.putFloat(PREF_AUTO_ACCEPT_DISTANCE, settings.getAutoAcceptDistance() * 1000);
        // Intercity distance is stored unchanged, in kilometres.
        storage.putFloat(PREF_INTERCITY_DISTANCE, settings.getIntercityDistance());
        storage.putBoolean(PREF_PLAY_GREETING, settings.isGreetingEnabled());
        storage.putString(PREF_PUSH_REG_ID, settings.getPushId());
        //версию храним не тут
    }

    public Settings getSettings() {
        if (settings == null) {
            // Reading treats values of 90 or more as metres and smaller ones as kilometres.
            // Example: a stored 3000 gives 3, and the default 3 stays 3.
            Float autoDistance = storage.getFloat(PREF_AUTO_ACCEPT_DISTANCE, 3f);
            if (autoDistance >= 90) {
                autoDistance /= 1000; //значение в метрах переводим в километры
            }
            // Version comes from PREF_APP_VERSION, a key writeSettings never writes.
            settings = new Settings(
                    storage.getString(PREF_CALL_NAME, null),
                    storage.getString(PREF_PASSWORD, null),
                    storage.getFloat(PREF_VOLUME, 1f),
                    storage.getBoolean(PREF_VIBRATE, true),
                    storage.getBoolean(PREF_SCREENON, false),
                    storage.getBoolean(PREF_AUTO_PLACE, true),
                    autoDistance,
                    storage.getFloat(PREF_INTERCITY_DISTANCE, 100f),
                    storage.getBoolean(PREF_PLAY_GREETING, true),
                    storage.getString(PREF_APP_VERSION, null),
                    storage.getString(PREF_PUSH_REG_ID, null)
            );

        }

        // A fresh copy on every call; changes to the returned object leave the cache untouched.
        return new Settings(settings);
    }

}
