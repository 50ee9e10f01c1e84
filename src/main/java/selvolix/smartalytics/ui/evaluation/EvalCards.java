/*
 * Builds the list items for the device evaluation screen: one card per topic, an overall-status
 * card and a review card. initCards fills the shared textStyle from the current theme. topicCards
 * then hands that style, one shared arrow badge and one shared card background to each topic card,
 * so initCards has to run first. Each topic card pairs a TopicScores method, supplied as a
 * Callable, with a click action that opens DeviceTopicActivity for a topic key. The communication
 * card instead goes through a store purchase query before it opens.
 */
package selvolix.smartalytics.ui.evaluation;

import static selvolix.smartalytics.core.ActivityLauncher.startActivity;
import static selvolix.smartalytics.core.ObjectUtils.newHashMap;
import static selvolix.smartalytics.core.Session.getContext;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;
import static selvolix.smartalytics.cards.EvalManager.computeOverallStatus;
import static selvolix.smartalytics.cards.EvaluationRegistry.getSections;
import static selvolix.smartalytics.app2.UiUtils.getDrawable2;
import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.app2.UiUtils.tintDrawable;
import static selvolix.smartalytics.theme3.AppTheme.getActionColor;
import static selvolix.smartalytics.theme3.AppTheme.getCardDrawable;
import static selvolix.smartalytics.theme3.AppTheme.getOrangeColor;
import static selvolix.smartalytics.theme3.AppTheme.getPassColor;
import static selvolix.smartalytics.theme3.AppTheme.getRegularTypeface;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;
import static selvolix.smartalytics.app.wallet.InAppStore.applyToStore;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.view.View;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.eval.activity.DeviceTopicActivity;
import selvolix.smartalytics.eval.model.OverallEvalStatus;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.card.EvalSummaryCard;
import selvolix.smartalytics.card.ReviewCardPopup;
import selvolix.smartalytics.card.TestResultsCard;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.theme3.TextStyle;

import io.selvolix.zinny.R;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

public class EvalCards {
    /**
     * Set only by initCards and read by topicCards. It is null until initCards runs.
     */
    public static TextStyle textStyle;

    /**
     * The value is 30 seconds. The field is public and not final, so other code may change it.
     */
    public static long cacheDurationMs = 30_000L;

    /**
     * Builds textStyle from the theme's text color and regular typeface at size 14f. Theme values
     * are read at call time, so calling it again creates a fresh style, while cards built earlier
     * keep the old object.
     */
    public static void initCards(){
        textStyle = new TextStyle(
                getTextColor(),
                0,
                newHashMap(
                        TextStyle.textSizeKey, 14f,
                        TextStyle.textTypefaceKey, getRegularTypeface()
                )
        );
        new TextStyle(
                getTextColor(),
                0,
                newHashMap(
                        TextStyle.textSizeKey, 27f,
                        TextStyle.textTypefaceKey, getRegularTypeface()
                )
        );
        new TextStyle(
                getOrangeColor(),
                0,
                newHashMap(
                        TextStyle.textSizeKey, 24f,
                        TextStyle.textTypefaceKey, getRegularTypeface()
                )
        );

        new TextStyle(
                getPassColor(),
                0,
                newHashMap(
                        TextStyle.textSizeKey, 27f,
                        TextStyle.textTypefaceKey, getRegularTypeface()
                )
        );
    }


    /**
     * A Boolean preference stored under the key reviewCard_Pk.
     */
    public static final PrefItem<Boolean> reviewCardFlag = new PrefItem<>("reviewCard_Pk", Boolean.class);



    /**
     * Starts DeviceTopicActivity with the topic key in the topicIdExtra extra. The keys come from
     * the click lambdas in topicCards.
     */
    static  void openTopic(String activityKey ){
        Intent detailIntent = new Intent(getContext(), DeviceTopicActivity.class);
        detailIntent.putExtra("topicIdExtra", activityKey);
        startActivity(detailIntent);
    }

    /**
     * Wraps the arguments into a DynamicItem rendered by a new EvalSummaryCard. scores is a raw
     * Callable, so the type it returns is not checked here.
     */
    public static DynamicItem topicCard(int w, int h, Drawable bg, int title, Callable scores, Consumer<View> callableAccept) {
        DynamicItem item = new DynamicItem(
                w,
                h,
                bg,
                title,
                scores,
                new EvalSummaryCard(),
                callableAccept
        );
        return item;
    }

