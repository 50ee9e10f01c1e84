/*
 * Turns process output, one df-style row per line, into PartitionStat entries keyed by mount
 * point, keeping only the rows that the configured filter accepts.
 */
package selvolix.smartalytics.alerts.storage;

import selvolix.smartalytics.device.ProcessOutputReader;
import selvolix.smartalytics.upkeep.model.PartitionStat;

import java.util.TreeMap;
import java.util.function.Predicate;

public class PartitionStatParser extends ProcessOutputReader {
	protected TreeMap<String, PartitionStat> partitions = new TreeMap<>();
	protected Predicate<PartitionStat> filter;

	@Override
	public void onProcessStarted(final Process process) {
		super.onProcessStarted(process);

		// Relies on super.onProcessStarted having filled output. Rows for which fromDf returns
		// null are skipped.
		final String lines = output.toString();
		final String[] rows = lines.split("\n");
		partitions.clear();
		for (int i = 0; i < rows.length; i++) {
			final PartitionStat stat = PartitionStat.fromDf(rows[i]);
			// With no filter set, nothing is stored. When two rows share a mount point, the later
			// row wins.
			if (stat != null && filter != null && filter.test(stat)) {
				partitions.put(stat.getMountPoint(), stat);
			}
		}
	}

	public TreeMap<String, PartitionStat> getPartitions() {
		// Returns a copy, so later parses don't change the map a caller already holds.
		return new TreeMap<>(partitions);
	}

	/**
	 * Sets a generic filter used to add detected partitions.
	 * @param filter the content-based filter
	 * @return fluent
	 */
	public PartitionStatParser setFilter(final Predicate<PartitionStat> filter) {
		this.filter = filter;
		return this;
	}
}
