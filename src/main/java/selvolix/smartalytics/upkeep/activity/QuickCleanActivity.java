/*
 * Lists storage categories that can be cleaned, under a "Safe to clean" and a "To be considered"
 * header, in a scrolling list above a bottom button. The app cache size is read once in onCreate
 * and shown as a row. The recycle bin size is computed on the thread pool and passed to
 * updateRecycleBin, which adds, replaces or removes its row on the main thread. The recycle bin
 * row's action clears the bin off the main thread and then recomputes the size, which goes through
 * updateRecycleBin again.
 */
package selvolix.smartalytics.upkeep.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.cards2.TopBarView;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.LayoutRes2;
import selvolix.smartalytics.alerts.StorageStatsCollector;
import selvolix.smartalytics.app.ui.rows.IconTextRow;
import selvolix.smartalytics.ui.activity.BaseActivity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static selvolix.smartalytics.app2.UiUtils.getDimensionPixelSize2;
import static selvolix.smartalytics.app2.UiUtils.getDrawable2;
import static selvolix.smartalytics.app2.UiUtils.inflateView;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.relativeLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.configure;
import static selvolix.smartalytics.ui.builder.ViewFactory.fullyRoundedButton;
import static selvolix.smartalytics.ui.builder.ViewFactory.relativeLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.scrollView;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.withId;
import static selvolix.smartalytics.core.memory.SizeUnits.toWholeMegabytes;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;

public class QuickCleanActivity extends BaseActivity {

    /**
     * Scroll content holding the two section headers and the rows addRow inserts after them.
     */
    private LinearLayout listContainer;
    private View safeSection;
    private View considerSection;
    /**
     * Row currently shown for the recycle bin, or null when none is shown; kept so that a new size
     * replaces the old row instead of adding a second one.
     */
    IconTextRow recycleBinRow;

    /**
     * Inserts a row directly after the given view, so rows added later after the same header
     * appear above earlier ones. With the header at index 0, the app cache row goes to 1; a later
     * recycle bin row also goes to 1 and pushes app cache to 2. If after is not a child, the row
     * goes to index 1; the after view is tagged with Boolean true.
     */
    IconTextRow addRow(View after, String title, String description, Consumer<View> onToggle) {
        int idx = listContainer.indexOfChild(after);
        if (idx < 0) idx = 0;
        IconTextRow row = new IconTextRow(title, description, onToggle);
        listContainer.addView(row.getView(), idx + 1);
        after.setTag(true);
        return row;
    }

    void onAppsStatsClicked(View view) {
        navigateTo(AppsStatsActivity.class, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View topBarView = inflateView(LayoutRes2.view_top_bar);
        // The list runs from the top down to just above the button with id 1013, so the button
        // stays at the bottom while the list scrolls.
        RelativeLayout.LayoutParams buttonParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                getDimensionPixelSize2(DimenRes2.margin_large), getDimensionPixelSize2(DimenRes2.margin_small));
        configure(buttonParams, params -> params.addRule(ALIGN_PARENT_BOTTOM));
        ButtonStyle buttonStyle = new ButtonStyle(Color.WHITE, 0xFF826CE0);
        buttonStyle.setFilled(true);
        RelativeLayout.LayoutParams listParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        configure(listParams, rel -> {
            rel.addRule(ALIGN_PARENT_TOP);
            rel.addRule(ABOVE, 1013);
        });

        setContentView(verticalLinearLayout(
                topBarView,
                relativeLayout(
                        layoutParams(MATCH_PARENT, MATCH_PARENT),
                        fullyRoundedButton(
                                withId(1013),
                                buttonParams,
                                "Clean selected categories".toUpperCase(),
                                buttonStyle
                        ),
                        scrollView(
                                listParams,
                                listContainer = verticalLinearLayout(
                                        layoutParams(MATCH_PARENT, WRAP_CONTENT),
                                        padding(getDimensionPixelSize2(DimenRes2.margin_medium)),

                                        safeSection = textView(
                                                "Safe to clean",
                                                textColor(Color.BLACK),
                                                textSize(18f),
                                                padding(getDimensionPixelSize2(DimenRes2.margin_small)),
                                                FontCache.getRegularTypefaceOrDefault()
                                        ),
                                        considerSection = textView(
                                                "To be considered",
                                                textColor(Color.BLACK),
                                                textSize(18f),
                                                padding(getDimensionPixelSize2(DimenRes2.margin_small)),
                                                FontCache.getRegularTypefaceOrDefault()
                                        )
                                )
                        )
                )
        ));

        topBar = new TopBarView(topBarView);
        topBar.getTitleText().setText("Quick Clean");
        topBar.getTitleText().setTypeface(FontCache.getBoldTypeface());
        ImageView backIcon =
                topBar.createIcon(getDrawable2(DrawableRes2.ic_arrow_back_black_v));
        topBar.getStartGroup().addView(backIcon);
        topBar.getStartGroup().setOnClickListener(view -> finish());

        // Unlike the recycle bin size, the app cache size is read synchronously here on the main
        // thread; the row's action is onAppsStatsClicked, which navigates to AppsStatsActivity.
        addRow(safeSection, "App cache:",
                toWholeMegabytes(StorageStatsCollector.getUserAppCacheBytes()) + "MB", this::onAppsStatsClicked);
        // The size computation is started on the thread pool and reports the byte count to
        // updateRecycleBin.
        ThreadHelper.executeOnThreadPool(() -> StorageStatsCollector.computeRecycleBinSize(this::updateRecycleBin));
    }


    /**
     * Receives the recycle bin size from the callback given to computeRecycleBinSize, so every
     * view change is posted to the main thread. bytes >> 10 is whole kilobytes rounded down: 1500
     * bytes gives 1 KB, and anything under 1024 gives 0, which removes the row instead of showing
     * it.
     */
    void updateRecycleBin(long bytes) {
        long kb = bytes >> 10;
        if (kb > 0) {
            ThreadHelper.runOnMainThread(() -> {
                try {
                    // The old row is removed before the new one is added, so repeated calls never
                    // stack rows; failures are logged rather than thrown out of the posted task.
                    if (recycleBinRow != null) listContainer.removeView(recycleBinRow.getView());
                    recycleBinRow = addRow(safeSection, "Recycle Bin:", kb + " KB", this::onCleanClicked);
                } catch (Throwable t) {
                    logObjects("@qkcln recb threw ", t);
                }
            });
        } else {
            ThreadHelper.runOnMainThread(() -> {
                try {
                    if (recycleBinRow != null) {
                        listContainer.removeView(recycleBinRow.getView());
                        recycleBinRow = null;
                    }
                } catch (Throwable t) {
                    logObjects("@qkcln recb threw ", t);
                }
            });
        }
    }

    /**
     * Row action of the recycle bin row, passed to IconTextRow through addRow in updateRecycleBin.
     */
    void onCleanClicked(View view) {
        // Clearing runs on the thread pool, off the main thread; the size is read again afterwards
        // so the row is updated, or removed once the bin is empty.
        ThreadHelper.executeOnThreadPool(() -> StorageStatsCollector.clearRecycleBin(
                () -> StorageStatsCollector.computeRecycleBinSize(this::updateRecycleBin)));
    }
}
