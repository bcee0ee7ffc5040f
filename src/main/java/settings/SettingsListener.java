package settings;

/**
 * Listener of the settings screen (SettingsView); the view casts it to MainActivity.
 */
public interface SettingsListener {
}
