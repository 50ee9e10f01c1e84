/*
 * Describes a request to start an activity, finish the current one or return to a previous one,
 * and carries it through an intent. Flags live as keys with empty values in the inherited string
 * extras map, so presence alone means set. The target class and an optional Intent travel as typed
 * bundle values beside them, and toBundle and loadFromIntent mirror each other.
 */
package selvolix.smartalytics.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class ActivityAction extends GenericAction {

    private static final String START_ACTIVITY_CLASS_EXTRA = "classExtra";
    private static final String START_ACTIVITY_INTENT_EXTRA = "intentExtra";
    /**
     * present if you want the current activity pushed to back stack
     */
    private static final String START_ACTIVITY_CUR2BACK_EXTRA = "crtAct2BkStkExtra";
    /**
     * present if you want the current activity finished
     */
    private static final String FINISH_ACTIVITY_EXTRA = "finishCrtActExtra";
    /**
     * present if you want the previous activity opened, e.g. if there's an activity back stack
     */
    private static final String OPEN_PREV_ACTIVITY_EXTRA = "openPrevActExtra";

    /**
     * activityClass comes from the constructor or from loaded extras; intent is only filled by
     * loadFromIntent, so it stays null on directly built instances.
     */
    protected Class<? extends Activity> activityClass;
    protected Intent intent;


    /**
     * Only to be used for its reflection usage in Action.fromIntent()
     */
    @SuppressWarnings("unused,WeakerAccess")
    public ActivityAction() {
        this(null);
    }

    /**
     * @param activityClass The type of activity to start
     */
    public ActivityAction(Class<? extends Activity> activityClass) {
        super(SA_ACTIVITY_ACTION_NAME, null, null);

        this.activityClass = activityClass;
    }

    /*
        @return You may use this instance within a chained call, like instance.setter1(x).setter2(y)
    */
    public ActivityAction setBackStack(boolean pushCurrentToBackStack) {
        if (pushCurrentToBackStack) {
            extras.put(START_ACTIVITY_CUR2BACK_EXTRA,"");
        } else {
            extras.remove(START_ACTIVITY_CUR2BACK_EXTRA);
        }
        return this;
    }

    @SuppressWarnings("unused,WeakerAccess")
    public ActivityAction setFinish(boolean doFinish) {
        if (doFinish) {
            extras.put(FINISH_ACTIVITY_EXTRA,"");
        } else {
            extras.remove(FINISH_ACTIVITY_EXTRA);
        }
        return this;
    }

    @Nullable
    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
    @Nullable
    public Intent getIntent() {
        return intent;
    }

    public boolean hasBackStack() {
        return extras.containsKey(START_ACTIVITY_CUR2BACK_EXTRA);
    }
    public boolean hasFinish() {
        return extras.containsKey(FINISH_ACTIVITY_EXTRA);
    }
    /**
     * No setter here adds this key; it is only present when loaded from an intent that carries it
     * or put into getExtras() directly.
     */
    public boolean hasOpenPrevious() {
        return extras.containsKey(OPEN_PREV_ACTIVITY_EXTRA);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ActivityAct [");
        if (hasBackStack()) {
            sb.append(" BkStk+");
        }
        if (hasFinish()) {
            sb.append(" Fin");
        }
        if (hasOpenPrevious()) {
            sb.append(" >Prev");
        }
        // With back stack and finish set and no intent loaded, this yields "ActivityAct [ BkStk+
        // Fin] :class ... | null".
        sb.append("] :").append(activityClass).append(" | ").append(intent);

        return sb.toString();
    }


    @Nullable
    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();

        // Must follow super.toBundle(): after loading, the extras map holds string copies of these
        // two keys, and writing the typed values afterwards replaces those strings in the bundle.
        bundle.putParcelable(START_ACTIVITY_INTENT_EXTRA, intent);
        bundle.putSerializable(START_ACTIVITY_CLASS_EXTRA, activityClass);

        return bundle;
    }

    @Override
    protected void loadFromIntent(Intent intent) {
        // The parent copies every extra as a string, restoring the flag keys; the typed reads
        // below then recover the real Intent and class.
        super.loadFromIntent(intent);

        try {
            this.intent = intent.getParcelableExtra(START_ACTIVITY_INTENT_EXTRA);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> classA = (Class<? extends Activity>) intent.getSerializableExtra(START_ACTIVITY_CLASS_EXTRA);
            activityClass = classA;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
