/*
 * Holds a value that advance() raises by a fixed step, with reachedLimit() reporting once the
 * value meets or passes the limit.
 */
package selvolix.smartalytics.math;

public class Stepper {
    public double value;
    public double step;
    public double limit;

    public Stepper(double value, double step, double limit) {
        this.value = value;
        this.step = step;
        this.limit = limit;
    }

    /**
     * Inclusive check: with value 0, step 0.5 and limit 1, two advance() calls give 1.0, so this
     * returns true.
     */
    public boolean reachedLimit() {
        return value >= limit;
    }

    public void draw() {

    }

    public void advance() {
        value += step;
    }


}
