/*
 * Entity for one measured parameter value, tied to an upload record, a mode and an optional
 * timestamp. Values pass through setParameterValue, which caps them at MAX_VALUE_LENGTH and turns
 * null or empty input into "N/A". isValueAvailable treats that marker as no value, and
 * toIdValuePair exports the id and value as a JSON object.
 */
package selvolix.smartalytics.tool.models.data;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import io.objectbox.annotation.Entity;

@Entity
public class MeasurementRecord {

	public static final int MAX_VALUE_LENGTH = 100;

	protected long id;

	protected Integer modeId;
	private String parameterId;
	protected String parameterValue;
	protected Long timestamp;

	private long uploadRecordId;

	public MeasurementRecord() {
		// A default-constructed record therefore holds "N/A", and isValueAvailable reports false
		// for it.
		setParameterValue( "N/A" );
	}

	public MeasurementRecord(long recordId, String parameterId, String parameterValue, Integer modeId, Long timestamp) {
		this.uploadRecordId = recordId;
		this.parameterId = parameterId;
		this.setParameterValue( parameterValue );
		this.modeId = modeId;
		this.timestamp = timestamp;
	}

	public Integer getModeId() {
		return modeId;
	}

	public String getParameterId() {
		return parameterId;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public long getUploadRecordId() {
		return uploadRecordId;
	}

	public boolean isValueAvailable() {
		return parameterValue != null
				&& !parameterValue.isEmpty()
				&& !"N/A".equals( parameterValue );
	}

	public void setModeId(Integer modeId) {
		this.modeId = modeId;
	}

	public void setParameterId(String parameterCode) {
		this.parameterId = parameterCode;
	}

	public void setParameterValue(String value) {
		if( value != null && !value.isEmpty() ) {
			// Example: a 130-character value keeps its first 100 characters, while a 40-character
			// value is stored unchanged.
			this.parameterValue = value.length() > MAX_VALUE_LENGTH
					? value.substring( 0, MAX_VALUE_LENGTH )
					: value;
		} else {
			this.parameterValue = "N/A";
		}
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUploadRecordId(long recordId) {
		this.uploadRecordId = recordId;
	}

	public JsonObject toIdValuePair() {
		final JsonObject pair = new JsonObject();
		pair.addProperty( "paramId", parameterId );
		pair.addProperty( "paramValue", parameterValue );

		return pair;
	}

	@Override
	@NonNull
	public String toString() {
		// Uses %d for the boxed timestamp and modeId. With Formatter, a null argument prints as
		// null instead of failing.
		return String.format( "#%s : %s @ %d | [%d] > %d", parameterId, parameterValue, timestamp, modeId, uploadRecordId );
	}

}
