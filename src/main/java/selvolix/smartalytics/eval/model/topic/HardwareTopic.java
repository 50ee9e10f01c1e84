/*
 * Hardware topic: one frequency detail card per CPU core, the hardware evals, and a specs grid
 * whose last two rows, GPU vendor and renderer, are only known once a GL surface reports ready.
 * fillInStats adds the title and the surface view, and the surface's ready callback writes the GPU
 * values, then posts addGridCells to the main thread once per fill. A grid that already has
 * children is left unchanged, so the specs are built only the first time.
 */
package selvolix.smartalytics.eval.model.topic;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.DevSpecsHolderFactory;
import selvolix.smartalytics.cards.EvaluationRegistry;
import selvolix.smartalytics.charging.GlSurfaceHolder;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.battery.DeviceInfo;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.ui.view.CompositeView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.LEFT_OF;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.*;
import static selvolix.smartalytics.ui.builder.ViewProps.*;

public class HardwareTopic extends DeviceTopic {

    /**
     * One key per core, "Cpu core freq 0" up to "Cpu core freq n-1", handed to initDetailCards.
     */
    public String[] freqCardKeys;

    /**
     * Volatile because fillInStats writes it and a runnable posted to the main thread from the
     * surface's ready callback reads it.
     */
    protected volatile boolean firstSurfCreation;
    protected Runnable surfaceCreatedCallback;

    public HardwareTopic(CardStyle cardTheme) {

		super(cardTheme);

        aiInsightSubject = "hardware";

        // Core count parsed from DeviceInfo, falling back to 1 if parsing fails; for example, "8"
        // yields eight keys.
        int cores = ObjectUtils.callOrDefaultLogged(
                () -> Integer.parseInt(DeviceInfo.getCpuCores()), 1
        );

        freqCardKeys = new String[cores];
        for (int i=0; i<cores; i++) {
            freqCardKeys[i] = "Cpu core freq " + i;
        }

		initDetailCards(freqCardKeys);

		setupEvals(EvaluationRegistry.hardwareCategory().items);
		
		statsTitleStrId = StringRes2.specs;
		nameStrId = StringRes2.topic_hardware;
		col1Weight = .35f;
		col2Weight = .65f;

		eventId = "view_ps_hardware";
        runEvalsEventId = "click_run_hrw_test_set";
		headerDrwId = DrawableRes2.ic_topic_hardware_cmp;
    }

    /**
     * Places the stats grid under the composite view, whereas the base class anchors it under the
     * top group.
     */
    static void alignBelowHeaderGroup(RelativeLayout.LayoutParams p) {
        p.addRule(BELOW, ID_HEADER_CMP_V);
        p.addRule(ALIGN_PARENT_LEFT);
    }

    @Override
    public View createHeaderView(int textViewWidth, int verticalMargin) {

        // There is no top-group wrapper here: the description, composite view and stats grid are
        // direct children of the header layout.
        int descTextHeight = cardTheme.getIntAttribute(CardStyle.cardHeightKey) * 4 / 3;

        RelativeLayout.LayoutParams descParams = relativeLayoutParams(textViewWidth, WRAP_CONTENT);
        ViewFactory.applyRules(descParams, p -> {
            p.addRule(ALIGN_PARENT_TOP);
            p.addRule(ALIGN_PARENT_RIGHT);
        });
        TextView descText = ViewFactory.textView(withId(ID_DESC_TEXT),
                descParams,
                textSize(16f), AppTheme.getTextColor(), regularFont);

        RelativeLayout.LayoutParams cmpParams =
                relativeLayoutParams(WRAP_CONTENT, descTextHeight, 0, 0, verticalMargin, 0);
        ViewFactory.applyRules(cmpParams, p -> {
            p.addRule(ALIGN_PARENT_LEFT);
            p.addRule(LEFT_OF, ID_DESC_TEXT);
            p.addRule(ALIGN_PARENT_TOP);
        });
        CompositeView cmpV = ViewFactory.compositeView(withId(ID_HEADER_CMP_V), cmpParams);

        RelativeLayout.LayoutParams statsParams =
                relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, verticalMargin);
        ViewFactory.applyRules(statsParams, HardwareTopic::alignBelowHeaderGroup);

        LinearLayout statsLayout = ViewFactory.verticalLinearLayout(
                withId(ID_STATS_GRID),
                statsParams,
                padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
                background(AppTheme.getCardDrawable()));

        RelativeLayout headerLayout = ViewFactory.relativeLayout(
                relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                descText,
                cmpV,
                statsLayout
        );

        setupHeaderUpdater(cmpV, descText, statsLayout);
        updateHeader();

        return headerLayout;
    }

	@Override
	public void fillInStats(ViewGroup grid) {

        // Returns early once the grid has children, so later updateHeader runs do not rebuild the
        // title, surface and rows.
        if (grid.getChildCount() > 0) return;

        // Runs before the surface callback is set, because that callback writes into the last two
        // rows of statsGridContent.
        initStats();

        grid.removeAllViews();
        Logger2.logObjects("> fill in stats");

        grid.addView(createStatsTitle(UiUtils.getString2(StringRes2.specs)));

		// Cleared so the next surface-ready event adds the rows; the main-thread check then sets
		// it again so later events add nothing.
		firstSurfCreation = false;
		surfaceCreatedCallback = () -> addGridCells(grid);

		GlSurfaceHolder glSurfaceHolder = new GlSurfaceHolder();

        glSurfaceHolder.attachSurface();
        glSurfaceHolder.setOnReady(() -> {
            Logger2.logObjects(">gl v ", DevSpecsHolderFactory.glVendor);
            Logger2.logObjects(">gl r ", DevSpecsHolderFactory.glRenderer);

            // Depends on initStats keeping GPU vendor and GPU renderer as the last two rows.
            statsGridContent[statsGridContent.length - 2][1] = DevSpecsHolderFactory.glVendor;
            statsGridContent[statsGridContent.length - 1][1] = DevSpecsHolderFactory.glRenderer;

            // Posted to the main thread because addGridCells creates and adds views; failures are
            // logged instead of thrown.
            ThreadHelper.runOnMainThread(() -> {
                try {
                    if (!firstSurfCreation) {
                        surfaceCreatedCallback.run();
                        firstSurfCreation = true;
                    }
                } catch (Throwable thr) {
                    Logger2.logWithCause("surf creat callback threw ", thr);
                }
            });
        });

        // Added after the title, so rows that addGridCells adds later appear below the surface
        // view.
        grid.addView(glSurfaceHolder.getView());
	}

    @Override
	public void initStats() {
		
		// Eight label/value rows; the GPU vendor and renderer values start empty until the GL
		// callback fills them.
		statsGridContent = new String[][] {
				{UiUtils.getString2(StringRes2.brand), DeviceInfo2.getBrand()},
                {UiUtils.getString2(StringRes2.model), DeviceInfo2.getModel()},
				{UiUtils.getString2(StringRes2.board), Build.BOARD},
				{UiUtils.getString2(StringRes2.chipset), DeviceInfo.getChipset()},
				{UiUtils.getString2(StringRes2.cpu_cores), DeviceInfo.getCpuCores()},
                {UiUtils.getString2(StringRes2.cpu_arch), Formats.join(Build.SUPPORTED_ABIS, ", ")},
				{UiUtils.getString2(StringRes2.gpu_vendor), ""},
				{UiUtils.getString2(StringRes2.gpu_renderer), ""}
		};
	}
}
