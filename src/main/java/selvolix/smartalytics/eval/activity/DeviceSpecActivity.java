package selvolix.smartalytics.eval.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.app.engine.DeviceSpecs;
import selvolix.smartalytics.app.view.panel.CollectorPanel;
import selvolix.smartalytics.app.view.panel.SpecPanel;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.common.sys.DeviceInfo;
import selvolix.smartalytics.common.text.Pretty;
import selvolix.smartalytics.kit.Res;
import selvolix.smartalytics.kit.layout.Attr;
import selvolix.smartalytics.kit.layout.Params;
import selvolix.smartalytics.kit.layout.Views;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.kit.style.Theme;
import selvolix.smartalytics.tool.net.Api;
import selvolix.smartalytics.ui.activity.ToolbarActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Vector;

/**
 * Fake-phone check screen: the user picks a catalog model, then this device's collected specs are
 * sent with that model id to Api.compare and the outcome is shown as a SpecComparison panel.
 */
public class DeviceSpecActivity extends ToolbarActivity {
    /**
     * Static, so the selection outlives this activity instance. It is written on a background
     * thread in searchModel and on the UI thread in onResultClick.
     */
    static String selectedModelId;
    static String selectedModelName;
    SpecPanel specPanel;
    CollectorPanel collectorPanel;
    ViewGroup formContainer;
    EditText modelInput;
    ViewGroup resultsContainer;

    static {
        new Vector<>();
    }

    /**
     * The collector's update callback may fire off the UI thread, so the text change is posted to
     * the UI thread.
     */
    void refreshSpecs() {
        ThreadHelper.runOnMainThread(() -> specPanel.text.setText(formatSpecs()));
    }

    String formatSpecs() {
        return Pretty.print(DeviceSpecs.snapshot());
    }

