/*
 * Produces three-integer score arrays for each evaluation topic card. scoresFor reads an
 * EvalGroup's counts and progress count. Several topics then pass the array through
 * addDetailScores, which adds totals for the topic's detail card keys to the second and third
 * entries. The camera, communication, security and sensors methods return the scoresFor result
 * unchanged.
 */
package selvolix.smartalytics.ui.evaluation;

import static selvolix.smartalytics.core.ObjectUtils.round;
import static selvolix.smartalytics.cards.CounterStore.getTotal;
import static selvolix.smartalytics.cards.EvaluationRegistry.audioCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.cameraCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.chargingCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.displayCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.hardwareCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.memoryCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.sensorsCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.storageCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.wifiCategory;
import static selvolix.smartalytics.cards.EvaluationRegistry.wirelessCategory;
import static selvolix.smartalytics.cards.Favorites.getNetworkInfo;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.eval.model.topic.BatteryTopic;
import selvolix.smartalytics.eval.model.topic.DeviceTopic;
import selvolix.smartalytics.eval.model.topic.HardwareTopic;
import selvolix.smartalytics.eval.model.topic.MemoryTopic;
import selvolix.smartalytics.eval.model.topic.ScreenTopic;
import selvolix.smartalytics.eval.model.topic.SoundTopic;
import selvolix.smartalytics.eval.model.topic.StorageTopic;
import selvolix.smartalytics.evaluation.items.EvalGroup;

public class TopicScores {

    /**
     * Rounds the first two entries of getCounts() and appends the group's progress count, with
     * {0,0,0} given to callOrDefaultLogged as the fallback. Both arrays are built fresh on each
     * call, so addDetailScores can change the result in place without affecting any other call.
     */
    public static int[] scoresFor(EvalGroup group){
       return ObjectUtils.callOrDefaultLogged( () -> {
           Double[] d = group.getCounts();
           return new int[]{round(d[0]), round(d[1]), group.getProgressCount()};
       }, new int[]{0,0,0});

    }

    public static int[] cameraScores(){
        return scoresFor(cameraCategory());
    }

    public static int[] communicationScores(){
        return scoresFor(wirelessCategory());
    }

    public static int[] screenScores(){
        // Each method that adds detail scores pairs a topic built from getNetworkInfo() with one
        // EvalGroup. The group names differ from some method names; for example, screen uses
        // displayCategory and battery uses chargingCategory.
        ScreenTopic topic = new ScreenTopic(getNetworkInfo());
        int[] scores = scoresFor(displayCategory());
        return addDetailScores(topic, scores);
    }

    public static int[] hardwareScores(){
        HardwareTopic topic = new HardwareTopic(getNetworkInfo());
        int[] scores = scoresFor(hardwareCategory());
        return addDetailScores(topic, scores);
    }

    public static int[] memoryScores(){
        MemoryTopic topic = new MemoryTopic(getNetworkInfo());
        int[] scores = scoresFor(memoryCategory());
        return addDetailScores(topic, scores);
    }

    /**
     * Security scores come from wifiCategory, while communication scores come from
     * wirelessCategory.
     */
    public static int[] securityScores(){
        return scoresFor(wifiCategory());
    }

    public static int[] sensorsScores(){
        return scoresFor(sensorsCategory());
    }

    public static int[] soundScores(){
        SoundTopic topic = new SoundTopic(getNetworkInfo());
        int[] scores = scoresFor(audioCategory());
        return addDetailScores(topic, scores);
    }

    public static int[] storageScores(){
        StorageTopic topic = new StorageTopic(getNetworkInfo());
        int[] scores = scoresFor(storageCategory());
        return addDetailScores(topic, scores);
    }

    public static int[] batteryScores(){
        BatteryTopic topic = new BatteryTopic(getNetworkInfo());
        int[] scores = scoresFor(chargingCategory());
        return addDetailScores(topic, scores);
    }


    /**
     * Changes the given array in place and returns it. scores[1] grows by the counter total for
     * the topic's detail card keys, scores[2] grows by the number of keys, and scores[0] stays the
     * same. For example, {3, 5, 2} with four keys whose total is 7 becomes {3, 12, 6}. A null or
     * empty key array adds nothing and skips getTotal.
     */
    public static int[] addDetailScores(DeviceTopic topic, int[] scores){
        String[] openCards = topic.getDetailCardKeys();
        int toAdd = openCards == null || openCards.length == 0 ? 0 : getTotal(openCards).intValue();
        scores[1] += toAdd;
        scores[2] = scores[2] + (openCards == null ? 0 : openCards.length);
        return scores;
    }

}
