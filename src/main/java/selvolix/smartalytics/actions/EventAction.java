/*
 * Wraps one event text string, writing it to a Bundle under evtText and reading it back from an
 * Intent under the same key. Two event actions are equal exactly when their texts match.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

public class EventAction extends Action {

  protected String eventText;

  public EventAction() {

    super("SA_evt");

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    eventText = intent.getStringExtra("evtText");

  }

  public String getEventText() {

    return eventText;

  }

  /**
   * Two EventActions are equal when both texts are null or both texts are equal; any other object
   * falls back to the superclass comparison.
   */
  @Override
  public boolean equals(Object obj) {

    if (obj instanceof EventAction) {

      if (eventText == null) {

        return ((EventAction) obj).eventText == null;

      }

      return eventText.equals(((EventAction) obj).eventText);

    }

    return super.equals(obj);

  }

  @Override
  public int hashCode() {

    return eventText != null ? eventText.hashCode() : super.hashCode();

  }

  @Override
  public String toString() {

    return "EventAction / " + eventText;

  }

  public EventAction(String eventText) {

    this();

    this.eventText = eventText;

  }

  @Nullable
  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    bundle.putString("evtText", eventText);

    return bundle;

  }

}
