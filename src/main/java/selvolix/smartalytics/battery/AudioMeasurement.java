/*
 * Reports audio state as string values keyed by status code: call, system and media volume as
 * rounded percentages, ringer mode, headset and wired-headphone presence, the active output route
 * and whether music is playing. getInstance lazily creates the single instance and makes sure the
 * AudioManager is obtained before returning it; initAudio also seeds the cached headset flags.
 * refresh clears earlier records, calls the registered provider for each requested code and stores
 * its value through the base class. The two headset flags are cached state updated by
 * refreshWiredState and onHeadsetIntent, so the headset getters report what was last detected
 * rather than querying the system.
 */
package selvolix.smartalytics.battery;

import static selvolix.smartalytics.tool.models.StatusCode.*;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.TimeFormatter;

import java.util.Collection;

public class AudioMeasurement extends Measurement<Measurement.ValueProvider> {
    private static AudioMeasurement instance;
    private AudioManager audioManager;
    private boolean headsetConnected;
    private boolean wiredHeadset;

    private AudioMeasurement() {
        // Only the codes passed here fill defaultKeys, which getKeys uses only when no provider is
        // registered.
        super(CODE_305, CODE_306, CODE_307, CODE_602, CODE_603, CODE_604, CODE_401, CODE_605);
        register(CODE_305, this::getCallVolume);  // get call volume (0..100)
        register(CODE_306, this::getRingerState);  // get ringer state
        register(CODE_307, this::getSystemVolume);  // get system volume (0..100)

        register(CODE_602, this::isHeadsetConnected);  // check if any headphones are connected
        register(CODE_603, this::getAudioOutput);  // get current audio output
        register(CODE_604, this::getMusicVolume);  // get media (music) volume (0..100)
        register(CODE_401, this::isHeadphonesWired);  // check if wired headphones are connected
        register(CODE_605, this::isMusicPlaying);
    }

    /**
     * initAudio runs on every call, not only on creation, but does nothing once audioManager is
     * set.
     */
    public static synchronized AudioMeasurement getInstance() {
        if (instance == null) {
            instance = new AudioMeasurement();
        }
        instance.initAudio();
        return instance;
    }

    @Override
    public boolean refresh(Collection<String> argv) {
        // Records from an earlier refresh are dropped, so getRecords afterwards holds only the
        // codes requested now.
        records.clear();
        // Becomes true once any requested code matched a registered provider; unknown codes are
        // skipped silently.
        boolean count = false;
        for (String name : argv) {
            ValueProvider method = measurementMethods.get(name);
            if (method != null) {
                String value = method.get();
                store(name, value);
                count = true;
            }
        }
        return count;
    }

    public int getVolumePercent(int stream) {
        int volume;
        try {
            volume = audioManager.getStreamVolume(stream);
            int max = audioManager.getStreamMaxVolume(stream);
            // Float math avoids integer truncation: volume 7 of max 15 gives 46.67, which rounds
            // to 47.
            float percent = (float) volume * 100 / max;
            volume = Math.round(percent);
        } catch (Exception ex) {
            ex.printStackTrace();
            // -1 marks a failed read, including an unset audioManager; getVolumeLevel turns it
            // into an empty value.
            volume = -1;
        }
        return volume;
    }

    public void refreshWiredState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Both flags are reset before the device scan so a device that disappeared is not
                // reported as still connected.
                wiredHeadset = false;
                headsetConnected = false;
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
                for (AudioDeviceInfo device : devices) {
                    switch (device.getType()) {
                        case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                        case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                            // With no break, wired headsets and headphones fall through and also
                            // set headsetConnected, while analog line and aux outputs set only
                            // headsetConnected.
                            wiredHeadset = true;
                        case AudioDeviceInfo.TYPE_LINE_ANALOG:
                        case AudioDeviceInfo.TYPE_AUX_LINE:
                            headsetConnected = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before API 23 device enumeration is unavailable, so both flags come from the single
            // wired-headset query.
            headsetConnected = wiredHeadset = audioManager.isWiredHeadsetOn();
        }
        Logger2.logDebug("wired headset: " + wiredHeadset);
    }

    public String getMusicVolume() {
        return getVolumeLevel(AudioManager.STREAM_MUSIC);
    }

    //401
    public String isHeadphonesWired() {
        // Flag getters return "YES" for true and an empty string for false.
        return wiredHeadset ? "YES" : "";
    }

    //602
    public String isHeadsetConnected() {
        return headsetConnected ? "YES" : "";
    }

    //605
    public String isMusicPlaying() {
        return audioManager.isMusicActive() ? "YES" : "";
    }

    //603
    public String getAudioOutput() {
        // Checks run in priority order: speakerphone wins over Bluetooth, and only when neither is
        // on does the cached wired flag choose between HEADSET and SPEAKER.
        if (audioManager.isSpeakerphoneOn()) {
            return "SPEAKER_EXTERNAL";
        } else if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
            return "BLUETOOTH_AUDIO";
        } else {
            return wiredHeadset ? "HEADSET" : "SPEAKER";
        }
    }

    //306
    public String getRingerState() {
        int mode = audioManager.getRingerMode();
        // Silent maps to "1", vibrate to "2" and any other mode, such as normal, to "3".
        return mode != AudioManager.RINGER_MODE_SILENT ? mode != AudioManager.RINGER_MODE_VIBRATE ? "3" : "2" : "1";
    }

    //305
    public String getCallVolume() {
        return getVolumeLevel(AudioManager.STREAM_VOICE_CALL);
    }

    //307
    public String getSystemVolume() {
        return getVolumeLevel(AudioManager.STREAM_SYSTEM);
    }

    public void initAudio() {
        // Runs once: later calls keep the existing manager and do not re-detect headsets.
        if (audioManager == null) {
            audioManager = (AudioManager) Session.getSystemService(Context.AUDIO_SERVICE);
            refreshWiredState();
        }
    }

    public void onHeadsetIntent(final Intent intent) {
        // The device scan refreshes both flags first; for a headset plug broadcast the intent's
        // state extra then overrides wiredHeadset, 1 meaning plugged and any other or missing
        // value (default -1) meaning unplugged.
        refreshWiredState();
        String action = intent.getAction();
        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
            if (intent.getIntExtra("state", -1) == 1) {
                wiredHeadset = true;
            } else {
                wiredHeadset = false;
            }
            Logger2.logIntent(intent);
        }
    }

    public String getVolumeLevel(int stream) {
        int volume = getVolumePercent(stream);
        String value;
        // A negative percentage from a failed read becomes an empty value; otherwise the number is
        // formatted through TimeFormatter.
        value = volume >= 0 ? TimeFormatter.formatMessage("", volume) : "";
        return value;
    }


}
