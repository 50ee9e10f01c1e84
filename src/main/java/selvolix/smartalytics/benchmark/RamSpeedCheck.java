/*
 * Measures memory bandwidth by copying a heap buffer into an android.os.MemoryFile and back,
 * timing writes and reads separately across repeated rounds. configure fixes the time budget and
 * chunk size, and call runs measureSpeed only on API 17 and above. The result carries ReadSpeed,
 * WriteSpeed and RawValue, the last two holding the same write speed string.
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

// mem bandwith test
public class RamSpeedCheck extends CallableEvaluation<String> {

    protected int allocBytes;
    protected long maxDurationNanos;
    /**
     * This starting value is overwritten in measureSpeed with twice allocBytes before the memory
     * file is created.
     */
    protected int bufferSize = 1024;

    public RamSpeedCheck() {
        super(10801);
    }

    @Override
    public void configure(Map<String, ?> configuration) {

        super.configure(configuration);

        // The budget is given in milliseconds, defaults to 2000 and must be positive; it is
        // multiplied by 1,000,000 for comparison with elapsedRealtimeNanos.
        long maxDurationMillis = getConfigValue(configuration, "MaxDur_cfg", 2000L,
                RamSpeedCheck::isTimeoutValid);
        maxDurationNanos = maxDurationMillis * 1_000_000L;

        // 1 mb default
        allocBytes = getConfigValue(configuration, "MaxAlloc_cfg", 1024 * 1024,
                (Integer bytes) -> bytes > 0 && bytes < MemoryInfo.getMaxHeapAvailable());
    }

    protected TestResult<String> measureSpeed() {

        double maxReadSpeed = 0;
        double maxWriteSpeed = 0;

        try {
            byte[] byteArray = new byte[allocBytes];
            Arrays.fill(byteArray, (byte) 0xFB); // data of 0xFBFBFBFB
            int bytesWritten;
            int bytesRead;
            long accumulatedDurationNanos = 0L;
            long iterationNanos;
            long durationRead = 0L;
            long durationWrite = 0L;
            long totalBytesRead = 0L;
            long totalBytesWritten = 0L;

            // Every write and read uses offset 0, so the second half of this doubled buffer stays
            // unused; a 1 MiB chunk gives a 2 MiB file.
            bufferSize = allocBytes * 2;
            MemoryFile memoryFile = new MemoryFile("RAM_test", bufferSize);

            // Each round writes and then reads one chunk. The loop ends when the accumulated time
            // plus the last round's time reaches the budget; for example, 2000 ms with 400 ms
            // rounds stops after four rounds at 1600 ms.
            do {

                // write
                long writeStart = SystemClock.elapsedRealtimeNanos();
                memoryFile.writeBytes(byteArray, 0, 0, allocBytes);
                long t2 = SystemClock.elapsedRealtimeNanos();

                durationWrite += (t2 - writeStart);
                bytesWritten = allocBytes;
                totalBytesWritten += bytesWritten;

                // read
                long t1 = SystemClock.elapsedRealtimeNanos();
                // Reading back into the same array overwrites it with identical bytes, so the next
                // write sends the same data.
                bytesRead = memoryFile.readBytes(byteArray, 0, 0, bytesWritten);
                t2 = SystemClock.elapsedRealtimeNanos();

                durationRead += (t2 - t1);

                if (bytesRead > 0)
                    totalBytesRead += bytesRead;

                // duration of the whole write + read round
                iterationNanos = SystemClock.elapsedRealtimeNanos() - writeStart;
                accumulatedDurationNanos += iterationNanos;

            } while ((accumulatedDurationNanos + iterationNanos) < maxDurationNanos);

            // Speeds are computed from whole MiB: 4 MiB read in 0.05 s of read time gives 80.0,
            // while totals below 1 MiB give 0.0 because of the shift.
            double resultsRead = (totalBytesRead >> 20) / (durationRead / 1.0E9);
            double resultsWrite = (totalBytesWritten >> 20) / (durationWrite / 1.0E9);
            maxReadSpeed = resultsRead;
            maxWriteSpeed = resultsWrite;

            memoryFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            completeWithStatus("4", "Exception", e.toString());
        }

        HashMap<String, String> resultMap = new HashMap<>();
        resultMap.put("ReadSpeed", String.format(Locale.US, "%.1f", maxReadSpeed));
        String str = String.format(Locale.US, "%.1f", maxWriteSpeed);
        resultMap.put("WriteSpeed", str);
        resultMap.put("RawValue", str);
        completeWithMap("1", resultMap);

        return result;
    }

    TestResult<String> emptyResult() {
        return result;
    }

    static boolean isTimeoutValid(Long timeoutMillis) {
        return timeoutMillis > 0L;
    }

    @Override
    public TestResult<String> call() {

        // mark the time
        markStart();

        // elapsedRealtimeNanos exists only from API 17, so earlier versions return the result
        // untouched.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                measureSpeed() : emptyResult();
    }
}
