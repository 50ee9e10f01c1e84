/*
 * Shows one editable setting: a scaled label drawn as a layer on a composite view, an edit field
 * for the value and a description text, all coloured from AppTheme. The constructor inflates and
 * themes the views, bind fills them for one setting, and each edit reaches listener through the
 * TextWatcher callbacks as the field's full new text.
 */
package selvolix.smartalytics.cards2;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.LayoutIds;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

public class ConfigEditItem extends ViewWrapper implements TextWatcher {

    public CompositeView nameComposite;

    public TextView nameText;

    public View valueGroup;
    public EditText valueEdit;
    public TextView valueText;

    public Consumer<String> listener;

    protected TextMarker marker;

    /**
     * Views are found by id in the inflated layout, so the layout must contain each id; only top
     * padding is set.
     */
    public ConfigEditItem() {

        view = UiUtils.inflateView(LayoutIds.view_cfg_item);
        int pad = UiUtils.getDimensionPixelSize(DimenIds.margin_small);
        view.setPadding(0, pad, 0, 0);

        nameComposite = view.findViewById(ResIds.name_comp);
        nameText = view.findViewById(ResIds.name_text);
        nameText.setTextColor(AppTheme.getTextColor());

        valueGroup = view.findViewById(ResIds.value_group);
        valueGroup.setBackground(AppTheme.getCardDrawable());

        valueEdit = view.findViewById(ResIds.value_edit);
        valueEdit.setTextColor(AppTheme.getTextColor());

        valueText = view.findViewById(ResIds.value_text);
        valueText.setTextColor(AppTheme.getTextColor());

    }

    /**
     * A null value leaves the edit field as it was and attaches no watcher; the description is set
     * in either case.
     */
    public void bind( String aName, Object aValue, String aDescription ) {

        setLabel( aName );

        if (null != aValue) {

            // Text is set before the watcher is attached, so filling the field does not reach the
            // listener.
            valueEdit.setText(aValue.toString());
            int type = InputType.TYPE_CLASS_TEXT;

            // E.g. 2.5 gets a decimal number keyboard, 3 or 3L a plain number keyboard, and any
            // other type, such as a String or Boolean, plain text.
            if (aValue instanceof Double || aValue instanceof Float)
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            else if (aValue instanceof Integer || aValue instanceof Long)
                type = InputType.TYPE_CLASS_NUMBER;

            valueEdit.setInputType(type);
            valueEdit.setSingleLine();
            // The watcher is added on every bind with a non-null value.
            valueEdit.addTextChangedListener(this);

        }

        valueText.setText( aDescription );

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Passes the field's full text after every change, not only the edited part; nothing is sent
     * while listener is null.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (null != listener && null != s)
            listener.accept(s.toString());

    }

    /**
     * Reads the current field text whether or not a listener is set.
     */
    public String getValue() {
        return valueEdit.getText().toString();
    }

    /**
     * The label scales between sizes 4 and 40 to fit a box spanning 0 to 0.9 of the width and 0.15
     * to 0.85 of the height; each call adds a new layer.
     */
    void setLabel( String text ) {

        marker = new TextMarker(text, true);
        marker.getPaint().setColor(AppTheme.getTextColor());
        marker.setMaxTextSize(40f);
        marker.setMinTextSize(4f);
        marker.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        marker.setRelativeBounds( new RelativeRect(0,0.15f, 0.9f,0.85f));

        nameComposite.addLayer(marker);

    }

}
