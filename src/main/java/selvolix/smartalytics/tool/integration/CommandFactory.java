/*
 * Declares a public class with no fields or methods of its own.
 */
package selvolix.smartalytics.tool.integration;

public class CommandFactory {
}
