/*
 * Request payload that adds a secret map and a metrics list to the fields inherited from
 * BaseRequestBody, serialized by Gson under the annotated keys.
 */
package selvolix.smartalytics.tool.models;

import selvolix.smartalytics.tool.models.data.UploadRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * Full-featured RequestBody, which contains metrics and a secret map.
 */
public class RequestBody extends BaseRequestBody {
	@SerializedName("secretMap")
	protected Map<Integer, String> secretMap;

	@SerializedName("metrics")
	protected List<?> metrics = new ArrayList<>();

	public RequestBody() {
	}

	@Override
	public String toString() {
		// Labels metrics as measurements and secretMap as keysJson, so log lines use those names
		// rather than the JSON keys.
		return "RequestBody{" +
				super.toString() +
				"measurements=" + metrics +
				", keysJson=" + secretMap +
				'}';
	}

	public RequestBody(UploadRecord record){
		super(record);
	}

}
