/*
 * Carries two flags, forceRegenerate and processWithTime, which are written to a Bundle and read
 * back from an Intent under the same two keys. A missing extra reads as false.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

public class GenerateSmidAction extends Action {

  /**
   * Assigned only by loadFromIntent within this class, since no setter exists here.
   */
  protected boolean forceRegenerate;
  protected boolean processWithTime;

  public GenerateSmidAction() {

    super("SA_gensmid");

  }

  /**
   * Returns this so the setter can be chained onto the constructor.
   */
  public GenerateSmidAction setProcessWithTime(boolean processWithTime) {

    this.processWithTime = processWithTime;
    return this;

  }

  @Nullable
  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    bundle.putBoolean("frcsmidrgnr", forceRegenerate);
    bundle.putBoolean("prcdwthtimei", processWithTime);

    return bundle;

  }

  public boolean isForceRegenerate() {

    return forceRegenerate;

  }

  public boolean isProcessWithTime() {

    return processWithTime;

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    forceRegenerate = intent.getBooleanExtra("frcsmidrgnr", false);
    processWithTime = intent.getBooleanExtra("prcdwthtimei", false);

  }

}
