/*
 * Lays out evaluation items as a grid of rows and keeps each row holder indexed by the string form
 * of its item's descriptor. Holders are registered in createHolder. bindItem and addResultView
 * later look rows up by that key to fill each row's info area, either with a view built by the
 * pluggable ResultViewFactory when a result exists, or with a paid-feature icon when none exists
 * and the evaluation is not purchased. Rows for unsuitable evaluations get a light gray tint on
 * their icon and text.
 */
package selvolix.smartalytics.charging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.evaluation.items.EvalItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvalResultGrid<E extends EvalItem> extends ItemGrid<E> {

    /**
     * Keyed by descriptor.toString(). Two items with the same descriptor string share one key, and
     * the later holder replaces the earlier one.
     */
    protected Map<String, ResultItemHolder> rowsByKey;
    protected ResultViewFactory rowFactory;
    protected int unsuitableColor;

    public EvalResultGrid(LinearLayout view, int columnCount, @NonNull List<E> items
            , int margin) {
        super(items);
        // createHolder and the ResultItemHolder constructor read these fields, so both are set
        // before render runs.
        unsuitableColor = UiUtils.getColor(Colors.gray_very_light);
        rowsByKey = new HashMap<>();
        render(view, margin, columnCount);
    }

    /**
     * Returns null when no row was created for this descriptor.
     */
    public @Nullable ResultItemHolder findRow(EvalItem test) {
        return rowsByKey.get(test.getDescriptor().toString());
    }

    @Override
    protected ItemHolder<E, ?> createHolder(View view, E item) {
        ResultItemHolder holder = new ResultItemHolder<>(view, item);
        rowsByKey.put(item.getDescriptor().toString(), holder);
        return holder;
    }

    @Override
    public void bindItem(E item) {
        // The same string key is used both for the result lookup and for the row lookup.
        String evalKey = item.getDescriptor().toString();
        TestResult result = EvalManager.getEvalResult(evalKey);
        ResultItemHolder holder = rowsByKey.get(evalKey);
        if (holder != null) {
            if (result != null) {
                addResultView(evalKey, result);
            } else {
                // Reached only when the row exists but no result is stored. The purchase query is
                // negated, so the icon is added only when the store reports the evaluation as not
                // bought. If the query fails, the default of false leaves the row unchanged.
                Class evalClass = item.getDescriptor().evalClass;
                //add PRO view if not paid
                if (ObjectUtils.callOrDefaultLogged(
                        () -> !(Boolean) InAppStore.applyToStore(store -> store.queryPurchase(evalClass, false))
                        , false)
                ) {
                    holder.infoGroup.removeAllViews();
                    ImageView checkbox = ViewFactory.createImageView(UiUtils.getDrawable2(DrawableRes2.ic_paid_v));
                    UiUtils.tintImage(checkbox, UiUtils.getColor(Colors.bk_eval_blue));
                    holder.infoGroup.addView(checkbox
                            , ViewFactory.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            }
        }
    }

    /**
     * Returns without change until setRowFactory has been called. It also skips rows whose
     * descriptor does not enter the score, so those rows keep whatever their info group already
     * shows.
     */
    public void addResultView(@NonNull String key, @NonNull TestResult result) {
        if (rowFactory == null) {
            return;
        }
        ResultItemHolder holder = rowsByKey.get(key);
        if (holder != null) {
            if (!holder.result.getDescriptor().entersScore) {
                return;
            }

            // Old children are removed first, so repeated results replace each other instead of
            // piling up.
            holder.infoGroup.removeAllViews();
            holder.infoGroup.addView(rowFactory.createResultView(result),
                    rowFactory.getLayoutParams());
        }
    }

    public void setRowFactory(ResultViewFactory rowFactory) {
        this.rowFactory = rowFactory;
    }

    public interface ResultViewFactory<V extends View> {
        ViewGroup.LayoutParams getLayoutParams();

        @NonNull
        V createResultView(TestResult result);
    }

    /**
     * Inner, non-static holder, so it reads the enclosing grid's unsuitableColor. result holds the
     * same item as the model, and infoGroup is the container that bindItem and addResultView
     * refill.
     */
    public class ResultItemHolder<V extends View, G extends ViewGroup>
            extends ItemHolder<E, V> {
        E result;
        G infoGroup;

        public ResultItemHolder(V rootView, E item) {
            super(rootView, item);
            result = item;
            infoGroup = (G) rootView.findViewById(IdRes2.info_group);
            if (item.getDescriptor().unsuitable) {
                imageView.setColorFilter(unsuitableColor);
                textView.setTextColor(unsuitableColor);
            }
        }

        /**
         * Recomputes the tint from the item's current unsuitable flag. A suitable item gets the
         * screen's accent color rather than keeping its old tint.
         */
        public void applyUnsuitableColor() {
            int color;
            if (((EvalItem) model).getDescriptor().unsuitable) {
                color = unsuitableColor;
            } else {
                color = EvaluationMainScreen.getAccentColor();
            }
            imageView.setColorFilter(color);
            textView.setTextColor(color);
        }
    }
}
