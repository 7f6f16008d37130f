/*
 * Holds the driver's login and app preferences as a value object; only version and pushId can
 * change after construction, and only from within the package. SettingsManager builds it from
 * storage and hands out copies made by the copy constructor.
 */
package org.quavilia.taxi42.mobile.driver;

public class Settings {
    /**
     * Together with password and version, must be non-empty for hasLogginPasswordAndVersion to
     * pass.
     */
    private String callName;
    private String password;

    /**
     * SettingsManager supplies 1 when no value is stored; no range is enforced here.
     */
    private float soundVolume;
    private boolean vibrationEnabled;
    /**
     * Defaults to false when read from empty storage, while vibration, auto place and greeting
     * default to true.
     */
    private boolean screenAlwaysOn;

    private boolean autoDetectPlace;
    private float autoAcceptDistance; //расстояние в километрах
    private float intercityDistance; //расстояние в километрах

    private boolean greetingEnabled;
    /**
     * writeSettings never stores this; it is only read back from storage.
     */
    private String version;
    private String pushId;

    /**
     * Distances are taken in kilometres; no range checks are made, so any float is kept as given.
     */
    public Settings(String callName, String password,
                    float soundVolume, boolean vibrationEnabled, boolean screenAlwaysOn,
                    boolean autoDetectPlace, float autoAcceptDistance, float intercityDistance, boolean greetingEnabled,
                    String version, String pushId) {
        this.callName = callName;
        this.password = password;
        this.soundVolume = soundVolume;
        this.vibrationEnabled = vibrationEnabled;
        this.screenAlwaysOn = screenAlwaysOn;
        this.autoDetectPlace = autoDetectPlace;
        this.autoAcceptDistance = autoAcceptDistance;
        this.intercityDistance = intercityDistance;
        this.greetingEnabled = greetingEnabled;
        this.version = version;
        this.pushId = pushId;
    }

    /**
     * Field-by-field copy; later setVersion or setPushId calls on the copy do not reach the
     * source.
     */
    public Settings(Settings srcSettings) {
        this.callName = srcSettings.getCallName();
        this.password = srcSettings.getPassword();
        this.soundVolume = srcSettings.getSoundVolume();
        this.vibrationEnabled = srcSettings.isVibrationEnabled();
        this.screenAlwaysOn = srcSettings.isScreenAlwaysOn();
        this.autoDetectPlace = srcSettings.isAutoDetectPlace();
        this.autoAcceptDistance = srcSettings.getAutoAcceptDistance();
        this.intercityDistance = srcSettings.getIntercityDistance();
        this.greetingEnabled = srcSettings.isGreetingEnabled();
        this.version = srcSettings.getVersion();
        this.pushId = srcSettings.getPushId();
    }

    public String getCallName() {
        return callName;
    }

    public String getPassword() {
        return password;
    }

    public float getSoundVolume() {
        return soundVolume;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isScreenAlwaysOn() {
        return screenAlwaysOn;
    }

    public boolean isAutoDetectPlace() {
        return autoDetectPlace;
    }

    public float getAutoAcceptDistance() {
        return autoAcceptDistance;
    }

    public boolean isGreetingEnabled() {
        return greetingEnabled;
    }

    public String getVersion() {
        return version;
    }

    public String getPushId() {
        return pushId;
    }

    /**
     * True only when call name, password and version are all non-null and non-empty; pushId and
     * the other fields are not checked.
     */
    public boolean hasLogginPasswordAndVersion() {
        return callName != null && !callName.isEmpty() &&
                password != null && !password.isEmpty() &&
                version != null && !version.isEmpty();
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        // The password is left out of this text, while every other field appears.
        return "Settings{" +
                "callName='" + callName + '\'' +
                ", soundVolume=" + soundVolume +
                ", vibrationEnabled=" + vibrationEnabled +
                ", screenAlwaysOn=" + screenAlwaysOn +
                ", autoDetectPlace=" + autoDetectPlace +
                ", autoAcceptDistance=" + autoAcceptDistance +
                ", intercityDistance=" + intercityDistance +
                ", greetingEnabled=" + greetingEnabled +
                ", version='" + version + '\'' +
                ", pushId='" + pushId + '\'' +
                '}';
    }

    public float getIntercityDistance() {
        return intercityDistance;
    }
}
