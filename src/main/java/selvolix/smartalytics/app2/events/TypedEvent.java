/*
 * Contract for events that expose an integer type and a source object.
 */
package selvolix.smartalytics.app2.events;

public interface TypedEvent<O> {

    int getType();

    <O> O getSource();

}
