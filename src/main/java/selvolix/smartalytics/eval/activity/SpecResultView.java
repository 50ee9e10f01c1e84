/*
 * Overlay that compares a user's chosen phone specs with the specs detected in a result record. It
 * shows the verdict with an icon, the user's choice and the detected brand and model. It then
 * lists each detected spec in sorted order with a match icon and both values, and fills in the "n
 * / m matching specs" summary once the loop is done. It ends with the raw detected specs as JSON.
 * Any exception stops the build, and an error text with the stack trace is appended after whatever
 * views were already added.
 */
package selvolix.smartalytics.eval.activity;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static selvolix.smartalytics.core.ObjectUtils.callOrDefaultLogged;
import static selvolix.smartalytics.convert.Formats.stackTraceToString;
import static selvolix.smartalytics.convert.JsonMapper.getTree;
import static selvolix.smartalytics.core.logging.Logger2.logError;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;
import static selvolix.smartalytics.app2.UiUtils.getDimensionPixelSize2;
import static selvolix.smartalytics.app2.UiUtils.getDrawable2;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.marginLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewProps.background;
import static selvolix.smartalytics.ui.builder.ViewProps.children;
import static selvolix.smartalytics.ui.builder.ViewProps.linearGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;

public class SpecResultView extends Overlay {

    /**
     * Holds three text views per compared spec: name with icon, the user's value and the detected
     * value.
     */
    LinearLayout rowsLayout;
    TextView matchSummaryView;

