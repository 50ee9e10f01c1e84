package selvolix.smartalytics.tool.models;

import selvolix.smartalytics.tool.models.data.UploadRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import g.a.e.z.c_2;

/**
 * Full-featured RequestBody, which contains metrics and a secret map.
 */
public class RequestBody extends BaseRequestBody {
	/**
	 * Starts null, unlike metrics, which starts as an empty list.
	 */
	@c_2("secretMap")
	protected Map<Integer, String> secretMap;

	@c_2("metrics")
	protected List<?> metrics = new ArrayList<>();

	public RequestBody() {
	}

	@Override
	public String toString() {
		// The labels differ from the field names: metrics prints as measurements and secretMap as
		// keysJson.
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
