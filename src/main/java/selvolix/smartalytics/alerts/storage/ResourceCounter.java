package selvolix.smartalytics.alerts.storage;

/**
 * Accumulates a total amount together with the number of samples added.
 */
public class ResourceCounter {
   protected long totalBytes;
   protected long count;

   /**
    * Each sample adds its value to the total and raises the count by exactly one.
    */
   public void addSample(long sample) {
      totalBytes += sample;
      count += 1;
   }

   public long getTotalBytes() {
      return totalBytes;
   }
   public long getCount() {
      return count;
   }
}
