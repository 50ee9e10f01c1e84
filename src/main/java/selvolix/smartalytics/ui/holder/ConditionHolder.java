/*
 * Binds a condition picker card made of a seek bar, a row of text labels drawn over it and a price
 * label. setLevels sets the bar's range and lays out one label for each level. Each move of the
 * bar by the user passes the new level to the value listener, and the owner writes the price
 * through getPriceLabel.
 */
package selvolix.smartalytics.ui.holder;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

public class ConditionHolder extends ViewWrapper<View> implements SeekBar.OnSeekBarChangeListener {

    protected TextView conditionLabel;
    protected TextView conditionHelp;
    protected SeekBar conditionSeek;
    protected CompositeView conditionsComposite;
    protected LinearLayout levelsGroup;
    protected TextView priceLabel;

    protected Consumer<Integer> valueListener;

    /**
     * The seek bar listener is registered here, so callbacks can arrive as soon as the view is
     * bound; the layout must contain every id looked up here.
     */
    public ConditionHolder(View v) {
        this.view = v;
        conditionLabel = v.findViewById(ResIds.condition_label);
        conditionHelp = v.findViewById(ResIds.condition_help);
        conditionSeek = v.findViewById(ResIds.condition_seek);
        conditionSeek.setOnSeekBarChangeListener(this);

        conditionsComposite = v.findViewById(ResIds.conditions_comp);
        levelsGroup = v.findViewById(ResIds.condition_levels_group);
        priceLabel = v.findViewById(ResIds.price_label);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Labels are added to the composite on every call and earlier ones are not cleared, so calling
     * this twice stacks duplicate labels. SeekBar.setMin exists only from Android O onward, so on
     * older versions the minimum stays 0.
     */
    public void setLevels(int min, int max, String[] condLevels) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            conditionSeek.setMin(min);
        }
        conditionSeek.setMax(max);

        if (condLevels != null && condLevels.length > 0){

            // Each label keeps 0.03 of the width clear on both sides, and the full width is split
            // into n equal steps, one per label. With 4 labels, a step is 0.25.
            double lv = 1.0 / (double)condLevels.length;
            float a = 0;

            for (String cl : condLevels) {

                TextMarker tm = new TextMarker(cl, true);
                tm.setMinTextSize(18f);
                tm.setMaxTextSize(24f);
                // With 4 labels, the first spans 0.03 to 0.22 of the width and the second 0.28 to
                // 0.47, each running from 0.1 to 0.9 of the height.
                tm.setRelativeBounds(new RelativeRect((float)(a + 0.03d), 0.1f, (float)(a + lv - 0.03d), 0.9f));
                conditionsComposite.addLayer(tm);

                a += (float) lv;
            }

        }
    }

    @Override
    public void onProgressChanged(SeekBar ignore, int progress, boolean fromUser) {

        if (fromUser) {

            int val = progress;
            Logger2.logDebug("new condition " + val);

            if (valueListener != null) {
                valueListener.accept(val);
            }
        }
    }

    public SeekBar getSeekBar() {
        return conditionSeek;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public TextView getPriceLabel() {
        return priceLabel;
    }

    public void setValueListener(Consumer<Integer> valueListener) {
        this.valueListener = valueListener;
    }
}
