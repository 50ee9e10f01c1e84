/*
 * Describes one evaluation entry as a name, an optional description, an icon and the
 * EvaluationDescriptor that identifies its evaluation. EvalGroup uses the descriptor's string form
 * as the key for looking up stored results.
 */
package selvolix.smartalytics.evaluation.items;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.items.HasIcon;
import selvolix.smartalytics.app2.items.HasText;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.BaseEvaluation;

/**
 * Model for Evaluation item which can be simple item or progress item
 */

public class EvalItem implements HasText, HasIcon {
    protected String name;

    protected String description;

    protected Drawable icon;

    protected EvaluationDescriptor<? extends BaseEvaluation> descriptor;

    /**
     * Convenience form that wraps the evaluation class in a new descriptor, passing null as the
     * descriptor's second argument.
     */
    public EvalItem(String name, @Nullable String description, Drawable icon, @NonNull Class<? extends BaseEvaluation> evaluation) {
        this(name, description, icon, new EvaluationDescriptor(evaluation, null));
    }

    public EvalItem(String name, String description, Drawable icon, @NonNull EvaluationDescriptor descriptor) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.descriptor = descriptor;
    }

    @Nullable
    @Override
    public String getText() {
        return name;
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    public EvaluationDescriptor<? extends BaseEvaluation> getDescriptor() {
        return descriptor;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints "!! " in place of the descriptor when it is null, so logging an incomplete item
        // still yields text.
        return "EvIt#" + (descriptor == null ? "!! " : descriptor.toString());
    }
}
