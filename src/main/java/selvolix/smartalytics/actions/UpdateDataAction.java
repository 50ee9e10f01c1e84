/*
 * Carries four update switches and a maximum timestamp for a data update, written to a Bundle and
 * read from an Intent under the same five keys. The no-argument constructor turns on the
 * measurement, log and postpone flags, while requestForceFlush and setMaxTimestamp return this for
 * chaining.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

public class UpdateDataAction extends Action {

  protected boolean updateMeasurements;
  protected boolean updateLog;
  protected boolean postponeSend;
  protected boolean forceFlush;
  protected long maxTimestamp;

  public UpdateDataAction() {

    this(true, true, true);

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    // Every missing extra reads as false or 0, so an Intent lacking these keys yields all flags
    // off, unlike the no-argument constructor, which sets three of them true.
    updateMeasurements = intent.getBooleanExtra("updmeas", false);

    updateLog = intent.getBooleanExtra("updlg", false);

    postponeSend = intent.getBooleanExtra("psnpst", false);

    forceFlush = intent.getBooleanExtra("frcfl", false);

    maxTimestamp = intent.getLongExtra("mxtmstmp", 0L);

  }

  public UpdateDataAction requestForceFlush() {

    forceFlush = true;

    return this;

  }

  public long getMaxTimestamp() {

    return maxTimestamp;

  }

  public boolean isForceFlush() {

    return forceFlush;

  }

  public boolean isPostponeSend() {

    return postponeSend;

  }

  public boolean isUpdateLog() {

    return updateLog;

  }

  public boolean isUpdateMeasurements() {

    return updateMeasurements;

  }

  /**
   * forceFlush starts false and maxTimestamp starts at 0 until the chained setters change them.
   */
  public UpdateDataAction(boolean updateI, boolean updateP, boolean postponeS) {

    super("SA_upldat");

    this.updateMeasurements = updateI;

    this.updateLog = updateP;

    this.postponeSend = postponeS;

  }

  @Nullable
  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    bundle.putBoolean("updmeas", updateMeasurements);

    bundle.putBoolean("updlg", updateLog);

    bundle.putBoolean("psnpst", postponeSend);

    bundle.putBoolean("frcfl", forceFlush);

    bundle.putLong("mxtmstmp", maxTimestamp);

    return bundle;

  }

  public UpdateDataAction setMaxTimestamp(long maxTimestamp) {

    this.maxTimestamp = maxTimestamp;

    return this;

  }

}
