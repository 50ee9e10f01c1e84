/*
 * Upload-record action that carries only its key and no extras.
 */
package selvolix.smartalytics.actions;

import selvolix.smartalytics.action.Action;

public class CreateUploadRecordAction extends Action {

  public CreateUploadRecordAction() {

    super("SA_crtuprec");

  }

}
