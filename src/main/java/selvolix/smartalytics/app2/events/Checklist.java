/*
 * Event built from parallel arrays of item names and integer states, mapped by name. The
 * constructor counts entries whose state is 0, and isComplete compares that count with the number
 * of names. isSet looks up one name and is true only when its state is -1.
 */
package selvolix.smartalytics.app2.events;

import selvolix.smartalytics.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Checklist extends AppEvent {
    protected List<String> names;
    protected Map<String, Integer> states;
    protected int doneCount;

    public Checklist(BaseActivity source, int id, String[] names, int[] states) {
        super(719, source);
        this.names = Arrays.asList(names);
        this.states = new HashMap<>();
        // The states array must be at least as long as names, or this loop throws
        // ArrayIndexOutOfBoundsException; a repeated name keeps its last state in the map but is
        // counted once per occurrence.
        for (int i=0; i<names.length; i++) {
            this.states.put(names[i], states[i]);
            if (states[i] == 0) doneCount++;
        }
    }

    public List<String> getNames() {
        // Returns a fresh copy, since names is the fixed-size list view over the caller's array.
        return new ArrayList<>(names);
    }

    public boolean isComplete() {
        return doneCount == names.size();
    }

    public boolean isSet(String name) {
        Integer count = states.get(name);
        return count != null && count == -1;
    }
}
