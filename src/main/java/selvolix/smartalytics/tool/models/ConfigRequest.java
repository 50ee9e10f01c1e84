package selvolix.smartalytics.tool.models;

/**
 * Parameters of a configuration download: the auth token and the Firebase installation id, which
 * names the configuration asked for.
 */
public class ConfigRequest {

	protected String authToken;

	protected String firebaseId;

	public ConfigRequest(String authToken, String firebaseId) {
		this.authToken = authToken;
		this.firebaseId = firebaseId;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getConfigId() {
		return firebaseId;
	}
}
