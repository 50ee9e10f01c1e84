/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package selvolix.smartalytics.empty;

public class Stub {
}
