package selvolix.smartalytics.tool.models;

import androidx.annotation.Nullable;

import g.a.e.z.c_2;

/**
 * Basic response from the Server.
 */
public class PollResponse {

	@c_2("requestId")
	protected String requestId;

	@c_2("poolTime")
	protected int poolTime;

	@c_2("status")
	protected String status;

	/**
	 * Only message is marked nullable, so callers of getMessage must handle a response without
	 * one.
	 */
	@Nullable
	@c_2("message")
	protected String message;

	@Nullable
	public String getMessage() {
		return message;
	}

	public int getPoolTime() {
		return poolTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getStatus() {
		return status;
	}
}
