/*
 * Holds one preference filter, a property name with a value and an integer priority, bound by Gson
 * to the name, value and priority JSON keys.
 */
package selvolix.smartalytics.market.model.net.sell;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class PropertyFilter implements SellKeys {
	@SerializedName (JSK_PROPERTY_ID)
	String propertyId;
	@SerializedName (JSK_VALUE)
	String value;
	@SerializedName (JSK_PRIORITY)
	int priority;
	
	public PropertyFilter (final String propertyId, final String value, final int priority) {
		this.propertyId = propertyId;
		this.value = value;
		this.priority = priority;
	}
	
	/**
	 * Leaves propertyId and value null and priority 0, for code such as Gson that sets fields
	 * afterwards.
	 */
	public PropertyFilter () {
		
	}
	
	public int getPriority () {
		return priority;
	}
	
	public String getPropertyId () {
		return propertyId;
	}
	
	public String getValue () {
		return value;
	}
	
	public void setPriority (final int priority) {
		this.priority = priority;
	}
	
	public void setPropertyId (final String propertyId) {
		this.propertyId = propertyId;
	}
	
	public void setValue (final String value) {
		this.value = value;
	}
	
	@NonNull
	@Override
	public String toString () {
		return propertyId + " = " + value;
	}
}
