/*
 * Builds a fixed-height card row for one evaluation entry: a RelativeLayout with themed padding
 * and card background that holds a centred title text view pinned to the top and a detail text
 * view placed below it. The layout params are prepared first so their relative rules exist before
 * the views are created. Both text views are kept in public fields so callers can change their
 * text after construction. Sizes, colours and typefaces are read from AppTheme once, when the row
 * is built.
 */
package selvolix.smartalytics.charging;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.cards2.ViewWrapper;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.relativeLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.configure;
import static selvolix.smartalytics.ui.builder.ViewFactory.relativeLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewProps.background;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.withId;
import static selvolix.smartalytics.theme3.AppTheme.getBodyTextSize;
import static selvolix.smartalytics.theme3.AppTheme.getBoldTypeface;
import static selvolix.smartalytics.theme3.AppTheme.getCardDrawable;
import static selvolix.smartalytics.theme3.AppTheme.getLargeTextSize;
import static selvolix.smartalytics.theme3.AppTheme.getMarginLarge;
import static selvolix.smartalytics.theme3.AppTheme.getMarginSmall;
import static selvolix.smartalytics.theme3.AppTheme.getMarginTiny;
import static selvolix.smartalytics.theme3.AppTheme.getRegularTypeface;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;

public class EvalItemLayout extends ViewWrapper<ViewGroup> {

    /**
     * Title text view, assigned while the view tree is built in the constructor; callers may
     * update its text later.
     */
    public TextView titleView;
    public TextView detailView;

    /**
     * rowHeight becomes the exact height of the root layout, so the title and detail must fit
     * inside it after the large padding is applied.
     */
    public EvalItemLayout(int rowHeight, String title, String detail) {
        RelativeLayout.LayoutParams titleParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        configure(titleParams, it -> it.addRule(ALIGN_PARENT_TOP));
        RelativeLayout.LayoutParams detailParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // the detail text is placed below the title view (id 39120)
        configure(detailParams, it -> {
            // This id must stay equal to the withId value given to the title view, otherwise the
            // BELOW rule refers to no sibling.
            it.addRule(BELOW, 39120);
            it.addRule(CENTER_IN_PARENT);
        });
        // The parenthesised assignments store each new text view in its field while also passing
        // it to relativeLayout as a child, with the title added before the detail.
        view = relativeLayout(
                relativeLayoutParams(MATCH_PARENT, rowHeight),
                padding(getMarginLarge()),
                background(getCardDrawable()),
                (titleView = textView(
                        withId(39120),
                        titleParams,
                        padding(0, getMarginTiny(), 0, getMarginSmall()),
                        title,
                        textColor(getTextColor()),
                        textSize(getLargeTextSize()),
                        textGravity(Gravity.CENTER),
                        getRegularTypeface())),
                (detailView = textView(
                        withId(74218),
                        detailParams,
                        detail,
                        textColor(getTextColor()),
                        textSize(getBodyTextSize()),
                        textGravity(Gravity.CENTER),
                        getBoldTypeface()))
        );
    }
}
