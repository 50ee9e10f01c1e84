/*
 * Lets the user match this phone against a device catalog and then compare its collected specs
 * with the chosen model on the backend. A typed query goes to BackendApi.searchDevices on a pool
 * thread. One hit selects that model directly; several hits are listed, and a tap on one selects
 * it. The static selectedModelId and selectedModelName carry the choice until "Start evaluation"
 * sends the SpecPanel's specs to BackendApi.compareDeviceSpecs and shows the reply in a
 * SpecResultView overlay. The GlSurfaceHolder's ready callback fills the SpecPanel text.
 */
package selvolix.smartalytics.eval.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.cards.DeviceSpecsUploader;
import selvolix.smartalytics.charging.GlSurfaceHolder;
import selvolix.smartalytics.app.view.panel.SpecPanel;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import android.os.Build;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.tool.net.BackendApi;
import selvolix.smartalytics.ui.activity.ToolbarActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Vector;

/**
 * Fake-phone check screen: the user picks a catalog model, then this device's collected specs are
 * sent with that model id to BackendApi.compareDeviceSpecs and the outcome is shown as a
 * SpecResultView.
 */
public class DeviceSpecActivity extends ToolbarActivity {
    /**
     * Static, so a selection outlives this activity instance and is seen by later instances in the
     * same process; null means no model has been chosen yet.
     */
    static String selectedModelId;
    static String selectedModelName;
    SpecPanel specPanel;
    GlSurfaceHolder collectorPanel;
    ViewGroup formContainer;
    EditText modelInput;
    ViewGroup resultsContainer;

    static {
        new Vector<>();
    }

    /**
     * Registered as the collector's ready callback in onCreate. It may be invoked off the UI
     * thread, so the text update is posted to the main thread.
     */
    void refreshSpecs() {
        ThreadHelper.runOnMainThread(() -> specPanel.text.setText(formatSpecs()));
    }

    String formatSpecs() {
        // Pretty-printed JSON of the specs DeviceSpecsUploader builds; this is only the text the
        // panel shows.
        return JsonMapper.prettyJsonFromTree(DeviceSpecsUploader.buildSpecs());
    }

    // Searches the catalog for the entered model; onMatched runs only when exactly one model is found.
    void searchModel(@Nullable Runnable onMatched) {
        String query = modelInput.getText().toString();
        if (query != null) {
            // Network search runs on a pool thread. onMatched and showMessage therefore also run
            // on that thread, and only the result list is posted to the UI thread.
            ThreadHelper.executeOnThreadPool(() -> {
                try {
                    // A failed or non-array response is replaced by an empty array, which takes
                    // the "no search results" branch below.
                    JsonArray results = ObjectUtils.callOrDefault(() -> BackendApi.searchDevices(query).getAsJsonArray(), new JsonArray());
                    if (results.size() == 1) {
                        JsonObject model = results.get(0).getAsJsonObject();
                        // A missing or non-string "id" leaves selectedModelId null.
                        selectedModelId = (String) ObjectUtils.callOrDefault(() -> model.get("id").getAsString(), (Object) null);
                        showMessage("matched " + selectedModelId + " / " + results.get(0).getAsJsonObject());
                        selectedModelName = modelName(model);
                        if (onMatched != null) {
                            onMatched.run();
                        }
                    } else {
                        if (results.size() == 0) {
                            showMessage("no search  results");
                            return;
                        }
                        // Two or more hits: the list is rebuilt, and the user must tap one
                        // (onResultClick) to make a selection; onMatched is not run.
                        ThreadHelper.runOnMainThread(() -> showResults(results));
                    }
                } catch (Throwable e) {
                    // Any exception in the search is logged only; the user gets no message.
                    Logger2.logError("@fakeval model search threw ", e);
                }
            });
        } else if (onMatched != null) {
            onMatched.run();
        }
    }

    void onSearchClick(View view) {
        searchModel((Runnable) null);
    }