    // Searches the catalog for the entered model; onMatched runs only when exactly one model is found.
    void searchModel(@Nullable Runnable onMatched) {
        String query = modelInput.getText().toString();
        if (query != null) {
            ThreadHelper.executeOnThreadPool(() -> {
                try {
                    // A search that throws falls back to an empty result, so it ends in the "no
                    // search results" branch rather than the catch.
                    JsonArray results = ObjectUtils.callOrDefault(() -> Api.search(query).getAsJsonArray(), new JsonArray());
                    if (results.size() == 1) {
                        JsonObject model = results.get(0).getAsJsonObject();
                        // selectedModelId stays null when the entry has no usable id.
                        selectedModelId = (String) ObjectUtils.callOrDefault(() -> model.get("id").getAsString(), (Object) null);
                        showMessage("matched " + selectedModelId + " / " + results.get(0).getAsJsonObject());
                        selectedModelName = modelName(model);
                        // onMatched runs on this background thread, not the UI thread.
                        if (onMatched != null) {
                            onMatched.run();
                        }
                    } else {
                        // With zero or several results onMatched never runs; with several, the
                        // user must pick an entry and tap again.
                        if (results.size() == 0) {
                            showMessage("no search  results");
                            return;
                        }
                        // Result views are built and added on the UI thread.
                        ThreadHelper.runOnMainThread(() -> showResults(results));
                    }
                } catch (Throwable e) {
                    // Failures are only logged; onMatched is not run.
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
     * 0 is View.VISIBLE and 4 is View.INVISIBLE, so this flips the spec panel between shown and
     * hidden.
     */
    void onToggleSpecs(View view) {
        int visibility = specPanel.getView().getVisibility();
        specPanel.setPanelVisibility(visibility == 0 ? 4 : 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        (specPanel = new SpecPanel()).setPanelVisibility(4);
        CollectorPanel collector = new CollectorPanel();
        collector.start();
        collectorPanel = collector;
        // refreshSpecs writes into specPanel, so the panel is created before this callback is
        // registered.
        collector.setOnUpdate(this::refreshSpecs);
        // -1 and -16776961 are the ARGB ints 0xFFFFFFFF (white) and 0xFF0000FF (blue).
        ButtonStyle buttonStyle = new ButtonStyle(-1, -16776961);
        buttonStyle.setCornerRadius(8.0F);
        buttonStyle.setFilled(true);
        // 17 is Gravity.CENTER.
        buttonStyle.set(TextStyle.GRAVITY, Integer.valueOf(17));
        buttonStyle.set(TextStyle.TYPEFACE, Theme.mainTypeface());
        Float textSize = 14.0F;
        // The model field is prefilled with this device's manufacturer and model, so Search works
        // without typing.
        setBody(Views.root(new Object[]{
                Params.of(new int[]{-1, -2}),
                Views.frame(new Object[]{
                        Params.of(new int[]{-1, -2}),
                        Attr.background(Theme.background()),
                        collectorPanel.getView(),
                        formContainer = Views.linear(new Object[]{
                                Params.of(new int[]{-1, -2}),
                                Attr.padding(new int[]{Res.dimen(Dimens.margin_default)}),
                                Views.text(Params.of(new int[]{-1, -2}),
                                        "1 in 5 sold devices is fake according to OECD. \n Check your phone to assess its main components vs. our device catalog with thousands of mobile devices.",
                                        Attr.textColor(Theme.textColor()), Attr.textSize(Float.valueOf(16.0F)),
                                        Theme.bodyTypeface()),
                                Views.text(new Object[]{
                                        Params.of(new int[]{-1, -2}),
                                        "Please choose your phone model: ",
                                        Attr.textColor(Theme.textColor()),
                                        Attr.textSize(textSize),
                                        Theme.bodyTypeface()}),
                                modelInput = Views.edit(Params.margin(-1, -2, Res.dimen(Dimens.margin_small)),
                                        Attr.text(DeviceInfo.manufacturer() + " " + DeviceInfo.model()),
                                        Attr.textColor(Theme.textColor()), Attr.textSize(textSize),
                                        Attr.background(Theme.cardBackground())),
                                Views.button(Params.margin(-1, -2), "Search", Attr.onClick(this::onSearchClick), buttonStyle),
                                resultsContainer = Views.linear(Params.margin(-1, -2, 0, Res.dimen(Dimens.margin_large))),
                                Views.button(Params.margin(-1, -2, Res.dimen(Dimens.margin_xlarge)), "Start evaluation",
                                        Attr.onClick(this::onStartEvaluation), buttonStyle)}),
                        specPanel.getView()})}));
        setupToolbar("Fake Phone Evaluation\n(Beta)", Drawables.ic_menu_v, Drawables.ic_edit_v);
        toolbar.getTitleView().setTypeface(Theme.mainTypeface());
        toolbar.getTitleView().setGravity(17);
        // The toolbar action button shows or hides the spec panel.
        toolbar.getActionView().setOnClickListener(this::onToggleSpecs);
    }

    /**
     * The model is stored as the view tag so onResultClick can read it back. Missing aliases show
     * as "_brand_" and "_model_".
     */
    View createResultView(JsonObject model) {
        String brand = ObjectUtils.callOrDefault(() -> model.get("brandAlias").getAsString(), "_brand_");
        String modelAlias = ObjectUtils.callOrDefault(() -> model.get("modelAlias").getAsString(), "_model_");
        Object id = ObjectUtils.callOrDefault(() -> model.get("id"), "");
        return Views.text(Params.of(new int[]{-1, -2, 0, Res.dimen(Dimens.margin_small)}),
                brand + " " + modelAlias + " #id " + id,
                Attr.padding(new int[]{Res.dimen(Dimens.margin_small)}),
                Attr.textColor(Theme.textColor()), Attr.textSize(Float.valueOf(16.0F)),
                Theme.mainTypeface(), Attr.tag(model), Attr.onClick(this::onResultClick),
                Attr.gravity(17), Attr.background(Theme.cardBackground()));
    }

    /**
     * With no model chosen yet, it searches first and retries only after a single match. That
     * retry runs on the search's background thread.
     */
    void onStartEvaluation(View view) {
        if (selectedModelId == null) {
            searchModel(() -> onStartEvaluation(view));
        } else {
            JsonObject specs = specPanel.getSpecs();
            if (specs != null) {
                ThreadHelper.executeOnThreadPool(() -> {
                    // The comparison request runs off the UI thread. If it returns null, nothing
                    // is shown.
                    showMessage("comparing model id " + selectedModelId);
                    JsonElement comparison = Api.compare(selectedModelId, specs);
                    if (comparison != null) {
                        ThreadHelper.runOnMainThread(() -> {
                            try {
                                // Display errors become a message instead of escaping the
                                // UI-thread task.
                                showPanel(new SpecComparison(selectedModelName, specPanel.getSpecs(), comparison), null);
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

    void onResultClick(View view) {
        // The tag is the model set in createResultView.
        JsonObject model = Res.getTag(view, JsonObject.class);
        Object id = ObjectUtils.callOrDefault(() -> model.get("id"), "");
        selectedModelId = (String) ObjectUtils.callOrDefault(() -> id.toString(), (Object) null);
        selectedModelName = modelName(model);
        showMessage("selected " + selectedModelId);
        // highlight the chosen entry
        view.setBackground(Res.tint(view.getBackground(), -256));
    }

    void showResults(JsonArray results) {
        // Old entries are cleared so repeated searches don't stack up lists.
        resultsContainer.removeAllViews();
        for (int i = 0; i < results.size(); i++) {
            View view = createResultView(results.get(i).getAsJsonObject());
            resultsContainer.addView(view);
        }
    }

    /**
     * A missing alias becomes an empty string, so the name can have a leading or trailing space.
     */
    String modelName(JsonObject model) {
        return ObjectUtils.callOrDefault(() -> model.get("brandAlias").getAsString(), "") + " " + ObjectUtils.callOrDefault(() -> model.get("modelAlias").getAsString(), "");
    }
}
