/*
 * Describes one battery sample that ObjectBox persists as an entity. The generated cursor writes
 * each boxed field only when it is non-null and writes the id it assigns back into the object, so
 * null here means the value was not recorded. A sample is built empty, or with level, voltage,
 * mode and timestamp through the second constructor, and then filled in with setters; toString
 * prints only the fields that are set.
 */
package selvolix.smartalytics.tool.models.data;

import androidx.annotation.Nullable;

import io.objectbox.annotation.Entity;

@Entity
public class BatteryRecord {

	/**
	 * Left at 0 until stored; the cursor's put passes this value and stores the returned id into
	 * it, so a saved sample carries its database id.
	 */
	protected long id;

	protected int modeId;

	protected long timestamp;

	/**
	 * Current battery level, %
	 */
	@Nullable
	protected Integer level;
	/**
	 * Current voltage level, mV
	 */
	@Nullable
	protected Short voltage;
	/**
	 * Battery temperature, gr. Celsius
	 */
	@Nullable
	protected Short temperature;

	@Nullable
	protected Integer current;

	@Nullable
	protected Integer averageCurrent;

	@Nullable
	protected Long energyCounter;

	protected Byte status;

	protected Byte chargerType;

	protected Byte health;

	/**
	 * Leaves every boxed field null and id, timestamp and modeId at 0.
	 */
	public BatteryRecord(){

	}

	public Integer getAverageCurrent() {
		return averageCurrent;
	}

	public Byte getChargerType() {
		return chargerType;
	}

	public Integer getCurrent() {
		return current;
	}

	public Long getEnergyCounter() {
		return energyCounter;
	}

	public Byte getHealth() {
		return health;
	}

	public Integer getLevel() {
		return level;
	}

	public int getModeId() {
		return modeId;
	}

	public Byte getStatus() {
		return status;
	}

	public Short getTemperature() {
		return temperature;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Short getVoltage() {
		return voltage;
	}

	public void setAverageCurrent(Integer averageCurrent) {
		this.averageCurrent = averageCurrent;
	}

	public void setChargerType(Byte chargerType) {
		this.chargerType = chargerType;
	}

	public void setCurrent(Integer current) {
		this.current = current;
	}

	public void setEnergyCounter(Long energyCounter) {
		this.energyCounter = energyCounter;
	}

	public void setHealth(Byte health) {
		this.health = health;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}

	public void setTemperature(Short temperature) {
		this.temperature = temperature;
	}

	public void setVoltage(Short voltage) {
		this.voltage = voltage;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Example: timestamp 1000, modeId 2, status 3, level 80 and voltage 4000 give "@1000 >2  |
		// st=3 : 80% 4000mV "; the double space comes from the format's trailing space followed by
		// " | ".
		builder.append(String.format("@%d >%d ", timestamp, modeId));
		if(status!= null){
			builder.append(" | st=");
			builder.append(status);
		}

		if(chargerType!=null){
			builder.append(" | ct=");
			builder.append(chargerType);
		}

		if(health!=null){
			builder.append(" | h = ");
			builder.append(health);
		}

		builder.append(" : ");

		if(level!= null){
			builder.append(level);
			builder.append("% ");
		}
		if(voltage!=null){
			builder.append(voltage);
			builder.append("mV ");
		}
		// Both current fields print with the same mA suffix and no label, so a line showing a
		// single mA value does not say which field it came from.
		if(current!=null){
			builder.append(current);
			builder.append("mA ");
		}
		if(averageCurrent!=null){
			builder.append(averageCurrent);
			builder.append("mA ");
		}
		// No space follows the Celsius suffix, so a set energy counter is printed directly after
		// it.
		if(temperature!=null){
			builder.append(temperature);
			builder.append("° C");
		}
		if(energyCounter!=null){
			builder.append(energyCounter);
			builder.append("nWh");
		}
		return builder.toString();
	}

	/**
	 * The only way to set modeId and timestamp, which have no setters; the remaining measurements
	 * stay null until set.
	 */
	public BatteryRecord(@Nullable Integer level, @Nullable Short voltage, int modeId,
			long timestamp) {
		this.level = level;
		this.voltage = voltage;
		this.modeId = modeId;
		this.timestamp = timestamp;
	}


}
