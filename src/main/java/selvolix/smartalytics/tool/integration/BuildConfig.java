package selvolix.smartalytics.tool.integration;

public final class BuildConfig {
}
