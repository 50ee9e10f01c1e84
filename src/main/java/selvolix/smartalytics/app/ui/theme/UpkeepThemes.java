/*
 * Registers two named theme factories under fixed keys: the default text style and a switch style
 * built from a color list.
 */
package selvolix.smartalytics.app.ui.theme;

import android.content.res.ColorStateList;

import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.config2.ThemeDefaults;
import selvolix.smartalytics.theme3.SwitchStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;

/**
 * Registers the upkeep themes.
 */
public interface UpkeepThemes {
	static void registerThemes() {
		ThemeRegistry.register("upkeep_TextTheme", ThemeDefaults::defaultTextStyle);
		ThemeRegistry.register("upkeep_SwitchThumbColors", UpkeepThemes::createSwitchColors);
	}

	/**
	 * ColorStateList uses the first state set that matches. Disabled (the negated enabled
	 * attribute) gives light grey and checked gives blue_z2. The empty set matches every other
	 * state, so it has to stay last.
	 */
	static SwitchStyle createSwitchColors() {
		return new SwitchStyle(
				0,
				0,
				new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_enabled},
								new int[]{android.R.attr.state_checked},
								new int[]{}
						},
						new int[]{
								0xffdddddd,
								UiUtils.getColor(Colors.blue_z2),
								0xffdddddd
						}
				)
		);
	}
}
