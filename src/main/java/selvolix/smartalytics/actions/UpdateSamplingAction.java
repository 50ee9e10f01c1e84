/*
 * Carries a UTC time reference and a reboot counter as two longs, passing them through a Bundle
 * and an Intent under utctref and rbtctr.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

public class UpdateSamplingAction extends Action {

  protected long utcTimeRef;
  protected long rebootCounter;

  /**
   * Both values default to 0, the same value loadFromIntent uses for a missing extra, so an empty
   * Intent matches a default instance.
   */
  public UpdateSamplingAction() {

    this(0, 0);

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    utcTimeRef = intent.getLongExtra("utctref", 0);

    rebootCounter = intent.getLongExtra("rbtctr", 0);

  }

  public long getRebootCounter() {

    return rebootCounter;

  }

  public long getUtcTimeRef() {

    return utcTimeRef;

  }

  public UpdateSamplingAction(long utcTimeRef, long rebootCounter) {

    super("SA_updsmpl");

    this.utcTimeRef = utcTimeRef;

    this.rebootCounter = rebootCounter;

  }

  @Nullable
  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    bundle.putLong("utctref", utcTimeRef);

    bundle.putLong("rbtctr", rebootCounter);

    return bundle;

  }

}
