/*
 * Lists the device's audio devices through an AudioManager that is fetched once and cached. Every
 * device is logged, and only those whose type falls inside a caller-supplied bit mask are
 * returned. Below API level M the list is always empty.
 */
package selvolix.smartalytics.device;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.List;
import java.util.Vector;

public class AudioDevices {
    /**
     * Filled from Session on the first call to getAudioManager and reused after that. Read it
     * through that method, since the field stays null until then.
     */
    private static AudioManager audioManager;

    /** returns the audio devices for the given flags whose type fits into the given type mask */
    @NonNull
    public static List<AudioDeviceInfo> getAudioDevices(int flags, int type) {
        List<AudioDeviceInfo> result = new Vector<>();

        // Older platforms lack getDevices, so the method returns an empty mutable list there
        // instead of null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = getAudioManager().getDevices(flags);
            for (AudioDeviceInfo device: devices) {
                // Logs every device the flags select, including those the mask rejects below.
                Logger2.logObjects(">audt device #", device.getId(), "(", device.getProductName(),
                        ") / ", device.getType(), " src: ", device.isSource(), " #cha: ",
                        Formats.joinInts(device.getChannelCounts(), " "), " cmasks: ",
                        Formats.joinInts(device.getChannelMasks(), " "));
                // A device is kept only if every bit of its type is also set in the mask. With
                // mask 6, a device of type 2 passes (2 & 6 = 2), while a device of type 1 fails (1
                // & 6 = 0). A device type of 0 always passes.
                if ((device.getType() & type) == device.getType()) {
                    result.add(device);
                }
            }
        }
        return result;
    }


    public static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) Session.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }
}
