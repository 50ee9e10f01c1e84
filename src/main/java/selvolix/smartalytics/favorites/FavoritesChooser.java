/*
 * Shows an overlay in which the user adds cards to or removes them from the favorites list. The
 * constructor lays out a header with an add icon, a title and a close button, then a divider, a
 * list of every card from Favorites.getCards and a search field at the bottom. It then wires the
 * list adapter, the click handler and the text watcher. Each list row is a FavoriteRow built by
 * createRow and keyed by the item's description. Clicking a row toggles that key in Favorites,
 * refreshes the list so the row's toggle icon changes, and broadcasts favUpdate; closing the
 * overlay broadcasts an EventAction.
 */
package selvolix.smartalytics.favorites;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.adapters.ViewFactoryAdapter;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.app2.items.TextItem;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.cards.Favorites;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.actions.EventAction;

import io.selvolix.zinny.R;

public class FavoritesChooser extends Overlay implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Ids referenced by the RelativeLayout rules below; each must be unique within the overlay, or
     * the header, divider, search and list placement stops resolving.
     */
    private static final int ADD_ID = 1352;
    private static final int HEADER_ID = 1354;
    private static final int HEADER_DIV_ID = 1357;
    private static final int SEARCH_ID = 1361;

    /**
     * Pixel size of the close button, also passed to each FavoriteRow as its icon size.
     */
    protected int gap = UiUtils.spToPx(24f);
    protected EditText searchField;
    protected ListView favoritesList;
    protected ViewFactoryAdapter<TextItem> adapter;

    public FavoritesChooser() {
        final int iconSize = UiUtils.spToPx(28f);
        final int defaultMargin = UiUtils.getDimensionPixelSize2(R.dimen.margin_small);

        final RelativeLayout.LayoutParams addIconParams = LayoutParamsFactory.relativeLayoutParams(iconSize, iconSize,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_medium));
        ViewFactory.apply(addIconParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        });
        final RelativeLayout.LayoutParams closeParams = LayoutParamsFactory.relativeLayoutParams(gap, gap,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_medium));
        ViewFactory.apply(closeParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        });
        final RelativeLayout.LayoutParams headerParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_medium));
        // The title sits on the top line to the right of the add icon, which is why the add icon
        // carries ADD_ID.
        ViewFactory.apply(headerParams, p -> {
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.RIGHT_OF, ADD_ID);
        });
        final RelativeLayout.LayoutParams headerDivParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, 2,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_medium));
        // The 2 px divider is placed below the title through HEADER_ID.
        ViewFactory.apply(headerDivParams, p -> p.addRule(RelativeLayout.BELOW, HEADER_ID));
        final RelativeLayout.LayoutParams searchParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_medium));
        ViewFactory.apply(searchParams, p -> p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        final RelativeLayout.LayoutParams listParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(R.dimen.margin_medium), 0);
        // The list's height is bounded by the header divider above and the bottom-aligned search
        // block below, so both of those views need their ids.
        ViewFactory.apply(listParams, p -> {
            p.addRule(RelativeLayout.BELOW, HEADER_DIV_ID);
            p.addRule(RelativeLayout.ABOVE, SEARCH_ID);
        });

        this.view = ViewFactory.relativeLayout(
                ViewProps.backgroundColor(AppTheme.getCardBkColor()),
                ViewFactory.imageView(ViewProps.withId(ADD_ID), addIconParams,
                        AppTheme.tintDrawable(UiUtils.getDrawable2(R.drawable.ic_grid_add_v))),

                closeButton = ViewFactory.imageView(closeParams, AppTheme.getTintedDrawable(R.drawable.ic_close_v),
                        ViewProps.viewAction((v1) -> dismiss(v1))),
                ViewFactory.textView(ViewProps.withId(HEADER_ID), headerParams,
                        UiUtils.getString2(R.string.favorites_chooser_title), AppTheme.getTextColor(),
                        ViewProps.textSize(18f), FontCache.getBoldTypefaceOrLoad()),
                ViewFactory.imageView(ViewProps.withId(HEADER_DIV_ID), headerDivParams, ViewProps.backgroundColor(Color.LTGRAY)),
                ViewFactory.verticalLinearLayout(ViewProps.withId(SEARCH_ID), searchParams, createDivider(2),
                        this.searchField = ViewFactory.editText(LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                                defaultMargin, defaultMargin), ViewProps.padding(new int[]{defaultMargin / 2}),
                                AppTheme.getTextColor(), ViewProps.textSize(16f), AppTheme.getBoldTypeface(), AppTheme.getScreenBkColor())),
                this.favoritesList = ViewFactory.listView(listParams));


        // createRow is the row factory handed to the adapter, and the adapter fills each row
        // through FavoriteRow.bind.
        adapter = new ViewFactoryAdapter<>(this::createRow, Favorites.getCards());
        this.favoritesList.setAdapter(adapter);
        this.favoritesList.setDividerHeight(0);
        this.favoritesList.setOnItemClickListener(this);
        // The search field starts hidden; its hint and watcher are set regardless of its
        // visibility.
        this.searchField.setVisibility(View.GONE);
        this.searchField.setHint(UiUtils.getString2(R.string.search));
        this.searchField.addTextChangedListener(this);
    }

    FavoriteRow createRow() {
        return new FavoriteRow(gap);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering starts at three characters. Shorter or null text passes null to the adapter
        // instead of a filter string; for example "ab" passes null while "abc" passes "abc".
        if (s != null && s.length() >= 3) {
            this.adapter.filterByText(s.toString());
        } else {
            this.adapter.filterByText(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Any failure, such as an item at the position that is not a TextItem, is caught and
        // logged, so a click never throws out of the list.
        try {
            final Object item = adapterView.getItemAtPosition(i);
            final String key = ((TextItem) item).getDescription();

            if (key == null) // no key, nothing to toggle
                return;

            Logger2.logObjects(">favpck clicked ", key);

            // Removing needs only the key, but adding first resolves a full card from KpiCards
            // using the network info that Favorites holds.
            if (Favorites.contains(key)) {
                Favorites.remove(key);
                adapter.notifyDataSetChanged();
                ActivityLauncher.broadcastAction(new GenericAction("favUpdate", null));
            } else {
                final BaseItem card = KpiCards.getCard(key, Favorites.getNetworkInfo());
                // A key with no matching card produces a user-facing message that names the key,
                // and nothing is added.
                if (card == null) {
                    final String message = UiUtils.getString2(R.string.favorites_create_error) + " " + key;
                    ActivityLauncher.broadcastAction(new MessageAction(message));
                } else {
                    // Tracking, the list refresh and the favUpdate broadcast happen only when
                    // Favorites.add reports success.
                    boolean success = Favorites.add(card);

                    if (success) {
                        Analytics2.trackName("favorites_add");
                        this.adapter.notifyDataSetChanged();
                        ActivityLauncher.broadcastAction(new GenericAction("favUpdate", null));
                    }
                }
            }
        } catch (Throwable tie) {
            Logger2.logObjects(">favpckhld item click threw ", tie);
        }
    }

    @Override
    public void dismiss(View overlay) {
        // The base dismiss runs first, and then an EventAction is broadcast.
        super.dismiss(overlay);
        ActivityLauncher.broadcastAction(new EventAction());
    }


    /**
     * Returns a full-width light gray strip of the given height, used as the line above the search
     * field.
     */
    View createDivider(int height) {
        return ViewFactory.imageView(LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, height}), ViewProps.backgroundColor(Color.LTGRAY));
    }
}
