/*
 * Measures how fast bytes can be read back from an Android MemoryFile and reports the speed in MiB
 * per second as a string result. configure must run before call, because it sets the array size
 * and time budget that measureRamSpeed reads. call runs the measurement only on API 17 or later
 * and otherwise returns the inherited result untouched. Each round writes a filled byte array into
 * the memory file and reads it back into the same array, timing only the read, until the time
 * budget is spent.
 */
package selvolix.smartalytics.benchmark;

import android.os.Build;
import android.os.MemoryFile;
import android.os.SystemClock;

import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// measure simple read speed through memfile
public class RamSpeedTest extends CallableEvaluation<String> {
    /**
     * Starts at 32 MiB, but measureRamSpeed overwrites it with twice maxAllocBytes before it
     * creates the memory file.
     */
    protected int bufferBytes;
    protected int maxAllocBytes;
    protected long maxDurationNanos;

    public RamSpeedTest() {
        super(10511);
        this.bufferBytes = 32 * 1024 * 1024;
    }

    @Override
    public void configure(Map<String, ?> cfg) {
        super.configure(cfg);
        // The config value is in milliseconds and is scaled to nanoseconds to match
        // SystemClock.elapsedRealtimeNanos, so the default 2000 ms becomes 2,000,000,000 ns.
        maxDurationNanos = this.<Long>getConfigValue(cfg, "MaxDur_cfg", 2000L, RamSpeedTest::isTimeoutValid)
                              * 1000000L;

        // This is the size of the array that each round writes and reads. The predicate accepts
        // only positive values below MemoryInfo.getMaxHeapAvailable(), and the default is
        // 1,048,576 bytes (1 MiB).
        maxAllocBytes = this.<Integer>getConfigValue(cfg, "MaxAlloc_cfg", 1048576, k -> k > 0 && k < MemoryInfo.getMaxHeapAvailable());
    }

    static boolean isTimeoutValid(Long d)
    {
        return d > 0;
    }

    protected TestResult<String> measureRamSpeed() {
        double mbPerSecond = 0;
        try {
            int allocBytes = maxAllocBytes;
            byte[] bytes = new byte[allocBytes];
            Arrays.fill(bytes, (byte)0xfb);
            bufferBytes = 2 * maxAllocBytes;
            // The memory file is twice the array size, and every write and read uses offset 0 for
            // allocBytes bytes, so both stay inside it.
            final MemoryFile mf = new MemoryFile("RAM_test", bufferBytes);

            int  bytesRead;
            long totalBytesRead = 0;
            long start, readStart, duration, allReadDur = 0, totalTime = 0;
            do {
                start = SystemClock.elapsedRealtimeNanos();
                // 1 write
                mf.writeBytes(bytes, 0, 0, allocBytes);
                duration = SystemClock.elapsedRealtimeNanos();
                // 2 read
                readStart = SystemClock.elapsedRealtimeNanos();
                bytesRead = mf.readBytes(bytes, 0, 0, allocBytes);
                duration  = SystemClock.elapsedRealtimeNanos() - readStart;
                // Only read time goes into allReadDur, which is the divisor of the speed, while
                // totalTime also includes the write and drives the loop budget.
                allReadDur += duration;
                if (bytesRead > 0)
                {
                    totalBytesRead += bytesRead;
                }
                // whole write + read round
                duration = SystemClock.elapsedRealtimeNanos() - start;
                // After the loop, totalBytesRead >> 20 gives whole MiB, which is divided by the
                // read seconds: 400 rounds of 1 MiB with 0.2 s of total read time gives 400 / 0.2
                // = 2000 MiB/s.
                totalTime += duration;
            } while (totalTime + duration < maxDurationNanos);

            // MB/s = MiB/s
            mbPerSecond = (totalBytesRead >> 20) / (allReadDur / 1E9d);

            mf.close();
        } catch (Exception e) {
            // After an exception the error status is recorded, mbPerSecond keeps its starting 0,
            // and the map below is still built.
            e.printStackTrace();
            completeWithStatus("4", "Exception", e.toString() );
        }
        Map<String, String> testResults = new HashMap<>();
        // Locale.US fixes '.' as the decimal separator, and both keys receive the same one-decimal
        // value.
        testResults.put("ReadSpeed", String.format(Locale.US, "%.1f", mbPerSecond));
        testResults.put("RawValue", String.format(Locale.US, "%.1f", mbPerSecond));

        completeWithMap("1", testResults);
        return result;
    }

    TestResult<String> fallbackResult()
    {
        return result;
    }

    @Override
    public TestResult<String> call() {
        markStart();

        TestResult<String> moduleResult;

        // SystemClock.elapsedRealtimeNanos, which the measurement uses for timing, exists from API
        // level 17.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            moduleResult =  measureRamSpeed();
        }
        else
        {
            moduleResult = fallbackResult();
        }

        return moduleResult;
    }
}
