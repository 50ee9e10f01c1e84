/*
 * Shows the dark and light themes side by side as two tappable halves of equal weight. Each half
 * has a title, a details line and two sample battery cards in that theme's colours. The colours
 * come from AppTheme's dark and light maps, with built-in fallbacks per key. The card size comes
 * from the screen width unless it is passed in. Tapping a half switches AppTheme's dark mode and
 * reports the new theme name to the listener. The constructor sets every colour field and the card
 * size before the layout expression, because createSampleRow and the text-style builders read
 * them.
 */
package selvolix.smartalytics.theme2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.StringRes2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.drawable.RoundedRectDrawable;

import java.util.Map;

public class ThemePreviewPanel extends ViewWrapper<ViewGroup> {

    /**
     * Card size in pixels for every sample card; createSampleRow also takes the icon size from
     * cardHeight.
     */
    int cardWidth;
    int cardHeight;
    /**
     * Gets AppTheme.getThemeName() after each tap; null means no one is told.
     */
    Consumer<String> listener;

    /**
     * Dark and light colours are read once in the constructor; the two screen colours are read
     * again by the text-style builders.
     */
    int darkScreenColor;
    int darkCardColor;
    int darkTextColor;
    int lightScreenColor;
    int lightCardColor;
    int lightTextColor;

