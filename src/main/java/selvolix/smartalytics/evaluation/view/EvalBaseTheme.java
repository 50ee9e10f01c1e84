/*
 * Theme holding evaluation screen colours, a header background flag and an optional UI text style
 * under the keys below; notifyUiTheme applies that style to views.
 */
package selvolix.smartalytics.evaluation.view;

import androidx.annotation.Nullable;

import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;

import java.util.Map;

public class EvalBaseTheme extends AppTheme {

  public static String bkColorKey = "evalBkColor",
      emptyColorKey = "emptyColor",
      successColorKey = "successColor",
      failColorKey = "failColor",
      headerBkKey = "headerBk",
      uiTextThemeKey = "evalUiTextTheme";

  /**
   * Needs eval_BaseTheme registered to an EvalBaseTheme factory, as EvalThemes.registerThemes
   * does; without a UI text style the targets are left unchanged.
   */
  public static void notifyUiTheme(Object... targets) {
    EvalBaseTheme baseTheme = (EvalBaseTheme) ThemeRegistry.getTheme("eval_BaseTheme");
    BaseStyle uiTheme = baseTheme.getUiTextTheme();
    if (uiTheme != null) {
      uiTheme.applyAll(targets);
    }
  }

  public EvalBaseTheme(int widthDp, int heightDp, Map<String, Object> attributes) {
    super(widthDp, heightDp, attributes);
  }

  @Nullable
  public TextStyle getUiTextTheme() {
    return (TextStyle) getAttribute(uiTextThemeKey);
  }
}
