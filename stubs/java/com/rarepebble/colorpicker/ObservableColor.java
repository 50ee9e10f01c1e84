/*
 * Stand-in for the rarepebble colour picker (com.rarepebble:colorpicker), which no registry serves
 * here: only the members this app calls. A plain picker: hue across, brightness down, and a strip
 * with the current colour.
 */
package com.rarepebble.colorpicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour being picked; observers hear of each change.
 */
public class ObservableColor {

    private final List<ColorObserver> observers = new ArrayList<>();
    private int color;

    ObservableColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    void addObserver(ColorObserver observer) {
        observers.add(observer);
    }

    void updateColor(int color) {
        this.color = color;
        for (ColorObserver observer : new ArrayList<>(observers)) {
            observer.updateColor(this);
        }
    }
}
