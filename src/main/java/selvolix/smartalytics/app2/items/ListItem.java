/*
 * Joins the icon and text contracts into one type for list entries.
 */
package selvolix.smartalytics.app2.items;

public interface ListItem extends HasIcon, HasText {
}
