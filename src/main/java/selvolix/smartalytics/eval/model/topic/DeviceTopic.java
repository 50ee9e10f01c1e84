/*
 * Builds the header of a device topic screen: a description text, a composite graphics view and a
 * stats grid card, all refreshed through one stored updater runnable. createHeaderView creates the
 * views, hands them to setupHeaderUpdater and then runs updateHeader, which logs any throwable
 * instead of passing it on. On each refresh the stats grid is cleared and initStats runs; it is an
 * empty hook here that subclasses use to fill statsGridContent. addGridCells then lays out the
 * rows and moves the overflow rows into a hidden group that a button expands. Detail cards are
 * resolved from string keys through KpiCards, and eval items are copied into a Vector.
 */
package selvolix.smartalytics.eval.model.topic;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.DrawableRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.LEFT_OF;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.*;
import static selvolix.smartalytics.ui.builder.ViewProps.*;

public class DeviceTopic {

    /**
     * View ids that the RelativeLayout rules anchor to: the stats grid is placed BELOW
     * ID_HEADER_TOP_GROUP, and the graphics view sits LEFT_OF ID_DESC_TEXT.
     */
    public static final int ID_HEADER_CMP_V = 13210;
    public static final int ID_DESC_TEXT = 13212;
    public static final int ID_STATS_GRID = 13214;
    public static final int ID_HEADER_TOP_GROUP = 13221;

    public int nameStrId;
	/**
	 * Zero means renderTopicGraphics adds no layer.
	 */
	protected int headerDrwId;
	/**
	 * Zero makes updateDescription show an empty string.
	 */
	protected int descResId;
	
	/**
	 * Split of each stats row between the bold label cell and the regular value cell; initUiAttr
	 * sets them to .35 and .65.
	 */
	protected float col1Weight;
	protected float col2Weight;
	
	protected int gridCellPad;
	protected Typeface regularFont;
	protected Typeface boldFont;
	
	/**
	 * Zero means fillInStats adds no title view above the rows.
	 */
	protected int statsTitleStrId;
	
	public CardStyle cardTheme;
	/**
	 * toggleButton and expGroup are assigned by addGridCells; toggleExpGroup reads both, and it is
	 * only wired to the button that addGridCells creates.
	 */
	protected ImageView toggleButton;
	protected ViewGroup expGroup;
	/**
	 * Count of rows kept directly in the grid. Zero or less puts every row in the grid and creates
	 * no button. With 8 rows and a value of 3, rows 0 to 2 go to the grid and rows 3 to 7 go to
	 * expGroup.
	 */
	protected int alwaysVisibleStats;
	
	protected String eventId;
	protected String runEvalsEventId;
	
	/**
	 * Each row must hold at least two entries: addGridCells reads row[0] as the label and row[1]
	 * as the value.
	 */
	public String[][] statsGridContent;
	public List<EvalItem> evalItems;
	public List<BaseItem> detailCards;
	
	protected String[] detailCardKeys;

    protected Map<Integer, String> detailHeadings;

	public Runnable boostCallback;
	
	/**
	 * Stays null until setupHeaderUpdater runs. updateHeader evaluates headerUpdater::run before
	 * the safe wrapper takes over, so createHeaderView or setupHeaderUpdater has to come first.
	 */
	protected Runnable headerUpdater;

	@Nullable
	public String aiInsightSubject;
	
	/**
	 * initUiAttr runs here, after cardTheme is set, so subclass constructors that run after super
	 * can override the weights and fonts.
	 */
	public DeviceTopic(CardStyle cardTheme) {
		this.cardTheme = cardTheme;
		initUiAttr();
		detailHeadings = new HashMap<>();
	}

    /**
     * Stretches the view between the parent's left and right edges and puts it under the top
     * group; createHeaderView passes it as a method reference.
     */
    static void alignBelowTopGroup(RelativeLayout.LayoutParams p) {
        p.addRule(ALIGN_PARENT_LEFT);
        p.addRule(ALIGN_PARENT_RIGHT);
        p.addRule(BELOW, ID_HEADER_TOP_GROUP);
    }
	
