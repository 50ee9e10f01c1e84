/*
 * Builds the main evaluation screen: it inflates the layout, draws an SVG background and logo, and
 * fills a GridLayout with one button per evaluation group through EvaluationSetGrid. Two extra
 * cells follow the groups, one opening the results activity and one opening the live feed, placed
 * from the grid's next free index. A themed check button is set up last and gets its click handler
 * later through setCallback. Category updates, refreshes and the tab list are passed through to
 * the grid.
 */
package selvolix.smartalytics.charging;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.cards2.SvgPlaceholderView;
import selvolix.smartalytics.eval.activity.EvaluationResultsActivity;
import selvolix.smartalytics.eval.activity.LiveParamFeedActivity;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.items.ActionItem;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.SvgAnnotation;

import java.util.List;

public class EvaluationMainScreen extends ChartTabHost {

	/**
	 * Static, so the colors loaded by one instance are shared by every later instance; they are
	 * loaded only while any of the three is still 0.
	 */
	static int redColor;
	static int grayColor;
	static int greenColor;
	static int accentColor;

	private EvaluationSetGrid grid;
	private FullyRoundedButton checkButton;
	int width, height;

	public EvaluationMainScreen(final int width, int height, Consumer<EvalGroup> adapter) {
		view = UiUtils.inflateView(LayoutIds.view_main_eval_default);
		this.width = width;
		this.height = height;
		int borderWidth = UiUtils.getDimensionPixelSize2(Dimens.button_border_thickness);
		// Unlike the other three, accentColor is reloaded on every construction; getAccentColor
		// returns 0 until an instance exists.
		accentColor = UiUtils.getColor(Colors.blue_dark);
		if(redColor == 0 || greenColor == 0 || grayColor == 0) {
			grayColor = UiUtils.getColor(Colors.gray_light);
			greenColor = UiUtils.getColor(Colors.eval_green);
			redColor = UiUtils.getColor(Colors.eval_red);
			int whiteColor = UiUtils.getColor(Colors.white);
			int textColor = UiUtils.getColor(Colors.gray_very_dark);
		}

		loadBackground();

		List<EvalGroup> groups = EvalManager.buildEvalSets();

		GridLayout grid = view.findViewById(IdRes2.grid_group);
		// Each cell is three tenths of the grid's inner width, e.g. width 1080 with 40 px padding
		// each side gives 1000 * 3 / 10 = 300 px.
		int itemSize = (width - grid.getPaddingLeft() - grid.getPaddingRight()) * 3 / 10;
		// Building the grid populates it at once and leaves currentIndex at the first free cell
		// index.
		this.grid = new EvaluationSetGrid(grid, groups, itemSize);

		// item which starts results view
		ActionItem<Void> resultsEv = new ActionItem<>(null, UiUtils.getString2(StringRes2.eval_results), null);
		resultsEv.setAction(this::openResults);

		// If the asset fails to load, the error is logged and resultsIcon stays null for the
		// results cell.
		SvgAnnotation resultsIcon = null;
		try {
			SVG svg = SVG.getFromAsset(Session.getAssets(), "v_eval_results.svg");
			resultsIcon = new SvgAnnotation(svg);
			resultsIcon.setHeightFlag((byte) 31);
			resultsIcon.setWidthFlag((byte) 11);
			resultsIcon.setRelativeBounds(new RelativeRect(0, 0, 1, 1));
		}
		catch (Exception e) {
			Logger2.logObjects(">defmevlhld constr threw", e);
		}

		// next free cell after the evaluation sets
		View resultsViewHolder = UiUtils.inflateView(LayoutIds.view_eval_set_button_default);
		int currentItem = this.grid.currentIndex;
		// Cell index maps to row and column by the grid's column count, e.g. index 4 with 3
		// columns gives row 1, column 1.
		int currentColumn = currentItem % this.grid.columnCount;
		int currentRow = currentItem / this.grid.columnCount;
		if(currentColumn >= this.grid.columnCount) {
			currentColumn = currentColumn % this.grid.columnCount;
			currentRow += currentColumn / this.grid.columnCount;
		}
		// Advanced so the live-feed cell below takes the following index.
		this.grid.currentIndex++;
		grid.addView(resultsViewHolder, ViewFactory.createGridLayoutParams(GridLayout.TOP, currentRow, currentColumn));
		new EvalProgressItem(resultsViewHolder, resultsEv, resultsIcon, itemSize, 0);

		// The live icon is two thirds of a cell, 200 px for a 300 px cell.
		int dim = 2 * itemSize / 3;

		Drawable liveIcon = ViewFactory.createSvgDrawable("v_share.svg", dim, dim, 0);
		ActionItem<Void> startLiveEv = new ActionItem<>(null, UiUtils.getString2(StringRes2.data_feed_eval_label), liveIcon);
		startLiveEv.setAction(this::openLiveFeed);

		View liveViewHolder = UiUtils.inflateView(LayoutIds.view_eval_set_button_default);
		currentItem = this.grid.currentIndex;
		currentColumn = currentItem % this.grid.columnCount;
		currentRow = currentItem / this.grid.columnCount;
		if(currentColumn >= this.grid.columnCount) {
			currentColumn = currentColumn % this.grid.columnCount;
			currentRow += currentColumn / this.grid.columnCount;
		}
		grid.addView(liveViewHolder, ViewFactory.createGridLayoutParams(GridLayout.CENTER, currentRow, currentColumn));

		// Starts as the results icon, so that annotation is used for the live cell too if the
		// background asset fails.
		SvgAnnotation liveBk = resultsIcon;
		try {
			SVG svg = SVG.getFromAsset(Session.getAssets(), "v_bk_eval_item.svg");
			liveBk = new SvgAnnotation(svg);
			liveBk.setRelativeBounds(new RelativeRect(0, 0, 1, 1));
		} catch (Throwable t) {
			Logger2.logObjects(">defmevlhld constr threw", t);
		}
		new EvalProgressItem(liveViewHolder, startLiveEv, liveBk, itemSize, 0);

		setupCheckButton(borderWidth);

		// Themes every TextView in the grid, the description text if present and the check
		// button's layers in one call; any failure is logged instead of thrown.
		ThreadHelper.runSafely((ThrowingRunnable) () -> {
			List subviews = this.grid.findChildrenOfType(TextView.class);
			View textView = view.findViewById(IdRes2.description_text);
			if (textView != null) {
				subviews.add(textView);
			}
			subviews.addAll(checkButton.getLayers());
			ThemeRegistry.getTheme("eval_TextTheme").applyAll((Object[]) subviews.toArray());
		}, throwable -> Logger2.logObjects(new Object[]{throwable}));
	}

