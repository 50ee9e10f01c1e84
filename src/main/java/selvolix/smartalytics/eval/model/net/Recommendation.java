package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

/**
 * A product recommendation: where in the app it shows (destination), its text, link and picture.
 */
public class Recommendation {

    @SerializedName("destination")
    protected String destination;

    @SerializedName("summary")
    protected String summary;

    @SerializedName("targetUrl")
    protected String targetUrl;

    @SerializedName("imageUrl")
    protected String imageUrl;

    public String getDestination() {
        return destination;
    }

    public String getSummary() {
        return summary;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
