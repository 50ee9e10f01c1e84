/*
 * Plain Gson model for one story, with public fields and JSON keys that differ for the image URLs.
 * The boxed order field stays null when the key is absent.
 */
package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

public class Story {

    @SerializedName("code")
    public String code;

    @SerializedName("content")
    public String content;

    @SerializedName("bigPicture")
    public String largeImageUrl;

    @SerializedName("order")
    public Integer order;

    @SerializedName("smallPicture")
    public String smallImageUrl;

    @SerializedName("summary")
    public String summary;

    @SerializedName("topicName")
    public String topicName;
}
