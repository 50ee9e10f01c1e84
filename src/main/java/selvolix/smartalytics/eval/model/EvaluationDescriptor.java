/*
 * Describes one evaluation to run: its class, a fixed base config, an optional result mapper and
 * flags for scoring and sequencing. composeFullConfig merges a suite-wide config over the base
 * config when a run is prepared. Equality and hashing both rely on toString, which combines the
 * class name with the base config as JSON.
 */
package selvolix.smartalytics.eval.model;

import androidx.annotation.Nullable;

import selvolix.smartalytics.evaluation.ResultMapper;
import selvolix.smartalytics.evaluation.BaseEvaluation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluationDescriptor<E extends BaseEvaluation> {

    public Class<E> evalClass;
    public Map<String, ?> bareConfig;
    public ResultMapper resultInterpreter;
    public boolean entersScore;
    public boolean runInSequence;
    /**
     * Starts out false through Java's field default, since no constructor sets it.
     */
    public boolean unsuitable;

    public EvaluationDescriptor(Class<E> evalClazz, @Nullable Map<String, ?> evalConfig) {
        this(evalClazz, evalConfig, null);
    }

    public EvaluationDescriptor(Class<E> evalClazz, @Nullable Map<String, ?> evalConfig, @Nullable ResultMapper mapper) {
        this.evalClass = evalClazz;
        if (evalConfig == null) {
            bareConfig = Collections.emptyMap();
        } else {
            // Wraps the caller's map in a read-only view rather than copying it, so later changes
            // to that map are still seen here.
            bareConfig = Collections.unmodifiableMap(evalConfig);
        }
        resultInterpreter = mapper;
        // Both flags start true; excludeFromScore and dontRunInSequence clear them and return
        // this, so calls can be chained onto the constructor.
        entersScore = true;
        runInSequence = true;
    }

    public boolean affectsProgress() {
        // Counts toward progress only when the evaluation is suitable and also enters the score.
        return !unsuitable && entersScore;
    }

    public Map<String, ?> composeFullConfig(Map<String, ?> suiteCommonConfig) {
        Map<String, Object> fullConfig = new HashMap<>();
        fullConfig.putAll(bareConfig);
        if (suiteCommonConfig != null) {
            // Suite values are put in last, so they override base values under the same key. For
            // example, base {a:1, b:2} with suite {b:3} gives {a:1, b:3}.
            fullConfig.putAll(suiteCommonConfig);
        }
        return fullConfig;
    }

    public EvaluationDescriptor<E> dontRunInSequence() {
        runInSequence = false;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EvaluationDescriptor) {
            // Two descriptors are equal exactly when their class names and JSON configs print the
            // same. The result mapper and the flags are ignored.
            return toString().equals(obj.toString());
        } else {
            return super.equals(obj);
        }
    }

    public EvaluationDescriptor<E> excludeFromScore() {
        entersScore = false;
        return this;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(evalClass.getName());
        JSONObject configAsJson = new JSONObject(bareConfig);
        sb.append("*").append(configAsJson.toString());
        return sb.toString();
    }

}
