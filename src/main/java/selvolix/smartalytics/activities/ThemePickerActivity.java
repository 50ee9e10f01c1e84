/*
 * A first-run theme chooser built in code, with a heading, a theme preview panel, a hint and a
 * hidden "Applying theme..." group with a spinner. SplashActivity opens it when no theme is
 * stored. Picking a theme stores it, shows the applying group and moves on to the main activity.
 */
package selvolix.smartalytics.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.Navigation;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme2.ThemePreviewPanel;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.ui.activity.BaseActivity;

public class ThemePickerActivity extends BaseActivity {

    ViewGroup rootGroup;
    /**
     * Assigned inside the builder call below so it can be shown later in onThemeSelected.
     */
    ViewGroup applyingGroup;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int margin = AppTheme.getMarginLarge();
        // Because 2 * margin / 2 equals margin, this is 2 * (screenWidth - margin) / 5. For
        // example, a 1080 px screen with a 40 px margin gives 416.
        int squareSide = (2 * (screenWidth - 2 * margin / 2) / 5);
        ThemePreviewPanel previewPanel = new ThemePreviewPanel(-1, false, squareSide, null);
        ProgressBar placeHolder = new ProgressBar(this);
        placeHolder.setIndeterminate(true);
        rootGroup = ViewFactory.verticalLinearLayout(
            LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT),
            ViewProps.padding(margin, 0),
            ViewProps.backgroundColor(AppTheme.getScreenBkColor()),
            ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                AppTheme.getMarginSmall(), AppTheme.getMarginLarge(), AppTheme.getMarginSmall(), screenHeight / 12),
                "Please pick the app theme",
                ViewProps.textGravity(Gravity.CENTER_HORIZONTAL), AppTheme.getBoldTextStyle(), ViewProps.textSize(AppTheme.getTitleTextSize())),
            previewPanel.getView(),
            ViewFactory.textView(LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, AppTheme.getMarginMedium()),
                "You can always change the theme in app settings", ViewProps.textGravity(Gravity.CENTER_HORIZONTAL),
                AppTheme.getTextStyle(), ViewProps.textSize(AppTheme.getLargeTextSize())
            ),
            applyingGroup = ViewFactory.verticalLinearLayout(
                ViewFactory.textView(LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                    "Applying theme...", AppTheme.getBoldTextStyle(),
                    AppTheme.getLargeTextSize(), ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)),
                placeHolder
            )
        );
        contentView = ViewFactory.scrollView(rootGroup);
        ((ScrollView) contentView).setFillViewport(true);
        // INVISIBLE keeps the group's space reserved, so the layout does not shift when it is
        // shown.
        applyingGroup.setVisibility(View.INVISIBLE);
        setContentView(contentView);
        previewPanel.setListener(this::onThemeSelected);
    }

    /**
     * The theme is stored before navigating, so the main activity is built with it.
     */
    void onThemeSelected(String theme) {
        UserSettings.setUiTheme(theme);
        applyingGroup.setVisibility(View.VISIBLE);
        navigateTo(Navigation.getMainActivityClass(), true);
    }
}