    /**
     * Returns ten cards in a fixed order: battery, hardware, memory, storage, audio, sensors,
     * screen, camera, communication and security. Every card gets the same w and h.
     */
    public static List<BaseItem<Pair<Integer, Integer>>> topicCards(int w, int h) {
        List<BaseItem<Pair<Integer, Integer>>> list = new Vector<>();
        // The same background and badge Drawable objects are given to every card, so a change made
        // to one of them shows on all ten.
        Drawable bg = getCardDrawable();

        Drawable main = getDrawable2(R.drawable.ic_arrow_back_black_v);
        // With both the start and end angles at 180 degrees, the arrow is turned half a turn at
        // any level. setLevel(1) moves the level off its initial 0 so the drawable recomputes its
        // rotation.
        RotateDrawable ic = new RotateDrawable();
        ic.setDrawable(tintDrawable(main, getActionColor()));
        ic.setFromDegrees(180);
        ic.setToDegrees(180);
        ic.setLevel(1);


        // The third argument goes to topicCard's bg parameter but is the topic's icon; the card's
        // real background is set afterwards with setBackground. TopicScores::batteryScores is only
        // referenced here and is not run.
        DynamicItem batteryTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_battery_v),
                R.string.eval_set_energy,
                TopicScores::batteryScores,
                v -> openTopic("batteryTopic")
                );
        batteryTopic.setFormatter(textStyle);
        batteryTopic.setBadge(ic);
        batteryTopic.setBackground(bg);
        list.add(batteryTopic);


        DynamicItem hardwareTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_hardware_v),
                R.string.eval_set_hardware,
                TopicScores::hardwareScores,
                v -> openTopic("hardwareTopic")
                );
        hardwareTopic.setFormatter(textStyle);
        hardwareTopic.setBadge(ic);
        hardwareTopic.setBackground(bg);
        list.add(hardwareTopic);

        DynamicItem memoryTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_memory_v),
                R.string.topic_memory,
                TopicScores::memoryScores,
                v -> openTopic("memoryTopic")
                );
        memoryTopic.setFormatter(textStyle);
        memoryTopic.setBadge(ic);
        memoryTopic.setBackground(bg);
        list.add(memoryTopic);

        DynamicItem storageTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_storage_v),
                R.string.topic_storage,
                TopicScores::storageScores,
                v -> openTopic("storageTopic")
                );
        storageTopic.setFormatter(textStyle);
        storageTopic.setBadge(ic);
        storageTopic.setBackground(bg);
        list.add(storageTopic);

        DynamicItem audioTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_sound_v),
                R.string.eval_set_audio,
                TopicScores::soundScores,
                v -> openTopic("soundTopic")
                );
        audioTopic.setFormatter(textStyle);
        audioTopic.setBadge(ic);
        audioTopic.setBackground(bg);
        list.add(audioTopic);


        DynamicItem sensorsTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_sensors_v),
                R.string.eval_set_sensors,
                TopicScores::sensorsScores,
                v -> openTopic("sensorsTopic")
                );
        sensorsTopic.setFormatter(textStyle);
        sensorsTopic.setBadge(ic);
        sensorsTopic.setBackground(bg);
        list.add(sensorsTopic);

        DynamicItem screenTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_screen_v),
                R.string.pixel_eval_title,
                TopicScores::screenScores,
                v -> openTopic("screenTopic")
        );
        screenTopic.setFormatter(textStyle);
        screenTopic.setBadge(ic);
        screenTopic.setBackground(bg);
        list.add(screenTopic);

        DynamicItem cameraTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_camera_v),
                R.string.cam_eval_title,
                TopicScores::cameraScores,
                v -> openTopic("cameraTopic")
        );
        cameraTopic.setFormatter(textStyle);
        cameraTopic.setBadge(ic);
        cameraTopic.setBackground(bg);
        list.add(cameraTopic);

        // Communication is the only card built with stickyTopicCard and the only one whose click
        // goes through openTopicIfEnabled.
        DynamicItem communicationTopic =  stickyTopicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_internet_v),
                R.string.topic_communication,
                TopicScores::communicationScores,
                v -> openTopicIfEnabled("communicationTopic")
        );
        communicationTopic.setFormatter(textStyle);
        communicationTopic.setBadge(ic);
        communicationTopic.setBackground(bg);
        list.add(communicationTopic);

        DynamicItem securityTopic =  topicCard(
                w, h,
                getDrawable2(R.drawable.ic_topic_security_v),
                R.string.topic_security,
                TopicScores::securityScores,
                 v -> openTopic("securityTopic")
        );
        securityTopic.setFormatter(textStyle);
        securityTopic.setBadge(ic);
        securityTopic.setBackground(bg);
        list.add(securityTopic);

        return list;

    }




 /**
  * Calls queryPurchase(activityKey, true) on the store, with false as the fallback given to
  * callOrDefaultLogged. The topic opens only when the result is true.
  */
 static void openTopicIfEnabled(String activityKey ){
        boolean enabled = (Boolean) ObjectUtils.callOrDefaultLogged(()-> applyToStore(s->  s.queryPurchase(activityKey, true)), false);
        if(enabled) {
            openTopic(activityKey);
        }
    }


    /**
     * Builds a plain item rendered by a ReviewCardPopup with the given background and size, and
     * logs the background once it is set.
     */
    public static BaseItem modelCard(int w, int h, Drawable bg) {
        BaseItem model;
        model = new BaseItem<>(new ReviewCardPopup());
        model.setBackground(bg);
        logObjects(">rvwcrd model ", model.getBackground());

        model.setWidth(w);
        model.setHeight(h);
        return model;
    }


    /**
     * The Callable defers computeOverallStatus(getSections()) until whoever holds the item calls
     * it, so nothing is computed when the card is built. The card drawable comes from
     * EvalThemes.createCardWithDrawable using w, h and bg.
     */
    public static DynamicItem<OverallEvalStatus> overallStatusCard(int w, int h, Drawable bg, Consumer<View> clickAccepter) {
        Callable<OverallEvalStatus> callable = ()-> computeOverallStatus(getSections());

        TestResultsCard testResultsCard = new TestResultsCard();

              return new DynamicItem<>(
                    getDrawable2(R.drawable.ic_eval_score_v),
                    getString2(R.string.eval_status_card_title),
                    EvalThemes.createCardWithDrawable(w, h, bg),
                    callable,
                    testResultsCard,
                    clickAccepter
                    );
    }





    /**
     * Same as topicCard, except that the item is marked checked before it is returned.
     */
    public static DynamicItem stickyTopicCard(int w, int h, Drawable bg, int title, Callable scores, Consumer<View> callableAccept) {
        DynamicItem item = new DynamicItem(
                w,
                h,
                bg,
                title,
                scores,
                new EvalSummaryCard(),
                callableAccept
        );

        item.setChecked(true);

        return item;
    }

}
