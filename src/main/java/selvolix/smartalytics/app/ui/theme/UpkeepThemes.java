package selvolix.smartalytics.app.ui.theme;

import android.content.res.ColorStateList;

import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.ui.Res;
import selvolix.smartalytics.ui.style.TextStyles;
import selvolix.smartalytics.ui.theme.ThemeColors;
import selvolix.smartalytics.theme3.ThemeRegistry;

/**
 * Registers the upkeep themes.
 */
public interface UpkeepThemes {
	/**
	 * Themes are looked up by these exact string keys, so renaming one means changing its lookups.
	 */
	static void registerThemes() {
		ThemeRegistry.register("upkeep_TextTheme", TextStyles::create);
		ThemeRegistry.register("upkeep_SwitchThumbColors", UpkeepThemes::createSwitchColors);
	}

	static ThemeColors createSwitchColors() {
		// ColorStateList takes the first matching state set, so order matters: disabled is grey
		// even when checked, checked is blue, and the empty set catches the rest.
		return new ThemeColors(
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
								Res.color(Colors.blue_z2),
								0xffdddddd
						}
				)
		);
	}
}
