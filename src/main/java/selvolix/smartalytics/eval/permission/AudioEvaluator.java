/*
 * Runs the speaker, earpiece, headphones and microphone checks for one evaluation, choosing
 * behaviour by the evaluation id. attach() prepares the AudioManager and the title. It then either
 * switches Bluetooth off and waits for the STATE_OFF broadcast, or goes straight to
 * checkPreconditions(), which waits for the wired headset state to match the test or starts
 * playback. Output tests play a random number of beeps through a BeepTask and ask the user for the
 * count, while microphone tests play two tones through a ToneDetectionTask and listen for both
 * frequencies. Both paths end in onStatus with "1" for pass or "2" for fail. shutdown() stops the
 * task, restores volume and audio mode, and unregisters the receivers.
 */
package selvolix.smartalytics.eval.permission;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.view.ViewGroup;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ValueItem;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.frequency.PeakFinder;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.convert.Clock;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.RawResourceIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.charging.OptionPanel;
import selvolix.smartalytics.charging.ResultInputGrid;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Also acts as the Consumer handed to ResultInputGrid, so the count the user enters arrives
 * through accept().
 */
public class AudioEvaluator extends EvalPresenter<AudioEvaluationSpec, Integer> implements Consumer<ValueItem<Integer>> {

    /**
     * Reacts to the headset plug broadcast; because ACTION_HEADSET_PLUG is sticky, registering
     * this receiver delivers the current plug state at once.
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // state is 1 when plugged and 0 when unplugged; -1 marks a missing extra and is
            // ignored.
            int state = intent.getIntExtra("state", -1);

            if(1 == state) {
                onHeadsetConnected();
            } else if (state == 0){
                onHeadsetDisconnected();
            }

        }
    }

    /**
     * Shared by all instances and filled once in initAudio: evaluation id to a pair of title
     * string resource and animation asset name, with the asset null for the microphone tests.
     */
    protected static Map<Integer, Pair<Integer,String>> modeAnimations = new HashMap<>();

    protected HeadsetPlugReceiver headsetReceiver;
    protected BluetoothStateReceiver bluetoothReceiver;
    protected BluetoothAdapter bluetoothAdapter;

    // tone generator tone, low frequency, high frequency
    static final int[][] TONE_TABLE = {
            {1 , 697 , 1209},
            {5 , 770 , 1336},
            {9 , 852 , 1477},
            {15 , 941 , 1633},
    };

    /**
     * Non-null once startPlayback has run; this blocks a second start and tells shutdown that
     * savedVolume holds a value to restore.
     */
    protected StoppableTask tonePlayer;
    protected int streamType;
    /**
     * Number of beeps for this run, drawn in startPlayback from 1 to maxBeeps; the user's count is
     * compared against it.
     */
    protected int beepCount;
    protected int maxBeeps = 6;
    /**
     * Share of the stream's maximum volume used during the test.
     */
    protected float volumeFraction = 0.75f;
    protected AudioManager audioManager;
    protected OptionPanel contentView;

    protected String deviceName;
    protected int savedVolume;
    /**
     * Preferred microphone direction for the recorder; 0 means none is applied.
     */
    protected int micDirection;

    /**
     * Common base for both tasks, so startPlayback and shutdown can hold and stop either one
     * through tonePlayer.
     */
    abstract class StoppableTask extends AsyncTask {
        public abstract void stop();
    }

    /**
     * Volume handed to ToneGenerator, on its 0 to 100 scale.
     */
    protected int toneVolume = 75;

    public AudioEvaluator(AudioEvaluationSpec evaluation) {
        super(evaluation);

        // 10203: earpiece evaluation
        this.streamType = evaluation.getEvalId() == 10203 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        // The presenter begins in the not-started state.
        this.started = false;
    }

    /**
     * On API 23 and later it scans the output devices and returns on the first wired headphones or
     * wired headset; older levels fall back to isWiredHeadsetOn().
     */
    public boolean hasWiredHeadset()
    {
        boolean result = false;

        if(Build.VERSION.SDK_INT >= 23) {
            AudioDeviceInfo[] pairs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            if (pairs == null)
            {
                result = false;
            } else {
                for (AudioDeviceInfo device : pairs) {
                    int type = device.getType();
                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        return true;
                    }
                }
            }
        } else {
            result = audioManager.isWiredHeadsetOn();
        }

