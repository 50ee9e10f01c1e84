/*
 * Action named evaluationAct that carries an operation key, a description and a status. toBundle
 * writes the three fields under fixed extra keys, and loadFromIntent reads them back from the same
 * keys, so an intent holding that bundle round-trips the values; null fields stay null.
 */
package selvolix.smartalytics.evaluation.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;

public class EvaluationExtras extends Action {

    static final String EVALUATION_KEY_EXTRA = "opKey";
    static final String EVALUATION_DESCRIPTION_EXTRA = "evalDescExtra";
    static final String EVALUATION_STATUS_EXTRA = "evalStatusExtra";

    protected String operationKey;
    protected String description;
    protected String status;

    public EvaluationExtras() {
        this(null, null);
    }

    @Override
    protected void loadFromIntent(Intent intent) {

        this.operationKey = intent.getStringExtra(EVALUATION_KEY_EXTRA);
        this.description = intent.getStringExtra(EVALUATION_DESCRIPTION_EXTRA);
        this.status = intent.getStringExtra(EVALUATION_STATUS_EXTRA);
    }

    public String getDescription() {
        return description;
    }

    public String getOperationKey() {
        return operationKey;
    }

    /**
     * Uses the action name that EvaluationActivity2 maps to this class; status starts null until
     * setStatus is called.
     */
    public EvaluationExtras(String opKey, String description) {
        super("evaluationAct");
        this.operationKey = opKey;
        this.description = description;
    }

    @Nullable
    @Override
    public Bundle toBundle() {

        Bundle extras = new Bundle();
        extras.putString(EVALUATION_KEY_EXTRA, this.operationKey);
        extras.putString(EVALUATION_DESCRIPTION_EXTRA, this.description);
        extras.putString(EVALUATION_STATUS_EXTRA, this.status);

        return extras;
    }

    /**
     * Returns this, so it can be chained after construction.
     */
    public EvaluationExtras setStatus(String s) {
        this.status = s;
        return this;
    }

}
