package selvolix.smartalytics.tool.models;

import selvolix.smartalytics.actions.ModeChangeAction;

import java.util.HashMap;
import java.util.Map;

public class BitmaskUtils {

    /**
     * Every entry needs a priority in priorityByFlag, because lowestSetFlag unboxes the lookup and
     * a missing entry throws.
     */
    public static final int[] FLAGS = {1, 16, 32, 64, 128, 256};

    private static Map<Integer, Integer> priorityByFlag = new HashMap<>();

    static {
        priorityByFlag.put(16, 1);
        priorityByFlag.put(128, 2);
        priorityByFlag.put(64, 3);
        priorityByFlag.put(32, 4);
        priorityByFlag.put(256, 5);
        priorityByFlag.put(1, 6);
    }

    /**
     * Apply the boolean flag that was set in ModeChangeAction to the current integer representing the bitmask of the device's state.
     * @param accumulatedFlags the state bitmask. May have several flags set.
     * @param nextAction the action which should be executed.
     * @return the mask with the action's effect; flag 1 when nothing else is set.
     */
    public static int applyFeatureFlag(final int accumulatedFlags, final ModeChangeAction nextAction) {
        final int featureBit = nextAction.getMode();
        int newMask;
        if (nextAction.isModeActivated()) {
            newMask = accumulatedFlags | featureBit;
        }
        else {
            newMask = accumulatedFlags & (~featureBit);
        }
        // An empty mask becomes 1. For example, mask 32 with flag 32 deactivated returns 1.
        if (newMask == 0) {
            newMask = 1;
        }
        else if ((newMask & 1) != 0 && ((newMask & ~1) != 0)) {
            newMask &= ~1;
        }
        return newMask;
    }

    /**
     * Retrieve the set flag with the lowest priority value.
     * @param bitmask the mask to inspect.
     * @return the flag with the lowest priority value, -1 if no flag was set
     */
    public static int lowestSetFlag(final int bitmask) {
        // Bits outside FLAGS are ignored. For example, mask 48 (16 and 32) returns 16 because
        // priority 1 beats 4, and mask 0 returns -1.
        final int stateFlag;
        int lowestFlag = -1;
        int lowestPriority = -1;
        for (final int flagBit : FLAGS) {
            if ((flagBit & bitmask) != 0) {
                final int currentPriority = priorityByFlag.get(flagBit);
                if (lowestFlag < 0 || lowestPriority < 0 || (currentPriority < lowestPriority)) {
                    lowestFlag = flagBit;
                    lowestPriority = currentPriority;
                }
            }
        }
        stateFlag = lowestFlag;
        return stateFlag;
    }
}
