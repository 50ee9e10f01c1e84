package selvolix.smartalytics.core.logging;

/**
 * Holds log category names; its public fields are collected by {@link LogFilter#collectLevelNames()}.
 */
public interface LogCategories {

}