	/**
	 * A null varargs array gives an empty Vector. This path leaves detailCardKeys untouched, so
	 * getDetailCardKeys keeps returning its previous value, which may be null.
	 */
	@Deprecated
	public void setupDetailCards(BaseItem... detailCards) {
		this.detailCards = detailCards == null
                ? new Vector<BaseItem>()
                : ObjectUtils.newVector(detailCards);
	}

	/**
	 * detailCards is reset to an empty Vector even when cardKeys is null; in that case
	 * detailCardKeys keeps its old value. Keys with no card are logged and skipped, so detailCards
	 * can be shorter than detailCardKeys, and positions in the two need not match.
	 */
	public void initDetailCards(String... cardKeys) {
		detailCards = new Vector<BaseItem>();
		if (cardKeys == null)
			return;

		detailCardKeys = cardKeys;

		for(String key : cardKeys) {
            BaseItem card = KpiCards.getCard(key, cardTheme);
            if (card != null) {
                detailCards.add(card);
            }
            else {
                Logger2.logObjects("devtp UNBOUND card key ", key);
            }
		}
	}

	/**
	 * Copies into a new Vector, so later changes to the caller's list are not seen here; null
	 * gives an empty Vector.
	 */
	public void setupEvals(List<EvalItem> evalItems) {
		this.evalItems = evalItems == null
                ? new Vector<EvalItem>()
                : new Vector<>(evalItems);
	}
	
	/**
	 * Unlike the CardStyle constructor, this one never assigns cardTheme, and createHeaderView
	 * reads cardTheme. evalGroup must not be null because its items are read directly.
	 */
	public DeviceTopic(EvalGroup evalGroup, BaseItem... detailCards) {
		setupEvals(evalGroup.items);
		setupDetailCards(detailCards);
		detailHeadings = new HashMap<>();
		initUiAttr();
	}

	@Nullable
	public String[] getDetailCardKeys() {
		return detailCardKeys;
	}

    /**
     * Wraps the activity class in an ActivityAction with the back stack turned off and broadcasts
     * it through ActivityLauncher.
     */
    void dispatchStartActivity(Class<? extends Activity> activityClass) {
        ActivityAction action = new ActivityAction(activityClass);
        action.setBackStack(false);
        ActivityLauncher.broadcastAction(action);
    }
	
	protected void initUiAttr() {
		col1Weight = .35f;
		col2Weight = .65f;
		// 4sp converted to pixels and rounded up, so the padding is never below the exact
		// conversion.
		gridCellPad = ObjectUtils.ceil(UiUtils.spToPx(4f));
		regularFont = FontCache.getRegularTypeface();
		boldFont = FontCache.getBoldTypefaceOrLoad();
	}
	
