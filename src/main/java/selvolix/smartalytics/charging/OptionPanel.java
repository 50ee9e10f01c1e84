/*
 * Builds a white panel of six image buttons, laid out in three centered rows of two, and passes
 * the number of the tapped button, 1 to 6, to the consumer given at construction. Each option view
 * carries its number as an Integer tag, and onOptionClicked reads that tag back.
 */
package selvolix.smartalytics.charging;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.evaluation.DrawableRes2;

public class OptionPanel extends ViewWrapper<ViewGroup> {

    protected Consumer<Integer> listener;

    public OptionPanel(Consumer<Integer> optionSelectionListener) {
        listener = optionSelectionListener;


        // The 14sp size in pixels is used here only as the margin around each row.
        int textSize = UiUtils.spToPx(14f);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        view = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.lparams(-1, -2),
                ViewProps.linearGravity(Gravity.CENTER),
                ViewFactory.horizontalLinearLayout(LayoutParamsFactory.marginLayoutParams(-1, -2, textSize),
                        ViewProps.linearGravity(Gravity.CENTER),
                        optionView(DrawableRes2.ic_option_1_v, 1),
                        optionView(DrawableRes2.ic_option_2_v, 2)
                ),
                ViewFactory.horizontalLinearLayout(LayoutParamsFactory.marginLayoutParams(-1, -2, textSize),
                        ViewProps.linearGravity(Gravity.CENTER),
                        optionView(DrawableRes2.ic_option_3_v, 3),
                        optionView(DrawableRes2.ic_option_4_v, 4)
                ),
                ViewFactory.horizontalLinearLayout(LayoutParamsFactory.marginLayoutParams(-1, -2, textSize),
                        ViewProps.linearGravity(Gravity.CENTER),
                        optionView(DrawableRes2.ic_option_5_v, 5),
                        optionView(DrawableRes2.ic_option_6_v, 6)
                ),
                ViewProps.backgroundColor(Color.WHITE)
        );
    }

    View optionView(int icon, Object tag) {
        // A weight of 0.5 makes the two buttons in a row share its width equally.
        return ViewFactory.imageView(LayoutParamsFactory.linearLayoutParamsWeighted(.5f, -2, -2),
                UiUtils.getDrawable2(icon),
                ViewProps.tag(tag),
                ViewProps.viewAction(this::onOptionClicked));
    }
    void onOptionClicked(View optionView) {
        // With no listener, taps are ignored.
        if(listener == null) return;
        Integer buttonId = (Integer) UiUtils.getTagOfType(optionView, Integer.class);
        listener.accept(buttonId);
    }

    /**
     * Replaces the default white background and returns this, so it can be chained after the
     * constructor.
     */
    public OptionPanel setPanelColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }
}
