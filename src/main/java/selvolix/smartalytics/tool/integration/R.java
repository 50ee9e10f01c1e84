package selvolix.smartalytics.tool.integration;

public final class R {

    /* prevent instantiation */
    private R() {
    }
}
