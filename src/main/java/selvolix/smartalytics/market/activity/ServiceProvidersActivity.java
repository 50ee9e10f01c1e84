/*
 * Lists the buyback or repair providers that ProviderCache offers for the user's device. onCreate
 * sets up the device header, a list header chosen by ProviderCache.isBuyback and an adapter over
 * the providers list, then asks ProviderCache to load. The spcEvtLoadedProviders message makes
 * refreshProviders copy the cached items into that list, and any other message is shown as a
 * toast. Tapping a provider row stores it as the selection in ProviderCache and opens
 * ItemDetailsActivity.
 */
package selvolix.smartalytics.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import selvolix.smartalytics.evaluation.ArrayIds;
import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.app.LayoutIds;
import selvolix.smartalytics.app.StringIds;
import selvolix.smartalytics.helpdesk.ViewIds;
import selvolix.smartalytics.app.adapter.ProvidersAdapter;
import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.ui.holder.ConditionHolder;
import selvolix.smartalytics.ui.holder.DeviceHolder;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.DeviceInfo;
import selvolix.smartalytics.market.model.view.ProviderViewItem;

import java.util.ArrayList;
import java.util.List;

public class ServiceProvidersActivity
       extends MarketServiceActivity
       implements AdapterView.OnItemClickListener
{
    private ProvidersAdapter       providersAdapter;
    /**
     * Backing list shared with providersAdapter. It is cleared and refilled in place, with
     * notifyDataSetChanged after each change.
     */
    private List<ProviderViewItem> providers;
    private ListView             providersList;
    /**
     * Only one of buybackHeader and repairsInfoText is set by createHeader, depending on the
     * service type.
     */
    private ConditionHolder buybackHeader;
    private TextView repairsInfoText;
    private DeviceHolder deviceHeader;

    void loadProviders()
    {
        Logger2.logDebug("displaying service providers");
        refreshProviders();
    }

    /**
     * Empties the list first so stale rows disappear even when nothing is fetched. The info text
     * starts as the no-providers message and switches to a hint only when items exist.
     */
    void refreshProviders()
    {
        providers.clear();
        providersAdapter.notifyDataSetChanged();

        boolean isForBuyback = ProviderCache.isBuyback();
        int infoText;
        List<ProviderViewItem> fetchedProviders = isForBuyback ? ProviderCache.getBuybackItems() : ProviderCache.getRepairsItems();

        if (isForBuyback)
        {
            infoText = StringIds.market_resale_no_buyers;
        }
        else
        {
            infoText = StringIds.market_repairs_no_services;
        }

        if (fetchedProviders != null && !fetchedProviders.isEmpty())
        {
            if (isForBuyback)
            {
                infoText = StringIds.market_resale_price_hint;
            }
            else
            {
                infoText = StringIds.market_repairs_choose_provider;
            }

            providers.addAll(fetchedProviders);

            providersAdapter.notifyDataSetChanged();
            // The list header takes position 0, so count is the position of the last provider row.
            // With 3 providers, the rows are positions 1 to 3 and the scroll targets 3.
            int count = providers.size();

            if (count > 0)
            {
                providersList.smoothScrollToPosition(count);
            }
        }

        // The header matching the service type holds the text; any failure while setting it is
        // ignored.
        try
        {
            if (isForBuyback)
            {
                buybackHeader.getPriceLabel().setText(getString(infoText));
            }
            else
            {
                repairsInfoText.setText(getString(infoText));
            }
        }
        catch (Throwable error)
        {
        }
    }

    /**
     * Inflates the header for the service type and keeps the view the refresh needs: the condition
     * holder for buyback, or the info text view for repairs.
     */
    View createHeader(boolean isBuybackService)
    {
        View header;

        if(isBuybackService)
        {
            header =
                View.inflate(this, LayoutIds.view_market_list_header_buyback, null);

            buybackHeader = new ConditionHolder(header);

            // The condition seek bar runs from 0 to 3, one position per price category, labelled
            // from phone_condition. Moving it
            // writes the new category back to ProviderCache.
            buybackHeader.setLevels(
                0,
                3,
                getResources().getStringArray(ArrayIds.phone_condition));

            // The bar starts at the category already cached, so coming back to this screen shows
            // the previous choice.
            int priceCategory = ProviderCache.getPriceCategory();
            buybackHeader.getSeekBar().setProgress(priceCategory);
            buybackHeader.setValueListener(ProviderCache::setPriceCategory);
        }
        else
        {
            header =
                View.inflate(this, LayoutIds.view_market_list_header_repairs, null);

            repairsInfoText = (TextView)header.findViewById(ViewIds.repairs_info_text);
        }

        return header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_service_providers);

        // The handler is registered before ProviderCache.loadProviders is called at the end, so
        // the loaded message has a receiver.
        registerHandler(
            new MessageAction(),
            this::onProvidersLoaded);

        setTopBarTitle("Service providers", DrawableIds.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener((view)->finish());
        topBar.getSubtitleView().setText(getServiceTitle());

        deviceHeader = new DeviceHolder(findViewById(ViewIds.device_group));
        DeviceInfo deviceInfo = ProviderCache.getDeviceSpecs();
        deviceHeader.setDeviceText(deviceInfo.getDisplayName());
        deviceHeader.setDescription(deviceInfo.getRamDescription());

        providersList = (ListView)findViewById(ViewIds.providers_list);

        boolean isBuyback = ProviderCache.isBuyback();

        providers = new ArrayList<>();

        providersAdapter = new ProvidersAdapter(this, providers, isBuyback);
        providersAdapter.setLogoSize(screenWidth/3, screenWidth/6);

        // The header is added before setAdapter, an order that older Android releases require for
        // ListView headers.
        View header = createHeader(isBuyback);
        providersList.addHeaderView(header);
        providersList.setOnItemClickListener(this);
        providersList.setAdapter(providersAdapter);

        ProviderCache.loadProviders();
    }

    /**
     * The clicked row is read from its view tag, not from the position, so the header's position
     * offset plays no part; views without a ViewHolder tag are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Object tag = view.getTag();

        if (tag instanceof ProvidersAdapter.ViewHolder)
        {
            ProviderViewItem provider = ((ProvidersAdapter.ViewHolder)tag).getItem();
            ProviderCache.setSelection(
                provider.getServiceProviderItemId(),
                provider.getProduct(),
                provider.getPrice());

            navigateTo(ItemDetailsActivity.class, false);
        }
    }

    /**
     * A null message makes the switch throw, and the catch prints it like any other error.
     */
    void onProvidersLoaded(MessageAction action)
    {
        try
        {
            String m = action.getMessage();

            switch (m)
            {
                case "spcEvtLoadedProviders":
                    loadProviders();
                    break;

                default:
                    showToast(m);
                    break;
            }
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
    }
}
