/*
 * Builds a RelativeLayout with margin layout params that holds a single CompositeView. The
 * CompositeView is stretched to all four parent edges, so it fills the tile. The layout is tagged
 * with this wrapper, so code that holds only the view can get back to the TileContainer. Child
 * views are looked up by id starting from the outer layout.
 */
package selvolix.smartalytics.grid;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.view.CompositeView;

import java.util.function.Predicate;

public class TileContainer extends ViewWrapper<RelativeLayout> {

    /**
     * Assigned inside the constructor's layout expression, so it is set as soon as the constructor
     * returns.
     */
    public CompositeView content;

    public TileContainer(int layoutWidth, int layoutHeight){
        super();
        view = ViewFactory.relativeLayout(
                LayoutParamsFactory.marginLayoutParams(layoutWidth, layoutHeight)
                ,content = ViewFactory.compositeView(
                        ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(), params -> {
                            // Aligning to all four parent edges makes the content view take the
                            // layout's full size.
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        })
                ));
        // View.getTag() on the layout returns this TileContainer.
        view.setTag(this);
    }

    /**
     * The cast is unchecked: V is inferred from the caller's target type, so a wrong type fails
     * with ClassCastException at the call site, and a missing id returns null.
     */
    public <V extends View> V findContentView(@IdRes int viewId){
        return (V) view.findViewById(viewId);
    }

    public RelativeLayout getLayout() {
        return view;
    }

    public RelativeLayout getContentView() {
        return view;
    }

    public TileContainer filter(Predicate predicate){
        return this;
    }


}
