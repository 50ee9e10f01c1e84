package selvolix.smartalytics.ui.activity;

import android.view.View;

import selvolix.smartalytics.cards2.TopBarView;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;

/**
 * A screen made of a toolbar over one body view, without the tab bar.
 */
public class ToolbarActivity extends BaseActivity {

    protected TopBarView toolbar;

    protected void setBody(View body) {
        topBar = toolbar = new TopBarView();
        contentView = body;
        setContentView(ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams(-1, -1),
                toolbar.getView(),
                body));
    }

    /**
     * Call after setBody. The nav icon sits at the start and the action icon at the end; 0 means
     * none.
     */
    protected void setupToolbar(String title, int navIconRes, int actionIconRes) {
        setTopBarTitle(title, navIconRes, actionIconRes);
    }

    /** Callable from any thread: the toast is shown on the main thread. */
    public void showMessage(String text) {
        runOnUiThread(() -> showToast(text));
    }
}
