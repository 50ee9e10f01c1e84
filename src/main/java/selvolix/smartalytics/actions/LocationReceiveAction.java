/*
 * Holds a Location taken from an incoming Intent, and adds no extras of its own when turned into a
 * Bundle.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationResult;

import selvolix.smartalytics.action.Action;

public class LocationReceiveAction extends Action {

  protected Location location;

  public LocationReceiveAction() {

    super("SA_lctnrcv");

  }

  @Nullable
  @Override
  public Bundle toBundle() {

    return super.toBundle();

  }

  public Location getLocation() {

    return location;

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    location = intent.getParcelableExtra("location");

    // When the Intent carries a Play services LocationResult, its last location overrides any
    // parcelable read under the location key.
    if (LocationResult.hasResult(intent)) {

      location = LocationResult.extractResult(intent).getLastLocation();

    }

  }

}
