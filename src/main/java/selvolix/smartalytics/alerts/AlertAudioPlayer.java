package selvolix.smartalytics.alerts;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;

/**
 * Plays the speaker-cleaning tone (a repeated low sine wave), optionally with vibration.
 * setMode(AudioManager mode) picks the output: MODE_NORMAL for the loudspeaker or wired
 * headphones, MODE_IN_COMMUNICATION for the earpiece.
 */
public class AlertAudioPlayer {
    static final int SAMPLE_RATE = 44100;
    static final int TONE_HZ = 165;

    /** Set by the cleaning screen: true while wired headphones are plugged in. */
    public static volatile boolean playing;
    /** Told when the vibrate setting changes here. */
    @Nullable
    public static Consumer<Boolean> stateListener;

    static boolean vibrate;
    static int mode = AudioManager.MODE_NORMAL;
    static AudioManager audioManager;
    static Vibrator vibrator;
    static volatile AudioTrack track;

    public static void setup() {
        audioManager = (AudioManager) Session.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) Session.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void setVibrate(boolean enabled) {
        vibrate = enabled;
        if (stateListener != null) {
            stateListener.accept(enabled);
        }
    }

    public static void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Switches the audio mode and plays the tone there.
     */
    public static void setMode(int audioMode) {
        mode = audioMode;
        play();
    }

    public static synchronized void play() {
        stop();
        if (audioManager == null) {
            setup();
        }
        audioManager.setMode(mode);
        audioManager.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL && !playing);
        short[] samples = new short[SAMPLE_RATE];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (Math.sin(2 * Math.PI * TONE_HZ * i / SAMPLE_RATE) * Short.MAX_VALUE);
        }
        int usage = mode == AudioManager.MODE_IN_COMMUNICATION ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA;
        final AudioTrack playing = new AudioTrack(new AudioAttributes.Builder().setUsage(usage).build(),
                new AudioFormat.Builder().setSampleRate(SAMPLE_RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build(),
                samples.length * 2, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        track = playing;
        playing.play();
        // the tone repeats until stop() replaces the track
        new Thread(() -> {
            while (track == playing && playing.write(samples, 0, samples.length) > 0) {
                Thread.yield();
            }
        }, "speaker-cleaner").start();
        if (vibrate && vibrator != null) {
            long[] pattern = {0, 500, 250};
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
            } else {
                vibrator.vibrate(pattern, 0);
            }
        }
    }

    public static synchronized void stop() {
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                Logger2.logObjects(">aaply stop threw ", e);
            }
            track.release();
            track = null;
        }
        cancelVibration();
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public static void release() {
        stop();
        stateListener = null;
    }
}
