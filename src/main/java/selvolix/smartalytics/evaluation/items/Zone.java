/*
 * Holds a numeric range from start to end, together with a zone type code.
 */
package selvolix.smartalytics.evaluation.items;

public class Zone {
    public float start;
    public float end;
    public int zoneType;

    @Override
    public String toString() {
        return "zone ^ " + start + " - " + end;
    }
}
