/*
 * Turns a list of device lineups into a searchable list of lowercase "brand model" names and
 * passes the lineup the user taps to a consumer. setLineups fills lineupsByName. Text changes
 * clear the results and refill them by substring match. A tap on a result looks its text up in the
 * same map. The map's keys are both what the list shows and how a tap finds its lineup, so the two
 * must always stay in step.
 */
package selvolix.smartalytics.devicebrowser;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.adapters.TextListAdapter;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.listings.LayoutIds;
import selvolix.smartalytics.listings.ResIds;
import selvolix.smartalytics.market.model.net.sell.DeviceListing;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;

import lib.common.util.collection.SimpleMap;

import java.util.List;
import java.util.Map;

/**
 * Used to search for device listings by brand/model
 */
public class ListingSearchView extends ViewWrapper<ViewGroup> implements TextWatcher, View.OnTouchListener {
    /** listener to be executed when a result item is selected */
    protected Consumer<ListingLineup> listener;

    /** adapter for results list view */
    protected TextListAdapter<String> resultsAdapter;

    /** lineups keyed by lower-case brand and model */
    protected Map<String,ListingLineup> lineupsByName=new SimpleMap<>();

    /**
     * Both views come from the inflated search layout and are set only in the constructor.
     */
    public EditText searchEdit;
    public ListView resultsList;

    /**
     * The map is filled before the layout is inflated; the listener may be null, since it is
     * checked on every click.
     */
    public ListingSearchView(@NonNull List<ListingLineup> lineups, Consumer<ListingLineup> listener) {
        this.listener=listener;
        setLineups(lineups);
        view = UiUtils.inflateView(LayoutIds.view_search);
        // onTouch always returns true, so touches that reach the root view are consumed there and
        // do not pass to the views behind it.
        view.setOnTouchListener(this);
        searchEdit = view.findViewById(ResIds.search_edit);
        searchEdit.setTextColor(AppTheme.getTextColor());
        resultsList = view.findViewById(ResIds.results_list);
        searchEdit.setTypeface(FontCache.getBoldTypefaceOrLoad());
        // setup results list
        resultsAdapter = new TextListAdapter<String>(new String[0]);
        // Result rows get the theme text color plus the large text size and bold typeface in the
        // key/value map; this style is handed to the adapter through setListener.
        TextStyle style = new TextStyle(AppTheme.getTextColor(), 0 ,ObjectUtils.newHashMap(TextStyle.textSizeKey,AppTheme.getLargeTextSize(),
                TextStyle.textTypefaceKey, AppTheme.getBoldTypeface()));
        resultsAdapter.setListener(style);
        resultsList.setAdapter(resultsAdapter);
        // The clicked row's text is the map key, so onResultClicked can find the lineup without a
        // second list.
        resultsList.setOnItemClickListener(this::onResultClicked);
        searchEdit.addTextChangedListener(this);
    }

    /**
     * Clears the map, then keys each lineup by the brand and model of its first listing. Each
     * lineup runs in its own ThreadHelper.runSafely call with no error handler. With Map.put, two
     * lineups that give the same key leave only the later one.
     */
    public void setLineups(List<ListingLineup> lineups){
        lineupsByName.clear();
        for (ListingLineup ll : lineups) {
            ThreadHelper.runSafely((ThrowingRunnable) () -> {
                DeviceListing deviceListing = ll.getListings().iterator().next();
                // Example: brand "Acme" and model "X1" give the key "acme x1"; the single space is
                // also matched by search terms that contain a space.
                String key=deviceListing.getBrand().toLowerCase()+" "+deviceListing.getModel().toLowerCase();
                Logger2.logObjects(">searchHld +k:",key);
                lineupsByName.put(key, ll);
            }, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit starts from an empty result list, so results never carry over from an earlier
        // term.
        String searchText = s.toString();
        if (searchText != null) {
            // The adapter's backing list is changed in place, so notifyDataSetChanged has to
            // follow on both branches; filterResults makes that call itself.
            resultsAdapter.getItems().clear();
            // search starts from 2 characters on
            if (searchText.length() >= 2) {
                filterResults(searchText);
            } else {
                // Terms of zero or one character leave the list empty, and it is redrawn empty
                // here.
                resultsAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onResultClicked(AdapterView<?> parent, View view, int position, long id) {
        // The lookup and the callback run in runSafely, and any throwable is passed to the logger.
        // A key with no lineup, or a null listener, ends the click quietly.
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            String value = resultsAdapter.getItem(position);
            ListingLineup ll =lineupsByName.get(value);
            if (ll != null) {
                if(listener!=null) {
                    listener.accept(ll);
                }
            }
        }, (t) -> {
            Logger2.logObjects(t);
        });
    }

    /**
     * Appends every key that contains the lowercased term, with no clearing of its own, so the
     * caller must clear first. Example: "X1" becomes "x1", which matches "acme x1" but not "acme
     * x2". The results follow the map's key order.
     */
    void filterResults(String term){
        // search results according to search term
        String lowerTerm = term.toLowerCase();
        for(String itemName:lineupsByName.keySet()){
            if(itemName.contains(lowerTerm)){
                resultsAdapter.getItems().add(itemName);
            }
        }
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Disable input for parent UI elements
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
