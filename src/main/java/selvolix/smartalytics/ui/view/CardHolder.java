package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.function.Consumer;

/**
 * Vertical scroll view holding the card list. A touch event sink, while set, also gets every touch
 * the holder receives, in the holder's own coordinates.
 */
public class CardHolder extends ScrollView {

    protected Consumer<MotionEvent> touchEventSink;

    public CardHolder(Context context) {
        super(context);
    }

    /**
     * Null stops the forwarding.
     */
    public void setTouchEventSink(@Nullable Consumer<MotionEvent> touchEventSink) {
        this.touchEventSink = touchEventSink;
    }

    public void animateScrollTo(int x, int y) {
        smoothScrollTo(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Consumer<MotionEvent> sink = touchEventSink;
        if (sink != null) {
            sink.accept(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
