/*
 * Shows the favorite cards as a draggable grid section inside a host's scroll view, under a header
 * that holds the title and an edit toggle. The grid's height is computed from its rows, the item
 * height and the gaps, then written into its layout params so the whole grid lays out inside the
 * outer scroll view. Edit mode starts grid dragging, shows a button that opens the favorites
 * chooser overlay, makes taps remove cards and routes the host's touches through dispatchTouch;
 * leaving edit mode writes the adapter order back to Favorites. lastUpdate records the Favorites
 * change time that was last loaded, and refreshIfStale reloads only when Favorites has changed
 * since.
 */
package selvolix.smartalytics.favorites;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.adapters.CachedViewAdapter;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.cards.Favorites;
import selvolix.smartalytics.ui.view.CardHolder;

import io.selvolix.zinny.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.askerov.dynamicgrid.DynamicGridView;

public class FavoritesPanel extends ViewWrapper<ViewGroup> implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Supplies the width, margins, scroll target, content view and scroll view used by layout,
     * edit mode and height refreshes.
     */
    PanelHost host;
    /**
     * Tags of every favorite loaded so far, returned by getSelectedIds.
     */
    Set<String> selectedIds;
    View headerRow;
    CachedViewAdapter adapter;
    DynamicGridView grid;
    ImageView editIcon;
    View addRemoveButton;
    int itemHeight;
    int rowGap;
    int halfHeight;
    int margin;
    /**
     * Grid height in pixels as set by recalcHeight; it is still 0 when the grid's initial layout
     * params are built in the constructor.
     */
    public int favHeight;
    volatile long lastUpdate;
    /**
     * Set by enterEditMode and exitEditMode and read by onItemClick to choose between removing and
     * opening a card.
     */
    private boolean editing;

    public FavoritesPanel(PanelHost parentHost, int width, int height, int cols, int gap) {
        this.host = parentHost;
        final List<BaseItem> favs = Favorites.getFavorites();
        collectIds(favs);
        this.adapter = new CachedViewAdapter(Session.getContext(), favs, cols);

        this.itemHeight = height;
        this.rowGap = gap;
        final int containerWidth = parentHost.getWidth();

        // Edit icon side length: one seventeenth of the host width plus the small margin. With
        // integer division, a 1080 px host gives 63 px plus the margin.
        final int header2Width = containerWidth / 17 + UiUtils.getDimensionPixelSize2(R.dimen.margin_small);
        // A third of the host's edge margin, used as the header row's bottom margin.
        final int bottomEdgeGap = parentHost.getEdgeMargin() / 3;
        this.lastUpdate = Favorites.getLastChangeTime();

        grid = new DynamicGridView(Session.getContext());
        grid.setNumColumns(cols);
        grid.setLayoutParams(LayoutParamsFactory.layoutParams(new int[]{width, favHeight}));
        grid.setForegroundGravity(Gravity.CENTER_HORIZONTAL);
        grid.setOnItemClickListener(this);
        grid.setAdapter(this.adapter);

        this.margin = UiUtils.getDimensionPixelSize2(R.dimen.margin_small);

        // The add/remove button is half an item tall, and halfHeight is assigned inside this call.
        this.addRemoveButton = ViewFactory.imageView(
                LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, this.halfHeight = (height / 2), 0, this.margin, 0, 0),
                UiUtils.getDrawable2(R.drawable.ic_favorite_add_remove_v), ImageView.ScaleType.CENTER_INSIDE,
                ViewProps.background(AppTheme.getCardDrawable()));
        this.addRemoveButton.setVisibility(View.GONE);
        addRemoveButton.setOnClickListener(this);

        // Runs only after the adapter and grid exist, because it reads the adapter's items and
        // resizes the grid.
        recalcHeight();

        final RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.apply(titleParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        final RelativeLayout.LayoutParams actionsParams = LayoutParamsFactory.relativeLayoutParams(containerWidth / 2, WRAP_CONTENT);
        ViewFactory.apply(actionsParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        this.view = ViewFactory.verticalLinearLayout(LayoutParamsFactory.layoutParams(new int[]{width, WRAP_CONTENT}),
                headerRow = ViewFactory.relativeLayout(LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, parentHost.getEdgeMargin(),
                        this.margin, parentHost.getEdgeMargin(), bottomEdgeGap),
                        ViewFactory.textView(titleParams,
                                UiUtils.getString2(R.string.header_favorites), AppTheme.getTextColor(), ViewProps.textSize(24f),
                                FontCache.getBoldTypefaceOrLoad()),
                        ViewFactory.horizontalLinearLayout(actionsParams,
                                ViewProps.linearGravity(Gravity.RIGHT),
                                editIcon = ViewFactory.imageView(LayoutParamsFactory.marginLayoutParams(header2Width, header2Width),
                                        ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(R.dimen.margin_small)}),
                                        AppTheme.getTintedDrawable(R.drawable.ic_fav_edit_v), ViewProps.viewAction(this::onEditClick)))),
                grid,
                addRemoveButton,
                ViewFactory.textView(LayoutParamsFactory.layoutParams(new int[]{1, UiUtils.getDimensionPixelSize2(R.dimen.margin_default)})));
    }

    void refreshHeight() {
        Logger2.logObjects("@ream update fav height before ", this.favHeight);
        // The host content is laid out again only when refreshIfStale actually reloaded.
        if (refreshIfStale()) {
            recalcHeight();
            this.host.getContentView().requestLayout();
        }
    }

    public void recalcHeight() {
        this.favHeight = 0;
        final List<BaseItem> items = this.adapter.getItems();
        if (items != null) {
            // Row count comes from rounding up items divided by columns. The height is rows of items
            // plus the gaps between them. For example, 3 rows of 200 px with a 16 px gap give 600
            // + 32 = 632.
            final int rows = (int) Math.ceil(items.size() * 1.0 / adapter.getColumnCount());
            this.favHeight = (this.itemHeight * rows) + (this.rowGap * (rows - 1));
            Logger2.logObjects(">favhld height ", this.favHeight, " / ", items.size());
            // The favorite keys are persisted each time the height is recomputed from a non-null
            // list.
            Favorites.persistKeys();
        }
        // The layout-param update runs through runSafely, so errors here are logged instead of
        // thrown.
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            final ViewGroup.LayoutParams lp = UiUtils.getLayoutParams(grid);
            int old = lp.height;
            if (lp != null)
                lp.height = this.favHeight;
            grid.requestLayout();
            this.view.requestLayout();
        }, o -> Logger2.logObjects(new Object[]{o}));
    }

    @Override
    public void onClick(View view) {
        // Opens the chooser overlay by name and leaves edit mode, which also stores the grid's
        // current order through exitEditMode.
        ActivityLauncher.broadcastAction(new OverlayAction("ui_FavoritePickerPopupHolder"));
        exitEditMode();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
        Logger2.logObjects(">favhld onitemclick ", position);
        // In edit mode a tap removes the tapped card, keyed by its text, which is read through
        // callOrDefaultLogged with a null default. refreshHeight then reloads the grid only if
        // Favorites reports a newer change time.
        if (this.editing) {
            Favorites.remove((String) ObjectUtils.callOrDefaultLogged(
                    () -> ((BaseItem) parent.getItemAtPosition(position)).getText(), null));
            refreshHeight();
        } else {
            // Outside edit mode the tap goes to the card's own click listener, and failures are
            // logged.
            final BaseItem item = (BaseItem) parent.getItemAtPosition(position);
            ThreadHelper.runSafely((ThrowingRunnable) () -> item.getClickListener().accept(view1),
                    o -> Logger2.logObjects(new Object[]{o}));
        }
    }

    void collectIds(List<BaseItem> items) {
        // The set is created once and only ever added to, so tags from earlier loads remain after
        // a reload.
        if (this.selectedIds == null)
            this.selectedIds = new HashSet<>();

        for (BaseItem item : items) {
            ObjectUtils.addAllToCollection(this.selectedIds, item.getTags());
        }
    }

    void scrollToEdit() {
        final int y = this.host.getScrollTarget();
        Logger2.logObjects("@ream edit scrolling to ", y);
        this.host.getScrollView().animateScrollTo(0, y);
    }

    public FavoritesPanel enableWobble() {
        this.grid.setWobbleInEditMode(true);
        return this;
    }

    public DynamicGridView getGrid() {
        return grid;
    }

    public String[] getSelectedIds() {
        return this.selectedIds.toArray(new String[this.selectedIds.size()]);
    }

    public void reload() {
        // The change time is recorded first; the adapter is then refilled, the tags are gathered,
        // the adapter is invalidated so the grid rebuilds its views, and finally the grid is
        // resized.
        this.lastUpdate = Favorites.getLastChangeTime();
        this.adapter.clear();
        final List<BaseItem> items = Favorites.getFavorites();
        this.adapter.addItems(items);
        collectIds(items);
        this.adapter.notifyDataSetInvalidated();
        this.recalcHeight();
    }

    public void enterEditMode() {
        this.editing = true;
        this.addRemoveButton.setVisibility(View.VISIBLE);
        grid.startEditMode();
        scrollToEdit();
        editIcon.setBackgroundColor(AppTheme.getCardBkColor());
        // From here on the host's scroll view hands its touch events to dispatchTouch, so drags
        // reach the grid.
        host.getScrollView().setTouchEventSink(this::dispatchTouch);
    }

    public void exitEditMode() {
        this.editing = false;
        addRemoveButton.setVisibility(View.GONE);
        // The adapter's order after dragging becomes the stored favorites order.
        Favorites.replaceAll(this.adapter.getItems());
        grid.stopEditMode();
        host.getScrollView().setTouchEventSink(null);
        editIcon.setBackgroundColor(Color.TRANSPARENT);
    }

    public void refreshVisible() {
        // While the grid is in edit mode, no cell is refreshed.
        if (grid.isEditMode()) {
            // do not update during edit
            Logger2.logObjects("skipped update during edit");
            return;
        }
        int i = grid.getFirstVisiblePosition();
        final int max = grid.getLastVisiblePosition();
        // Each visible position is refreshed in turn; the first failure is logged and ends the
        // loop, leaving later positions as they were.
        for (; i <= max; i++) {
            try {
                this.adapter.refreshView(i);
            } catch (Throwable tis) {
                Logger2.logObjects("", tis);
                break;
            }
        }
        adapter.notifyDataSetInvalidated();
    }

    public boolean refreshIfStale() {
        // Only a strictly newer change time triggers a reload; equal times leave the grid as it
        // is.
        if (this.lastUpdate < Favorites.getLastChangeTime()) {
            reload();
            return true;
        }
        return false;
    }

    void onEditClick(View v) {
        // The toggle is decided by the grid's own edit state, not by the editing flag.
        if (this.grid.isEditMode()) {
            exitEditMode();
        } else {
            Analytics2.trackName("favorite_edit");
            enterEditMode();
            scrollToEdit();
        }
    }

    void dispatchTouch(MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();
        // translate scroll view coordinates into grid coordinates
        final float offset = this.view.getTop() - host.getScrollView().getScrollY() + grid.getTop();
        Logger2.logObjects(">smnsv tes ", x, " , ", y, " || ", offset);
        // The new event keeps the times, action and meta state; only y is shifted, and x is passed
        // through unchanged.
        MotionEvent translated = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(), x, y - offset, e.getMetaState());
        grid.onTouchEvent(translated);
    }

    /**
     * Callbacks the panel needs from the container that holds it and scrolls it.
     */
    public interface PanelHost {
        int getWidth();

        int getEdgeMargin();

        int getScrollTarget();

        View getContentView();

        CardHolder getScrollView();
    }
}
