/*
 * Provides default building blocks for AI insight request parameters, which implementations
 * assemble in fillParameters. buildRequest first adds subscription data, then lets the
 * implementation write a plain-text block of "label: value" lines and an optional JSON array of
 * test results. Card values read through collectParams are also written to InsightManager's shared
 * map, which cardParams later reads. As a result, the order in which sources run across requests
 * decides what cardParams can report.
 */
package selvolix.smartalytics.insights;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.eval.model.CardKeys;
import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.evaluation.ResultMapper;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.battery.SimSlotCollector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

public interface InsightParamSource {

    /**
     * Subscription fields are set before fillParameters runs, so an implementation may read or
     * extend what the base request holds.
     */
    default AiInsightReqData buildRequest() {
        AiInsightReqData data = baseRequest();
        fillParameters(data);
        return data;
    }

    void fillParameters(AiInsightReqData data);

    default String localizedLabel(String label) {
        // Maps a card key to its string resource, falling back to the key itself.
        return ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(CardKeys.cardStrIds.get(label)), label);
    }

    default String formatLine(String label, String value) {
        // Degree signs are rewritten, so "Battery temperature" with "31.5°C" gives "Battery
        // temperature: 31.5deg C" followed by a newline.
        String formattedValue = value.replaceAll("°", "deg ");
        return label + ": " + formattedValue + "\n";
    }

    @NonNull
    default String deviceInfo() {
        // Produces four lines: brand, model, UI language, and the store subscription id, or "none"
        // when there is no subscription.
        String subId = "none";

        Pair<String, String> iab = InAppStore.getSubscriptionPair();
        if (iab != null && iab.first != null) {
            subId = iab.first;
        }

        return formatLine("brand", DeviceInfoUtils.getBrand()) +
                formatLine("model",DeviceInfoUtils.getModel()) +
                formatLine("language", InsightManager.currentLanguage()) +
                formatLine("subscription", subId);
    }

    @NonNull
    default String cardParams(@NonNull Collection<String> cardKeys) {
        StringBuilder params = new StringBuilder();

        if (cardKeys != null) {
            Logger2.logObjects(">ainsinpbld cards data ", cardKeys);

            for (Map.Entry<String, String> entry : InsightManager.cacheEntries()) {
                if (cardKeys.contains(entry.getKey())) {
                    String value = entry.getValue();
                    params.append(formatLine(localizedLabel(entry.getKey()), value));
                }
            }
        }

        return params.toString();
    }

    /**
     * Each value comes from the card's supplier and is then reformatted for display, except that
     * "Radio type" turns its number into a generation name. If reformatting throws, the raw
     * supplier value is still kept, but a card whose lookup or supplier throws adds nothing. Every
     * added value also goes to the shared map.
     */
    default String collectParams(String... cardKeys) {
        StringBuilder params = new StringBuilder();
        CardStyle cardStyle = EvalThemes.createCardDataGreenTheme(200, 100);

        for (String key : cardKeys) {
            BaseItem card = KpiCards.getCard(key, cardStyle);
            Object value = null;

            try {
                Callable<?> callable = card.getSupplier();
                value = callable.call();

                if ("Radio type".equals(key)) {
                    value = SimSlotCollector.getGenerationName(Integer.parseInt(value.toString()));
                }
                else {
                    value = ((DynamicItem)card).getFormatter().apply(value);
                }
            }
            // a card without a readable value is left out
            catch (Throwable t) {}

            if (value != null) {
                String string = value.toString();
                params.append(formatLine(CardKeys.getText(key), string));
                InsightManager.putCache(key, string);
            }
        }

        return params.toString();
    }

    /**
     * Leaves the subscription fields unset when the store has no subscription pair.
     */
    default AiInsightReqData baseRequest() {
        AiInsightReqData aiData = new AiInsightReqData();
        Pair<String, String> iab = InAppStore.getSubscriptionPair();

        if (null != iab) {
            aiData.setGooSubId(iab.first);
            aiData.setGooToken(iab.second);
        }

        return aiData;
    }

    @NonNull
    default void appendTests(Collection<EvalItem> tests, StringBuilder paramsBuilder) {
        // Tests are numbered from 1. A test whose result lookup throws is skipped without using a
        // number, and nothing is appended when no entry is built. Two tests give "\nTests:
        // [{"test1":...},{"test2":...}]".
        if (tests != null) {
            JsonArray stests = new JsonArray();
            TestResult<?> ttr;
            int ctr = 1;

            for (EvalItem et: tests) {
                try {
                    ttr = EvalManager.getEvalResult(et.getDescriptor().toString());
                    JsonElement item = buildTestEntry(ctr++, et, ttr);
                    if (item != null) stests.add(item);
                } catch (Throwable t) {
                    Logger2.logException(">ainsinpbld assemble eval threw ", t);
                }
            }

            if (stests.size() > 0) {
                paramsBuilder.append("\nTests").append(": ").append(JsonMapper.toJsonString(stests));
            }
        }
    }

    /**
     * last-status is "N/A" when there is no result. last-result and last-performed are added only
     * when a result exists; the start time is parsed as a long and shown as "N/A" when that fails.
     */
    default JsonElement buildTestEntry(int number, EvalItem et, @Nullable TestResult tr) {
        JsonObject item = new JsonObject();

        item.addProperty("test" + number, et.getText());
        item.addProperty("last-status", ObjectUtils.callOrDefault(() -> InsightManager.statusLabel(tr.getResultStatus()), "N/A"));

        if (tr != null) {
            String resText = ObjectUtils.callOrDefault(() -> interpretResult(et, tr), "");
            Logger2.logObjects(">ainsinpbld result: ", resText);
            item.addProperty("last-result", resText);

            String pTime = ObjectUtils.callOrDefault(
                    () -> Formats.formatIsoDateTimeMinutes(Long.parseLong(tr.getStartTime())), "N/A");
            item.addProperty("last-performed", pTime);
        }

        return item;
    }

    default <T> String interpretResult(EvalItem et, TestResult<T> tr) {
        // The mapper belongs to the test's descriptor, so it must be applied to this result right
        // before its text is read.
        ResultMapper mapper = et.getDescriptor().resultInterpreter;
        mapper.apply(tr);

        return mapper.getText();
    }
}
