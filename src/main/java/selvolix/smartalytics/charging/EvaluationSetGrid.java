/*
 * Fills a three-column GridLayout with one button per evaluation group and keeps a map from each
 * item descriptor string to its group's button, so single buttons can be rebound. populate runs
 * from the constructor and places groups in index order, leaving currentIndex at the next free
 * cell for callers that add more cells. Tapping a button stores the group in
 * EvalManager.currentSet and broadcasts a request for EvaluationSetActivity.
 */
package selvolix.smartalytics.charging;

import android.os.Build;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;

import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.eval.activity.EvaluationSetActivity;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.items.ActionItem;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.SvgAnnotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluationSetGrid extends ViewWrapper<GridLayout> {

	int itemSize;
	protected List<EvalGroup> items;
	protected Map<String, EvalProgressItem> holders;

	public int columnCount;
	public int currentIndex;
	SvgAnnotation itemDrawable;

	float borderRatio;

	public EvaluationSetGrid(GridLayout baseView, @NonNull List<EvalGroup> items, int itemSize) {
		this.view = baseView;
		this.items = items;
		this.holders = new HashMap<>();
		this.itemSize = itemSize;
		columnCount = 3;
		borderRatio = 0.25f;
		populate();
	}

	protected EvalProgressItem createHolder(final EvalGroup evalGroup) {
		View button = UiUtils.inflateView(LayoutIds.view_eval_set_button_default);
		ActionItem<EvalGroup> actionItem = new ActionItem<>(evalGroup, evalGroup.name, evalGroup.icon);
		actionItem.setAction(() -> this.startEvaluation(evalGroup));

		EvalProgressItem progressItem = new EvalProgressItem(button, actionItem, itemDrawable, itemSize, borderRatio);
		// Every item in the group maps to the same button, so an update for any of its items
		// rebinds the whole group's button; a descriptor shared by two groups keeps only the later
		// group.
		for (EvalItem item : evalGroup.getItems()) {
			holders.put(item.getDescriptor().toString(), progressItem);
		}
		return progressItem;
	}

	public void startEvaluation(EvalGroup set) {
		// The group is stored in the static field before the broadcast, since the request itself
		// carries no group.
		EvalManager.currentSet = set;
		ActivityAction action = new ActivityAction(EvaluationSetActivity.class);
		action.setBackStack(true);
		action.setFinish(true);
		ActivityLauncher.broadcastAction(action);
	}

	public List<EvalGroup> getItems() {
		return items;
	}

	protected void populate() {
		view.setColumnCount(columnCount);
		try {
			SVG svg = SVG.getFromAsset(Session.getAssets(), "v_bk_eval_item.svg");
			itemDrawable = new SvgAnnotation(svg);
			itemDrawable.setRelativeBounds(new RelativeRect(0, 0, 1, 1));
		} catch (Throwable t) {
			// If the background asset fails, itemDrawable stays null and buttons are built without
			// it.
			t.printStackTrace();
		}

		currentIndex = 0;
		boolean isSubscriber = InAppStore.isActiveSubscriber();
		for (EvalGroup set : items) {
			view.addView(createHolder(set).getView(), createLayoutParams(currentIndex / columnCount, currentIndex % columnCount));
			// For subscribers, after the third group a menu view spanning all columns goes into
			// row 1 and the index skips that row: index 2 becomes 5, then 6, so the next group
			// lands at row 2, column 0.
			if (isSubscriber && currentIndex == columnCount - 1) {
				GridLayout.LayoutParams layoutParams = ViewFactory.createGridLayoutParams(GridLayout.CENTER, 1, 0);
				layoutParams.columnSpec = GridLayout.spec(0, columnCount, GridLayout.CENTER);
				layoutParams.bottomMargin = UiUtils.getDimensionPixelSize2(Dimens.margin_medium);
				AppState.menuFactory.addView(Session.getContext(), view, layoutParams);
				currentIndex +=3;
			}
			currentIndex++;
		}
	}

	public void refresh() {
		for(EvalProgressItem item : holders.values()) {
			// A group with several items appears once per item in the map, so its button is
			// rebound that many times.
			item.bindGridValues();
		}
	}

	public static GridLayout.LayoutParams createLayoutParams(int row, int col) {
		GridLayout.Spec rowSpec = GridLayout.spec(row, GridLayout.TOP);
		GridLayout.Spec colSpec;
		// From Lollipop on, each column gets weight 1 so columns share the spare width evenly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			colSpec = GridLayout.spec(col, 1, GridLayout.CENTER, 1f);
		}
		else {
			colSpec = GridLayout.spec(col, GridLayout.CENTER);
		}
		return new GridLayout.LayoutParams(rowSpec, colSpec);
	}

	public void updateHolder(@NonNull String key) {
		EvalProgressItem gridHolder = holders.get(key);
		if(gridHolder == null) {
			Logger2.logDebug("Error!!! can't find holder for " + key);
			return;
		}
		gridHolder.bindGridValues();
	}
}