	public static int getAccentColor() {
		return accentColor;
	}

	@Override
	public void setText(String categoryId) {
		// The key is matched against the item descriptor strings the grid registered; an unknown
		// key is only logged.
		grid.updateHolder(categoryId);
	}

	@Override
	public void refresh() {
		if(grid != null) {
			grid.refresh();
		}
	}

	@Override
	public List<EvalGroup> getTabs() {
		return grid.getItems();
	}

	/**
	 * Requests EvaluationResultsActivity with finish and back-stack flags set, through a broadcast
	 * to ActivityLauncher rather than a direct start.
	 */
	void openResults() {
		ActivityAction activityAction = new ActivityAction(EvaluationResultsActivity.class);
		activityAction.setFinish(true);
		activityAction.setBackStack(true);
		ActivityLauncher.broadcastAction(activityAction);
	}

	void openLiveFeed() {
		ActivityAction action = new ActivityAction(LiveParamFeedActivity.class);
		action.setFinish(true);
		action.setBackStack(true);
		ActivityLauncher.broadcastAction(action);
	}

	void loadBackground() {
		ImageView bk = view.findViewById(IdRes2.bk_image);
		// Without bk_image the method returns before the logo step too.
		if(bk == null) {
			return;
		}
		try {
			SVG svg = SVG.getFromAsset(Session.getAssets(), "v_wavy_bk.svg");
			// Letterboxing at the screen width keeps the SVG's aspect ratio; the view uses a
			// software layer so the recorded Picture is drawn by the software canvas.
			svg.setDocumentPreserveAspectRatio(com.caverock.androidsvg.PreserveAspectRatio.LETTERBOX);
			svg.setDocumentWidth(width);
			PictureDrawable bkDrawable = new PictureDrawable(svg.renderToPicture());
			bk.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			bk.setImageDrawable(bkDrawable);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		CompositeView logoElement = view.findViewById(IdRes2.bk_logo_image);
		if(logoElement != null) {
			// The logo placeholder is a third of the screen width and height.
			new SvgPlaceholderView(logoElement, width/3, height/3, "v_logo_translucent_bk.svg");
		}
	}

	void setupCheckButton(int borderSize) {
		checkButton = view.findViewById(IdRes2.check_button);
		if(checkButton != null) {
			checkButton.setBackgroundInsets(ThemeRegistry.whiteColor, borderSize);
			String label = UiUtils.getString2(StringRes2.eval_full_start).toUpperCase();
			AbstractRenderer labelRenderer = checkButton.addTextLayer(label, ThemeRegistry.whiteColor, new RelativeRect(0.12f, 0.35f, 0.88f, 0.65f));
			labelRenderer.setHeightFlag((byte) 31);
		}
	}


	@Override
	public void setCallback(Runnable checkHandler) {
		// Precondition: the layout has check_button; setupCheckButton skips a missing button, but
		// this line then throws NullPointerException.
		checkButton.setOnClickListener(v -> checkHandler.run());
	}
}
