/*
 * Extends an evaluation item with a selected flag and a display mode. The mode is VISIBLE_COLOR by
 * default and VISIBLE_ICON when the item is built from another item with a tint colour.
 */
package selvolix.smartalytics.evaluation.items;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import selvolix.smartalytics.eval.model.EvaluationDescriptor;

import static selvolix.smartalytics.app2.UiUtils.copyDrawable;

/**
 * Evaluation item with a selection flag and a display mode
 */

public class ProgressEvalItem extends EvalItem {

    private static final int VISIBLE_ICON = 1;
    public static final int VISIBLE_COLOR = 2;

    protected int mode;
    protected boolean selected;

    public ProgressEvalItem(String name, String description, Drawable icon, @NonNull EvaluationDescriptor descriptor) {
        this(name, description, icon, descriptor, VISIBLE_COLOR);
    }

    public ProgressEvalItem(String name, String description, Drawable icon, @NonNull EvaluationDescriptor descriptor, int mode) {
        super(name, description, icon, descriptor);
        this.mode = mode;
    }

    /**
     * Copies the text, description and descriptor of item. It applies the colour as an SRC_ATOP
     * filter to the drawable returned by copyDrawable, not to the source item's icon, and the mode
     * here is always VISIBLE_ICON.
     */
    public <I extends EvalItem> ProgressEvalItem(I item, int color) {
        super(item.getText(), item.getDescription(), copyDrawable(item.getIcon()), item.getDescriptor());
        this.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mode = VISIBLE_ICON;
    }

    public boolean isSelected() {
        return selected;
    }

    public ProgressEvalItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getMode() {
        return mode;
    }
}