    public SpecResultView(String yourChoice, JsonObject yourChoiceMap, JsonElement formData) {
        super();
        try {
            JsonObject record = formData.getAsJsonObject();

            JsonElement verdictElement = record.get("fakeDetectionVerdict");
            // A missing or JSON-null verdict becomes null, which describeVerdict reports as
            // "inconclusive".
            String fakeDetectionVerdict = verdictElement == null || verdictElement.isJsonNull() ? null : verdictElement.getAsString();

            String resultText = "Results: " + describeVerdict(fakeDetectionVerdict);

            // Only the exact code "OK" gets the matched icon; every other code, including null,
            // gets the different icon.
            int resultDrawableId = "OK".equals(fakeDetectionVerdict) ? DrawableRes2.ic_spec_matched_v : DrawableRes2.ic_spec_different_v;

            contentContainer.setGravity(Gravity.LEFT);

            contentContainer.addView(textView(
                    marginLayoutParams(-2, -2, 0, getDimensionPixelSize2(Dimens.margin_large)),
                    resultText,
                    textColor(AppTheme.getTextColor()),
                    textSize(18f),
                    AppTheme.getRegularTypeface(),
                    children(null, null, getDrawable2(resultDrawableId), null)

            ));

            contentContainer.addView(ViewFactory.textView(
                    layoutParams(-2, -2),
                    "Your choice: " + yourChoice,
                    ViewProps.textColor(AppTheme.getTextColor()),
                    ViewProps.textSize(16f),
                    AppTheme.getBoldTypeface()
            ));

            // "specs" holds a JSON document as a string and is parsed a second time here. If it is
            // missing or does not parse, an empty object is used, so no rows are built and the
            // summary stays blank.
            JsonObject phoneFeatures = callOrDefaultLogged(() -> getTree().parse(record.get("specs").getAsString()).getAsJsonObject(), new JsonObject());

            // Either part falls back to "" when it is absent. For Brand "B" and Model "M" this
            // gives "B M".
            String detectedPhone =
                    callOrDefaultLogged(() -> stripQuotes(phoneFeatures.get("Brand").getAsString()), "") + " " +
                            callOrDefaultLogged(() -> stripQuotes(phoneFeatures.get("Model").getAsString()), "");
            // When both parts are empty the joined value is a single space, which trims to empty
            // and is shown as " -".
            if (detectedPhone.trim().isEmpty()) {
                detectedPhone = " -";
            }
            contentContainer.addView(textView(
                    layoutParams(-2, -2),
                    "Detected device: " + detectedPhone,
                    textColor(AppTheme.getTextColor()),
                    textSize(16f),
                    AppTheme.getBoldTypeface()
            ));

            // Created empty and filled after the loop, because the totals are only known once all
            // specs have been compared.
            matchSummaryView = textView(
                    marginLayoutParams(-1, -2, 0, getDimensionPixelSize2(Dimens.margin_large), 0, 0),
                    "",
                    textGravity(Gravity.CENTER_HORIZONTAL),
                    textColor(AppTheme.getTextColor()),
                    textSize(18f),
                    AppTheme.getRegularTypeface()
            );

            contentContainer.addView(matchSummaryView);

            rowsLayout = verticalLinearLayout(
                    marginLayoutParams(-1, -2, 0, getDimensionPixelSize2(Dimens.margin_xlarge)),
                    padding(getDimensionPixelSize2(Dimens.margin_medium)),
                    linearGravity(Gravity.LEFT),
                    background(getDrawable2(DrawableRes2.bk_rect_rounded4_blue)));

            contentContainer.addView(rowsLayout);

            Set<String> specNames = phoneFeatures.keySet();

            List<String> specNameList = new ArrayList<>(specNames);
            // Natural String order is case-sensitive, so "Model" sorts before "brand".
            Collections.sort(specNameList);

            int comparedCount = 0;
            int matchCount = 0;

            for (String specName : specNameList) {

                comparedCount++;

                // Each value falls back to its default ("" for the choice, "-" for the detected
                // value) when the call does not succeed.
                Object yourPhoneValue = callOrDefaultLogged(() -> yourChoiceMap.get(specName), "");
                Object detectedPhoneValue = callOrDefaultLogged(() -> phoneFeatures.get(specName), "-");

                int drawableId = DrawableRes2.ic_spec_different_v;

                // The Gson elements are compared, so type matters as well as text: the string "8"
                // is not equal to the number 8.
                boolean equal = callOrDefaultLogged(() -> yourPhoneValue.equals(detectedPhoneValue), false);
                if (equal) {
                    drawableId = DrawableRes2.ic_spec_matched_v;
                    matchCount++;
                }

                rowsLayout.addView(
                        textView(
                                marginLayoutParams(-2, -2),
                                textGravity(Gravity.CENTER_VERTICAL),
                                formatSpecKey(specName),
                                textColor(AppTheme.getTextColor()),
                                textSize(16f),
                                AppTheme.getRegularTypeface(),
                                children(getDrawable2(drawableId), null, null, null)

                        ));

                // toString on a Gson string element keeps its JSON quotes, so stripQuotes turns
                // "\"6 GB\"" into 6 GB.
                rowsLayout.addView(
                        textView(
                                marginLayoutParams(-2, -2),
                                "Your choice: " + stripQuotes(yourPhoneValue.toString()),
                                textColor(AppTheme.getTextColor()),
                                textSize(15f),
                                AppTheme.getBoldTypeface()
                        ));

                // The bottom margin on this last view of a group separates one spec from the next.
                rowsLayout.addView(
                        textView(
                                marginLayoutParams(-2, -2, 0, 0, 0, getDimensionPixelSize2(Dimens.margin_xlarge)),
                                "Detected phone: " + stripQuotes(detectedPhoneValue.toString()),
                                textColor(AppTheme.getTextColor()),
                                textSize(15f),
                                AppTheme.getBoldTypeface()
                        ));
            }

            // For example, 3 matches out of 5 gives "3 / 5 matching specs"; with no specs the text
            // stays empty.
            if (comparedCount > 0) {
                matchSummaryView.setText(matchCount + " / " + comparedCount + " matching specs");
            }

            contentContainer.addView(textView(
                    marginLayoutParams(-2, -2, 0, getDimensionPixelSize2(Dimens.margin_large)),
                    JsonMapper.toJsonString(phoneFeatures),
                    textColor(AppTheme.getTextColor()),
                    textSize(14f),
                    AppTheme.getBoldTypeface()
            ));

        } catch (Throwable e) {
            logError(">spccomphld threw ", e);
            contentContainer.addView(textView("Failed displaying result: " + stackTraceToString(e),
                    AppTheme.getTextColor(), textSize(16f), AppTheme.getBoldTypeface()));

        }
    }

    /**
     * Known codes are mapped to readable words, and any other code is used as is. "NOK" gives
     * "Possible fake ( NOK ) " and "X" gives "X ( X ) ".
     */
    String describeVerdict(String verdictCode) {
        if (verdictCode == null) {
            return "inconclusive";
        }

        String description = verdictCode;
        switch (verdictCode) {
            case "NULL":
                description = "Model not found";
                break;
            case "OK":
                description = "Genuine";
                break;
            case "NOK":
                description = "Possible fake";
                break;
            case "WRONG_MODEL":
                description = "Model mismatch";
        }

        return description + " ( " + verdictCode + " ) ";
    }

    String formatSpecKey(String key) {
        // Every underscore becomes a space and a leading space is added, so "screen_size" becomes
        // " screen size".
        String result = " " + key.replaceAll("_", " ");
        logObjects(">speccmphld key ", key, " -> ", result);
        return result;
    }

    String stripQuotes(String text) {
        // Removes every double quote, including any inside the value, not only those at the ends.
        return text.replaceAll("\"", "");
    }
}
