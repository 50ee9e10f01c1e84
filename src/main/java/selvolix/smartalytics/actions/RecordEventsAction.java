/*
 * Carries a batch of events as one string, stored in a Bundle and read from an Intent under
 * eventsJsonArray.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

public class RecordEventsAction extends Action {

  protected String eventsJson;

  /**
   * The cast selects the String constructor, which leaves eventsJson null.
   */
  public RecordEventsAction() {

    this((String) null);

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    eventsJson = intent.getStringExtra("eventsJsonArray");

  }

  public String getEventsJson() {

    return eventsJson;

  }

  public RecordEventsAction(String eventsJson) {

    super("SA_rcrdvnts");

    this.eventsJson = eventsJson;

  }

  @Nullable
  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    bundle.putString("eventsJsonArray", eventsJson);

    return bundle;

  }

}
