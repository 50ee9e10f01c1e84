/*
 * Holds one insight article parsed by Gson and sorts articles by their position. Articles that
 * have a position come first, in ascending order, and articles without one come last.
 */
package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

public class InsightArticle implements Comparable<InsightArticle> {

    @SerializedName("description")
    protected String description;

    @SerializedName("pageLink")
    protected String destination;

    @SerializedName("?")
    protected String icon;

    @SerializedName("position")
    protected Integer position;

    @SerializedName("summary")
    protected String summary;

    @SerializedName("title")
    protected String title;

    public String getDescription() {
        return description;
    }

    public String getDestination() {
        return destination;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getPosition() {
        return position;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("InsightArticle{");
        sb.append("title='").append(title).append('\'');
        sb.append(", summary='").append(summary).append('\'');
        sb.append(", position=").append(position);
        sb.append(", destination='").append(destination).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(InsightArticle other) {
        // Tracing the cases: 2 against 5 gives a negative result; null against 3 gives 1, so the
        // null one comes later; 4 against a null position or a null article gives -1; null against
        // null gives 0.
        if (other != null && other.position != null) {
            if (position == null) {
                return 1;
            }
            return position.compareTo(other.position);
        }
        if (position == null) {
            return 0;
        }
        return -1;
    }

}
