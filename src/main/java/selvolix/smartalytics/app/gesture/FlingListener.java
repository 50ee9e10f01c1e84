package selvolix.smartalytics.app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands each fling to a callback as the distance travelled from the first touch to the last, counted
 * like a scroll: positive when the finger moved left (x) or up (y).
 */
public class FlingListener extends GestureDetector.SimpleOnGestureListener {

    public interface Callback {
        boolean onFling(float dx, float dy);
    }

    protected final Callback callback;

    public FlingListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        return callback.onFling(e1.getX() - e2.getX(), e1.getY() - e2.getY());
    }
}
