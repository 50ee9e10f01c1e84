/*
 * Stand-in for tiagohm MarkdownView's inline style sheet (br.tiagohm.markdownview.css.
 * InternalStyleSheet), which no registry serves: font faces and rules written into a style
 * element; only the members this app calls.
 */
package br.tiagohm.markdownview.css;

public class InternalStyleSheet implements StyleSheet {

    private final StringBuilder css = new StringBuilder();

    public void addFontFace(String fontFamily, String fontStretch, String fontStyle, String fontWeight, String... src) {
        css.append("@font-face {font-family: '").append(fontFamily).append("';");
        appendIfSet("font-stretch", fontStretch);
        appendIfSet("font-style", fontStyle);
        appendIfSet("font-weight", fontWeight);
        if (src != null && src.length > 0) {
            css.append("src: ").append(String.join(", ", src)).append(';');
        }
        css.append("}\n");
    }

    public void addRule(String selector, String... declarations) {
        css.append(selector).append(" {");
        for (String declaration : declarations) {
            css.append(declaration).append(';');
        }
        css.append("}\n");
    }

    private void appendIfSet(String property, String value) {
        if (value != null && !value.isEmpty()) {
            css.append(property).append(": ").append(value).append(';');
        }
    }

    @Override
    public String toHTML() {
        return "<style>\n" + css + "</style>\n";
    }
}
