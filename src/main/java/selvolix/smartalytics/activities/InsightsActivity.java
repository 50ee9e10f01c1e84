/*
 * Shows a details screen under a top bar with the app name and a fixed version subtitle. The
 * screen holds a blue "App traffic stats" button followed by the views of the wrappers in holders,
 * here a single CommandFragment. Tapping the button calls showDetailView, which clears
 * detailsGroup, button included, and shows a new UsageStatsPanel in its place.
 */
package selvolix.smartalytics.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app.usage.CommandFragment;
import selvolix.smartalytics.app.usage.UsageStatsPanel;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

import io.selvolix.zinny.R;

public class InsightsActivity extends TermsRedirectActivity {

    private ViewGroup detailsGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithLayout(R.layout.activity_insights);

        setTopBarTitle(getString(R.string.app_name), R.drawable.ic_menu_v, 0);
        topBar.getSubtitleView().setText( "v. 3.1.1 - 171809523" );
        topBar.getSubtitleView().setOnClickListener(this::onVersionClicked);

        detailsGroup = findViewById(R.id.details_group);
        // The views of these wrappers are appended after the stats button, in array order.
        ViewWrapper[] holders = { new CommandFragment() };

        // A full-width text button with a large margin; its viewAction builds a fresh
        // UsageStatsPanel on each tap.
        detailsGroup.addView(
            ViewFactory.textView(
                LayoutParamsFactory.marginLayoutParams(-1, -2, UiUtils.getDimensionPixelSize2( R.dimen.margin_large)),
                ViewProps.padding(UiUtils.getDimensionPixelSize2( R.dimen.margin_small)),
                "App traffic stats",
                ViewProps.textSize(18.0f),
                ViewProps.textColor(Color.WHITE),
                ViewProps.textGravity(Gravity.CENTER),
                ViewProps.background(new RoundedRectDrawable( Color.BLUE)),
                ViewProps.viewAction(view ->
                    showDetailView(new UsageStatsPanel()))));

        for (ViewWrapper holder : holders) {
            detailsGroup.addView( holder.getView() );
        }
    }

    /**
     * Each call leaves the given wrapper's view as the only child, so calling it again swaps one
     * detail view for another.
     */
    void showDetailView(ViewWrapper holder) {
        detailsGroup.removeAllViews();
        detailsGroup.addView( holder.getView() );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void onVersionClicked(View unusedView) {
    }
}
