/*
 * Builds the evaluation results page on a layout inflated in the constructor. fillDeviceInfo
 * appends one row per device property that has a value. showEvalDashboard appends a heading and a
 * dashboard for each evaluation group and returns the overall status it computed.
 * createShareIntent renders the page as it currently stands into a JPEG stored in the media store
 * and wraps its location in a send intent. Each fill method only adds views, so calling one twice
 * duplicates its rows.
 */
package selvolix.smartalytics.charging;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.OverallEvalStatus;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.cards.DeviceInfoProvider;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.evaluation.items.EvalGroup;

import java.util.Date;
import java.util.List;

public class EvalResultsPage extends ViewWrapper<ViewGroup> {

    public LinearLayout deviceInfoGroup;
    BaseStyle textTheme;

    public EvalResultsPage() {
        view = (ViewGroup) UiUtils.inflateView(LayoutIds.view_eval_results);
        deviceInfoGroup = (LinearLayout) view.findViewById(IdRes2.device_info_group);
        textTheme = ThemeRegistry.getTheme("eval_TextTheme");
    }

    /**
     * Returns null if any step throws. For example, Bitmap.createBitmap rejects a view that has
     * not yet been laid out and has zero width or height.
     */
    public @Nullable Intent createShareIntent(ContentResolver resolver) {
        Intent sendIntent = null;
        try {
            // The bitmap matches the view's current size, so the page must be laid out before
            // sharing.
            Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            //fill background for canvas - only the bitmap JPEG format doesn't support alpha channel
            Paint paint = new Paint();
            paint.setColor(UiUtils.getColor(Colors.bk_eval));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);

            view.draw(c);

            // The image is saved through the given resolver with the share title, and the returned
            // location string becomes the stream sent with the intent.
            String s = MediaStore.Images.Media.insertImage(resolver, b,
                    UiUtils.getString2(StringRes2.eval_result_share_title), "...");

            Uri imageUri =  Uri.parse(s);
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } catch (Exception ex) {
            Logger2.logObjects(">evalResHld  createBitmap threw ", ex);
        }
        return sendIntent;
    }

    /**
     * Each entry of DeviceInfoProvider.properties pairs a name resource id with an icon id. The
     * provider is refreshed first, so the values reflect the current state.
     */
    public void fillDeviceInfo() {
        DeviceInfoProvider.refresh();
        for (int[] propSet : DeviceInfoProvider.properties) {
            int nameId = propSet[0];
            int iconId = propSet[1];
            String value = DeviceInfoProvider.getValue(nameId);
            // Properties with a null or empty value get no row.
            if (value != null && !value.isEmpty()) {
                View row = UiUtils.inflateView(LayoutIds.view_device_info_row);
                deviceInfoGroup.addView(row);
                DeviceInfoRow rowHolder = new DeviceInfoRow(row, iconId, UiUtils.getString2(nameId), value);
                rowHolder.findChildrenOfTypeLogged(TextView.class, textTheme);
            }
        }
    }

    /**
     * Statuses in overallEvalStatus.setStatuses line up with groups by position. idx is advanced
     * for every group, including those whose dashboard is empty, so later groups still read their
     * own status.
     */
    public OverallEvalStatus showEvalDashboard() {
        List<EvalGroup> groups = EvalManager.copyEvalSets(view.getContext());
        LinearLayout.LayoutParams headingParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headingParams.leftMargin = headingParams.rightMargin = UiUtils.getDimensionPixelSize2(Dimens.margin_h_eval_grid);
        headingParams.topMargin = UiUtils.getDimensionPixelSize2(Dimens.margin_large);
        LinearLayout.LayoutParams progsParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progsParams.leftMargin = progsParams.rightMargin = UiUtils.getDimensionPixelSize2(Dimens.margin_h_eval_grid);

        String template = UiUtils.getString2(StringRes2.eval_last_result_date_template);
        OverallEvalStatus overallEvalStatus = EvalManager.computeOverallStatus(groups);
        int idx = 0;
        for (EvalGroup set : groups) {
            ViewGroup row = (ViewGroup) UiUtils.inflateView(LayoutIds.view_eval_dashboard);
            EvalDashboard dashboard = new EvalDashboard(row, set.progressItems, false, false);
            OverallEvalStatus.SetStatus setStatus = overallEvalStatus.setStatuses.get(idx++);
            if (!dashboard.isEmpty()) {
                View headingRow = UiUtils.inflateView(LayoutIds.view_eval_dashboard_title);
                EvalDashboardRow dashboardRow = new EvalDashboardRow(headingRow);
                view.addView(dashboardRow.getView(), headingParams);
                dashboardRow.title.setText(set.name);
                dashboardRow.icon.setImageDrawable(set.icon);
                // The date line is set only when a last evaluation time is recorded, meaning a
                // value above zero. Otherwise the description keeps its layout text.
                if (setStatus.lastEvalTime > 0L) {
                    String sDate = Formats.formatDotDate(new Date(setStatus.lastEvalTime));
                    String sLastCompletionText = String.format(template, sDate);
                    dashboardRow.description.setText(sLastCompletionText);
                }
                // Shows passed out of suitable, for example "3/5", and the bar uses the same two
                // numbers as its progress and maximum.
                dashboardRow.progressText.setText(setStatus.passed + "/" + setStatus.suitable);
                dashboardRow.progressBar.setMax(setStatus.suitable);
                dashboardRow.progressBar.setProgress(setStatus.passed);
                view.addView(dashboard.getView(), progsParams);
                // The text theme is applied after the views are added, to every TextView found
                // inside the dashboard and its heading.
                dashboard.findChildrenOfTypeLogged(TextView.class, textTheme);
                dashboardRow.findChildrenOfTypeLogged(TextView.class, textTheme);
            }
        }
        return overallEvalStatus;
    }

    class DeviceInfoRow extends ViewWrapper<View> {
        ImageView iconImage;
        TextView labelText;
        TextView valueText;

        /**
         * An iconId of 0 leaves the layout's own icon in place.
         */
        public DeviceInfoRow(@DrawableRes View root, int iconId, String labelValue, String description) {
            this.view = root;
            iconImage = (ImageView) root.findViewById(IdRes2.icon_image);
            labelText = (TextView) root.findViewById(IdRes2.label_text);
            valueText = (TextView) root.findViewById(IdRes2.value_text);
            if (iconId != 0) {
                iconImage.setImageResource(iconId);
            }
            labelText.setText(labelValue);
            valueText.setText(description);

        }
    }

    /**
     * Holds the views of one group heading row, found by id, for showEvalDashboard to fill.
     */
    class EvalDashboardRow extends ViewWrapper<View> {
        ImageView icon;
        TextView title;
        TextView progressText;
        ProgressBar progressBar;
        TextView description;

        public EvalDashboardRow(View view) {
            this.view = view;
            icon = (ImageView) view.findViewById(IdRes2.title_image);
            title = (TextView) view.findViewById(IdRes2.title_text);
            progressText = (TextView) view.findViewById(IdRes2.progress_text);
            progressBar = (ProgressBar) view.findViewById(IdRes2.progress_view);
            description = (TextView) view.findViewById(IdRes2.description_text);
        }
    }
}
