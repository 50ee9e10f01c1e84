/*
 * Lays out a centred vertical panel: a ColorPickerView with an alpha control, inserted above a
 * themed button. Every colour change in the picker reaches updateColor, because this panel
 * observes the picker. updateColor forwards the colour to the current callback. The callback is
 * set by the caller before use, and the button clears it and hides the panel. Each time the panel
 * is reopened, the callback has to be set again.
 */
package selvolix.smartalytics.theme2;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rarepebble.colorpicker.ColorObserver;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;

import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.app2.DimenIds;
import android.graphics.drawable.ColorDrawable;
import selvolix.smartalytics.app2.StringRes2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

/**
 * A vertical panel with colorPicker above a "done" button. updateColor forwards the picked colour to
 * colorCallback while a callback is set.
 */
public class ColorPickerRow extends ViewWrapper<LinearLayout> implements ColorObserver {

    /**
     * Created after the layout, because it needs the layout's context.
     */
    protected ColorPickerView colorPicker;
    /**
     * Receives each picked colour; while it is null, picker changes go nowhere.
     */
    protected Consumer<Integer> colorCallback;
    /**
     * Its click runs onResetClick, which closes the panel.
     */
    public TextView resetButton;

    public ColorPickerRow() {
        super();

        view = ViewFactory.verticalLinearLayout(LayoutParamsFactory.layoutParams(-2,-2)
                , ViewProps.linearGravity(Gravity.CENTER)

                ,resetButton = ViewFactory.textView(LayoutParamsFactory.layoutParams(-2, -2)
                        , UiUtils.getString2(StringRes2.done)
                        ,ViewProps.textColor(AppTheme.getSecondaryTextColor())
                        ,ViewProps.textSize(16f)
                        ,AppTheme.getRegularTypeface()
                        ,ViewProps.viewAction(this::onResetClick)
                        ,ViewProps.padding(UiUtils.getDimensionPixelSize2(DimenIds.margin_default))
                        ,ViewProps.background(new ColorDrawable(AppTheme.getActionColor()))
                )
        );
        // Inserting at index 0 puts the picker above the button that the layout already holds.
        colorPicker = new ColorPickerView(view.getContext());
        // The alpha control lets picked colours carry an alpha byte, in line with the AARRGGBB
        // text of the colour rows.
        colorPicker.showAlpha(true);
        view.addView(colorPicker, 0, LayoutParamsFactory.linearLayoutParams(-2,-2));
        // Without this registration, updateColor would never be called.
        colorPicker.addColorObserver(this);
    }

    public void setCallback(@Nullable Consumer<Integer> callback){
        colorCallback = callback;
    }

    /**
     * The callback is cleared together with hiding, so the next row that opens the panel has to
     * set its own. View.GONE also frees the panel's layout space.
     */
    public void onResetClick(View v){
        colorCallback = null;
        setVisibility2(View.GONE);
    }

    public void setColor(int color) {
        colorPicker.setColor(color);
    }

    @Override
    public void updateColor(ObservableColor colorPicker) {
        // Changes made while no callback is set are dropped.
        if(colorCallback !=null){
            colorCallback.accept(colorPicker.getColor());
        }
    }
}
