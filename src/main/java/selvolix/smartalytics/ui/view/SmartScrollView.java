package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

/**
 * ScrollView that lets a ScrollFilter veto individual move events. A vetoed move is consumed
 * before ScrollView sees it, so no scroll happens for that move.
 */
public class SmartScrollView extends ScrollView {

    public interface ScrollFilter {
        /**
         * t is the touch slop (always 0 here). lastY and y are raw screen y values from the
         * previous and current events. x is in view coordinates. heightDiff is this view's height
         * change since the previous event.
         */
        boolean shouldScroll(int t, int lastY, int x, int y, int heightDiff);
    }

    protected ScrollFilter scrollFilter;
    protected int lastY; // this stores the last y pos
    protected int lastHeight; // this stores the last height of the layout
    protected int activePointerId; // remember the initial pointer id. We ignore events from other pointer


    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollFilter getScrollFilter() {
        return scrollFilter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember initial info
                lastY = (int) ev.getRawY();
                lastHeight = getHeight();
                // On DOWN the only pointer is at index 0. Only that pointer's moves are filtered.
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                // This is the pointer actually tracked
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    // current position
                    int y = (int) ev.getRawY();
                    int x = (int) ev.getX(pointerIndex);
                    int heightDiff = getHeight() - lastHeight;

                    // prevent scrolling if the filter rejects the move
                    if (scrollFilter != null
                            && !scrollFilter.shouldScroll(0 /*TODO: real touchslop value */, lastY, x, y, heightDiff)) {
                        // save last Y position and consume the event
                        lastY = y;
                        lastHeight = getHeight();
                        return true;
                    } else {
                        // save last Y position
                        lastY = y;
                        lastHeight = getHeight();
                    }
                } // else unknown pointer id: do nothing.
                break;

            default:
                break;
        }
        // Usual event
        return super.onTouchEvent(ev);
    }

    public void setScrollFilter(ScrollFilter scrollFilter) {
        this.scrollFilter = scrollFilter;
    }
}
