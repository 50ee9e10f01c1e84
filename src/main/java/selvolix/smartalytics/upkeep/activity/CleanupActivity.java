/*
 * Builds a storage cleanup screen with an arc gauge, a scrolling column of storage figures and a
 * two-column grid of category tiles. On start it shows a usage-access overlay when that permission
 * is missing; otherwise, or once the overlay is dismissed, it loads stats. Until the stats arrive,
 * a placeholder arc bounces on the main thread by re-posting itself every 50 ms.
 * StorageStatsCollector gathers the figures on a serial background thread. updateStats then runs
 * on the main thread, stops the bounce by zeroing progressStep, and draws one arc and one text row
 * per category.
 */
package selvolix.smartalytics.upkeep.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.modules.ColorRes2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.alerts.StorageStatsCollector;
import selvolix.smartalytics.ui.activity.DrawerActivity;
import selvolix.smartalytics.ui.view.ArcProgressView;
import selvolix.smartalytics.upkeep.model.PartitionStat;

public class CleanupActivity extends DrawerActivity {

    /**
     * Non-null only while the permission overlay exists; the dismiss handler clears it so a later
     * onStart can build a new one.
     */
    private Overlay permissionDialog;
    private ArcProgressView arcProgress;
    private LinearLayout statsContainer;
    float textSize = 15f;
    /**
     * Amount added to progressValue on each 50 ms tick; its sign flips at either end, and zero
     * ends the loop. It is volatile because onStop and updateStats write it while posted ticks
     * read it.
     */
    private volatile double progressStep = 10;
    private volatile double progressValue = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are derived from the screen. For a 1080 px width: margin 67, contentWidth 1080 -
        // 201 = 879, catViewSize 439, arcThickness 73.
        int margin = this.screenWidth / 16;
        int padding = this.screenHeight / 25;
        int contentWidth = this.screenWidth - margin * 2 - margin;
        int catViewSize = contentWidth / 2;
        // The gauge is the smaller of 2/5 of the height and 3/4 of the width, so at 1080x1920 it
        // is min(768, 810) = 768 px.
        int arcSize = Math.min(this.screenHeight * 2 / 5, this.screenWidth * 3 / 4);
        int arcThickness = catViewSize / 6;
        int statsText = this.screenWidth * 29 / 100;
        RelativeLayout.LayoutParams arcParams = LayoutParamsFactory.relativeLayoutParams(arcSize, arcSize, margin, 0, margin, padding);
        ViewFactory.configure(arcParams, params -> params.addRule(RelativeLayout.CENTER_HORIZONTAL));
        ArcProgressView arcView = ViewFactory.arcProgressView(arcParams);
        // The angles are in degrees: start at 315 and sweep 275, which leaves an 85 degree gap in
        // the ring.
        arcView.setStartAngle(315);
        arcView.setSweepAngle(275);
        arcView.setArcThickness(arcThickness);
        // A maximum of 100 serves only the placeholder animation; updateStats replaces it with the
        // partition size.
        arcView.setMaxProgress(100.0);
        arcView.setBaseColor(0xFFBBBBBB);
        arcProgress = arcView;
        // The stats column is 78% of the gauge height (599 px for a 768 px gauge) and scrolls when
        // its rows overflow. It is offset by statsText, which is 29% of the screen width.
        int tsh = ObjectUtils.floor(arcSize * 0.78);
        View statsView = ViewFactory.verticalLinearLayout(LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, tsh, statsText, 0),
                ViewFactory.scrollView(LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                        statsContainer = ViewFactory.verticalLinearLayout(LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, WRAP_CONTENT}))));
        LinearLayout.LayoutParams gridParams = LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, MATCH_PARENT, margin, 0);
        ViewFactory.configure(gridParams, params -> params.gravity = Gravity.CENTER_HORIZONTAL);
        View quickCleanView = createCategoryView(catViewSize, margin, UiUtils.getDrawable2(DrawableRes2.ic_quick_clean_v), "Quick clean");
        View mediaView = createCategoryView(catViewSize, margin, UiUtils.getDrawable2(DrawableRes2.ic_media_v), "Photos & Video");
        View appsView = createCategoryView(catViewSize, margin, UiUtils.getDrawable2(DrawableRes2.ic_cleanup_app_v), "Apps");
        View advancedView = createCategoryView(catViewSize, margin, UiUtils.getDrawable2(DrawableRes2.ic_cleanup_advanced_v), "Advanced");
        View menuView = ViewFactory.scrollView(LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                ViewFactory.gridLayout(ViewProps.columnCount(2), gridParams,
                        quickCleanView,
                        mediaView,
                        appsView,
                        advancedView));
        LinearLayout root = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, MATCH_PARENT}),
                ViewProps.backgroundColor(0xFFEEEEEE),
                ViewFactory.relativeLayout(LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, WRAP_CONTENT}),
                        arcView,
                        statsView),
                menuView);
        // Of the four tiles, only quick clean and apps get click listeners.
        quickCleanView.setOnClickListener(view -> navigateTo(QuickCleanActivity.class, false));
        appsView.setOnClickListener(view -> navigateTo(AppsStatsActivity.class, false));
        setContentWithView(root);
        setTopBarTitle(UiUtils.strings(StringRes2.upkeep_clean_stats_title), DrawableRes2.ic_menu_v, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This may already call loadStats, which only queues background work, so the animation
        // below still starts first. The first results then reach the main thread through a later
        // post.
        showPermissionDialog();
        // The step is one tenth of the current maximum, so one sweep takes ten ticks. Once stats
        // have loaded, the maximum is the partition size, and the step scales with it.
        progressStep = arcProgress.getMaxProgress() / 10.0;
        progressValue = 0;
        animateProgress();
    }

    @Override
    protected void onStop() {
        // Ends the placeholder animation loop; onStart starts it again.
        progressStep = 0;
        super.onStop();
    }

    void showPermissionDialog() {
        // The overlay is built only when usage access is missing and none exists yet. In every
        // other case, stats load at once.
        boolean showHasUsage = !PermissionUtils.hasUsageStats();
        if (permissionDialog == null && (showHasUsage)) {
            Overlay overlay = new Overlay();
            overlay.setTitle("Permissions required");
            permissionDialog = overlay;
            overlay.addText("The app needs your permission to find the installed apps, how much storage they occupy and access the files in the internal storage.",
                    UiUtils.dimens(DimenRes2.text_14), AppTheme.getTextColor());
            // Button padding is twice the text_24 dimension.
            int btnPad = UiUtils.dimens(DimenRes2.text_24) * 2;
            // always true here, the button is only offered while usage access is missing
            if (showHasUsage) {
                permissionDialog.addButton("App Usage", 0xFFFFFFFF, 0xFF826CE0, btnPad).setOnClickListener(this::openUsageSettings);
            }
            // Cancel dismisses the overlay, which fires the dismiss listener below. Stats are
            // therefore loaded whether or not access was granted.
            permissionDialog.addButton(UiUtils.strings(StringRes2.cancel), 0xFF000000, 0xFFAAAAAA, btnPad).setOnClickListener(permissionDialog::dismiss);
            permissionDialog.addDismissListener(this::onPermissionCardDismissed);
            showOverlay(permissionDialog, null);
        } else {
            loadStats();
        }
    }

    /**
     * Builds one square tile catViewSize wide on a rounded white background, with the icon at half
     * that size centred and the upper-cased name pinned to the bottom centre.
     */
    View createCategoryView(int catViewSize, int margin, Drawable drawable, String name) {
        RelativeLayout.LayoutParams iconParams = LayoutParamsFactory.relativeLayoutParams(new int[]{catViewSize / 2, catViewSize / 2});
        ViewFactory.configure(iconParams, params -> params.addRule(RelativeLayout.CENTER_IN_PARENT));
        RelativeLayout.LayoutParams labelParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.configure(labelParams, params -> {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        });
        View ret = ViewFactory.relativeLayout(
                LayoutParamsFactory.sizeOf(catViewSize, catViewSize, 0, 0, margin, margin),
                ViewProps.background(UiUtils.getDrawable2(DrawableRes2.bk_rect_rounded4_white)),
                ViewFactory.imageView(drawable, ImageView.ScaleType.CENTER_INSIDE, iconParams),
                ViewFactory.textView(name.toUpperCase(), ViewProps.textSize(15f), ViewProps.textColor(0xFF826CE0), FontCache.getSemiboldTypeface(), labelParams));
        return ret;
    }

    void loadStats() {
        // The collector works off the main thread and calls runStatsUpdate when done.
        ThreadHelper.executeSerial(() -> StorageStatsCollector.collect(this::runStatsUpdate));
    }

    void runStatsUpdate() {
        // The callback can arrive on the worker thread, so view updates are handed to the main
        // thread.
        ThreadHelper.runOnMainThread(this::updateStats);
    }

    void updateStats() {
        try {
            // Zeroing the step makes any already posted animateProgress tick return without
            // drawing or rescheduling, so it cannot overwrite the arcs drawn here.
            progressStep = 0;
            arcProgress.clearArcs();
            PartitionStat dataPartition = StorageStatsCollector.dataPartition;
            // Free percent is the complement of the used percent, e.g. 72% used gives 28% free.
            int avail = 100 - dataPartition.getUsePercent();
            long availKb = dataPartition.getSize() - dataPartition.getUsedSize();
            double partitionSize = dataPartition.getSize();
            // Sizes are in KiB, so making the whole partition the maximum lets each category arc
            // below cover its share of the ring.
            arcProgress.setMaxProgress(partitionSize);
            // Shifting by 10 turns KiB into MiB, e.g. 5,242,880 KiB gives 5120 MiB, shown below as
            // 5.0 GB.
            long availMb = availKb >> 10;
            showToast(availMb + " MiB / " + avail + "% free ");
            statsContainer.removeAllViews();
            arcProgress.clearArcs();
            statsContainer.addView(ViewFactory.textView(Formats.formatDoubleFixed(availMb / 1024.0, 1) + " GB", ViewProps.textColor(0xFF000000), ViewProps.textSize(24f), ViewProps.textGravity(Gravity.CENTER_HORIZONTAL), FontCache.getBoldTypeface()));
            statsContainer.addView(ViewFactory.textView("Free space", ViewProps.textColor(0xFF000000), ViewProps.textSize(20f), ViewProps.textGravity(Gravity.CENTER_HORIZONTAL), FontCache.getRegularTypefaceOrDefault()));
            // This value is passed on as KiB like every other row.
            long osSize = StorageStatsCollector.getPartitionBytes(1);
            addStorageRow("Android(OS)", osSize, null, 0xFFFF0000);
            long userAppsSize = StorageStatsCollector.userAppStats.getTotalBytes();
            addStorageRow("User apps", userAppsSize, StorageStatsCollector.userAppStats.getCount(), 0xFF0000FF);
            addStorageRow("Images", StorageStatsCollector.imageKb, StorageStatsCollector.imageScanResult, 0xFFF6871F);
            addStorageRow("Videos", StorageStatsCollector.videoKb, StorageStatsCollector.videoScanResult, UiUtils.getColor(ColorRes2.green_dull));
            addStorageRow("Audio", StorageStatsCollector.audioScan.getTotalBytes(), StorageStatsCollector.audioScan.getCount(), 0xFFE20074);
            addStorageRow("APK", StorageStatsCollector.apkScan.getTotalBytes(), StorageStatsCollector.apkScan.getCount(), 0xFFFF00FF);
            {
                // What is left of the used space after the OS, user apps, images, videos, audio
                // and APK files.
                long usedOtherKb = dataPartition.getUsedSize() - osSize - 0L - userAppsSize - StorageStatsCollector.imageKb - StorageStatsCollector.videoKb
                        - StorageStatsCollector.audioScan.getTotalBytes() - StorageStatsCollector.apkScan.getTotalBytes();
                statsContainer.addView(ViewFactory.textView("Other " + Formats.formatDoubleFixed((usedOtherKb >> 10) / 1024.0, 1) + " GB", ViewProps.textColor(0xFF826CE0), ViewProps.textSize(textSize), FontCache.getRegularTypefaceOrDefault(), ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)));
                Logger2.logObjects(">arcs ", arcProgress.getActualProgressArcsCount());
                // The remainder arc is added last, after all the category arcs.
                arcProgress.addArc(usedOtherKb, 0xFF826CE0, Paint.Cap.BUTT);
            }
        } catch (Throwable ex) {
            // Any failure is only logged; the rows and arcs added before it stay on screen.
            Logger2.logObjects("@cleanup stats display threw ", ex);
        }
    }

    void animateProgress() {
        // A zero step ends the loop; onStop and updateStats use this to stop it.
        if (progressStep != 0) {
            progressValue += progressStep;
            // Bounce between 0 and the maximum. With a maximum of 100 and a step of 10, values
            // climb to 100. The next tick computes 110, clamps it to 100 and reverses, so 100
            // shows twice; the same happens at 0.
            if (progressValue < 0) {
                progressValue = 0;
                progressStep = -progressStep;
            }
            if (progressValue > arcProgress.getMaxProgress()) {
                progressValue = arcProgress.getMaxProgress();
                progressStep = -progressStep;
            }
            arcProgress.clearArcs();
            arcProgress.addArc(progressValue, 0xFF826CE0);
            // Re-posting keeps the loop going at about 20 frames per second for as long as the
            // step is non-zero.
            ThreadHelper.postDelayed(this::animateProgress, 50L);
        }
    }

    void openUsageSettings(View view) {
        try {
            startActivitySafely(this, IntentFactory.usageAccessIntent());
            // Access is checked right after the settings screen is launched, so the button is
            // hidden only if access is already granted at that moment.
            if (PermissionUtils.hasUsageStats()) {
                view.setVisibility(View.GONE);
            }
        } catch (Throwable ex) {
            // Any failure to open the settings screen is shown to the user as an error overlay
            // instead of being thrown.
            handleOverlayEvent(new OverlayAction("Error", "Could not usage storage settings screen, please allow the app to read usage stats for it show how much storage the other apps use."));
        }
    }

    /**
     * Adds one text row and one arc of length kb in the given colour. files, when positive,
     * becomes a count prefix on the label.
     */
    void addStorageRow(String name, long kb, @Nullable Long files, int color) {
        String display = buildSizeLabel(name, kb, files);
        // The label is empty only when size is zero or negative and there is no positive file
        // count. With kb 0 and 5 files, the row reads just "5 " and adds an arc of length 0.
        if (!display.isEmpty()) {
            statsContainer.addView(ViewFactory.textView(display, ViewProps.textColor(color), ViewProps.textSize(textSize), ViewProps.textGravity(Gravity.CENTER_HORIZONTAL), FontCache.getRegularTypefaceOrDefault()));
            arcProgress.addArc(kb, color, Paint.Cap.BUTT);
        }
    }

    String buildSizeLabel(String name, long kb, @Nullable Long files) {
        double size;
        StringBuilder builder = new StringBuilder();
        String label;
        String unit;
        if (files != null && files > 0L) {
            builder.append(files).append(" ");
        }
        // The input is in KiB. >> 10 gives MiB, and / 1024.0 gives GiB. Example:
        // 2,097,152 KiB gives 2048 / 1024.0 = 2.0.
        size = (kb >> 10) / 1024.0;
        // GB is used from 0.1 GiB, i.e. from 105,472 KiB, where (kb >> 10) reaches 103.
        if (size >= 0.1) {
            label = Formats.formatDoubleFixed(size, 1);
            unit = UiUtils.strings(StringRes2.unit_gigabyte);
        } else {
            // Below 0.1 GiB the raw KiB is divided once to give MiB, e.g. 51,200 KiB gives 50.0
            // MB.
            size = kb / 1024.0;
            if (size >= 0.1) {
                label = Formats.formatDoubleFixed(size, 1);
                unit = UiUtils.strings(StringRes2.unit_megabyte);
            } else {
                // Below 0.1 MiB, i.e. under 103 KiB, the raw KiB count is shown, e.g. 80 KB.
                label = String.valueOf(kb);
                unit = UiUtils.strings(StringRes2.unit_kilobyte);
            }
        }
        // A zero or negative size leaves out the name and size, so the label keeps only any count
        // prefix.
        if (size > 0) {
            builder.append(name).append(" ").append(label).append(" ").append(unit);
        }
        return builder.toString();
    }

    /**
     * Clearing the reference lets the next showPermissionDialog call build a new overlay. Stats
     * load after any dismissal, and failures are logged instead of thrown.
     */
    void onPermissionCardDismissed(Overlay overlay) {
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            permissionDialog = null;
            loadStats();
        }, (ex) -> {
            Logger2.logObjects(ex);
        });
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored. Exceptions from startActivity are thrown to the caller, which
        // openUsageSettings catches.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
