/*
 * Creates Android views on the context from Session.getContext() and passes each one, with the
 * caller's specs, to SpecApplier. SpecApplier reads each spec by its runtime type, such as layout
 * params, styles, child views, text, drawables or Property objects. Specs are applied in argument
 * order, so a later spec of the same kind overrides an earlier one, and child views are added in
 * the order given. The linear layout builders fix the orientation before any spec runs. The
 * generic helpers at the end run a Consumer on an object and return that same object, so calls can
 * be nested inline.
 */
package selvolix.smartalytics.ui.builder;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.ui.builder.apply.SpecApplier;
import selvolix.smartalytics.ui.view.ArcProgressView;
import selvolix.smartalytics.ui.view.CardHolder;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

public class ViewFactory {

//region Base

    public static ArcProgressView arcProgressView(Object... specs) {
        // The two-argument constructor gets a null AttributeSet, so the view starts with no XML
        // attributes.
        ArcProgressView viernumView = new ArcProgressView(Session.getContext(), null);
        return applySpecs(viernumView, specs);
    }

    public static CompositeView compositeView(Object... specs) {
        CompositeView viernumView = new CompositeView(Session.getContext(), null);
        return applySpecs(viernumView, specs);
    }

    public static EditText editText(Object... specs) {
        EditText editView = new EditText(Session.getContext());
        return applySpecs(editView, specs);
    }

    public static FullyRoundedButton fullyRoundedButton(Object... specs) {
        FullyRoundedButton button = new FullyRoundedButton(Session.getContext(), null);
        return applySpecs(button, specs);
    }

    public static GridLayout gridLayout(Object... specs) {
        GridLayout layout = new GridLayout(Session.getContext());
        return applySpecs(layout, specs);
    }

    public static LinearLayout horizontalLinearLayout(Object... specs) {
        LinearLayout layout = new LinearLayout(Session.getContext());
        // The orientation is set before the specs run, so a Property in the specs can still change
        // it afterwards.
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return applySpecs(layout, specs);
    }

    public static HorizontalScrollView horizontalScrollView(Object... specs) {
        HorizontalScrollView scroll = new HorizontalScrollView(Session.getContext());
        return applySpecs(scroll, specs);
    }

    public static ImageView imageView(Object... specs) {
        ImageView imageView = new ImageView(Session.getContext());
        return applySpecs(imageView, specs);
    }

    public static ListView listView(Object... specs) {
        ListView listView = new ListView(Session.getContext());
        return applySpecs(listView, specs);
    }

    public static LottieAnimationView lottieAnimationView(Object... specs) {
        LottieAnimationView lottieView = new LottieAnimationView(Session.getContext());
        return applySpecs(lottieView, specs);
    }

    public static RelativeLayout relativeLayout(Object... specs) {
        RelativeLayout layout = new RelativeLayout(Session.getContext());
        return applySpecs(layout, specs);
    }

    public static ScrollView scrollView(Object... specs) {
        ScrollView scroll = new ScrollView(Session.getContext());
        return applySpecs(scroll, specs);
    }

    /**
     * Builds a CardHolder; it handles its specs the same way as the other builders.
     */
    public static CardHolder customView(Object... specs) {
        CardHolder cardHolder = new CardHolder(Session.getContext());
        return applySpecs(cardHolder, specs);
    }

    public static Switch switchView(Object... specs) {
        Switch sw = new Switch(Session.getContext());
        return applySpecs(sw, specs);
    }

    public static TextView textView(Object... specs) {
        TextView textView = new TextView(Session.getContext());
        return applySpecs(textView, specs);
    }

    public static LinearLayout verticalLinearLayout(Object... specs) {
        LinearLayout layout = new LinearLayout(Session.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        return applySpecs(layout, specs);
    }

//endregion

//region Base 2

    public static <V extends View> V applySpecs(V v, Object... specs) {
        SpecApplier.applySpecs(v, specs);
        return v;
    }

    /**
     * Runs the consumer on e and returns e, so configuration code can sit inline inside a spec
     * list. configure, apply and applyRules are aliases of this method.
     */
    public static <E> E applyProperty(E e, Consumer<E> consumer) {
        consumer.accept(e);
        return e;
    }

    public static <E> E configure(E e, Consumer<E> consumer) { return applyProperty(e, consumer); }

    public static <E> E apply(E e, Consumer<E> consumer) { return applyProperty(e, consumer); }

    public static <E> E applyRules(E e, Consumer<E> consumer) { return applyProperty(e, consumer); }

    /**
     * Forwards to scrollView, because ScrollView already scrolls vertically.
     */
    public static ScrollView verticalScrollView(Object... specs) { return scrollView(specs); }

//endregion

}
