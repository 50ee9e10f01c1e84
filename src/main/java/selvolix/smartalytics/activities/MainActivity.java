/*
 * Hosts the app's main tabbed screen. Each tab is a CardListBase screen placed in
 * contentContainer. onCreate registers handlers for named GenericAction events and evaluation
 * events. Each handler forwards to currentTab only when that tab has the matching type. The
 * panel's tab selection drives openTab, which swaps in a new screen, while onPause and onResume
 * toggle the current screen's active state. currentTabName is static, so the last chosen tab name
 * outlives this activity instance.
 */
package selvolix.smartalytics.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app.AppInitializer;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.evaluation.listener.EvalEventListener;
import selvolix.smartalytics.cards.DeviceSpecsUploader;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.evaluation.EvalCards;
import selvolix.smartalytics.app2.items.ActionItem;
import selvolix.smartalytics.cards2.CardListBase;
import selvolix.smartalytics.cards2.DashboardCards;
import selvolix.smartalytics.cards2.DashboardLayout;
import selvolix.smartalytics.cards2.EvalScreen;
import selvolix.smartalytics.cards2.InternetTestScreen;
import selvolix.smartalytics.cards2.VitalsSummaryPage;

public class MainActivity extends BaseActivity implements EvalEventListener.EvalCallback {

    /**
     * Screen currently shown; null until the first tab is opened, and replaced by a new instance
     * on every tab switch.
     */
    CardListBase currentTab;

    /**
     * Default when the launching intent names no tab; openTab overwrites it with each selected
     * tag.
     */
    static String currentTabName = "Dash";

    /**
     * Only the dashboard tab reacts to favourite changes; other tabs ignore the event.
     */
    void onFavUpdated(GenericAction action){
        if (currentTab instanceof DashboardCards)
            ((DashboardCards) currentTab).refresh();
    }

    void onDeviceListingsRetrieved(GenericAction action){
        if (currentTab instanceof DashboardLayout)
            ((DashboardLayout) currentTab).openSurveyFlow();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows this activity without a transition animation.
        overridePendingTransition(0, 0);
        Session.setEnabled(false);

        EvalCards.initCards();

        EvalManager.buildEvalSets();

        addReceiver(EvalManager::handlePermissionResult, new int[]{719});
        registerReceiver2(new GenericAction("devSel_EvtListingsRetrieved", null), this::onDeviceListingsRetrieved);
        registerReceiver2(new GenericAction("favUpdate", null), this::onFavUpdated);
        // Passing this as the callback routes evaluation results and progress into onResult and
        // onItemProgress.
        registerReceiver2(new EvaluationExtras(), new EvalEventListener(this, this));
        registerReceiver2(new GenericAction("statusRetrievedEvent", null), this::onStatusRetrieved);
        registerReceiver2(new GenericAction("deviceSpecUploadEvtAct", null), action -> DeviceSpecsUploader.uploadCurrentSpecs());

        setContentLayout(null);

        panel.setEnabled(false);
        // Every tab selection made on the panel is handled by openTab.
        panel.setListener(this::openTab);
        // The tabIdExtra intent extra is preferred, with the last used tab name as the fallback.
        String tabName = ObjectUtils.callOrDefault(()-> getIntent().getStringExtra("tabIdExtra"), currentTabName);
        // select the initial tab once the panel has been laid out
        panel.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself after the first layout pass, so the initial tab is
                // selected once; later layout changes would otherwise re-select it.
                panel.selectTab(tabName);
                ((RelativeLayout) panel.getView()).removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override protected void onPause() {
        super.onPause();
        setCurrentTabActive(false);
    }

    @Override protected void onResume() {
        super.onResume();
        // Once the terms are accepted, a missing identifier is requested on each resume until one
        // is stored.
        if (TermsManager.hasAcceptedTerms() && IdentityStore.getSmid()==null){
            AppInitializer.ensureSmid(this, getSmidOpsDescriptor());
        }
        // Until the terms are accepted the terms prompt is shown over the screen.
        if (TermsManager.needsTermsAcceptance()) showDescriptor();
        // Each tab type has its own reload method; any other tab is only reactivated below.
        if (currentTab instanceof EvalScreen)
            ((EvalScreen) currentTab).refresh();
        else if (currentTab instanceof VitalsSummaryPage)
            ((VitalsSummaryPage) currentTab).refresh();
        else if (currentTab instanceof InternetTestScreen)
            ((InternetTestScreen) currentTab).loadTopic();
        else if (currentTab instanceof DashboardLayout)
            ((DashboardLayout) currentTab).refreshFlows();
        setCurrentTabActive(true);
    }

    /**
     * The old tab is deactivated before a new screen object is built, so a tab's state is not kept
     * across switches. For example, the tag "Vitals" creates a new VitalsSummaryPage sized to the
     * screen.
     */
    void openTab(ActionItem item){
        // If reading the tag fails, the empty string falls through to the default branch.
        currentTabName = ObjectUtils.callOrDefaultLogged(() -> item.getTag(), "");
        setCurrentTabActive(false);
        switch (currentTabName){
            case "Dash":
                showScreen(currentTab = new DashboardCards(this, screenWidth, screenHeight));
                break;
            case "Checks":
                showScreen(currentTab = new EvalScreen(screenWidth, screenHeight));
                break;
            case "Internet":
                showScreen(currentTab = new InternetTestScreen(screenWidth, screenHeight));
                break;
            case "Vitals":
                showScreen(currentTab = new VitalsSummaryPage(screenWidth, screenHeight));
                break;
            case "Toolbox":
                showScreen(currentTab = new DashboardLayout(screenWidth, screenHeight));
                break;
            default:
                // Unknown tags change no screen; in debug sessions a toast shows the clicked
                // item's text.
                if (Session.isDebug())
                    showToast("clicked " + item.getText());
                break;
        }
    }

    void onStatusRetrieved(GenericAction action){
        if (currentTab!=null){
            currentTab.refreshStatus();
        }
    }

    void showScreen(CardListBase scr){
        // Clearing first keeps exactly one screen view in the container.
        contentContainer.removeAllViews();
        contentContainer.addView(scr.getView());
    }

    public void setCurrentTabActive(boolean active){
        if (currentTab!=null){
            currentTab.setActive(active);
        }
    }

    /**
     * The key may be null and is passed on unchanged; only the checks tab updates its cards.
     */
    @Override public void onResult(@Nullable String key) {
        if (currentTab instanceof EvalScreen){
            ((EvalScreen) currentTab).updateCard(key);
        }
    }

    @Override
    public void onItemProgress(String id, boolean progress) {
        // Progress for an item id is applied only while the checks tab is showing.
        if (currentTab instanceof EvalScreen){
            ((EvalScreen) currentTab).setProgress(id, progress);
        }
    }
}
