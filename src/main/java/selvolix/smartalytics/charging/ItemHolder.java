/*
 * Wraps one inflated item view and fills it from the model: the image view shows the model's icon
 * and the text view shows its text. The text view must exist in the layout, while a missing image
 * view is skipped. Null text hides the text view.
 */
package selvolix.smartalytics.charging;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.items.HasIcon;
import selvolix.smartalytics.app2.items.HasText;
import selvolix.smartalytics.evaluation.IdRes2;

public class ItemHolder<T extends HasText & HasIcon, V extends View> extends ViewWrapper<V> {

    public T model;
    public TextView textView;
    public ImageView imageView;

    public ItemHolder(V view, T model) {

        this.model = model;

        this.view     = view;

        imageView = view.findViewById(IdRes2.eval_image);
        bindImage();
        textView  = this.view.findViewById(IdRes2.eval_text);

        String text = model.getText();

        // Null text hides the view entirely, while an empty string keeps it visible.
        if (text != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * A null icon leaves whatever drawable the image view already had.
     */
    public void bindImage() {

        if (imageView == null) {
            return;
        }

        HasIcon iconName = (HasIcon) model;
        Drawable icon = iconName.getIcon();

        if (icon != null) {
            imageView.setImageDrawable(icon);
        }
    }

}
