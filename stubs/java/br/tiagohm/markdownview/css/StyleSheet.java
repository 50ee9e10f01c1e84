/*
 * Stand-in for tiagohm MarkdownView's style sheet type (br.tiagohm.markdownview.css.StyleSheet),
 * which no registry serves: the HTML that puts the sheet into the page.
 */
package br.tiagohm.markdownview.css;

public interface StyleSheet {
    String toHTML();
}
