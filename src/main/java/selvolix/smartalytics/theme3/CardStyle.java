/*
 * Bundles a card's pixel width and height, background drawable and three text styles as
 * attributes. The style's own text and background colors are read from AppTheme's palette when it
 * is constructed, so they stay the same after a later palette switch.
 */
package selvolix.smartalytics.theme3;

import android.graphics.drawable.Drawable;

public class CardStyle extends BaseStyle {

	public static String cardWidthKey = "cardWidthPx";
	public static String cardHeightKey = "cardHeightPx";
	public static String iconWidthRatioKey = "iconWidthRatio";
	public static String cardTitleTextThemeKey = "cardTitleTextTheme";
	public static String cardDataBlackTextThemeKey = "cardDataBlackTextTheme";
	public static String cardDataGreenTextThemeKey = "cardDataGreenTextTheme";
	public static String detailCardBkDrwKey = "detailCardBkDrw";

	public CardStyle(int cardWidthPx, int cardHeightPx, Drawable bkDrawable, TextStyle titleTextTheme, TextStyle blackDataTextTheme, TextStyle greenDataTextTheme) {
		super(AppTheme.getTextColor(), AppTheme.getCardBkColor());

		setAttribute(cardWidthKey, cardWidthPx);
		setAttribute(cardHeightKey, cardHeightPx);
		setAttribute(detailCardBkDrwKey, bkDrawable);
		setAttribute(cardTitleTextThemeKey, titleTextTheme);
		setAttribute(cardDataBlackTextThemeKey, blackDataTextTheme);
		setAttribute(cardDataGreenTextThemeKey, greenDataTextTheme);
	}

	/**
	 * Copies only these six attributes and reads the colors again from AppTheme's current palette
	 * rather than from the source style. Width and height are unboxed, so both must be present in
	 * the source.
	 */
	public CardStyle(CardStyle copy) {
		this(copy.getIntAttribute(cardWidthKey),
				copy.getIntAttribute(cardHeightKey),
				(Drawable) copy.getAttribute(detailCardBkDrwKey),
				(TextStyle) copy.getAttribute(cardTitleTextThemeKey),
				(TextStyle) copy.getAttribute(cardDataBlackTextThemeKey),
				(TextStyle) copy.getAttribute(cardDataGreenTextThemeKey));
	}

}
