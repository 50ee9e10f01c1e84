/*
 * Builds the evaluation screen styles (cards, text, arc progress, a button and the base colours)
 * and registers each factory under a string name in ThemeRegistry. Every card factory looks up the
 * title and black data text styles by name from the registry, so it depends on registerThemes
 * having registered those names. createBaseTheme produces the style that
 * EvalBaseTheme.notifyUiTheme later fetches by its registered name.
 */
package selvolix.smartalytics.evaluation.view;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.config2.TextThemes;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ArcProgressStyle;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;

import java.util.Map;

public interface EvalThemes {

  /**
   * Card of the given size with the shared card drawable, the registered title and data text
   * styles, the pass-coloured sub text and an icon width ratio of 8.
   */
  static CardStyle createSizedCardTheme(int widthDp, int heightDp) {
    CardStyle cardStyle = new CardStyle(widthDp, heightDp, AppTheme.getCardDrawable(),
        (TextStyle) ThemeRegistry.getTheme("eval_cardTitleTheme"),
        (TextStyle)ThemeRegistry.getTheme("eval_cardDataBlackTheme"),  createDataSubTheme());
    cardStyle.setAttribute(CardStyle.iconWidthRatioKey, 8f);
    return cardStyle;
  }

  /**
   * Colours come from the evaluation colour resources, and the header flag is set to true; the UI
   * text style only sets the regular typeface, which notifyUiTheme later applies to the eval
   * screen views.
   */
  static EvalBaseTheme createBaseTheme() {
    TextStyle uiTextTheme = new TextStyle(0, 0,
        ObjectUtils.newHashMap(TextStyle.textTypefaceKey, FontCache.getRegularTypeface()));
    Map<String, Object> attributes = ObjectUtils.newHashMap(
        EvalBaseTheme.bkColorKey, UiUtils.getColor(Colors.bk_eval),
        EvalBaseTheme.emptyColorKey, UiUtils.getColor(Colors.gray_very_light),
        EvalBaseTheme.successColorKey, UiUtils.getColor(Colors.eval_green),
        EvalBaseTheme.failColorKey, UiUtils.getColor(Colors.eval_red),
        EvalBaseTheme.headerBkKey, true,
        EvalBaseTheme.uiTextThemeKey, uiTextTheme);
    EvalBaseTheme baseTheme = new EvalBaseTheme(1,1, attributes);
    return baseTheme;
  }

  /**
   * Arc starting at -45 degrees and sweeping 90, with a background margin of 4.
   */
  static ArcProgressStyle createProgTheme() {
    Map<String, Object> attributes = ObjectUtils.newHashMap(
        ArcProgressStyle.startAngleKey, -45,
        ArcProgressStyle.sweepAngleKey, 90,
        ArcProgressStyle.backgroundMarginKey, 4
    );
    return new ArcProgressStyle(1, 1, attributes);
  }

  /**
   * Pass-coloured regular text at size 21, used as the sub text of the shared-drawable cards and
   * also registered as the green data theme.
   */
  static TextStyle createDataSubTheme() {
    return new TextStyle(AppTheme.getPassColor(), 0,
        ObjectUtils.newHashMap(
            TextStyle.textSizeKey, 21f,
            TextStyle.textTypefaceKey, AppTheme.getRegularTypeface()));
  }

  /**
   * Builds the same style as createSizedCardTheme for the given size.
   */
  static CardStyle createCardDataGreenTheme(int widthDp, int heightDp) {
    CardStyle cardStyle = new CardStyle(widthDp, heightDp, AppTheme.getCardDrawable(),
        (TextStyle) ThemeRegistry.getTheme("eval_cardTitleTheme"),
        (TextStyle)ThemeRegistry.getTheme("eval_cardDataBlackTheme"),  createDataSubTheme());
    cardStyle.setAttribute(CardStyle.iconWidthRatioKey, 8f);
    return cardStyle;
  }

  /**
   * Text-coloured regular text at size 22, registered as the black data theme that every card
   * factory here looks up.
   */
  static TextStyle createCardDataBlackTheme() {
    return new TextStyle(AppTheme.getTextColor(), 0,
        ObjectUtils.newHashMap(
            TextStyle.textSizeKey, 22f,
            TextStyle.textTypefaceKey, AppTheme.getRegularTypeface()));
  }