    /**
     * Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, so each press flips the panel between
     * shown and hidden.
     */
    void onToggleSpecs(View view) {
        int visibility = specPanel.getView().getVisibility();
        specPanel.setPanelVisibility(visibility == 0 ? 4 : 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        (specPanel = new SpecPanel()).setPanelVisibility(4);
        GlSurfaceHolder collector = new GlSurfaceHolder();
        // The surface is attached before the ready callback is set.
        collector.attachSurface();
        collectorPanel = collector;
        collector.setOnReady(this::refreshSpecs);
        ButtonStyle buttonStyle = new ButtonStyle(-1, -16776961);
        buttonStyle.setFilled(true);
        buttonStyle.setAttribute(TextStyle.textGravityKey, Integer.valueOf(17));
        buttonStyle.setAttribute(TextStyle.textTypefaceKey, AppTheme.getRegularTypeface());
        Float textSize = 14.0F;
        // All three children share one RelativeLayout without position rules. The spec panel is
        // added last, so when visible it draws over the form. In the layout arrays, -1 and -2 are
        // the Android MATCH_PARENT and WRAP_CONTENT values.
        setBody(ViewFactory.relativeLayout(new Object[]{
                LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                ViewFactory.relativeLayout(new Object[]{
                        LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                        ViewProps.backgroundColor(AppTheme.getScreenBkColor()),
                        collectorPanel.getView(),
                        formContainer = ViewFactory.verticalLinearLayout(new Object[]{
                                LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                                ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(Dimens.margin_default)}),
                                ViewFactory.textView(LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                                        "1 in 5 sold devices is fake according to OECD. \n Check your phone to assess its main components vs. our device catalog with thousands of mobile devices.",
                                        ViewProps.textColor(AppTheme.getTextColor()), ViewProps.textSize(Float.valueOf(16.0F)),
                                        AppTheme.getRegularTypeface()),
                                ViewFactory.textView(new Object[]{
                                        LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
                                        "Please choose your phone model: ",
                                        ViewProps.textColor(AppTheme.getTextColor()),
                                        ViewProps.textSize(textSize),
                                        AppTheme.getRegularTypeface()}),
                                modelInput = ViewFactory.editText(LayoutParamsFactory.marginLayoutParams(-1, -2, UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
                                        Build.MANUFACTURER + " " + Build.MODEL,
                                        ViewProps.textColor(AppTheme.getTextColor()), ViewProps.textSize(textSize),
                                        ViewProps.background(AppTheme.getCardDrawable())),
                                ViewFactory.fullyRoundedButton(LayoutParamsFactory.marginLayoutParams(-1, -2), "Search", ViewProps.onClick(this::onSearchClick), buttonStyle),
                                resultsContainer = ViewFactory.verticalLinearLayout(LayoutParamsFactory.marginLayoutParams(-1, -2, 0, UiUtils.getDimensionPixelSize2(Dimens.margin_large))),
                                ViewFactory.fullyRoundedButton(LayoutParamsFactory.marginLayoutParams(-1, -2, UiUtils.getDimensionPixelSize2(Dimens.margin_xlarge)), "Start evaluation",
                                        ViewProps.onClick(this::onStartEvaluation), buttonStyle)}),
                        specPanel.getView()})}));
        setupToolbar("Fake Phone Evaluation\n(Beta)", Drawables.ic_menu_v, Drawables.ic_edit_v);
        toolbar.getTitleView().setTypeface(AppTheme.getRegularTypeface());
        toolbar.getTitleView().setGravity(17);
        // The toolbar info button is repurposed as the show/hide toggle for the raw specs panel.
        toolbar.getInfoButton().setOnClickListener(this::onToggleSpecs);
    }

    View createResultView(JsonObject model) {
        // Missing fields fall back to placeholder text so a partial catalog entry still gets a
        // row.
        String brand = ObjectUtils.callOrDefault(() -> model.get("brandAlias").getAsString(), "_brand_");
        String modelAlias = ObjectUtils.callOrDefault(() -> model.get("modelAlias").getAsString(), "_model_");
        // The id is printed as the JSON element, so a string id appears quoted. For example,
        // {"brandAlias":"Acme","modelAlias":"X1","id":"42"} gives Acme X1 #id "42".
        Object id = ObjectUtils.callOrDefault(() -> model.get("id"), "");
        // The model object is stored as the view tag; onResultClick reads it back from there.
        return ViewFactory.textView(LayoutParamsFactory.layoutParams(new int[]{-1, -2, 0, UiUtils.getDimensionPixelSize2(Dimens.margin_small)}),
                brand + " " + modelAlias + " #id " + id,
                ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(Dimens.margin_small)}),
                ViewProps.textColor(AppTheme.getTextColor()), ViewProps.textSize(Float.valueOf(16.0F)),
                AppTheme.getRegularTypeface(), ViewProps.tag(model), ViewProps.onClick(this::onResultClick),
                ViewProps.textGravity(17), ViewProps.background(AppTheme.getCardDrawable()));
    }

    void onStartEvaluation(View view) {
        // With no selection yet, a search runs first and re-enters this method only if exactly one
        // model matches. That re-entry runs on the pool thread, not the UI thread.
        if (selectedModelId == null) {
            searchModel(() -> onStartEvaluation(view));
        } else {
            // The specs are read on the calling thread and captured for the request. A null value
            // means the panel has nothing to send, and the request is skipped.
            JsonObject specs = specPanel.getSpecs();
            if (specs != null) {
                ThreadHelper.executeOnThreadPool(() -> {
                    showMessage("comparing model id " + selectedModelId);
                    JsonElement comparison = BackendApi.compareDeviceSpecs(selectedModelId, specs);
                    // A null comparison shows nothing.
                    if (comparison != null) {
                        ThreadHelper.runOnMainThread(() -> {
                            try {
                                // The specs are read from the panel again here rather than reusing
                                // the captured object.
                                showOverlay(new SpecResultView(selectedModelName, specPanel.getSpecs(), comparison), null);
                            } catch (Throwable e) {
                                showMessage(" spec display failed " + e.toString());
                            }
                        });
                    }
                });
            } else {
                showMessage("device specs missing or invalid");
            }
        }
    }

    /**
     * Tag is the JsonObject set in createResultView.
     */
    void onResultClick(View view) {
        JsonObject model = (JsonObject) view.getTag();
        Object id = ObjectUtils.callOrDefault(() -> model.get("id"), "");
        selectedModelId = (String) ObjectUtils.callOrDefault(() -> ((JsonElement) id).getAsString(), (Object) null);
        selectedModelName = modelName(model);
        showMessage("selected " + selectedModelId);
        // highlight the chosen entry
        view.setBackground(UiUtils.tintDrawable(view.getBackground(), -256));
    }

    void showResults(JsonArray results) {
        // Old rows are cleared so results of successive searches don't accumulate.
        resultsContainer.removeAllViews();
        for (int i = 0; i < results.size(); i++) {
            View view = createResultView(results.get(i).getAsJsonObject());
            resultsContainer.addView(view);
        }
    }

    String modelName(JsonObject model) {
        // Brand and model joined by a space, each missing part becoming empty. A model with only
        // brandAlias "Acme" yields "Acme ".
        return ObjectUtils.callOrDefault(() -> model.get("brandAlias").getAsString(), "") + " " + ObjectUtils.callOrDefault(() -> model.get("modelAlias").getAsString(), "");
    }
}
