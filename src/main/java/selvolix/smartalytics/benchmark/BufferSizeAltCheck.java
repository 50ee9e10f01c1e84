package selvolix.smartalytics.benchmark;

import selvolix.smartalytics.device.StorageInfo;

public class BufferSizeAltCheck extends StorageSpeedEval {

    public BufferSizeAltCheck() {
        super(10802);
    }

    @Override
    protected long getFreeSpace() {

        StorageInfo.refreshStats();

        long freeSpace = StorageInfo.getAvailableBytes();
        long size = freeSpace;

        // below the default file size, the free space itself is returned
        if (freeSpace >= defaultFileSize) {
            // 67108864 bytes is 64 MiB; e.g. 1 GiB free gives a quarter of 256 MiB, capped to 64
            // MiB.
            if ( freeSpace > 67108864L ) {
                // a quarter of the free space, at most 64 mb
                size = Math.min(freeSpace / 4L, 67108864L);

            } else {
                // make sure buffer is set max
                size = 67108864L;
            }
        }

        return size;
    }
}
