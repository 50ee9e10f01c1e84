/*
 * Reports memory figures. Device-wide free and total memory are fetched by reflectively calling,
 * as static methods on android.os.Process, the methods named in two public fields; a failure
 * leaves -1. This process's heap figures come from Runtime. getUsedMemoryPercent and
 * getMaxHeapAvailable combine these.
 */
package selvolix.smartalytics.device;

import android.app.ActivityManager;
import android.content.Context;

import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.core.logging.Logger2;

/**
 * Contains values which are taken from Android VM interface (Runtime class) or higher APIs
 */
public class MemoryInfo {
    /**
     * These names pick which static Process methods are called by reflection, so changing them
     * changes what the getters return.
     */
    public static String freeMemoryMethod = "getFreeMemory";
    public static String totalMemoryMethod = "getTotalMemory";
    protected static Runtime runtime = Runtime.getRuntime();

    public static double getUsedMemoryPercent() {
        long m = getTotalMemory();
        long f = getFreeMemory();
        long delta = (m - f);
        // Example: total 4000, free 1000 gives 3000 * 100 / 4000 = 75.0.
        return (delta * 100.0) / (double)m;
    }

    public static long getFreeMemory() {
        long res = -1;
        try{
            res = ((Long) ReflectionHelper.invokeMethod(
                    android.os.Process.class, null
                    , freeMemoryMethod, new Object[0])).longValue();
        }catch(Throwable t){ t.printStackTrace(); }
        return res;
    }

    public static long getMaxHeapAvailable(){
        // The heap limit minus the heap already in use, i.e. the room left before the limit;
        // logged in MiB via >> 20.
        long maxm = MemoryInfo.runtime.maxMemory();
        Logger2.logDebug("eval max RAM " + (maxm >> 20));
        long total = maxm - MemoryInfo.getUsedHeap();
        return total;
    }

    public static long getTotalMemory() {
        long res = -1;
        try {
            res = ((Long) ReflectionHelper.invokeMethod(android.os.Process.class, null,
                    totalMemoryMethod, new Object[0])).longValue();
        }catch(Throwable t){ t.printStackTrace(); }
        return res;
    }

    /**
     * Our process' used heap
     * @return
     */
    public static long getUsedHeap() {
        // Memory allocated to the heap so far minus the part of it still free.
        return runtime.totalMemory() - runtime.freeMemory();
    }

    public static int getMemoryClass2(Context ctx){
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

}
