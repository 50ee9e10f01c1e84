/*
 * Builds an Overlay screen that edits the colours in AppTheme.themeValues. Each key gets a
 * ColorCodeRow that writes to that map directly. All rows share one ColorPickerRow below the
 * title, which stays hidden until a row opens it. An Export button adds the current colour values
 * to the content as text and logs them after a JSON parse. The Apply button starts the given
 * activity, or broadcasts a "failed" message when none was given. buildLayout depends on the view,
 * titleText and contentContainer being set up by the Overlay constructor, so it runs after
 * super().
 */
package selvolix.smartalytics.theme2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

import java.util.HashMap;
import java.util.Map;

public class ThemeEditorScreen extends Overlay {

    /**
     * The single picker that all colour rows share. It is created before any row, so setPicker
     * never receives null.
     */
    protected ColorPickerRow themePanel;
    /**
     * May be null; Apply then shows a "failed" message instead of starting anything.
     */
    protected Class<? extends Activity> editorActivity;

    /**
     * general purpose theme editor.
     * @param editorActivity activity that should be displayed for theme editor
     */
    public ThemeEditorScreen(BaseStyle screenBkColor, Class<? extends Activity> editorActivity) {
        super();
        this.editorActivity = editorActivity;
        titleText.setText("Theme Editor");
        // Runs only after super(), because the layout adds views to containers that Overlay
        // creates.
        buildLayout();
    }



    void onEditorClick(View view) {
        if(editorActivity!=null){
            Intent intent = new Intent(Session.getContext(), editorActivity);
            // NEW_TASK is needed to start an activity from a non-Activity context such as the
            // Session context. CLEAR_TOP closes the activities above an existing instance of the
            // target in its task.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityLogged(intent);
        }else ActivityLauncher.broadcastAction(new MessageAction("failed"));
    }

    void onExportClick(View view) {
        // A newline is put after every comma, so each entry sits on its own line. "{a=1, b=2}"
        // becomes "{a=1,\n b=2}".
        String copyJson = AppTheme.copyColorValues().toString().replaceAll(",", ",\n");
        contentContainer.addView(ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(-1,-2)
                ,copyJson
                ,ViewProps.textSize(16f)
                ,ViewProps.textColor(0xFF000000)
                ,ViewProps.backgroundColor(0xFFEEEEEE)
        ));
        // The parsed map is only logged. When parsing fails, the helper gives null and nothing is
        // applied to the theme.
        Map colorMap = ObjectUtils.callOrDefaultLogged(() -> JsonMapper.fromJson(copyJson, HashMap.class)
                ,null);
        Logger2.logObjects(">thmed apptheme:", Formats.mapToString(colorMap, true));
    }

    protected void buildLayout(){
        // Must come before the row loop, because createColorRow hands themePanel to every row.
        themePanel = new ColorPickerRow();
        view.addView(themePanel.getView(), ViewFactory.applyProperty(
                LayoutParamsFactory.relativeLayoutParams(-1,-2)
                , params -> {
                    // The picker sits under the title, centred, and stays GONE until a row's
                    // preview is tapped.
                    params.addRule(RelativeLayout.BELOW, titleText.getId());
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }));
        themePanel.setVisibility2(View.GONE);

        int gridMargin = UiUtils.getDimensionPixelSize2(DimenIds.margin_small);
        view.addView(ViewFactory.textView("Export"
                ,ViewProps.padding(new int[]{gridMargin*2,gridMargin})
                ,ViewProps.textColor(0xFF000000)
                ,ViewProps.textSize(16f)
                ,ViewProps.viewAction(this::onExportClick)
                ,ViewProps.backgroundColor(0xFF00FFFF)
        ), ViewFactory.applyProperty(
                LayoutParamsFactory.relativeLayoutParams(-2, -2)
                , params -> {
                    // The Export button is also anchored under the title, at the left edge.
                    params.addRule(RelativeLayout.BELOW, titleText.getId());
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                })
        );

        contentContainer.addView(ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(-2,-2,gridMargin)
                , ViewProps.padding(gridMargin*2,gridMargin)
                ,"Apply"
                ,ViewProps.textSize(18f)
                ,ViewProps.textColor(0xFFFFFFFF)
                ,ViewProps.viewAction(this::onEditorClick)
                ,ViewProps.backgroundColor(AppTheme.getActionColor())
        ));

        // One editable row per key. Each row writes into AppTheme.themeValues itself, so changes
        // land in the theme map while the user types.
        for(String k : AppTheme.themeValues.keySet()){
            contentContainer.addView(createColorRow(k, AppTheme.themeValues));
        }

        // Adds 500 pixels of empty space below the last row.
        contentContainer.setPadding(0,0,0,500);
    }



    /**
     * A protected hook: a subclass can build other rows from the same key and map. The default row
     * is wired to the shared picker.
     */
    protected View createColorRow(String key, Map<String,Object> colorMap) {
        ColorCodeRow row = new ColorCodeRow(key, colorMap );
        row.setPicker(themePanel);
        return row.getView();
    }

    /**
     * Writes a fixed debug line with the imported Logger, returns quietly on a null intent, and
     * otherwise passes the intent to ActivityLauncher.
     */
    public static void startActivityLogged(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }
}
