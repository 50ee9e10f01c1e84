package selvolix.smartalytics.upkeep.model;

import androidx.annotation.Nullable;

/**
 * One row of df output: sizes in KiB, use percent and mount point.
 */
public class PartitionStat {
    protected String fileSystem;
    protected long size;
    protected long usedSize;
    protected long availableSize;
    protected int usePercent;
    protected String mountPoint;

    public PartitionStat(String fileSystem, long size, long usedSize, long availableSize, int usePercent, String mountPoint) {
        this.fileSystem = fileSystem;
        this.size = size;
        this.usedSize = usedSize;
        this.availableSize = availableSize;
        this.usePercent = usePercent;
        this.mountPoint = mountPoint;
    }

    /**
     * Parses "Filesystem 1K-blocks Used Available Use% Mounted-on"; null for the header or any row
     * that doesn't fit.
     */
    @Nullable
    public static PartitionStat fromDf(String line) {
        if (line == null) {
            return null;
        }
        String[] cols = line.trim().split("\\s+");
        if (cols.length < 6) {
            return null;
        }
        try {
            return new PartitionStat(cols[0], Long.parseLong(cols[1]), Long.parseLong(cols[2]), Long.parseLong(cols[3]),
                    Integer.parseInt(cols[4].replace("%", "")), cols[5]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public int getUsePercent() {
        return usePercent;
    }

    public long getSize() {
        return size;
    }

    public long getUsedSize() {
        return usedSize;
    }
}
