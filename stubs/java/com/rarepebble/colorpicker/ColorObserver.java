/*
 * Stand-in for the rarepebble colour picker (com.rarepebble:colorpicker), which no registry serves
 * here: only the members this app calls. A plain picker: hue across, brightness down, and a strip
 * with the current colour.
 */
package com.rarepebble.colorpicker;

public interface ColorObserver {

    void updateColor(ObservableColor observableColor);
}
