package selvolix.smartalytics.benchmark;

import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// storage bandwidth test: writes, then reads back a temporary file in the storage directory
public abstract class StorageSpeedEval extends CallableEvaluation<String> {

    private static File folder;

    protected long defaultFileSize = 16 * 1024 * 1024;
    protected int blockSize = 1024 * 1024;
    protected File storageDirectory;
    protected long maxFileSize;
    protected long maxDurationMillis;
    protected boolean readRawValue;

    public StorageSpeedEval(int evalId) {
        super(evalId);
    }

    /**
     * The folder used when the configuration names none (the app's files dir).
     */
    public static void setFolder(File dir) {
        folder = dir;
    }

    /**
     * Makes RawValue carry the read speed instead of the write speed.
     */
    protected void enableRawValue() {
        readRawValue = true;
    }

    /**
     * @return the size of the test file in bytes
     */
    protected abstract long getFreeSpace();

    protected File findStorageDirectory(Map configuration) {
        return getConfigValue(configuration, "StorageDirectory_cfg", folder, (File f) -> f != null && f.exists());
    }

    @Override
    public void configure(Map<String, ?> configuration) {
        super.configure(configuration);
        storageDirectory = findStorageDirectory(configuration);
        // 0 means the size comes from getFreeSpace
        maxFileSize = getConfigValue(configuration, "MaxFileSize_cfg", (Number) 0, null).longValue();
        maxDurationMillis = getConfigValue(configuration, "MaxDur_cfg", (Number) 3000L, null).longValue();
    }

    @Override
    public TestResult<String> call() throws Exception {
        markStart();
        File dir = storageDirectory != null ? storageDirectory : folder;
        if (dir == null) {
            completeWithStatus("2", "DeviceSetupUnsuitable", "no storage directory");
            return result;
        }
        long size = maxFileSize > 0 ? maxFileSize : getFreeSpace();
        long maxNanos = (maxDurationMillis > 0 ? maxDurationMillis : 3000L) * 1_000_000L;
        byte[] block = new byte[blockSize];
        Arrays.fill(block, (byte) 0xFB);
        File file = File.createTempFile("speed", ".tmp", dir);
        long written = 0, read = 0, writeNanos = 0, readNanos = 0;
        try {
            // write in blocks until the size or the time budget is reached
            try (FileOutputStream out = new FileOutputStream(file)) {
                long start = System.nanoTime();
                while (written < size && writeNanos < maxNanos) {
                    int len = (int) Math.min(blockSize, size - written);
                    out.write(block, 0, len);
                    written += len;
                    writeNanos = System.nanoTime() - start;
                }
                out.getFD().sync();
                writeNanos = System.nanoTime() - start;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                long start = System.nanoTime();
                int n;
                while (readNanos < maxNanos && (n = in.read(block)) > 0) {
                    read += n;
                    readNanos = System.nanoTime() - start;
                }
                readNanos = System.nanoTime() - start;
            }
        } finally {
            file.delete();
        }

        double writeSpeed = mibps(written, writeNanos);
        double readSpeed = mibps(read, readNanos);
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("ReadSpeed", String.format(Locale.US, "%.1f", readSpeed));
        resultMap.put("WriteSpeed", String.format(Locale.US, "%.1f", writeSpeed));
        resultMap.put("RawValue", String.format(Locale.US, "%.1f", readRawValue ? readSpeed : writeSpeed));
        completeWithMap("1", resultMap);
        return result;
    }

    static double mibps(long bytes, long nanos) {
        return nanos <= 0 ? 0 : (bytes / 1048576.0) / (nanos / 1.0E9);
    }
}
