/*
 * Wraps a DynamicGridView of the given column count and absolute size, and turns its item clicks
 * and long clicks into app actions. A tap reads the BaseItem at that position from the adapter and
 * passes the tapped view to that item's click listener. A long press toggles edit mode. When the
 * grid is already editing, it stops and broadcasts a hint message. Otherwise it starts edit mode
 * at the pressed position and then runs editModeListener.
 */
package selvolix.smartalytics.grid;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.StringRes2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.app2.items.model.BaseItem;

import org.askerov.dynamicgrid.DynamicGridView;

public class FavoritesGridView extends ViewWrapper<DynamicGridView> implements AdapterView.OnItemLongClickListener, DynamicGridView.OnDragListener, AdapterView.OnItemClickListener  {

    /**
     * Optional callback run right after a long press starts edit mode; null means nothing extra
     * happens.
     */
    Runnable editModeListener;

    /**
     * The grid is built on the Session context, and this wrapper registers itself as the click and
     * long-click listener.
     */
    public FavoritesGridView(int width, int height, int numColumns){
        view = new DynamicGridView(Session.getContext());
        view.setNumColumns(numColumns);
        view.setLayoutParams(LayoutParamsFactory.absLayoutParams(width, height));
        view.setForegroundGravity(Gravity.CENTER_HORIZONTAL);
        view.setOnItemClickListener(this);
        view.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        // The item is read from the grid's adapter. Any exception thrown inside the
        // runnable is passed to the logging handler and does not reach the grid.
        final BaseItem item = (BaseItem) parent.getItemAtPosition(position);
        //TODO: disable action if in edit mode:
        ThreadHelper.runSafely((ThrowingRunnable) () -> item.getClickListener().accept(view)
                , e -> Logger2.logObjects(e));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long press is a toggle, so the same gesture both enters and leaves edit mode.
        if(this.view.isEditMode()){
            this.view.stopEditMode();
            ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString2(StringRes2.favorites_hint_stop_edit)));
        }else{
            this.view.startEditMode(position);	// swap view to edit mode
            if(editModeListener!=null)
                editModeListener.run();
        }
        // Returning true consumes the long press, so Android does not also deliver an item click
        // for the same touch.
        return true;
    }

    @Override
    public void onDragStarted(int position) {

    }

    @Override
    public void onDragPositionsChanged(int fromPosition, int toPosition) {

    }
}
