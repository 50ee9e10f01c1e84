/*
 * Packs report options into a byte of bit flags, plus a start time and a request id. All three go
 * through a Bundle and an Intent under the keys ops, startt and reqid.
 */
package selvolix.smartalytics.actions;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

public class ReportAction extends Action {

  protected byte ops;
  protected long startTime;
  protected String requestId;


  public ReportAction() {

    super("SA_rprt");

  }

  @Override
  protected void loadFromIntent(Intent intent) {
    ops = intent.getByteExtra("ops", (byte) 0);
    startTime = intent.getLongExtra("startt", 0L);
    requestId = intent.getStringExtra("reqid");

  }

  public long getStartTime() {
    return startTime;
  }

  public String getRequestId() {
    return requestId;
  }

  public boolean hasOpFlag20() {
    return (ops & 0x20) != 0;
  }

  public boolean hasOpFlag08() {
    return (ops & 8) != 0;
  }

  public boolean hasOpFlag10() {
    return (ops & 0x10) != 0;
  }

  /**
   * Always sets bit 0x10 and adds 0x20 when createDump is true, so ops is 0x30 with a dump and
   * 0x10 without; startTime stays 0.
   */
  public ReportAction(String requestId, boolean createDump) {

    this();

    this.requestId = requestId;

    ops = 0x10;

    if (createDump) {
      ops |= 0x20;
    }
  }

  @Nullable
  @Override
  public Bundle toBundle() {

    Bundle bundle = new Bundle();

    bundle.putByte("ops", ops);
    bundle.putLong("startt", startTime);
    bundle.putString("reqid", requestId);

    return bundle;

  }

}
