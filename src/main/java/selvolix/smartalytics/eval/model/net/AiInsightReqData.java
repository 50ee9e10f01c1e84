/*
 * Holds the request body for an AI insight call and is serialized by Gson under the JSON keys in
 * its annotations. Several fields use JSON names that differ from the Java names, such as
 * personality, subscriptionId, token and phoneLanguage. The constructor fills in defaults from the
 * current language and the app context, and setters replace them before sending.
 */
package selvolix.smartalytics.eval.model.net;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.insights.InsightManager;

import com.google.gson.annotations.SerializedName;

public class AiInsightReqData {

    @SerializedName("parameters")
    String parameters;

    @SerializedName("packageName")
    String packageName;

    @SerializedName("screenName")
    String screenName;

    @SerializedName("personality")
    String aiPersona;

    @SerializedName("subscriptionId")
    String gooSubId;

    @SerializedName("token")
    String gooToken;

    @SerializedName("phoneLanguage")
    String language;

    @SerializedName("os")
    String os;

    /**
     * Delegates with empty parameters, so every other default matches the one-argument form.
     */
    public AiInsightReqData() {
        this("");
    }

    public AiInsightReqData(String par) {
        parameters = par;
        gooSubId = "";
        gooToken = "";
        screenName = "";
        aiPersona = "";
        // Reads from InsightManager and from Session at construction time, so the app context must
        // already be set when an instance is created.
        language = InsightManager.currentLanguage();
        // String concatenation turns a null package name into the text "null" instead of a null
        // field.
        packageName = "" + Session.getContext().getPackageName();
        // A fixed platform tag; callers can replace it only through setOs.
        os = "android_mobile";
    }

    public String getAiPersona() {
        return aiPersona;
    }

    public String getGooSubId() {
        return gooSubId;
    }

    public String getGooToken() {
        return gooToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getOs() {
        return os;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getParameters() {
        return parameters;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setAiPersona(String aiPersona) {
        this.aiPersona = aiPersona;
    }

    public void setGooSubId(String gooSubId) {
        this.gooSubId = gooSubId;
    }

    public void setGooToken(String gooToken) {
        this.gooToken = gooToken;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String toString() {
        // Prints fields over several lines, in an order that differs from their declaration order.
        final StringBuilder sb = new StringBuilder("AiInsightReq\n");
        sb.append("parameters='").append(parameters).append('\'');
        sb.append(",\n screenName='").append(screenName).append('\'');
        sb.append(",\n gooSubId='").append(gooSubId).append('\'');
        sb.append(", gooToken='").append(gooToken).append('\'');
        sb.append(",\n language='").append(language).append('\'');
        sb.append(", aiPersona='").append(aiPersona).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        sb.append(", os='").append(os).append('\'');
        return sb.toString();
    }
}
