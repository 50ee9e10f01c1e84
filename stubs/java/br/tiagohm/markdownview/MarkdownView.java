/*
 * Stand-in for tiagohm's MarkdownView (br.tiagohm.markdownview.MarkdownView), which no registry
 * serves: a WebView that renders markdown to HTML with flexmark (as the library does) under the
 * style sheets added to it; only the members this app calls.
 */
package br.tiagohm.markdownview;

import android.content.Context;
import android.webkit.WebView;

import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import br.tiagohm.markdownview.css.StyleSheet;

public class MarkdownView extends WebView {

    private final List<StyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView addStyleSheet(StyleSheet styleSheet) {
        if (styleSheet != null && !styleSheets.contains(styleSheet)) {
            styleSheets.add(styleSheet);
        }
        return this;
    }

    public void loadMarkdown(String text) {
        Parser parser = Parser.builder().build();
        String body = HtmlRenderer.builder().build().render(parser.parse(text == null ? "" : text));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\">");
        for (StyleSheet styleSheet : styleSheets) {
            html.append(styleSheet.toHTML());
        }
        html.append("</head><body>").append(body).append("</body></html>");
        loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "UTF-8", null);
    }
}
