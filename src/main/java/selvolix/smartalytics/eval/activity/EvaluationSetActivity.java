/*
 * Shows one evaluation set taken from EvalManager.currentSet. The screen has a score header, a
 * progress dashboard, a three-column grid of item buttons and a button that runs the whole set.
 * onCreate builds these views once, or leaves at once when no set is selected, and onResume
 * rechecks each item's suitability before refreshing the header, dashboard and grid. Results
 * arrive through EvalEventListener: onResult updates the dashboard row, adds a status icon to the
 * grid (built by createResultView and getLayoutParams) and redraws the header arcs, while
 * onItemProgress marks a row as running or idle. Runs go through EvalManager.forceExecute, either
 * for every progress item or for one tapped grid item, and full runs are rate-limited through
 * lastFullCheckTime.
 */
package selvolix.smartalytics.eval.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ads.AdUnitIds;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.StyleRes;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.evaluation.view.EvalBaseTheme;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.evaluation.listener.EvalEventListener;
import selvolix.smartalytics.charging.EvalDashboard;
import selvolix.smartalytics.charging.EvalResultGrid;
import selvolix.smartalytics.charging.ScoreHeaderView;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.ArrayList;
import java.util.List;

public class EvaluationSetActivity extends BaseActivity 
		implements EvalEventListener.EvalCallback, EvalResultGrid.ResultViewFactory {
	
	/**
	 * Elapsed-realtime millis of the last accepted full run; starting at 0 means the first tap
	 * passes the cooldown whenever the device has been up longer than 30 s.
	 */
	private long lastFullCheckTime;
	private EvalDashboard dashboardView;
	
	/**
	 * Set last handled by onStart; compared with EvalManager.currentSet to decide whether the
	 * dashboard rows must be rebuilt.
	 */
	private EvalGroup evaluationSet;
	private EvalResultGrid<EvalItem> gridView;
	private ScoreHeaderView headerView;
	private FullyRoundedButton fullCheckButton;

	// region lifecycle
	
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Every later step reads EvalManager.currentSet, so without a set the screen is left
		// before any receiver or view is set up.
		if (EvalManager.currentSet==null) { goBack(); return; }
		
    	addReceiver(EvalManager::handlePermissionResult, new int[] {47+672});
    	
    	// The activity is passed as both arguments; as an EvalCallback it is how onResult and
    	// onItemProgress reach this screen.
    	registerReceiver2(new EvaluationExtras(), new EvalEventListener(this, this));
    	
    	// The theme must be set before setContentView so the inflated layout picks up the
    	// evaluation style.
    	setTheme(StyleRes.EvalActivity);
		setContentView(LayoutIds.activity_evaluation_set);

		// The top-bar action icon comes from the menu factory entry, with the outline help
		// drawable as the fallback value.
		Integer helpDrawable = ObjectUtils.callOrDefault(
				() -> (Integer) AppState.menuFactory.findByName("eval_topbarAction"),
				Integer.valueOf(DrawableRes2.ic_help_outline_white_v)
		);

		setTopBarTitle(EvalManager.currentSet.name,
				DrawableRes2.ic_arrow_back_black_v, helpDrawable.intValue());
		topBar.getView().setBackgroundColor(UiUtils.getColor(Colors.bk_top_bar));

		topBar.getBackButton().setOnClickListener(v -> goBack());
		topBar.getInfoButton().setOnClickListener(this::showInfoDialog);

		headerView = new ScoreHeaderView(findViewById(IdRes2.header_group), screenWidth,
				getResources().getColor(Colors.eval_red),
				getResources().getColor(Colors.eval_green));

		headerView.setImage.setImageDrawable(EvalManager.currentSet.getIcon());
		Boolean showBackground = (Boolean) ThemeRegistry.getTheme("eval_BaseTheme")
				.getAttribute(EvalBaseTheme.headerBkKey);
		// The header background is hidden only when the theme attribute is explicitly false; an
		// unset (null) attribute keeps it visible.
		if (showBackground != null && !showBackground) {
			findViewById(IdRes2.bk_group).setVisibility(View.GONE);
		}

    	EvalGroup evalGroup = EvalManager.currentSet;

		int thickness = getResources().getDimensionPixelSize(Dimens.set_progress_thickness);

		// getCounts is read at indexes 0 and 1 here and in refreshSet and onResult, so it must
		// return at least two values.
		Double[] values = evalGroup.getCounts();
		int maxProg = evalGroup.getProgressCount();
		Logger2.logDebug("maxProg " + maxProg);

		headerView.setScore(maxProg, values[0].doubleValue(), values[1].doubleValue(),
		   		getResources().getColor(Colors.gray_progress), thickness);
		
	 	// The dashboard lists only the progress items, while the grid below shows every item of
	 	// the set.
	 	dashboardView = new EvalDashboard((ViewGroup) findViewById(IdRes2.eval_dashboard_group),
	 			   evalGroup.progressItems, true, true);
	 	List<EvalItem> items = evalGroup.items;
	 	gridView = new EvalResultGrid<>((LinearLayout) findViewById(IdRes2.grid_group), 3, items, LayoutIds.view_eval_button);
		gridView.setRowFactory(this);
		// The grid is registered as its own global-layout listener, so it is called back after
		// each layout pass of its view.
		gridView.getView().getViewTreeObserver().addOnGlobalLayoutListener(gridView);
		gridView.setListener((Consumer<EvalItem>) this::runSingleCheck);

		fullCheckButton = (FullyRoundedButton) findViewById(IdRes2.eval_all_button);
		fullCheckButton.setOnClickListener(this::onFullCheck);

		styleFullCheckButton(evalGroup.name);
		
		GoogleAdsHelper.addBanner((ViewGroup) findViewById(IdRes2.scrollable_group), null,
				AdUnitIds.getAdUnitId("k_ad_eval_set"));

		BaseStyle textStyle = ThemeRegistry.getTheme("eval_TextTheme");
		// Applied after the dashboard is built so the text style reaches every TextView its rows
		// contain.
		textStyle.applyAll(dashboardView.findChildrenOfType(TextView.class));

		Analytics2.trackName(evalGroup.key);
    }

	public void onFullCheck(View v) {

		long now = SystemClock.elapsedRealtime();
		long passed = now - lastFullCheckTime;

		// a full check may be repeated only after 30 s, unless the sequence is idle
		if (passed > 30000 || EvalManager.isSequenceIdle()) {
			runFullCheck();
			// The timestamp is taken after runFullCheck, and it is updated even when that call
			// returns early on an empty progress list.
			lastFullCheckTime = SystemClock.elapsedRealtime();
		}
		else {
			String msgTmpl = getString(StringRes2.full_check_cooldown_template);
			showToast(String.format(msgTmpl, Long.valueOf((30000-passed)/1000)));
		}
	}

	/**
	 * The border colour serves both as the inset stroke and as the text colour of the label layer.
	 */
	void styleFullCheckButton(String category) {

		int border = getResources().getColor(Colors.eval_icon_stroke);

		fullCheckButton.setBackgroundInsets(border,
				getResources().getDimensionPixelSize(Dimens.button_border_thickness));

		// The label is drawn inside a rectangle given as fractions of the button: 0.1 to 0.9 on
		// one axis and 0.25 to 0.75 on the other.
		RelativeRect relRect = new RelativeRect(.1f, .25f, .90f, .75f);
		String template = getString(StringRes2.eval_full_set_template);
		String param = category;
		// The set name fills the template and the whole label is upper-cased, so the template's
		// own text is upper-cased too.
		String text = String.format(template, param).toUpperCase();

		fullCheckButton.addTextLayer(text, border, relRect).setHeightFlag((byte) 31);

		int backgroundR = ThemeRegistry.blackColor;
		fullCheckButton.getBackgroundLayer().setVisible(true);
		Paint bkPaint = fullCheckButton.getBackgroundLayer().getPaint();
		bkPaint.setColor(UiUtils.getColor(Colors.bk_eval_blue));
		bkPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// The named theme is applied last, so its attributes can override the colours and layers
		// set above.
		BaseStyle style = ThemeRegistry.getTheme("eval_SetButton");
		style.applyAll(new Object[] {fullCheckButton});
	}

	/**
	 * Square cells of dashboard_item_size, pinned to the top and centred horizontally in a
	 * RelativeLayout parent, for the icons made by createResultView.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		int size = getResources().getDimensionPixelSize(Dimens.dashboard_item_size);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

    @Override
    protected void onStart() {
    	super.onStart();
    	// On the first start evaluationSet is null, so the rows are always refreshed once; later
    	// starts refresh only when another set has become current.
    	if (evaluationSet==null || !evaluationSet.equals(EvalManager.currentSet)) {
    		evaluationSet = EvalManager.currentSet;
    		SystemClock.elapsedRealtime();
    		dashboardView.refreshRows();
    	}
    }
  	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, so suitability changes made while the screen was hidden are picked
    	// up before the views are redrawn.
    	refreshSet();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Guarded because onCreate returns before building the dashboard when no set is selected.
    	if (dashboardView!=null) { dashboardView.stopProgress(); }
    }


    /**
     * The descriptor's unsuitable flag holds the previous state; only items whose suitability
     * flips are added to or removed from progressItems and recoloured, and unchanged items are
     * left alone.
     */
    void updateSuitability() {

		EvalGroup currentSet = EvalManager.currentSet;
		for (EvalItem item : currentSet.items) {

			boolean prevSuitable = !item.getDescriptor().unsuitable;
			boolean currentSuitable = EvalManager.checkSuitable(item, this, false);
			item.getDescriptor().unsuitable = !currentSuitable;

			if (!prevSuitable && currentSuitable) {

				// A newly suitable item joins the progress list used by the dashboard and by
				// runFullCheck.
				EvalManager.addSequenceEval(currentSet.progressItems, item);
				ThreadHelper.runSafely((ThrowingRunnable) () -> gridView.findRow(item).applyUnsuitableColor(), null);

			}

			if (prevSuitable && !currentSuitable) {

				EvalManager.removeEval(currentSet.progressItems, item);
				ThreadHelper.runSafely((ThrowingRunnable) () -> gridView.findRow(item).applyUnsuitableColor(), null);
			}
		}

		// The header maximum follows the updated progress list; for example 5 progress items with
		// one turning unsuitable gives 4.
		headerView.maxValue = currentSet.getProgressCount();
	}

	void refreshSet() {

		// Suitability is updated first so that the counts and rows below reflect the adjusted
		// progress list.
		updateSuitability();

 		if (dashboardView!=null) { dashboardView.refreshRows(); }

		Double[] counts = EvalManager.currentSet.getCounts();
		headerView.progressView.setArcValues(counts);
		headerView.updateText(counts[1].intValue());

		gridView.bindAll();
	}

	// endregion
	
    // region callbacks

	@Override
	public void onResult(String evalKey) {
    	TestResult result = EvalManager.getEvalResult(evalKey);
    	// Events for keys without a stored result are ignored.
    	if (result==null) { return; }

		dashboardView.updateResult(evalKey, result);
		gridView.addResultView(evalKey, result);

		Double[] counts = EvalManager.currentSet.getCounts();
		headerView.progressView.setArcValues(counts);
		headerView.updateText(counts[1].intValue());
	}
	
	protected void showInfoDialog(View v) {

		EvalGroup set = EvalManager.currentSet;
    	// Without a selected set or a description, no dialog is shown.
    	if (set==null || set.description==null) { return; }

    	Overlay overlay = new Overlay();
    	overlay.setTitle(getString(StringRes2.eval_info_dlg_title));

    	overlay.addText(set.description,
                    Integer.valueOf(UiUtils.getDimensionPixelSize2(Dimens.text_normal)),
                    Integer.valueOf(AppTheme.getTextColor()))
    			.setPadding(0, 0, 0, UiUtils.getDimensionPixelSize2(Dimens.margin_large));

    	showOverlay(overlay, null);
    }
	
	public void runFullCheck() {

		// A copy of progressItems is iterated, so the descriptors are gathered from a snapshot of
		// the list.
		List<EvalItem> items = new ArrayList<>(EvalManager.currentSet.progressItems);

		// An empty progress list neither sends the analytics event nor starts a run.
		if (items.isEmpty()) {
			return;
		}

		Pair extra = new Pair<>("testSet", EvalManager.currentSet.key);
		Analytics2.track(new Event("run_test_set", extra));
		List<EvaluationDescriptor> dscrMap = new ArrayList<>(items.size());
		for (EvalItem item : items) { dscrMap.add(item.getDescriptor()); }

		// The sequence duration is reset to the default delay before every run, for full and
		// single checks alike.
		EvalManager.saveSequenceDuration(EvalManager.defaultDelay);
		EvalManager.forceExecute(dscrMap);
    }
	
	public void runSingleCheck(EvalItem item) {
		EvalManager.saveSequenceDuration(EvalManager.defaultDelay);
		// A single tapped item runs as a one-element descriptor list through the same forceExecute
		// path.
		EvalManager.forceExecute(ObjectUtils.newArrayList(new EvaluationDescriptor[] {item.getDescriptor()}));
	}

	@Override
	public void onItemProgress(String dscrId, boolean isRunning) {

		// Progress is shown only while the dashboard view is visible; events for a hidden
		// dashboard are dropped.
		if (dashboardView.getView().getVisibility()==View.VISIBLE) {
			dashboardView.setRowProgress(dscrId, isRunning);
		}
	}

	@NonNull @Override public View createResultView(TestResult result) {
		ImageView view = new ImageView(this);
		// Status "1" shows the passed icon; any other status, including null, shows the failed
		// icon.
		view.setImageResource("1".equals(result.getResultStatus())
							   ? DrawableRes2.ic_passed_v : DrawableRes2.ic_failed_v);
		return view;
	}

	// endregion
}
