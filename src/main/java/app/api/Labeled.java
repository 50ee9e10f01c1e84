/*
 * Declares one accessor through which implementing types expose a text label.
 */
package app.api;

public interface Labeled {

    String getLabel();
}