        return result;
    }

    /**
     * Decides whether the test can start now. The headphones test (10204) needs a wired headset
     * plugged in and every other test needs it out. On a mismatch it shows a plug or unplug prompt
     * and registers HeadsetPlugReceiver, which starts playback once the state is right. Title,
     * description and timer are published in both cases, and any throwable is logged rather than
     * rethrown.
     */
    void checkPreconditions() {

        try {
            boolean headsetConnected = hasWiredHeadset();

            int specId = this.evaluation.getEvalId();
            // The default prompt names the device under test, taken from the title set in attach.
            String instructions = String.format(UiUtils.getString2(StringRes2.audio_eval_instructions_template), deviceName);

            // 10201 / 10211: microphone evaluations
            if (specId == 10201 || specId == 10211)
                instructions = UiUtils.getString2(StringRes2.microphone_eval_setup);

            // 10204: headphones evaluation
            boolean headphones_needed = specId == 10204;
            // Example: the speaker test with headphones plugged in gives headphones_superfluous
            // true, so playback waits for the unplug event.
            boolean headphones_missing = headphones_needed && !headsetConnected;
            boolean headphones_superfluous = !headphones_needed && headsetConnected;

            if (headphones_missing || headphones_superfluous) {

                instructions = specId == 10204 ? context.getString(StringRes2.connect_wired_headphones) : context.getString(StringRes2.disconnect_wired_headphones);

                this.headsetReceiver = new HeadsetPlugReceiver();
                context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            } else {
                startPlayback();
            }

            publish("prsTitle", this.deviceName);
            publish("prsDescription", instructions);
            startTimer();
        } catch (Throwable t) {
            Logger2.logError(">auass check precond threw ", t);
        }
    }

    /**
     * Registered by attach while Bluetooth is being switched off; once the adapter reports
     * STATE_OFF it resumes with checkPreconditions.
     */
    class BluetoothStateReceiver extends BroadcastReceiver
    {

        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent != null ? intent.getAction() : null;

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to STATE_ON, so it is never read as switched off.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
                if (state == BluetoothAdapter.STATE_OFF) {
                    checkPreconditions();
                }
            }
        }
    }

    /**
     * Only the headphones test reacts to a plug-in: the description is rebuilt with the headphones
     * name and playback starts. It is skipped once isClosed() reports true.
     */
    public void onHeadsetConnected() {

        if (!isClosed() && evaluation != null && evaluation.getEvalId() == 10204)
        {
            publish("prsDescription", String.format(context.getString(StringRes2.audio_eval_instructions_template), context.getString(StringRes2.device_headphones)));
            startPlayback();
        }
    }

    /**
     * Every test except headphones reacts to an unplug by restoring its normal instructions and
     * starting playback.
     */
    public void onHeadsetDisconnected() {

        if (!isClosed() && evaluation != null && evaluation.getEvalId() != 10204)
        {
            String message = (evaluation.getEvalId() == 10201 || evaluation.getEvalId() == 10211) ?
                    context.getString(StringRes2.microphone_eval_setup) :
                    String.format(context.getString(StringRes2.audio_eval_instructions_template), deviceName);

            publish("prsDescription", message);

            startPlayback();
        }
    }

    /**
     * Starts the test's task at most once, guarded by tonePlayer. It saves the current volume for
     * shutdown, then sets volumeFraction of the maximum: with a maximum of 15, floor(0.75 × 15) =
     * 11. The earpiece test switches to communication mode with the speakerphone off, so the sound
     * leaves through the earpiece.
     */
    void startPlayback() {

        if (tonePlayer != null)
            return;

        int max = audioManager.getStreamMaxVolume(streamType);
        savedVolume = audioManager.getStreamVolume(streamType);

        int volume =  (int) Math.floor(volumeFraction * max);

        setStreamVolume(volume);

        int specId = this.evaluation.getEvalId();

        if(specId == 10203) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }

        // Math.random() is below 1, so beepCount runs from 1 to maxBeeps; a draw of 0.5 gives 1 +
        // floor(3.0) = 4.
        beepCount = 1 + (int)Math.floor(maxBeeps * Math.random());

        // Microphone tests listen for tones; all other tests play beeps at full player volume on
        // top of the stream volume set above.
        if(specId == 10201 || specId == 10211) {
            tonePlayer = new ToneDetectionTask();
        } else {
            tonePlayer = new BeepTask(streamType, 1);
        }

        ThreadHelper.executeAsyncTask(tonePlayer);
    }


    /**
     * Hands the panel's view and its content group id to the result sink under the key input, so
     * the count can be entered.
     */
    void showInput() {
        ViewSlot<ViewGroup, ?> input = new ViewSlot<>((ViewGroup) contentView.getView(), null, IdRes2.content_group);
        resultSink.accept(new KeyValue<>("input", input));
    }

    /**
     * isPassed() decides the outcome; on failure the reason depends on whether this is a
     * microphone test.
     */
    @Override
    protected void runCheck() {

        boolean isMicTest = (evaluation.getEvalId() == 10201 || evaluation.getEvalId() == 10211);
        boolean hasDetectedMic = isPassed();

        if(hasDetectedMic)
            evaluation.completeWithMap("1", Collections.emptyMap());
        else {
            String reason;

            if(isMicTest)
                reason = "couldn't detect freq ";
            else
                reason = context.getString(StringRes2.audio_eval_wrong_input);

            evaluation.completeWithStatus("2", "UnspecifiedError" , reason);
        }
    }

    /**
     * Plays the bundled beep resource beepCount times, then hides the animation and shows the
     * input panel.
     */
    class BeepTask extends StoppableTask {

        MediaPlayer player;
        protected float volume;
        protected int streamType;
        protected int beepsPlayed;

        public BeepTask(int streamType, float volume)
        {
            this.streamType = streamType;
            this.volume = volume;
        }

        /**
         * Completion callback for each beep. Under the audioManager lock, which shutdown also
         * takes to stop the task, it waits 500 ms and replays until beepsPlayed reaches beepCount.
         * With beepCount 3, the first two completions raise beepsPlayed to 1 and 2 and replay. The
         * third reaches 3, releases the player and shows the input, so three beeps play in all.
         */
        void onBeepComplete(MediaPlayer mediaPlayer){

            try {
                synchronized (audioManager) {
                    Thread.sleep(500);

                    if (player != null && ++beepsPlayed < beepCount) {
                        player.start();
                    } else {
                        if (player != null) {
                            player.release();
                            player = null;
                        }

                        resultSink.accept(new KeyValue<String>("prsAnimationHide", ""));

                        showInput();
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Builds the MediaPlayer on the background thread and prepares it asynchronously. The
         * prepared listener starts the first beep, and each completion goes to onBeepComplete.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                player = new MediaPlayer();

                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + RawResourceIds.beep);

                player.setDataSource(context, uri);
                player.setAudioStreamType(streamType);
                player.setVolume(volume, volume);

                player.setOnPreparedListener( (p)->{
                    p.start();
                }  );

                player.setOnCompletionListener( (p)->{
                    onBeepComplete(p);
                } );

                // Waits 1700 ms before the first beep is prepared.
                Thread.sleep(1700);

                player.prepareAsync();
            } catch (Exception e) {

            }

            return null;
        }

        /**
         * Stops and releases the player; any exception is printed and not rethrown.
         */
        @Override
        public void stop() {

            try {

                if (player != null) {
                    player.stop();
                    player.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Microphone check: plays two different tones from TONE_TABLE and passes when the recorder
     * picks up both frequencies of each tone.
     */
    class ToneDetectionTask  extends StoppableTask {

        protected ToneGenerator toneGenerator;

        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        public ToneDetectionTask() {
        }

        /**
         * Releases the tone generator; it is also run from the finally block of doInBackground.
         */
        @Override
        public void stop() {

            if(toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // The current priority is saved so the finally block can put the thread back after the
            // urgent-audio work.
            int tid0 = android.os.Process.getThreadPriority(0);

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            try {
                synchronized (audioManager) {
                    toneGenerator = new ToneGenerator(streamType, toneVolume);
                }

                // The size is in bytes for 44100 Hz mono 16-bit recording.
                int minBufSizeMono = AudioRecord.getMinBufferSize(44100, channelConfig, audioFormat);

                long maxHeapAvailable = MemoryInfo.getMaxHeapAvailable();

                // Needs sixteen times the minimum buffer free on the heap, or the test ends with
                // UnfavorableEnvironment. AudioRecord.ERROR and ERROR_BAD_VALUE are negative, so
                // they pass this check and get the 88200-byte fallback below.
                long f = minBufSizeMono * 16;

                if (f > maxHeapAvailable) {
                    evaluation.completeWithStatus("2", "UnfavorableEnvironment", "Not enough heap for audio processing: " + (maxHeapAvailable >> 10) + " KiB");
                    return null;
                }

                if (minBufSizeMono == AudioRecord.ERROR || minBufSizeMono == AudioRecord.ERROR_BAD_VALUE) {
                    minBufSizeMono = 88200;
                }

                final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, channelConfig, audioFormat, minBufSizeMono);

                // Direction applies only on API 29 and later, where
                // setPreferredMicrophoneDirection exists, and only when one was set.
                if(Build.VERSION.SDK_INT >= 29 && micDirection != 0)
                    recorder.setPreferredMicrophoneDirection(micDirection);

                // pick two different random tones
                List<Integer> tones = new Vector<>();
                // Example: r1 = 2 and r2 = 2 collide, so r2 becomes 3, while r1 = 3 would wrap to
                // 0. The two tones therefore always differ.
                int r1 = (int) Math.floor(Math.random() * TONE_TABLE.length);
                int r2 = (int) Math.floor(Math.random() * TONE_TABLE.length);

                if (r2 == r1)
                    r2 = (r1 + 1) % TONE_TABLE.length;

                tones.add(r1);
                tones.add(r2);

                int cnt = tones.size();

                Logger2.logObjects(new Object[]{">auass tone index " + r1});

                // Frame length in samples: half the byte buffer, since each sample is two bytes,
                // reduced by SizeUnits.bucketFloor and capped at 1024.
                int cntRead = (int) Math.min(1024L, SizeUnits.bucketFloor((double) (minBufSizeMono / 2)));

                short[] spectrumSample;

                spectrumSample = new short[cntRead];

                try {
                    recorder.startRecording();

                    // Stays -1 until the calibration frames measure a background level; it is also
                    // passed to PeakFinder.
                    double fSilenceEnergy = -1.0D;

                    long tick0 = SystemClock.elapsedRealtime();

                    // Listening stops at getTimeout() - 5, as measured by Clock.elapsedSince.
                    long timeout = evaluation.getTimeout() - 5;

                    int cnt1 = 0;
                    int cntFound = 0;
                    int fDetecTone1 = 0;
                    int fDetecTone2 = 0;
                    int iTone = -1;
                    long tickLastTone = 0;

                    double fTone1 = 0.0D;
                    double fTone2 = 0.0D;
                    double fTone1var = 0.0D;
                    double fTone2var = 0.0D;
                    double fDetectThreshhold = 0.0D;

                    // Each pass reads one frame. The loop ends when the evaluation has a result,
                    // the time runs out, or both tones were found.
                    while (evaluation != null && !evaluation.hasResult() && Clock.elapsedSince(tick0) < timeout) {
                        cnt1++;

                        int n = recorder.read(spectrumSample, 0, cntRead);

                        // A short read counts as a recording failure and ends listening through
                        // the exception handler below.
                        if (n != cntRead) {
                            throw new RuntimeException("listening error");
                        } else {
                            List<Pair<Double, Double>> pairs = PeakFinder.findPeaks(spectrumSample, 44100, fSilenceEnergy);

                            // the first frames only measure the background level
                            if(cnt1 < 160) {
                                // During the first 159 frames only the highest first-peak energy
                                // is kept, and the detect threshold becomes six times that level.
                                // With cntRead 1024 at 44100 Hz each frame spans about 23 ms, so
                                // calibration lasts about 3.7 s.
                                if (!pairs.isEmpty() && fSilenceEnergy < pairs.get(0).second) {
                                    fSilenceEnergy = pairs.get(0).second;
                                    fDetectThreshhold = 6 * fSilenceEnergy;
                                    Logger2.logObjects(new Object[]{">auass  silence thres " + fSilenceEnergy + " fDetThr " + fDetectThreshhold});
                                }

                                continue;
                            }

                            // When no tone is active the next one starts, but only 2000 ms after
                            // the last detection; until then any tone still sounding is stopped
                            // and frames are skipped.
                            if (iTone < 0 && !tones.isEmpty()) {
                                if (tickLastTone > 0 && Clock.elapsedSince(tickLastTone) < (long) 2000) {
                                    if(toneGenerator != null)
                                        toneGenerator.stopTone();

                                    continue;
                                }

                                // tones holds two indexes, and removing from the front plays them
                                // in order.
                                int index = tones.remove(0);

                                fTone1 = TONE_TABLE[index][1];
                                fTone2 = TONE_TABLE[index][2];

                                // A window of 3% around each frequency: for 697 Hz, a peak counts
                                // when it lies within 20.91 Hz.
                                double tol = 0.03;

                                fTone1var = fTone1 * tol;
                                fTone2var = fTone2 * tol;

                                // play the tone on the thread pool
                                if (toneGenerator != null) {
                                    ThreadHelper.executeOnThreadPool(() -> {
                                         playTone(TONE_TABLE[index][0]);
                                    });
                                }

                                // Energy sums restart for the new tone.
                                fDetecTone2 = fDetecTone1 = 0;

                                iTone = index;
                            }

                            // Each peak's energy is added to the sum for the frequency it falls
                            // near, with the running sum truncated to int.
                            for(Pair<Double, Double> pair : pairs) {

                                if (Math.abs((Double) pair.first - fTone1) < fTone1var) {

                                    fDetecTone1 = (int) (fDetecTone1 + pair.second);

                                    Logger2.logObjects(new Object[]{">auass  updated freq  " + Formats.formatDoubleFixed(pair.first, 0) + " --> " + fDetecTone1});
                                }

                                if (Math.abs(pair.first - fTone2) < fTone2var) {

                                    fDetecTone2 = (int) (fDetecTone2 + pair.second);

                                    Logger2.logObjects(new Object[]{">auass  updated freq  " + Formats.formatDoubleFixed(pair.first, 0) + " --> " + fDetecTone2});
                                }
                            }


                            // Both frequencies must pass the threshold. The tone then counts as
                            // found, the slot is cleared for the next tone, and its time starts
                            // the 2000 ms gap.
                            if (fDetecTone1 > fDetectThreshhold && fDetecTone2 > fDetectThreshhold) {

                                Logger2.logObjects(new Object[]{"found tone " + fTone1 + " , " + fTone2});

                                cntFound++;
                                iTone = -1;
                                tickLastTone = SystemClock.elapsedRealtime();
                            }

                            // cnt is 2, the number of tones queued.
                            if (cntFound == cnt)
                                break;
                        }
                    }

                    // Passes only when both tones were found; onStatus runs on the main thread.
                    statusCode = (cntFound == cnt) ? "1" : "2";

                    ThreadHelper.runOnMainThread(() -> {
                        onStatus(statusCode);
                    });
                } catch (Exception e) {
                    Logger2.logError(">auass mic listening threw", e);
                } finally {
                    // The recorder is stopped and released however the loop ends.
                    recorder.stop();
                    recorder.release();
                }
            } catch(Throwable t2) {
                // Setup failures are logged, and the user is told through a message action.
                Logger2.logError(">auass mic listening threw ", t2);
                ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString2(StringRes2.microphone_eval_error)));
            } finally {
                Logger2.logObjects(new Object[]{">auass restoring thread priority"});
                // Thread priority is restored and the generator released, whatever happened above.
                android.os.Process.setThreadPriority(tid0);


                ThreadHelper.runSafely((ThrowingRunnable) this::stop,  null);
            }

            return null;
        }

        /**
         * Plays the given ToneGenerator tone for 2000 ms; whether it started is only logged.
         */
        void playTone(int tone) {
            boolean started = toneGenerator.startTone(tone, 2000);

            Logger2.logObjects(new Object[]{">auass  gen tone " + tone + " : " + started});
        }

    }

    /**
     * Stops the running task under the audioManager lock, so the stop cannot interleave with a
     * beep replay. The volume is restored only if startPlayback ran, which is when savedVolume was
     * set. Mode and speakerphone are reset for all tests, receivers are unregistered, and any
     * throwable is printed.
     */
    @Override
    public void shutdown() {

        try {
            if(audioManager != null) {

                synchronized (audioManager) {
                    if (this.tonePlayer != null)
                        this.tonePlayer.stop();
                }

                if (this.tonePlayer != null)
                    setStreamVolume(savedVolume);

                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
            
            if (context != null) {
                if (headsetReceiver != null) {
                    context.unregisterReceiver(headsetReceiver);
                    headsetReceiver = null;
                }

                if (bluetoothReceiver != null) {
                    context.unregisterReceiver(bluetoothReceiver);
                    bluetoothReceiver = null;
                }
            }

            bluetoothAdapter = null;
            super.shutdown();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Fetches the AudioManager once per instance and fills the shared modeAnimations map on first
     * use.
     */
    public void initAudio(Context context) {

        if(audioManager == null)
            audioManager = (android.media.AudioManager) context.getSystemService(context.AUDIO_SERVICE);

        if(modeAnimations.isEmpty()) {
            modeAnimations.put(10203, new Pair<>(StringRes2.earpiece_eval_title, "ani_earpiece.json"));
            modeAnimations.put(10204, new Pair<>(StringRes2.headphones_eval_title, "ani_headphones.json"));
            modeAnimations.put(10202, new Pair<>(StringRes2.speaker_eval_title, "ani_speaker.json"));
            modeAnimations.put(10201, new Pair<>(StringRes2.microphone_eval_title, null));
            modeAnimations.put(10211, new Pair<>(StringRes2.microphones_secondary_eval_title, null) );
        }

    }

    /**
     * Sets up the presenter in order: audio service, status, the input panel whose callback is
     * onToneFinished, and the input grid feeding accept(). The title and optional animation come
     * from modeAnimations, and the speaker name is used when the title resource is null.
     */
    @Override
    public void attach(Context context, ActivityHolder<KeyValue, ?> holder) {
        super.attach(context, holder);

        initAudio(this.context);

        publishStatus();

        contentView = new OptionPanel(this::onToneFinished);
        contentView.setPanelColor(AppTheme.getScreenBkColor());

        ResultInputGrid.createInputGrid(this.context, this);

        int specId = evaluation.getEvalId();
        Pair<Integer, String> titleResAndAsset = modeAnimations.get(specId);

        String asset = titleResAndAsset == null ? null : titleResAndAsset.second;

        if(asset != null) {
            resultSink.accept(new KeyValue<>("prsAnimationShow", asset));
        }

        Integer titleResId =  titleResAndAsset.first;

        if(titleResId == null)
            titleResId = StringRes2.device_speaker;

        deviceName = this.context.getString(titleResId);

        // No adapter, or an adapter not in STATE_ON (including one still turning on or off), goes
        // straight to checkPreconditions. When disable() returns false, the registered receiver
        // still resumes once the user switches Bluetooth off.
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if(bluetoothAdapter != null) {

                int state = bluetoothAdapter.getState();

                // bluetooth is switched off first; the checks continue once it reports STATE_OFF.
                // Where the app may not switch it off, the user is asked to.
                if(state == BluetoothAdapter.STATE_ON)
                {
                    bluetoothReceiver = new BluetoothStateReceiver();
                    this.context.registerReceiver(bluetoothReceiver, bluetoothReceiver.createIntentFilter());

                    if (!bluetoothAdapter.disable()) {
                        ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString2(StringRes2.eval_instr_disable_bluetooth)));
                    }
                } else {
                    checkPreconditions();
                }
            } else {
                checkPreconditions();
            }
        } catch (Throwable t) {

            // Any throwable from the adapter calls prompts the user and ends the evaluation as
            // failed with DeviceSetupUnsuitable.
            Logger2.logError(">auss setup bt threw ", t);

            ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString2(StringRes2.eval_instr_disable_bluetooth)));

            this.evaluation.completeWithStatus("2", "DeviceSetupUnsuitable", "failed disconnecting bluetooth devices due to missing BLUETOOTH_CONNECT permission");
        }

    }

    /**
     * Applied to the recorder only on API 29 and later, and only when non-zero.
     */
    public void setMicDirection(int directionCode) {
        this.micDirection = directionCode;
    }

    /**
     * Moves the volume one step at a time with adjustStreamVolume, without sound or vibration.
     * Example: current 3 and target 11 give eight raise steps, while current 11 and target 3 give
     * eight lower steps, with dir -1 being ADJUST_LOWER.
     */
    void setStreamVolume(int volume) {
        int current = audioManager.getStreamVolume(streamType);

        int d = volume - current;

        int dir = 1;

        if (d < 0) {
            d = -d;
            dir = -1;
        }

        for (int n = 0; n < d; n++) {
            audioManager.adjustStreamVolume(streamType, dir, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Receives the number the user entered in the input grid.
     */
    @Override
    public void accept(ValueItem<Integer> valueItem) {
        onToneFinished(valueItem.getValue());
    }

    /**
     * Passes only when the entered count equals beepCount: with 4 beeps, 4 gives "1", while 3 or
     * null give "2".
     */
    public void onToneFinished(Integer count) {

        statusCode = (count != null && this.beepCount == count) ? "1" : "2";
        onStatus(statusCode);
    }
}
