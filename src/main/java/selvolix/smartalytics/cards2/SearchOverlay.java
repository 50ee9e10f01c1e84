/*
 * Adds a Markdown view, then a hidden empty text view that becomes titleView because it is the
 * first addText call. Text set on getTextView() is rendered as Markdown into the visible view on
 * every change.
 */
package selvolix.smartalytics.cards2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import br.tiagohm.markdownview.MarkdownView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.theme3.AppTheme;

public class SearchOverlay extends Overlay implements TextWatcher {
    MarkdownView searchBox;

    public SearchOverlay() {
        super();

        searchBox = new MarkdownView(view.getContext());
        searchBox.addStyleSheet(AppTheme.getCssStyle());
        contentContainer.addView(searchBox, LayoutParamsFactory.layoutParams(
                new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT}));
        addText("", (int) AppTheme.getSmallTextSize(), AppTheme.getTextColor());

        titleView.addTextChangedListener(this);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Re-renders the whole text on each change, not just the changed range.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchBox.loadMarkdown(s.toString());
    }
}
