/*
 * Colors a TopBarView: its root view gets the background color, its title gets the text color, and
 * its ImageView children get the text color as a color filter; any other value is ignored.
 */
package selvolix.smartalytics.theme3;

import android.os.Build;
import android.widget.ImageView;

import selvolix.smartalytics.cards2.TopBarView;

import java.util.List;

public class ViewColorStyle extends BaseStyle {

    public ViewColorStyle(int textColor, int backgroundColor) {
        super(textColor, backgroundColor);
    }

    @Override
    public void apply(Object value) {
        if (value instanceof TopBarView) {
            applyColors((TopBarView) value);
        }
    }

    public void applyColors(TopBarView topBarView) {
        topBarView.getView().setBackgroundColor(backgroundColor);
        topBarView.getTitleText().setTextColor(textColor);
        // Below API 21 the icons stay untinted. setColorFilter with a plain color blends with
        // SRC_ATOP, which replaces each icon's colors while keeping its shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ImageView> imgViews = topBarView.findChildrenOfType(ImageView.class);
            for (ImageView imgView : imgViews) {
                imgView.setColorFilter(textColor);
            }
        }
    }

}
