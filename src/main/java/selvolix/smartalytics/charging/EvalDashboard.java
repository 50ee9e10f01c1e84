/*
 * Builds an evaluation dashboard inside a given ViewGroup, with one inflated row per
 * ProgressEvalItem, keyed in a map by the descriptor's toString(). Each Row reads the stored
 * result from EvalManager when refreshed, and shows a mapped status text with a tinted icon, or a
 * not-applicable label. Clicking a row opens an overlay with its details, and a long press
 * resubmits its evaluation. evaluateAll walks the child views through their Row tags and hands the
 * descriptors whose mode bits ask for it to EvalManager.forceExecute. Callers then use
 * updateResult and setRowProgress with the same descriptor key, and both return early when the
 * constructor got no entries, because the map is then never created.
 */
package selvolix.smartalytics.charging;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.ui.animation.DrawableAnimationController;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.ResultMapper;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.autonomy.BatteryAutonomyProbe;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.evaluation.items.ProgressEvalItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvalDashboard extends ViewWrapper<ViewGroup> {

    /**
     * Keyed by the descriptor's toString(), which is also the key for EvalManager.getEvalResult; a
     * duplicate key replaces the map entry, but both row views stay in the container.
     */
    protected Map<String,Row> rows;
    /**
     * Chooses the frame-animated progress image when true and the plain ProgressBar when false;
     * setAnimated lets it be true only above API 22.
     */
    protected boolean animated;

    public EvalDashboard(ViewGroup evalDashboard, @Nullable List<ProgressEvalItem> entries,
                               boolean hideIfEmpty, boolean includeAll) {
        view = evalDashboard;
        setAnimated(true);

        if(entries == null || entries.isEmpty()) {
            // 4 is View.INVISIBLE, so the empty container still keeps its layout space.
            view.setVisibility(4);
            return;
        }
        boolean hasResults = false;
        rows = new HashMap<>();
        for(ProgressEvalItem pe : entries) {

            // check if eval should be part of dashboard
            if(!includeAll && !pe.getDescriptor().affectsProgress()) continue;

            Row row = new Row(view.getContext(), pe);
            String key = pe.getDescriptor().toString();
            rows.put(key, row);
            view.addView(row.getView());
            // Becomes true once any included row's key already has a stored result, and is not
            // checked again after that.
            if(!hasResults) hasResults = EvalManager.getEvalResult(key) != null;
        }
        // 8 is View.GONE, so the empty dashboard takes no space until updateResult or evaluateAll
        // makes it visible.
        if (hideIfEmpty && !hasResults) view.setVisibility(8);
    }

    // mode bit 0x02: evaluate while no result is present, bit 0x08: always evaluate
    public boolean shouldEvaluate(Row row) {
        // For example, mode 0x0A always evaluates, mode 0x02 evaluates only until the row has a
        // result, and mode 0 never evaluates.
        int m = row.entry.getMode();
        if ((m & 0x02) != 0 && !row.isReady()) return true;
        else if ((m & 0x08) != 0) return true;
        else return false;
    }
    public void evaluateAll() {

        List<EvaluationDescriptor> evals = new ArrayList<>();
        boolean visible = false;
        // Walks the child views rather than the map, so the Row tag set in the Row constructor is
        // what links a view back to its entry; an untagged child is not evaluated but still counts
        // towards visibility.
        for (int i = 0; i < view.getChildCount(); i++) {
            View rowView = view.getChildAt(i);
            Object tag = rowView.getTag();
            if(tag != null && tag instanceof Row) {
                Row row = (Row) tag;

                // hide selected rows that have no result yet
                if (row.entry.isSelected() && !row.isReady()) {
                    rowView.setVisibility(View.GONE);
                }

                if (shouldEvaluate(row)) {
                    Logger2.logDebug("evaluating " + row.entry.getDescriptor());
                    evals.add(row.entry.getDescriptor());
                }
            }
            // only set container to visible if at least one row is visible
            if(!visible) visible = rowView.getVisibility() == View.VISIBLE;
        }
        // Called even when no row qualified, in which case the list is empty.
        EvalManager.forceExecute(evals);

        // Only ever shows the container here and never hides it, so a dashboard that was already
        // visible stays visible when every row is gone.
        if(visible) view.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        if (rows != null) {
            Collection<Row> dashRows = rows.values();
            for (Row row : dashRows) {
                // Only rows that have created an animation controller are touched, so on devices
                // without animation the ProgressBar is left as it is.
                if(row.progressAnimation != null) {
                    row.setLoading(false);
                    row.progressAnimation.release();
                }
            }
        }
    }

    public boolean isEmpty() {
        return view == null || view.getChildCount() == 0;
    }

    public void refreshRows() {
        if(rows == null) return;
        Collection<Row> dashRows = rows.values();
        for (Row row : dashRows) {
            row.refresh();
        }
    }

    /**
     * The row pulls its result from EvalManager through refresh, using descriptorId as the map
     * key; the container is shown as soon as that row counts as ready.
     */
    public void updateResult(String descriptorId, TestResult result) {
        if(rows == null) return;

        Row row = rows.get(descriptorId);
        if(row == null) {
            Logger2.logDebug("eval dash no view for " + descriptorId);
            return;
        }
        row.refresh();
        if(row.ready && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setRowProgress(String descriptorId, boolean progress) {
        if(rows == null) return;

        Row row = rows.get(descriptorId);
        if(row == null) return;

        Logger2.logDebug("toggle progress " + progress + " for " + descriptorId);
        row.setLoading(progress);
    }

    public void setAnimated(boolean value) {
        // LOLLIPOP_MR1 is API 22, so animation is used from API 23 on; below that the row shows
        // its ProgressBar.
        if(value) animated = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
        else animated = false;
    }

    /**
     * Wraps one inflated dashboard row for a single entry; ready is true once the row shows a
     * stored result or a not-applicable label, and detailText is set only in the result case.
     */
    class Row extends ViewWrapper<View> {
        ProgressEvalItem entry;
        TextView titleText;
        TextView descriptionText;
        ImageView icon;
        View statusGroup;
        TextView statusText;
        ImageView statusImage;
        ImageView progressImage;
        ProgressBar progressBar;
        protected DrawableAnimationController progressAnimation;
        String detailText;
        boolean ready;

        public Row(Context context, ProgressEvalItem entry) {
            this.entry = entry;
            view = View.inflate(context, LayoutIds.view_dashboard_row, null);
            // The tag lets evaluateAll map this child view back to its Row.
            view.setTag(this);
            view.setOnClickListener(v -> {
                // detailText is null until refresh has shown a result, so a click before that does
                // nothing.
                if(detailText != null)
                    ActivityLauncher.broadcastAction(new OverlayAction(entry.getText(), detailText));
            });
            view.setOnLongClickListener(v -> {
                EvaluationDescriptor descriptor = entry.getDescriptor();
                if(descriptor != null) {

                    // on long press re-evaluate this entry
                    EvalManager.saveSequenceDuration(EvalManager.defaultDelay);
                    EvalManager.submitEvals(descriptor);
                }
                return true;
            });

            titleText = view.findViewById(IdRes2.eval_text);
            descriptionText = view.findViewById(IdRes2.eval_description_text);
            icon = view.findViewById(IdRes2.eval_image);
            statusGroup = view.findViewById(IdRes2.status_group);
            statusText = view.findViewById(IdRes2.status_text);
            progressImage = view.findViewById(IdRes2.progress_image);
            progressBar = view.findViewById(IdRes2.progress_bar);

            statusImage = view.findViewById(IdRes2.status_image);

            icon.setImageDrawable(entry.getIcon());
            titleText.setText(entry.getText());
            // Placeholder text that is never replaced within this class.
            descriptionText.setText("? - ?");

            // Shows any result that EvalManager already holds at construction time.
            refresh();
        }

        public void refresh() {
            EvaluationDescriptor descriptor = entry.getDescriptor();
            if(descriptor == null) return;

            Context context = view.getContext();
            // An unsuitable descriptor is shown as not applicable, without an icon, and counts as
            // ready without looking up a result.
            if (descriptor.unsuitable) {
                view.setVisibility(View.VISIBLE);
                statusGroup.setVisibility(View.VISIBLE);
                statusText.setText(context.getString(StringRes2.eval_status_not_applicable));
                statusImage.setVisibility(View.GONE);
                statusText.setTextColor(context.getResources().getColor(Colors.gray_very_dark));
                ready = true;

            } else {
                TestResult result = EvalManager.getEvalResult(descriptor.toString());
                if (result != null) {
                    view.setVisibility(View.VISIBLE);
                    statusGroup.setVisibility(View.VISIBLE);

                    ResultMapper mapper = descriptor.resultInterpreter;
                    // The descriptor's own interpreter takes priority, and the shared status model
                    // is used when none is set.
                    if(mapper == null) mapper = EvalManager.getEvalStatusModel();

                    // The red circle is the default drawable; only the tint below changes its
                    // color.
                    statusImage.setImageDrawable(context.getResources().getDrawable(DrawableRes2.ic_circle_red));
                    try {
                        mapper.apply(result);
                        String text = mapper.getText();
                        Integer iconColor = mapper.getNumber();
                        // When the first mapper gives no text, the text comes from the status
                        // model, but iconColor keeps the first mapper's value.
                        if(text == null || text.isEmpty()) {
                            mapper = EvalManager.getEvalStatusModel();
                            mapper.apply(result);
                            text = mapper.getText();
                        }
                        statusText.setText(text);
                        // With a null color, the text color and icon visibility keep whatever
                        // state they had before.
                        if (iconColor != null) {
                            statusText.setTextColor(iconColor);
                            if (!descriptor.entersScore) statusImage.setVisibility(View.GONE);
                            else {
                                statusImage.setVisibility(View.VISIBLE);
                                statusImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    ready = true;
                    detailText = buildDetails(result);

                } else {
                    // INVISIBLE keeps the row's height while no result exists.
                    statusGroup.setVisibility(View.INVISIBLE);
                    ready = false;
                    this.detailText = null;
                }
            }
        }
        public boolean isReady() {
            return this.ready;
        }
        public void setLoading(boolean loading) {
            // Loading hides the status group; in animated mode each call builds a new controller
            // after releasing any previous one, so repeated calls don't stack animations.
            if(loading) {
                statusGroup.setVisibility(View.INVISIBLE);
                if(animated) {
                    progressImage.setVisibility(View.VISIBLE);
                    if(progressAnimation != null) progressAnimation.release();

                    progressAnimation = new DrawableAnimationController(view.getContext(), Drawables.progress_bar_ani_v);
                    progressImage.setImageDrawable(progressAnimation.getDrawable());
                    progressAnimation.setAnimating(true);

                }else progressBar.setVisibility(View.VISIBLE);

            } else {
                // The controller is released but not cleared, so stopProgress will still find it
                // later.
                statusGroup.setVisibility(View.VISIBLE);

                if(animated) {
                    progressImage.setVisibility(View.GONE);
                    if(progressAnimation != null) {
                        progressAnimation.release();
                    }
                } else progressBar.setVisibility(View.GONE);
            }
        }
        String buildDetails(TestResult<?> result) {
            Context context = view.getContext();
            StringBuilder message = new StringBuilder();
            String description = entry.getDescription();
            if(description != null) message.append(description).append("\n\n");
            // The start time is read as epoch milliseconds; a non-numeric string throws
            // NumberFormatException, which nothing in this method or in refresh catches.
            long startTime = Long.parseLong(result.getStartTime());
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startTime);
            String dateStr = Formats.formatSlashDateTime(startCal.getTime());
            message.append(context.getString(StringRes2.eval_last_check)).append(" ").append(dateStr).append("\n");

            // Stays empty when the status code isn't a number, so the status line then ends right
            // after the label.
            String statusString = "";
            String statusCode = result.getResultStatus();
            try {
                statusString = EvalManager.getStatusLabel(Integer.parseInt(statusCode));
            }catch(Throwable t) {}
            // The battery autonomy probe with an InsufficientData error shows a not-ready hint in
            // place of the status line.
            if(BatteryAutonomyProbe.class.equals(entry.getDescriptor().evalClass) &&
                    "InsufficientData".equals(result.getErrorCode())) {
                message.append(context.getString(StringRes2.battery_autonomy_eval_not_ready_hint));

            } else {
                message.append(context.getString(StringRes2.eval_status))
                        .append(" ").append(statusString)
                        .append("\n");
            }
            Map details = result.getDetails();
            if(details != null && !details.isEmpty()) {
                // Each detail is appended as "key : value" on its own line, in the map's iteration
                // order.
                for(Object e : details.entrySet()) {
                    Map.Entry<String,?> entry = (Map.Entry<String,?>) e;
                    message.append(entry.getKey()).append(" : ").append(entry.getValue()).append("\n");
                }
            }
            return message.toString();
        }
    }
}
