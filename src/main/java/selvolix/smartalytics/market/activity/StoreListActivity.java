package selvolix.smartalytics.market.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.market.model.net.BaseProvider;
import selvolix.smartalytics.market.model.net.ServiceProvidersItem;
import selvolix.smartalytics.market.model.net.Store;
import selvolix.smartalytics.theme3.AppTheme;

/**
 * Lists the stores of the provider selected in ProviderCache, city by city.
 */
public class StoreListActivity extends MarketServiceActivity
{
    private LinearLayout storesGroup;

    void loadStores()
    {
        storesGroup.removeAllViews();

        BaseProvider provider = ProviderCache.getSelectedProvider();

        if (provider == null || provider.getStores() == null)
        {
            return;
        }

        for (String city : ProviderCache.getCities(provider))
        {
            TextView cityText = createText(city, AppTheme.getLargeTextSize());
            cityText.setTypeface(AppTheme.getBoldTypeface());
            cityText.setPadding(0, AppTheme.getMarginLarge(), 0, 0);
            storesGroup.addView(cityText);

            for (Store store : provider.getStores())
            {
                if (city.equals(store.getCity()))
                {
                    storesGroup.addView(createStoreView(store));
                }
            }
        }
    }

    LinearLayout createStoreView(Store store)
    {
        LinearLayout storeView = new LinearLayout(this);
        storeView.setOrientation(LinearLayout.VERTICAL);
        storeView.setPadding(0, AppTheme.getMarginSmall(), 0, 0);

        for (String line : new String[] {store.getName(), store.getAddress(), store.getSchedule(), store.getContact()})
        {
            if (!TextUtils.isEmpty(line))
            {
                storeView.addView(createText(line, AppTheme.getBodyTextSize()));
            }
        }

        return storeView;
    }

    TextView createText(String text, float textSize)
    {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(AppTheme.getTextColor());
        return textView;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        storesGroup = new LinearLayout(this);
        storesGroup.setOrientation(LinearLayout.VERTICAL);
        int margin = AppTheme.getMarginLarge();
        storesGroup.setPadding(margin, 0, margin, margin);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(storesGroup);
        setContentLayout(scrollView);

        setTopBarTitle(getServiceTitle(), DrawableIds.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener((view)->finish());

        ServiceProvidersItem serviceItem = ProviderCache.getSelectedServiceItem();
        if (serviceItem != null)
        {
            topBar.getSubtitleView().setText(serviceItem.getName());
        }

        loadStores();
    }
}
