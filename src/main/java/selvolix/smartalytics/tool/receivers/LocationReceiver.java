package selvolix.smartalytics.tool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.actions.LocationReceiveAction;
import selvolix.smartalytics.battery.LocationProvider;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.location2.LocationSampler;
import selvolix.smartalytics.tool.core.TimeKeeper;

import java.util.List;
import java.util.Vector;

public class LocationReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by every instance. Each listener receives the final location of
     * every handled intent.
     */
    protected static List<Consumer<Location>> listeners=new Vector<>();

    void handleLocationIntent(final Intent intent)
    {
        try
        {
            // The location extra, when present, goes to the sampler before any action-specific
            // handling.
            Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");

            if (location != null) {
                LocationSampler.getInstance().onLocationReceived(location);
            }

            if( LocationProvider.hasSatellitesExtra(intent) ) {
                LocationProvider.getInstance().onSatelliteIntent(intent);
            }

            // For this action the location carried by the action replaces the one from the extra.
            // If the action carries none, the listeners are skipped even though the extra had one.
            if("SA_lctnrcv".equals(intent.getAction())){
                LocationReceiveAction action = (LocationReceiveAction)Action.fromIntent(intent);
                Logger2.logDebug(" $$ received sm_location " + action);
                location = action.getLocation();
                if(location != null) {
                    String provider = location.getProvider();
                    Logger2.logDebug("got location " + location);
                    if( LocationManager.GPS_PROVIDER.equals(provider) ) {
                        // GPS fixes reach TimeKeeper only while it is unsynced or due for a
                        // resync.
                        if(!TimeKeeper.isSynced() || TimeKeeper.needsResync()) {
                            TimeKeeper.onGpsLocation(action);
                        }
                        LocationProvider.getInstance().onLocationReceived(location);
                    }
                    ActivityLauncher.broadcastAction(new MessageAction(">> " +  location.toString()));
                }
            }
            if( location != null ) {
                for(final Consumer<Location> listener:listeners) {
                    listener.accept(location);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including a failed cast above, stops handling of this intent, so
            // later steps and the listeners may be skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        handleLocationIntent(intent);
    }
}
