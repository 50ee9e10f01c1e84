/*
 * Shows logs in a drawer activity with a "Logs" top bar; a LogFragment view fills the logs_root
 * container.
 */
package selvolix.smartalytics.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app.usage.LogFragment;
import selvolix.smartalytics.ui.activity.DrawerActivity;

import io.selvolix.zinny.R;

public class LogsActivity extends DrawerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithLayout(R.layout.activity_logs);

        setTopBarTitle("Logs", R.drawable.ic_menu_v, 0);

        // The fragment's view fills logs_root in both directions (-1 is match parent).
        logsHolder = new LogFragment();
        ((ViewGroup) findViewById( R.id.logs_root )).addView(logsHolder.getView(), ViewFactory.createLayoutParams(-1, -1));
    }

    /**
     * Assigned in onCreate and null before it runs.
     */
    LogFragment logsHolder;

}
