/*
 * Uses a Drawable or ScaleType spec on an ImageView and passes any other spec to
 * SpecApplier.applyJot, so Property specs still apply. The boolean tells SpecApplier whether to
 * stop trying other appliers.
 */
package selvolix.smartalytics.ui.builder.apply;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewApplier {

    public static boolean applyImage(ImageView imageView, Object obj) {
        if (obj instanceof Drawable) {
            imageView.setImageDrawable((Drawable)obj);
            return true;
        } else if (obj instanceof ImageView.ScaleType) {
            imageView.setScaleType((ImageView.ScaleType) obj);
            return true;
        }
        return SpecApplier.applyJot(imageView, obj);
    }

}
