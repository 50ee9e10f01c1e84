/*
 * Describes switching one integer mode on or off, with an optional force-refresh flag. All three
 * values go through a Bundle and an Intent under matching keys.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import selvolix.smartalytics.action.Action;

public class ModeChangeAction extends Action {

  protected int mode;
  protected boolean modeActivated;
  /**
   * Assigned only from an Intent within this class.
   */
  protected boolean forceRefresh;

  public ModeChangeAction(int mode, boolean modeActivated) {

    super("SA_chgmd");

    this.mode = mode;
    this.modeActivated = modeActivated;

  }

  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    bundle.putInt("mode", mode);

    bundle.putBoolean("modeActivated", modeActivated);

    bundle.putBoolean("flrfrsh", forceRefresh);

    return bundle;

  }

  public int getMode() {

    return mode;

  }

  public boolean isForceRefresh() {

    return forceRefresh;

  }

  public boolean isModeActivated() {

    return modeActivated;

  }

  @Override
  public String toString() {

    // For example, mode 2 activated prints ModeChangeAct 2^, and mode 2 deactivated prints
    // ModeChangeAct 2v.
    return String.format("ModeChangeAct %d%s", mode, modeActivated ? "^" : "v");

  }

  public ModeChangeAction() {

    super("SA_chgmd");

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    mode = intent.getIntExtra("mode", 0);

    // A missing extra counts as activated, whereas a missing forceRefresh defaults to false.
    modeActivated = intent.getBooleanExtra("modeActivated", true);

    forceRefresh = intent.getBooleanExtra("flrfrsh", false);

  }

}
