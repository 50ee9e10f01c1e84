/*
 * Describes one sampling request: an optional list of extra parameter ids, an optional active-mode
 * integer, a reason code and five boolean switches. Constructors and setters fill these fields,
 * toBundle writes them under fixed keys, and loadFromIntent reads the same keys back. Null or
 * empty values are left out of the Bundle. On reading, an absent or zero activeModes becomes null,
 * and an absent or empty id array leaves the list as it was.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

import java.util.Arrays;
import java.util.List;

public class SamplingAction extends Action {

  protected List<String> extraParameterIds;
  /**
   * Null means no mode was given, and loadFromIntent turns a read value of 0 into null.
   */
  protected Integer activeModes;
  protected boolean scheduleNextSampling;
  protected boolean updateSchedule;
  protected boolean uploadData;
  protected boolean cacheResults;
  protected String reasonCode;
  protected boolean extraIgnoreSchedule;

  public SamplingAction() {

    this((String) null);

  }

  /**
   * Delegates to the (Integer, String, boolean) constructor with no modes and no next-sampling
   * schedule.
   */
  public SamplingAction(String reasonCode) {

    this(null, reasonCode, false);

  }

  /**
   * Arrays.asList gives a fixed-size list backed by the varargs array, so later add or remove
   * calls on it throw; a null array leaves the list null.
   */
  public SamplingAction(String reasonCode, String... extraParameterIds) {

    super("SA_smpl");

    this.reasonCode = reasonCode;

    if (extraParameterIds != null) {

      this.extraParameterIds = Arrays.asList(extraParameterIds);

    }

  }

  @Override
  protected void loadFromIntent(Intent intent) {

    String[] extraParameterIdsArray = intent.getStringArrayExtra("extraParameterIds");

    // An empty array is treated like a missing one and does not replace the current list.
    if (extraParameterIdsArray != null && extraParameterIdsArray.length > 0) {

      extraParameterIds = Arrays.asList(extraParameterIdsArray);

    }

    // getIntExtra returns 0 when the key is absent, and toBundle omits the key when activeModes is
    // null, so null travels as an absent key and comes back null. For example, 5 is written and
    // read back as 5.
    activeModes = intent.getIntExtra("activeModes", 0);

    if (Integer.valueOf(0).equals(activeModes)) {

      activeModes = null; // 0 stands for no active modes

    }

    extraIgnoreSchedule = intent.getBooleanExtra("extraIgnoreSchedule", false);

    scheduleNextSampling = intent.getBooleanExtra("scheduleNextSampling", false);

    updateSchedule = intent.getBooleanExtra("updschd", false);

    uploadData = intent.getBooleanExtra("upldt", false);

    cacheResults = intent.getBooleanExtra("cacheResults", false);

    reasonCode = intent.getStringExtra("rzn");

  }

  public void setExtraIgnoreSchedule(boolean extraIgnoreSchedule) {

    this.extraIgnoreSchedule = extraIgnoreSchedule;

  }

  public Integer getActiveModes() {

    return activeModes;

  }

  public List<String> getExtraParameterIds() {

    return extraParameterIds;

  }

  public String getReasonCode() {

    return reasonCode;

  }

  public boolean isCacheResults() {

    return cacheResults;

  }

  public boolean isExtraIgnoreSchedule() {

    return extraIgnoreSchedule;

  }

  public boolean isScheduleNextSampling() {

    return scheduleNextSampling;

  }

  public boolean isUpdateSchedule() {

    return updateSchedule;

  }

  public boolean isUploadData() {

    return uploadData;

  }

  @Override
  public String toString() {

    // With reason R, activeModes 3 and ids [a, b], this yields sampling action / R{mode(s):3 ;
    // params:[a, b] }; absent parts are skipped, but the braces stay.
    StringBuilder builder = new StringBuilder("sampling action / ");

    builder.append(reasonCode);

    builder.append('{');

    if (activeModes != null) {

      builder.append("mode(s):");

      builder.append(activeModes);

    }

    if (extraParameterIds != null && !extraParameterIds.isEmpty()) {

      builder.append(" ; params:");

      builder.append(extraParameterIds.toString());

    }

    builder.append(" }");

    return builder.toString();

  }

  public SamplingAction(String reasonCode, boolean scheduleNextSampling) {

    this(null, reasonCode, scheduleNextSampling);

  }

  public void setUpdateSchedule(boolean updateSchedule) {

    this.updateSchedule = updateSchedule;

  }

  public void setUploadData(boolean uploadData) {

    this.uploadData = uploadData;

  }

  public SamplingAction(Integer activeModes, String reasonCode, boolean scheduleNextSampling) {

    super("SA_smpl");

    this.activeModes = activeModes;

    this.reasonCode = reasonCode;

    this.scheduleNextSampling = scheduleNextSampling;

  }

  @Nullable
  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    // An empty list is skipped like null, matching how loadFromIntent ignores an empty array.
    if (extraParameterIds != null && !extraParameterIds.isEmpty()) {

      bundle.putStringArray("extraParameterIds", extraParameterIds.toArray(new String[extraParameterIds.size()]));

    }

    if (activeModes != null) {

      bundle.putInt("activeModes", activeModes);

    }

    bundle.putBoolean("extraIgnoreSchedule", extraIgnoreSchedule);

    bundle.putBoolean("scheduleNextSampling", scheduleNextSampling);

    bundle.putBoolean("updschd", updateSchedule);

    bundle.putBoolean("upldt", uploadData);

    bundle.putBoolean("cacheResults", cacheResults);

    bundle.putString("rzn", reasonCode);

    return bundle;

  }

  public void setExtraParameterIds(List<String> extraParameterIds) {

    this.extraParameterIds = extraParameterIds;

  }

  /**
   * Unlike the other setters here, this one returns this for chaining.
   */
  public SamplingAction setCacheResults(boolean cacheResults) {

    this.cacheResults = cacheResults;

    return this;

  }

}
