/*
 * Builds a fixed-height card with a bold, centered title pinned to the top, a "Sending data" line
 * pinned to the bottom, and a looping Lottie animation laid out between the two. Showing the card
 * plays the animation and hiding it pauses it.
 */
package selvolix.smartalytics.charging;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AiAnalysisCard extends ViewWrapper<ViewGroup> {

    /**
     * Assigned inside the layout call in the constructor, so it is set before the repeat settings
     * below are applied; setVisibility2 drives it.
     */
    public LottieAnimationView animation;

    public AiAnalysisCard(int height, String animationFile) {
        RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.apply(titleParams, lp -> lp.addRule(RelativeLayout.ALIGN_PARENT_TOP));
        RelativeLayout.LayoutParams hintParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.apply(hintParams, lp -> lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        RelativeLayout.LayoutParams animationParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT, AppTheme.getMarginSmall());
        ViewFactory.apply(animationParams, lp -> {
            // 39120 and 74218 are the ids given to the title and hint text views below, so the
            // animation is fitted into the gap between them; an id changed in one place must
            // change in the other.
            lp.addRule(RelativeLayout.BELOW, 39120);
            lp.addRule(RelativeLayout.ABOVE, 74218);
        });
        view = ViewFactory.relativeLayout(
                LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, height)
                ,ViewProps.padding(AppTheme.getMarginLarge())
                ,ViewProps.background(AppTheme.getCardDrawable())
                ,ViewFactory.textView(
                        ViewProps.withId(39120)
                        ,titleParams
                        , "AI is analyzing your phone parameters & settings"
                        , ViewProps.textColor(AppTheme.getTextColor())
                        , ViewProps.textSize(AppTheme.getLargeTextSize())
                        , ViewProps.textGravity(Gravity.CENTER)
                        , AppTheme.getBoldTypeface()
                )
                ,ViewFactory.textView(
                        ViewProps.withId(74218)
                        ,hintParams
                        , "Sending data"
                        , ViewProps.textColor(AppTheme.getTextColor())
                        , ViewProps.textSize(AppTheme.getLargeTextSize())
                        , ViewProps.textGravity(Gravity.CENTER)
                        , AppTheme.getBoldTypeface()
                )
                ,animation = ViewFactory.lottieAnimationView(
                        animationParams
                )
        );
        // Mode 1 is ValueAnimator.RESTART and count -1 is INFINITE, so the animation loops from
        // its start until it is paused.
        animation.setRepeatMode(1);
        animation.setRepeatCount(-1);
        animation.setAnimation(animationFile);
    }

    /**
     * Only VISIBLE plays; INVISIBLE and GONE both pause, which stops frame updates while the card
     * is not shown. playAnimation is called on every VISIBLE status, and the return value comes
     * from the base class.
     */
    @Override
    public boolean setVisibility2(int status) {
        if(status == View.VISIBLE) {
            animation.playAnimation();
        }
        else {
            animation.pauseAnimation();
        }
        return super.setVisibility2(status);
    }
}
