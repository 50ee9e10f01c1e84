package app.text.glyphs;

import com.microsoft.clarity.models.display.blobs.TextBlobRun;
import com.microsoft.clarity.models.display.typefaces.Typeface;

import org.apache.fontbox.ttf.CmapLookup;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** Example: the cache finds a font's digit glyphs and masks a run of them up to a space. */
public class DigitFontCacheTest {

    @Test
    public void digitsBeforeASpaceBecomeBullets() throws Exception {
        // one of the app's fonts, a copy of DejaVu Sans
        byte[] data = Files.readAllBytes(Paths.get("src/main/assets/f_grotesk_regular.otf"));
        DigitFontCache cache = new DigitFontCache();
        DigitFontCache.CachedFont font = cache.getFont(new Typeface("grotesk", data));
        CmapLookup cmap = font.getFont().getUnicodeCmapLookup();
        long one = cmap.getGlyphId('1'), two = cmap.getGlyphId('2'), three = cmap.getGlyphId('3');
        assertTrue(font.getDigitGlyphIds().contains(one) && font.getDigitGlyphIds().contains(three));

        TextBlobRun run = new TextBlobRun(new long[]{one, two, font.getSpaceGlyph(), three});
        DigitFontCache.Companion.replaceGlyphRange(cache, run, font, 0, 3);

        long bullet = font.getBulletGlyph();
        assertArrayEquals(new long[]{bullet, bullet, font.getSpaceGlyph(), three}, run.getGlyphs());
    }
}
