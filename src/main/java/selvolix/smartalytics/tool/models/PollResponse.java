/*
 * Holds one server reply as Gson maps it from the annotated JSON keys; fields are only read
 * through getters, and a key missing from the JSON leaves its field null or, for poolTime, 0.
 */
package selvolix.smartalytics.tool.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Basic response from the Server.
 */
public class PollResponse {

	@SerializedName("requestId")
	protected String requestId;

	@SerializedName("poolTime")
	protected int poolTime;

	@SerializedName("status")
	protected String status;

	@Nullable
	@SerializedName("message")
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
