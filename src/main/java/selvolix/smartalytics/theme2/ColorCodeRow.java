/*
 * Edits one colour entry of a shared map through a row made of a preview icon, the key label and a
 * hex text field. The constructor writes the current value into the field as uppercase hex. The
 * text watcher is already attached at that point, so this first write also goes through
 * afterTextChanged. Each change of six or more characters is parsed, made opaque when it has no
 * alpha, stored back under the key and applied as a tint to the preview. Tapping the preview opens
 * the shared ColorPickerRow at this key's colour, and picked colours come back as text, which
 * follows the same path. setPicker must be called first, or taps do nothing.
 */
package selvolix.smartalytics.theme2;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

import java.util.Map;

public class ColorCodeRow extends ViewWrapper<LinearLayout> implements TextWatcher {

    /**
     * The caller's map, written in place, so every holder of the same map sees the parsed colours.
     */
    Map<String, Object> colors;
    ImageView preview;
    EditText hexInput;
    TextView label;
    /**
     * Picker shared with other rows; it stays null until setPicker, and then preview taps are
     * ignored.
     */
    ColorPickerRow picker;
    String key;
    float textSize;

    public ColorCodeRow(String key, Map<String, Object> colorMap) {

        this.key = key;
        colors =colorMap;
        textSize = 15;

        // The whole margin goes around the row, and the label gets half of it as its left margin.
        int margin = UiUtils.getDimensionPixelSize2(DimenIds.margin_medium);

        view = ViewFactory.horizontalLinearLayout(LayoutParamsFactory.marginLayoutParams(-1,-2,margin)
                ,preview = ViewFactory.imageView(
                        LayoutParamsFactory.marginLayoutParams(-2,-2)
                        ,UiUtils.getDrawable2(IconRes.ic_palette_v)
                        ,ViewProps.backgroundColor(0xFFBBBBBB)
                        ,ViewProps.viewAction(view -> onKeySelected(key))
                )
                ,label = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(-2,-2,margin/2,0,0,0), key
                        ,ViewProps.textSize(textSize)
                )
                ,hexInput = ViewFactory.editText(LayoutParamsFactory.layoutParams(-1,-2)
                        ,0xFF000000
                        ,ViewProps.textSize(textSize)
                )
        );

        // Asks the keyboard for capital letters, which matches the uppercase hex that toHexText
        // produces.
        hexInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        hexInput.setHint("color code (AARRGGBB)");
        // The watcher must be attached before setText, so the initial value is run through
        // afterTextChanged, stored in the map again and shown on the preview.
        hexInput.addTextChangedListener(this);
        // When the stored value cannot be turned into hex text, for example when it is not an
        // Integer, the field starts empty.
        hexInput.setText(ObjectUtils.callOrDefaultLogged(() -> toHexText(((Integer)colors.get(key)))
                ,""));
    }

    /**
     * toHexString drops leading zeros. 0xFF336699 becomes "FF336699", but 0x00123456 becomes
     * "123456", which then parses as the opaque 0xFF123456.
     */
    String toHexText(Integer argb){
        return Integer.toHexString(argb).toUpperCase();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String hex = ObjectUtils.callOrDefaultLogged(() -> s.toString(), null);
        // Text shorter than six characters is ignored, so partial input while typing leaves the
        // map unchanged, as does a string that fails to parse.
        if(hex!=null && hex.length() >= 6){
            // Color.parseColor accepts only #RRGGBB or #AARRGGBB. Seven hex digits throw and give
            // null, so the method returns with the map unchanged.
            Integer c = ObjectUtils.callOrDefaultLogged(() -> Color.parseColor("#"+hex),null);
            if(c==null) return;
            Logger2.logObjects(">th 1 ", Integer.toHexString(c));
            // no alpha given: make the color opaque
            if(c!=0 && (c & 0xFF000000) == 0){
                c = c | 0xFF000000;
                Logger2.logObjects(">th 2 ", Integer.toHexString(c));
            }

            // The parsed colour is written straight into the shared map under this row's key.
            colors.put(key,c);
            Logger2.logObjects(">th ", key, " -> ", Integer.toHexString(c));
            // The preview icon is tinted with the new colour, so the result shows while the user
            // types.
            preview.setColorFilter(c);

        }
    }

    /**
     * Shows the picker and starts it at the key's stored colour. It then points the picker's
     * callback at this row, so picked colours come back as hex text and are stored by
     * afterTextChanged.
     */
    public void onKeySelected(String key){
        if(picker!=null){
            picker.setVisibility2(View.VISIBLE);
            picker.setColor((Integer) colors.get(key));
            picker.setCallback(this::showColorText);
        }
    }

    /**
     * Writing the text triggers afterTextChanged, which parses the value and updates the map and
     * the preview.
     */
    public void showColorText(Integer color){
        hexInput.setText(toHexText(color));
    }


    public void setPicker(ColorPickerRow picker) {
        this.picker = picker;
    }
}
