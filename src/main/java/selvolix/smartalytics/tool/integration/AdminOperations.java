/*
 * Declares a public interface with no methods, constants or nested types.
 */
package selvolix.smartalytics.tool.integration;

public interface AdminOperations {
}
