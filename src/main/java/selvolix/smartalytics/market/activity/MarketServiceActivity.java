/*
 * A base for market service screens that keeps ProviderCache's service type across process
 * recreation. onSaveInstanceState writes it under ssmrktsrvc, and onCreate restores it from there
 * when the cache has lost it, finishing the screen when neither source has one. getServiceTitle
 * returns the repairs title only for srvRepair and the buyback title otherwise, null included.
 */
package selvolix.smartalytics.market.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app.StringIds;
import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.ui.activity.BaseActivity;

public class MarketServiceActivity extends BaseActivity
{
    String getServiceTitle()
    {
        String title = getString(StringIds.market_service_buyback);

        if ("srvRepair".equals(ProviderCache.getServiceType()))
        {
            title = getString(StringIds.market_service_repairs);
        }

        return title;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String serviceType = ProviderCache.getServiceType();

        // On a fresh launch with an empty cache, savedInstanceState is null; the resulting
        // exception is swallowed and the check below finishes the activity.
        if (serviceType == null)
        {
            try
            {
                serviceType = savedInstanceState.getString("ssmrktsrvc");
                ProviderCache.setServiceType(serviceType);
            }
            catch (Throwable error)
            {
            }
        }

        if (serviceType == null)
        {
            // finish() does not return early, so a subclass's onCreate still runs its own body
            // after super returns.
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        String serviceType = ProviderCache.getServiceType();

        if (serviceType != null)
        {
            savedInstanceState.putString("ssmrktsrvc", serviceType);
        }

        super.onSaveInstanceState(savedInstanceState);
    }
}
