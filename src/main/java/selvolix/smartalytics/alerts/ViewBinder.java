package selvolix.smartalytics.alerts;

import android.view.ViewGroup;

/**
 * Makes a card holder and binds it; getLabel answers the labels the card asks for by code
 * (56481 action button, 1259463 notification title).
 */
public interface ViewBinder<H> {
    H createHolder();

    void bind(H holder, ViewGroup parent);

    String getLabel(int code);
}
