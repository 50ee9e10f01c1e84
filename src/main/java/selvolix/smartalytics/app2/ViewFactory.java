/*
 * Builds views, layout params and drawables in code with the session Context and Resources. Every
 * layout-param builder except the grid one goes through parseSize, which turns a varargs list of
 * ints into width and height and uses -1 (MATCH_PARENT) for a missing value.
 * createMarginLayoutParams then reads margins from the positions after those two. SVG assets are
 * loaded with AndroidSVG, rendered into an ARGB_8888 bitmap and wrapped in a BitmapDrawable, and a
 * fallback icon is used if any of that throws.
 */
package selvolix.smartalytics.app2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;

public class ViewFactory implements UiUtils {

    /**
     * params[0] is the row start and params[1] the column start, and both use the same alignment.
     * Fewer than two values throws ArrayIndexOutOfBoundsException.
     */
    public static GridLayout.LayoutParams createGridLayoutParams(GridLayout.Alignment alignment,
                                                                 int... params) {
        GridLayout.Spec rowSpec = GridLayout.spec(params[0], alignment);
        GridLayout.Spec colSpec = GridLayout.spec(params[1], alignment);
        return new GridLayout.LayoutParams(rowSpec, colSpec);
    }

    /**
     * createLayoutParams(WRAP_CONTENT, WRAP_CONTENT) sizes content to fit. Calling it with no
     * arguments gives MATCH_PARENT in both directions.
     */
    public static android.view.ViewGroup.LayoutParams createLayoutParams(int... params) {
        Pair<Integer, Integer> size = parseSize(params);
        return new android.view.ViewGroup.LayoutParams(size.first, size.second);
    }

    public static LinearLayout.LayoutParams createLinearLayoutParams(int... params) {
        Pair<Integer, Integer> size = parseSize(params);
        return new LinearLayout.LayoutParams(size.first, size.second);
    }

    public static ViewGroup.MarginLayoutParams createMarginLayoutParams(int... params) {
        Pair<Integer, Integer> size = parseSize(params);
        ViewGroup.MarginLayoutParams layoutParams
                = new ViewGroup.MarginLayoutParams(size.first, size.second);

        // Margins depend on how many values are passed. With 3, all four margins become params[2].
        // With 4, left and right take params[2] and top and bottom take params[3], so
        // (MATCH_PARENT, WRAP_CONTENT, 8, 16) gives 8 at the sides and 16 above and below. With 6,
        // they are left, top, right, bottom in that order. Any other count, including 5, leaves
        // every margin at 0.
        switch (params.length) {
            case 6:
                layoutParams.leftMargin = params[2];
                layoutParams.topMargin = params[3];
                layoutParams.rightMargin = params[4];
                layoutParams.bottomMargin = params[5];
                break;
            case 3:
                layoutParams.bottomMargin =
                        layoutParams.topMargin =
                                layoutParams.rightMargin =
                                        layoutParams.leftMargin = params[2];
                break;
            case 4:
                layoutParams.bottomMargin =
                        layoutParams.topMargin = params[3];
                layoutParams.rightMargin =
                        layoutParams.leftMargin = params[2];
                break;
        }
        return layoutParams;
    }

    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int... params) {
        Pair<Integer, Integer> dimens = parseSize(params);
        return new RelativeLayout.LayoutParams(dimens.first, dimens.second);
    }

    public static ImageView createImageView(Drawable drawable) {
        final Context context = Session.getContext();
        final ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    static Pair<Integer, Integer> parseSize(int... params) {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so a null or empty list fills the parent.
        // Values after the second are ignored here.
        int width = -1, height = -1;
        if (params != null && params.length > 0) {
            width = params[0];
            if (params.length > 1)
                height = params[1];
        }
        return new Pair<>(width, height);
    }

    public static SVG loadSvg(String fileName) throws Exception {
        return SVG.getFromAsset(Session.getAssets(), fileName);
    }

    public static TextView createTextView(@Nullable CharSequence text,
                                          @Nullable Integer textSize,
                                          @Nullable Integer textColor)   {
        final Context context = Session.getContext();
        final TextView textView = new TextView(context);

        if (text != null)
            textView.setText(text);

        // A size of 2 or less, including 0, is ignored and the TextView keeps its default size.
        // The value is taken as raw pixels, not sp.
        if (textSize != null && textSize > 2)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (textColor != null)
            textView.setTextColor(textColor);

        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    public static Bitmap renderSvgBitmap(SVG svg,
                                          int width,
                                          int height,
                                          float rotation) {

        final Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);
        // Turns the canvas about the bitmap centre before the SVG is drawn. width / 2 is integer
        // division, so a width of 25 pivots at 12.
        canvas.rotate(rotation, width / 2, height / 2);
        svg.renderToCanvas(canvas);

        return bitmap;
    }



    public static Drawable createSvgDrawable(String fileName,
                                             int width,
                                             int height,
                                             int rotation) {
        Drawable res;

        try {

            res = new BitmapDrawable(
                    Session.getResources(),
                    renderSvgBitmap(
                            loadSvg(fileName),
                            width,
                            height,
                            rotation));

        } catch (Exception error) {
            // Exceptions from loading, parsing or bitmap creation, such as a zero width, are
            // logged, and the IconRes.ic_close_32 drawable is returned instead.
            Logger2.logError(">uifact svg -> drawable failed: ", error);
            res = UiUtils.getDrawable2(IconRes.ic_close_32);

        }

        return res;
    }

    /**
     * Draws one rounded rectangle that fills the whole bitmap, with singleCorner as both the x and
     * y radius. The shape is fixed at width by height pixels, so the BitmapDrawable scales it when
     * its bounds differ from that size.
     */
    public static Drawable createRoundRectDrawable(int width,
                                                   int height,
                                                   int singleCorner,
                                                   Paint paint) {

        final Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);

        canvas.drawRoundRect(
                0,
                0,
                width,
                height,
                singleCorner,
                singleCorner,
                paint);

        final Drawable drawable = new BitmapDrawable(
                Session.getResources(),
                bitmap);

        return drawable;
    }
}
