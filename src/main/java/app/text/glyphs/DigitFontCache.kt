/*
 * Parses a typeface's embedded font bytes once per data hash and caches the parsed font with the
 * glyph ids needed to mask text. getFont gathers these ids from the font's Unicode and Windows
 * cmap subtables: every mapped glyph for the code points in digitRanges, plus single glyphs for
 * the bullet, space and at-sign entries. Callers obtain a CachedFont from getFont before calling
 * replaceGlyphRange, which overwrites a run's glyphs in place with that font's bullet glyph;
 * clearGlyphs instead zeroes a whole run.
 */
package app.text.glyphs

import org.apache.fontbox.ttf.CmapSubtable
import org.apache.fontbox.ttf.OTFParser
import org.apache.fontbox.ttf.TTFParser
import org.apache.fontbox.ttf.TrueTypeFont
import org.apache.pdfbox.io.RandomAccessReadBuffer
import com.microsoft.clarity.models.display.blobs.TextBlobRun
import com.microsoft.clarity.models.display.typefaces.Typeface
import java.io.ByteArrayInputStream
import java.io.IOException

@Suppress("NewApi")
internal class DigitFontCache {
    /**
     * The digitGlyphIds set never contains 0, but bulletGlyph, spaceGlyph and atGlyph may be 0
     * when their code point is unmapped.
     */
    class CachedFont(
        val font: TrueTypeFont,
        val digitGlyphIds: Set<Long>,
        val bulletGlyph: Long,
        val spaceGlyph: Long,
        val atGlyph: Long
    )

    val fontParser: TTFParser =
        TTFParser()
    val fallbackParser: OTFParser =
        OTFParser()
    /**
     * Keyed by the typeface's data hash, so typefaces with equal hashes share one parse; nothing
     * here removes entries.
     */
    val fontsByHash: MutableMap<String, CachedFont> =
        mutableMapOf()

    @Throws(IOException::class)
    fun getFont(typeface: Typeface): CachedFont {
        /**
         * A null hash throws before any parsing.
         */
        val dataHash: String = typeface.dataHash!!
        if (!fontsByHash.containsKey(dataHash)) {
            val font: TrueTypeFont = try {
                // Any exception from the TrueType parse falls back to the OpenType parser; a
                // failure there propagates out of getFont.
                fontParser.parseEmbedded(ByteArrayInputStream(typeface.data))
            } catch (e: Exception) {
                fallbackParser.parse(
                    RandomAccessReadBuffer(
                        ByteArrayInputStream(typeface.data)
                    )
                )
            }

            val cmaps: Array<CmapSubtable> =
                font.cmap.cmaps

            // Platform ids 0 and 3 are the Unicode and Windows cmap platforms; at least one such
            // subtable must exist, or the last() calls below throw.
            val cmapsWithTarget: List<CmapSubtable> =
                cmaps.filter { it.platformId == 0 || it.platformId == 3 }

            val glyphIds: MutableSet<Long> =
                mutableSetOf()

            // Collect the glyph ids of every decimal digit the font maps
            cmapsWithTarget.forEach { cmap ->
                digitRanges.forEach { digitRange ->
                    digitRange.forEach { codePoint ->
                        glyphIds += cmap.getGlyphId(codePoint.toInt()).toLong()
                    }
                }
            }

            // getGlyphId returns 0 for unmapped code points, so dropping 0 leaves only digits the
            // font actually maps.
            glyphIds -= 0L

            // The single glyphs come from the last matching subtable only, unlike the digits,
            // which are merged across all of them.
            fontsByHash[dataHash] =
                CachedFont(font, glyphIds, cmapsWithTarget.last().getGlyphId(8226).toLong(), cmapsWithTarget.last().getGlyphId(32).toLong(), cmapsWithTarget.last().getGlyphId(64).toLong())
        }
        return fontsByHash[dataHash]!!
    }

    fun clearGlyphs(run: TextBlobRun) {
        // Glyph id 0 is the same id getFont discards as unmapped.
        for (i in run.glyphs!!.indices) {
            run.glyphs!![i] = 0
        }
    }

    companion object {
        /**
         * Each range spans ten consecutive code points, for example 48..57 for '0'..'9'.
         */
        val digitRanges: List<IntRange> =
            listOf(
            '0'.code..'9'.code,
            1632..1641,
            1776..1785,
            1984..1993,
            2406..2415,
            2534..2543,
            2662..2671,
            2790..2799,
            2918..2927,
            3046..3055,
            3174..3183,
            3302..3311,
            3430..3439,
            3558..3567,
            3664..3673,
            3792..3801,
            3872..3881,
            4160..4169,
            4240..4249,
            6112..6121,
            6160..6169,
            6470..6479,
            6608..6617,
            6784..6793,
            6800..6809,
            6992..7001,
            7088..7097,
            7232..7241,
            7248..7257,
            42528..42537,
            43216..43225,
            43264..43273,
            43472..43481,
            43504..43513,
            43600..43609,
            44016..44025,
            65296..65305,
            66720..66729,
            68912..68921,
            69734..69743,
            69872..69881,
            69942..69951,
            70096..70105,
            70384..70393,
            70736..70745,
            70864..70873,
            71248..71257,
            71360..71369,
            71472..71481,
            71904..71913,
            72016..72025,
            72784..72793,
            73040..73049,
            73120..73129,
            73552..73561,
            92768..92777,
            92864..92873,
            93008..93017,
            120782..120791,
            120792..120801,
            120802..120811,
            120812..120821,
            120822..120831,
            123200..123209,
            123632..123641,
            124144..124153,
            125264..125273,
            130032..130041
        )

        /**
         * Replaces the glyphs from [start] to [end] (walking in either direction) with the
         * bullet glyph, stopping at the first space glyph.
         */
        @Suppress("NewApi")
        fun replaceGlyphRange(
            cache: DigitFontCache,
            run: TextBlobRun,
            cachedFont: CachedFont,
            start: Int,
            end: Int,
        ) {
            // With start=5 and end=2 the step is -1, so indices 5, 4, 3, 2 are visited;
            // out-of-range indices are skipped, and a space glyph stops the loop, leaving itself
            // and all later indices unchanged.
            for (i in IntProgression.fromClosedRange(start, end, if (start > end) -1 else 1)) {
                if (i >= 0 && i < run.glyphs!!.size) {
                    val glyph: Long? = run.glyphs!![i]
                    if (glyph == cachedFont.spaceGlyph) {
                        break
                    }

                    run.glyphs!![i] = cachedFont.bulletGlyph
                }
            }
        }
    }
}
