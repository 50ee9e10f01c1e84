/*
 * Shows a list of per-app statistics, passing every value of StorageStatsCollector.StatType to
 * AppStatsAdapter, which fills the list; the list view is the whole screen content, under a top
 * bar titled Apps.
 */
package selvolix.smartalytics.upkeep.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.alerts.StorageStatsCollector;
import selvolix.smartalytics.upkeepui.cards.adapters.AppStatsAdapter;
import selvolix.smartalytics.ui.activity.DrawerActivity;

public class AppsStatsActivity extends DrawerActivity
{
	ListView listView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		listView = ViewFactory.listView();
		setContentWithView(listView);
		setTopBarTitle("Apps", DrawableRes2.ic_menu_v, 0);

		listView.setAdapter(new AppStatsAdapter(this, StorageStatsCollector.StatType.values()));
	}
}