	protected View createStatsTitle(String title) {
		return ViewFactory.textView(title, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, gridCellPad, 
    			0), textColor(AppTheme.getTextColor()), textSize(18f), textGravity(Gravity.LEFT), boldFont);
	}
	
	/**
	 * Builds a horizontal row of two weighted cells: a bold label next to a regular-weight value.
	 */
	protected View createStatsRow(String left, String right) {
		return ViewFactory.horizontalLinearLayout(linearLayoutParams(MATCH_PARENT, WRAP_CONTENT), 
				createCell(col1Weight, left, boldFont),
                createCell(col2Weight, right, regularFont));
	}

    /**
     * Width 0 together with a weight makes the cells share the row width in proportion to their
     * weights. The second padding value is gridCellPad * 17 / 20 in integer arithmetic; for
     * example, 12 gives 204 / 20 = 10.
     */
    public View createCell(float weight, String cellText, Typeface font) {
    	TextView cellView = ViewFactory.textView(cellText, linearLayoutParamsWeighted(weight,
    			0, WRAP_CONTENT), padding(gridCellPad, gridCellPad * 17 / 20),
    			textColor(AppTheme.getTextColor()), textSize(14f), textGravity(Gravity.LEFT), font);
    	return cellView;
    }
    
    public View createHeaderView(int textViewWidth, int verticalMargin) {

        // The top group and the graphics view are four thirds of the theme's card height; for
        // example, a card height of 150 gives 200.
        int descTextHeight = cardTheme.getIntAttribute(CardStyle.cardHeightKey) * 4 / 3;

        RelativeLayout.LayoutParams topGroupParams =
                relativeLayoutParams(WRAP_CONTENT, descTextHeight, 0, 0, verticalMargin, 0);
        ViewFactory.applyRules(topGroupParams, p -> {
            p.addRule(ALIGN_PARENT_LEFT);
            p.addRule(ALIGN_PARENT_RIGHT);
            p.addRule(ALIGN_PARENT_TOP);
        });

        RelativeLayout.LayoutParams descParams = relativeLayoutParams(textViewWidth, WRAP_CONTENT);
        // Pins the description to the top right at the given width, so the graphics view takes the
        // space left of it.
        ViewFactory.applyRules(descParams, p -> {
            p.addRule(ALIGN_PARENT_TOP);
            p.addRule(ALIGN_PARENT_RIGHT);
        });
        TextView description = ViewFactory.textView(withId(ID_DESC_TEXT), descParams,
                textSize(16f), textColor(AppTheme.getTextColor()), regularFont);

        RelativeLayout.LayoutParams graphicsParams =
                relativeLayoutParams(WRAP_CONTENT, descTextHeight, 0, 0, verticalMargin, 0);
        ViewFactory.applyRules(graphicsParams, p -> {
            p.addRule(ALIGN_PARENT_LEFT);
            p.addRule(LEFT_OF, ID_DESC_TEXT);
            p.addRule(ALIGN_PARENT_TOP);
        });
        CompositeView graphics = ViewFactory.compositeView(withId(ID_HEADER_CMP_V), graphicsParams);

        RelativeLayout topGroup = ViewFactory.relativeLayout(topGroupParams,
                withId(ID_HEADER_TOP_GROUP),
                description,
                graphics);

        RelativeLayout.LayoutParams statsParams =
                relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, verticalMargin * 2);
        ViewFactory.applyRules(statsParams, DeviceTopic::alignBelowTopGroup);

        LinearLayout statsLayout = ViewFactory.verticalLinearLayout(
                withId(ID_STATS_GRID),
                statsParams,
                padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small),
                        UiUtils.getDimensionPixelSize2(Dimens.margin_small),
                        UiUtils.getDimensionPixelSize2(Dimens.margin_small),
                        UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
                background(AppTheme.getCardDrawable()));

        RelativeLayout headerLayout = ViewFactory.relativeLayout(
                relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                topGroup,
                statsLayout);

        // Centers the stats rows and the toggle button horizontally inside the card.
        statsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // The updater has to exist before updateHeader runs it; this first run fills the
        // description, graphics and stats straight away.
        setupHeaderUpdater(graphics, description, statsLayout);
        updateHeader();

        return headerLayout;
    }
    
    protected void addGridCells(ViewGroup parent) {

    	//setup secondary stats container
		expGroup = ViewFactory.verticalLinearLayout(layoutParams(MATCH_PARENT, WRAP_CONTENT));
    	
    	//add stat rows
    	if (statsGridContent != null && statsGridContent.length != 0) {
	    	int index = 0;
	    	for(String[] row : statsGridContent) {
	    		View rowView = createStatsRow(row[0], row[1]);
	    		// Rows at an index at or above alwaysVisibleStats go to the collapsible group; all
	    		// other rows go straight into the parent.
	    		if (alwaysVisibleStats > 0 && index >= alwaysVisibleStats) {
                    expGroup.addView(rowView);
                }
	    		else {
		    		parent.addView(rowView);
	    		}
	    		index++;
	    	}

	    	//add button to switch to expanded mode
	    	if (expGroup.getChildCount() > 0) {
		    	parent.addView(expGroup);
		    	expGroup.setVisibility(View.GONE);

		    	int buttonSize = UiUtils.getDimensionPixelSize2(Dimens.button_size);
		    	
		    	toggleButton = ViewFactory.imageView(
		    			marginLayoutParams(buttonSize, buttonSize, UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
		    			UiUtils.getDrawable2(DrawableRes2.ic_arrow_down_v), ImageView.ScaleType.CENTER_INSIDE,
		    			background(UiUtils.getDrawable2(DrawableRes2.bk_eval_icon)),
		    			padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),

		    			viewAction(v-> toggleExpGroup(v))
		    			);
		    	parent.addView(toggleButton);
	    	}
    	}
    }
    
    protected void setupHeaderUpdater(CompositeView graphics, TextView description, ViewGroup statsGrid) {
    	// Each run refreshes in a fixed order: description text, then graphics layer, then stats
    	// grid.
    	this.headerUpdater = () -> {
    		updateDescription(description);
    		renderTopicGraphics(graphics);
    		fillInStats(statsGrid);
    	};
    }

    public void updateHeader() {
    	// The cast picks the ThrowingRunnable form. Any throwable from the updater is logged
    	// rather than thrown to the caller.
    	ThreadHelper.runSafely((ThrowingRunnable) headerUpdater::run, t -> Logger2.logObjects(t));
    }
    
    /**
     * Adds a new layer to the composite view on each call when headerDrwId is set; nothing here
     * removes earlier layers.
     */
    protected void renderTopicGraphics(CompositeView cmp) {
    	if (headerDrwId != 0) {
    		Drawable drw = UiUtils.getDrawable2(headerDrwId);

            AbstractRenderer<Drawable> drwRenderer = new DrawableRenderer(drw);
            // Relative bounds from 0 to 1 on both axes make the drawable cover the whole composite
            // view.
            drwRenderer.setRelativeBounds(new RelativeRect(0f, 0f, 1f, 1f));
            drwRenderer.setHeightFlag((byte) 31);
            drwRenderer.setWidthFlag((byte) 23);

            cmp.addLayer(drwRenderer);
    	}
    }
    
    protected void updateDescription(TextView descTxt) {
    	String descText = descResId != 0 ? UiUtils.getString2(descResId) : "";
    	descTxt.setText(descText);
    }
    
    public void fillInStats(ViewGroup grid) {
    	// Clearing first makes repeated updateHeader calls rebuild the grid instead of appending a
    	// second copy.
    	grid.removeAllViews();
    	if (statsTitleStrId != 0)
    		grid.addView(createStatsTitle(UiUtils.getString2(statsTitleStrId)));
    	initStats();
    	addGridCells(grid);
    }
    
    public void toggleExpGroup(View v) {
    	// The current state is read from the group's visibility. Expanding shows the group and
    	// turns the arrow 180 degrees; collapsing hides it and resets the arrow to 0.
    	boolean expanded = expGroup.getVisibility() == View.VISIBLE;
    	
    	toggleButton.setRotation(expanded ? 0f : 180f);
    	expGroup.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }
    
    /**
     * Hook for subclasses to fill statsGridContent. Left empty, the grid shows only the optional
     * title.
     */
    public void initStats() {
    	
    }

    public String getEventId() {
    	return eventId;
    }

    public String getRunEvalsEventId() {
        return runEvalsEventId;
    }

    /**
     * Fluent setter that returns this. The new text appears on the next updateHeader run.
     */
    public DeviceTopic withDescription(@StringRes int descStrRes) {
        descResId = descStrRes;
        return this;
    }

    public Map<Integer,String> getDetailHeadings() {
        return detailHeadings;
    }

    /**
     * The base topic has no feature cards, so callers must handle null.
     */
    @Nullable
    public List<BaseItem> createFeatureCards(int cardWidth, int cardHeight) {
        return null;
    }

    public void refreshDetails() {

    }
}
