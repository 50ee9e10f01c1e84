package selvolix.smartalytics.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.tracking.Analytics2;

import br.tiagohm.markdownview.MarkdownView;

/**
 * Shows the markdown text of "contentExtra" under the title of "titleExtra". An "eventKey" extra
 * is tracked when the screen opens.
 */
public class MarkdownActivity extends BaseActivity {

    protected MarkdownView markdownView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        markdownView = new MarkdownView(this);
        markdownView.addStyleSheet(AppTheme.getCssStyle());
        setContentLayout(markdownView);
        panel.setVisibility2(View.GONE);
        setTopBarTitle(getIntent().getStringExtra("titleExtra"), IconRes.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(v -> finish());

        String content = getIntent().getStringExtra("contentExtra");
        if (content != null) {
            markdownView.loadMarkdown(content);
        }
        String eventKey = getIntent().getStringExtra("eventKey");
        if (eventKey != null) {
            Analytics2.trackName(eventKey);
        }
    }
}