    /**
     * viewWidth is the outer width. isSelected adds " (selected)" only to the half that matches
     * AppTheme.darkMode, and null width or height means the size is derived.
     */
    public ThemePreviewPanel(int viewWidth, boolean isSelected, Integer width, Integer height) {
        super();

        Map<String, Object> darkAppColors = AppTheme.buildDarkColorMap();

        // Each lookup falls back to its default when the helper's call fails, for example when the
        // stored value is not an Integer and the cast throws.
        darkScreenColor = ObjectUtils.callOrDefaultLogged(() -> (Integer) darkAppColors.get("screenBkColor")
                , 0xFF000000);
        darkCardColor = ObjectUtils.callOrDefaultLogged(() -> (Integer) darkAppColors.get("cardBkColor")
                , 0xFF333333);
        darkTextColor = ObjectUtils.callOrDefaultLogged(() -> (Integer)  darkAppColors.get("textColor")
                , 0xFFFFFFFF);
        Logger2.logObjects("|>thmtglhld get dark text: #", Integer.toHexString(darkTextColor),
                " | bk: #", Integer.toHexString(darkScreenColor));

        Map<String, Object> lightAppColors = AppTheme.buildLightColorMap();

        lightScreenColor = ObjectUtils.callOrDefaultLogged(() -> (Integer) lightAppColors.get("screenBkColor")
                , 0xFFFFFFFF);
        lightCardColor = ObjectUtils.callOrDefaultLogged(() -> (Integer) lightAppColors.get("cardBkColor")
                , 0xFFDDDDDD);
        lightTextColor = ObjectUtils.callOrDefaultLogged(() -> (Integer) lightAppColors.get("textColor")
                , 0xFF000000);
        Logger2.logObjects("|>thmtglhld get light text: #", Integer.toHexString(lightTextColor),
                " | bk: #", Integer.toHexString(lightScreenColor));

        UiUtils.getDrawable2(IconRes.ic_topic_screen_v);

        // default card width: two fifths of the screen width
        cardWidth = width != null ? width : ((Integer) DisplayInfo.getScreenPixels().first) * 2 / 5;
        // The default height is half the width even when the width was given, so width 300 with a
        // null height gives 150.
        cardHeight = height != null ? height : cardWidth / 2;

        AppTheme.getCardRadius();
        
        // Only the half for the active mode gets this suffix, so at most one label reads
        // "(selected)".
        String selectedText = isSelected? " (selected)" : "";
        // An outer vertical layout holds one horizontal row, and two children each take weight
        // 1/2. Each half has its theme's screen colour as background, a bold centred title, a
        // details line and two sample cards. The light half puts its details and cards in one more
        // vertical layout.
        view = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams(viewWidth,-2)
                ,ViewProps.padding(AppTheme.getMarginMedium())
                ,ViewFactory.horizontalLinearLayout(
                        LayoutParamsFactory.marginLayoutParams(-1,-2,0,AppTheme.getMarginSmall(),0,0)
                        ,ViewFactory.verticalLinearLayout(
                                ViewFactory.applyProperty(LayoutParamsFactory.linearLayoutParams(-2,-2), params -> params.weight = 1f/2)
                                ,ViewProps.padding(AppTheme.getMarginTiny(),AppTheme.getMarginSmall())
                                ,ViewProps.backgroundColor(darkScreenColor)
                                ,ViewProps.viewAction(view1 -> onThemeSelected(true))
                                ,ViewFactory.textView(ViewProps.padding(AppTheme.getMarginMedium())
                                        ,"Dark"+(AppTheme.darkMode ? selectedText : "")
                                        ,AppTheme.getBoldTypeface()
                                        ,ViewProps.textColor(darkTextColor)
                                        ,AppTheme.getLargeTextSize()
                                        ,ViewProps.textGravity(Gravity.CENTER)
                                )
                                ,ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(-2,-2
                                        ,AppTheme.getMarginTiny(), AppTheme.getMarginSmall())
                                        ,UiUtils.getString2(StringRes2.more_details)
                                        ,createDarkTextStyle()
                                )
                                ,createSampleRow(darkCardColor,darkTextColor
                                        ,IconRes.ic_battery_level_v
                                        ,UiUtils.getString2(StringRes2.battery_capacity)
                                        ,"4000 "+UiUtils.getString2(StringRes2.unit_milliamp_hour)
                                )
                                ,createSampleRow(darkCardColor,darkTextColor
                                        ,IconRes.ic_battery_autonomy_v
                                        ,UiUtils.getString2(StringRes2.battery_autonomy)
                                        ,"102 "+UiUtils.getString2(StringRes2.unit_hour_abbr))
                        )
                        ,ViewFactory.verticalLinearLayout(
                                ViewFactory.applyProperty(LayoutParamsFactory.linearLayoutParams(-2,-2), params -> params.weight = 1f/2)
                                ,ViewProps.padding(AppTheme.getMarginTiny(),AppTheme.getMarginSmall())
                                ,ViewProps.backgroundColor(lightScreenColor)
                                ,ViewProps.viewAction(view1 -> onThemeSelected(false))
                                ,ViewFactory.textView(ViewProps.padding(AppTheme.getMarginMedium())
                                        ,"Light"+(AppTheme.darkMode ? "" : selectedText)
                                        ,ViewProps.textColor(lightTextColor)
                                        ,AppTheme.getBoldTypeface()
                                        ,AppTheme.getLargeTextSize()
                                        ,ViewProps.textGravity(Gravity.CENTER)
                                )
                                ,ViewFactory.verticalLinearLayout(ViewFactory.textView(
                                        LayoutParamsFactory.marginLayoutParams(-2,-2
                                                ,AppTheme.getMarginTiny(), AppTheme.getMarginSmall())
                                        ,UiUtils.getString2(StringRes2.more_details)
                                        ,createLightTextStyle()
                                )
                                        ,createSampleRow(lightCardColor,lightTextColor
                                                ,IconRes.ic_battery_level_v
                                                ,UiUtils.getString2(StringRes2.battery_capacity)
                                                ,"4000 "+UiUtils.getString2(StringRes2.unit_milliamp_hour)
                                        )
                                        ,createSampleRow(lightCardColor,lightTextColor
                                                ,IconRes.ic_battery_autonomy_v
                                                ,UiUtils.getString2(StringRes2.battery_autonomy)
                                                ,"102 "+UiUtils.getString2(StringRes2.unit_hour_abbr))
                                )
                        )
                )
        );
    }

    /**
     * Reads the dark screen colour again from a fresh dark map and overwrites the field. It needs
     * darkTextColor to be set already, because that field is used as is.
     */
    public TextStyle createDarkTextStyle() {
        Map<String, Object> darkColors = AppTheme.buildDarkColorMap();
        darkScreenColor = ObjectUtils.callOrDefaultLogged(() -> (Integer) darkColors.get("screenBkColor")
                , 0xFF000000);
        Logger2.logObjects("|>thmtglhld get dark text: #", Integer.toHexString(darkTextColor), " | bk: #", Integer.toHexString(darkScreenColor));
        return new TextStyle(darkTextColor, darkScreenColor, ObjectUtils.newHashMap(
                TextStyle.textTypefaceKey, AppTheme.getRegularTypeface(),
                TextStyle.textSizeKey, AppTheme.getLargeTextSize()));
    }

    /**
     * Works like createDarkTextStyle for the light map. It overwrites lightScreenColor and uses
     * the lightTextColor that the constructor already set.
     */
    public TextStyle createLightTextStyle() {
        Map<String, Object> lightColors = AppTheme.buildLightColorMap();
        lightScreenColor = ObjectUtils.callOrDefaultLogged(() -> (Integer) lightColors.get("screenBkColor")
                , 0xFFFFFFFF);
        Logger2.logObjects("|>thmtglhld get light text: #", Integer.toHexString(lightTextColor), " | bk: #", Integer.toHexString(lightScreenColor));
        return new TextStyle(lightTextColor, lightScreenColor, ObjectUtils.newHashMap(
                TextStyle.textTypefaceKey, AppTheme.getRegularTypeface(),
                TextStyle.textSizeKey, AppTheme.getLargeTextSize()));
    }

    /**
     * The mode is set before the listener is called, so getThemeName already gives the new choice.
     * The "(selected)" labels were fixed at construction and are not rebuilt here.
     */
    void onThemeSelected(boolean isDark) {
        AppTheme.setDarkMode(isDark);
        if(listener!=null)
            listener.accept(AppTheme.getThemeName());
    }

    /**
     * Builds one card of cardWidth by cardHeight with rounded corners. A tinted icon sits at the
     * top left, the label is to its right and the value is at the bottom left. The icon is a
     * quarter of the card height: a height of 216 gives 54-pixel icons.
     */
    View createSampleRow(int bkColor,int textColor, int iconRes, String text, String value){
        int iconSize = cardHeight /4;
        int cardCornerRadius = AppTheme.getCardRadius();

        // Every card gets a small margin, so the stacked cards stay apart.
        return ViewFactory.relativeLayout(LayoutParamsFactory.marginLayoutParams(cardWidth,cardHeight,AppTheme.getMarginSmall())
                ,ViewProps.background(new RoundedRectDrawable(bkColor,cardCornerRadius,cardCornerRadius))
                ,ViewProps.padding(AppTheme.getMarginTiny())
                ,ViewFactory.imageView(ViewProps.withId(101)
                        ,ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(iconSize,iconSize
                                        ,0,0,AppTheme.getMarginTiny(),0)
                                ,params -> {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                })
                        ,UiUtils.tintDrawable(UiUtils.getDrawable2(iconRes), textColor)
                )
                ,ViewFactory.textView(ViewProps.withId(102)
                        , ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2,-2
                                        ,0,AppTheme.getMarginTiny(),0,0)
                                ,params -> {
                                    // The label's rules refer to the icon's id 101. These ids only
                                    // need to be unique inside one card's RelativeLayout, so
                                    // repeating them in every card is harmless.
                                    params.addRule(RelativeLayout.ALIGN_TOP, 101);
                                    params.addRule(RelativeLayout.RIGHT_OF, 101);
                                })
                        ,text
                        ,AppTheme.getBoldTypeface()
                        ,textColor
                        ,ViewProps.textSize(12f)
                )
                ,ViewFactory.textView(ViewFactory.applyProperty(LayoutParamsFactory.relativeLayoutParams(-2,-2), params -> {
                            // The value is pinned to the bottom-left corner in AppTheme's pass
                            // colour at 18sp.
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        })
                        ,value
                        ,AppTheme.getRegularTypeface()
                        ,AppTheme.getPassColor()
                        ,ViewProps.textSize(18f)
                )
        );
    }

    /**
     * Can be set after construction, because taps read the field only when they happen.
     */
    public void setListener(Consumer<String> listener) {
        this.listener = listener;
    }
}
