/*
 * Holds one shared registry that hands its superclass a table of fourteen action keys, each paired
 * with the Action subclass whose constructor passes that same key to super. getInstance builds the
 * registry on its first call.
 */
package selvolix.smartalytics.actions;

import selvolix.smartalytics.core.ObjectUtils;

public class ActionRegistry extends selvolix.smartalytics.action.ActionRegistry {

  private static ActionRegistry instance;

  private ActionRegistry() {

    super(ObjectUtils.newHashMap("SA_chgmd", ModeChangeAction.class,
        "SA_updcfg", UpdateConfigAction.class,
        "SA_lctnrcv", LocationReceiveAction.class,
        "SA_smpl", SamplingAction.class,
        "SA_updsmpl", UpdateSamplingAction.class,
        "SA_rcrdvnts", RecordEventsAction.class,
        "SA_updschd", UpdateScheduleAction.class,
        "SA_upldat", UpdateDataAction.class,
        "SA_tck", TrackingAction.class,
        "SA_gensmid", GenerateSmidAction.class,
        "SA_crtuprec", CreateUploadRecordAction.class,
        "SA_rprt", ReportAction.class,
        "SA_evt", EventAction.class,
        "SA_monitor", MonitorAction.class));

  }

  /**
   * Synchronized so that two threads calling at once cannot both see null and build two
   * registries.
   */
  public static synchronized ActionRegistry getInstance() {

    if (instance == null) {
      instance = new ActionRegistry();
    }
    return instance;

  }

}