  /**
   * Uses the caller's background instead of the shared card drawable, a bold size 18 sub text
   * loaded through FontCache if needed, and a wider icon ratio of 16.
   */
  static CardStyle createCardWithDrawable(int widthDp, int heightDp, Drawable background) {
    TextStyle subTheme = new TextStyle(AppTheme.getTextColor(), 0,
        ObjectUtils.newHashMap(
            TextStyle.textSizeKey, 18f,
            TextStyle.textTypefaceKey, FontCache.getBoldTypefaceOrLoad()));
    CardStyle cardStyle = new CardStyle(widthDp, heightDp, background,
        (TextStyle) ThemeRegistry.getTheme("eval_cardTitleTheme"),
        (TextStyle)ThemeRegistry.getTheme("eval_cardDataBlackTheme"),  subTheme);
    cardStyle.setAttribute(CardStyle.iconWidthRatioKey, 16f);
    return cardStyle;
  }

  /**
   * Unsized card (1 by 1) that registerThemes registers as the default card theme.
   */
  static CardStyle createCardTheme() {
    Drawable background = AppTheme.getCardDrawable();
    TextStyle subTheme = createDataSubTheme();
    CardStyle cardStyle = new CardStyle(1, 1, background,
        (TextStyle) ThemeRegistry.getTheme("eval_cardTitleTheme"),
        (TextStyle)ThemeRegistry.getTheme("eval_cardDataBlackTheme"),  subTheme);
    cardStyle.setAttribute(CardStyle.iconWidthRatioKey, 8f);
    return cardStyle;
  }

  /**
   * Filled button with aspect ratio 8 and centred bold text; the text colour is assigned to the
   * field directly after the attributes.
   */
  static ButtonStyle createSetButtonTheme() {
    ButtonStyle cardButton = new ButtonStyle(0xFF2A2A2A, AppTheme.getActionColor());
    ((ButtonStyle) cardButton).setAspectRatio(8f);
    ((ButtonStyle) cardButton).setFilled(true);
    cardButton.setAttribute(TextStyle.textGravityKey, Gravity.CENTER);
    cardButton.setAttribute(TextStyle.textTypefaceKey, AppTheme.getBoldTypeface());
    cardButton.textColor = AppTheme.getSecondaryTextColor();
    return cardButton;
  }

  /**
   * Arc starting at 0 degrees and sweeping 90, with no background margin attribute, unlike
   * createProgTheme.
   */
  static ArcProgressStyle createGridProgTheme() {
    int width = 1, height = 1;
    Map<String, Object> attributes = ObjectUtils.newHashMap(
        ArcProgressStyle.startAngleKey, 0,
        ArcProgressStyle.sweepAngleKey, 90
    );
    return new ArcProgressStyle(width, height, attributes);
  }

  static TextStyle createLargeTheme() {
    return new TextStyle(AppTheme.getTextColor(), 0,
        ObjectUtils.newHashMap(
            TextStyle.textSizeKey, 22f,
            TextStyle.textTypefaceKey, AppTheme.getRegularTypeface()));
  }

  /**
   * Size 14 regular text used as the title style of every card.
   */
  static TextStyle createCardTitleTheme() {
    return new TextStyle(AppTheme.getTextColor(), 0,
        ObjectUtils.newHashMap(
            TextStyle.textSizeKey, 14f,
            TextStyle.textTypefaceKey, AppTheme.getRegularTypeface()));
  }

  /**
   * Only method references are stored, so no style is built here; eval_TextTheme reuses
   * TextThemes.poppinsTheme rather than a factory from this interface.
   */
  static void registerThemes() {
    ThemeRegistry.register("eval_ProgTheme", EvalThemes::createProgTheme);
    ThemeRegistry.register("eval_GridProgTheme", EvalThemes::createGridProgTheme);
    ThemeRegistry.register("eval_BaseTheme", EvalThemes::createBaseTheme);
    ThemeRegistry.register("eval_SetButton", EvalThemes::createSetButtonTheme);
    ThemeRegistry.register("eval_TextTheme", TextThemes::poppinsTheme);
    ThemeRegistry.register("eval_cardTheme", EvalThemes::createCardTheme);
    ThemeRegistry.register("eval_cardTitleTheme", EvalThemes::createCardTitleTheme);
    ThemeRegistry.register("eval_cardDataBlackTheme", EvalThemes::createCardDataBlackTheme);
    ThemeRegistry.register("eval_cardDataGreenTheme", EvalThemes::createDataSubTheme);
  }

}
