/*
 * Entity holding a single string key, with equals and hashCode both based on that key. secretId
 * keeps the key's hash as taken once, when the one-argument constructor runs.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

@Entity
public class KeyRecord {

	protected long id;
	protected long secretId;

	protected String key;

	public KeyRecord() {
	}

	public KeyRecord(String key) {
		this.key = key;
		// Fixed here: setKey does not recompute it, so secretId can differ from hashCode after the
		// key changes. A null key gives 0.
		this.secretId = hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj == null || !(obj instanceof KeyRecord))
			result = false;
		else {
			if (key == null)
				result = ((KeyRecord) obj).key == null;
			else
				result = key.equals(((KeyRecord) obj).key);
		}
		return result;
	}

	public String getKey() {
		return key;
	}

	public long getSecretId() {
		return secretId;
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	public void setKey(String key) {
		this.key = key;
	}

	// override parent method
	@Override
	public String toString() {
		return String.valueOf(super.hashCode());
	}
}
