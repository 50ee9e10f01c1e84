/*
 * Keeps one AnimatedVectorDrawable from a resource looping while enabled. setAnimating(true)
 * registers this object as the drawable's callback and starts it. onAnimationEnd then posts a
 * restart 150 ms later while isAnimating is still set. setAnimating(false) and release clear the
 * callbacks, and release also drops the drawable, so later calls do nothing.
 */
package selvolix.smartalytics.ui.animation;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import selvolix.smartalytics.core.ThreadHelper;

/**
 * Controls a repeating AnimatedVectorDrawable animation.
 */
public class DrawableAnimationController extends Animatable2.AnimationCallback  {

    protected AnimatedVectorDrawable drawable;
    protected boolean isAnimating;

    public DrawableAnimationController(Context context, @DrawableRes int drawableId) {
        // The resource must be an animated vector drawable or the cast throws. A null result
        // leaves drawable null, which makes setAnimating a no-op.
        drawable = (AnimatedVectorDrawable) ContextCompat.getDrawable(context, drawableId);
    }

    /**
     * Starts / stops animation
     */
    public synchronized void setAnimating (boolean animating) {
        if (drawable != null) {
            if (animating) {
                //if not animating, start the animation, making it repeated
                if (!isAnimating) {
                    // Guarded by isAnimating, so repeated true calls do not register the callback
                    // twice or restart a running cycle.
                    drawable.setVisible(true, true);
                    drawable.registerAnimationCallback(this);
                    drawable.start();
                    isAnimating = true;
                }
            }
            else {
                drawable.clearAnimationCallbacks();
                drawable.setVisible(false, false);
                drawable.stop();
                isAnimating = false;
            }
        }
    }

    public AnimatedVectorDrawable getDrawable() {
        return drawable;
    }

    @Override
    public synchronized void onAnimationEnd(Drawable drawable) {
        // Checking the flag here means a stop between the end of a cycle and this callback ends
        // the loop.
        if (isAnimating && drawable instanceof AnimatedVectorDrawable) {
            // Restart after a short delay so the animation keeps repeating
            ThreadHelper.postDelayed(((AnimatedVectorDrawable) drawable)::start, 150L);
        }
    }

    /**
     * Clears the callbacks and releases the drawable
     */
    public synchronized void release() {
        try {
            if (drawable != null) {
                drawable.clearAnimationCallbacks();
            }
            // After release, setAnimating skips all work and getDrawable returns null.
            drawable = null;
            isAnimating = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
