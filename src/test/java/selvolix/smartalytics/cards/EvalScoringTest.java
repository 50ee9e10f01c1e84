package selvolix.smartalytics.cards;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import selvolix.smartalytics.benchmark.RamEval;
import selvolix.smartalytics.benchmark.RamReadSpeedCheck;
import selvolix.smartalytics.benchmark.RamSpeedCheck;
import selvolix.smartalytics.benchmark.RebootCounterCheck;
import selvolix.smartalytics.benchmark.StorageUsageCheck;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.OverallEvalStatus;
import selvolix.smartalytics.eval.permission.MicrophoneEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.ProgressEvalItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvalScoringTest {

    static ProgressEvalItem item(Class evalClass) {
        return new ProgressEvalItem("t", "d", null, new EvaluationDescriptor(evalClass, null));
    }

    /** Only "1" passes, any other stored status fails, untested items still count, excluded items don't. */
    @Test
    public void overallStatusCountsPassedFailedAndSuitable() {
        Session.init(RuntimeEnvironment.getApplication());
        ProgressEvalItem passed = item(RamSpeedCheck.class), warned = item(RebootCounterCheck.class), untested = item(StorageUsageCheck.class);
        ProgressEvalItem excluded = new ProgressEvalItem("t", "d", null, new EvaluationDescriptor(RamEval.class, null).excludeFromScore());
        EvalResultCache.putRecord(passed.getDescriptor().toString(), 1L, "{\"ResultStatus\":\"1\",\"StartTime\":\"5\"}");
        EvalResultCache.putRecord(warned.getDescriptor().toString(), 1L, "{\"ResultStatus\":\"7\",\"StartTime\":\"6\"}");
        EvalResultCache.putRecord(excluded.getDescriptor().toString(), 1L, "{\"ResultStatus\":\"1\",\"StartTime\":\"7\"}");
        List<ProgressEvalItem> items = ObjectUtils.newArrayList(passed, warned, untested, excluded);

        OverallEvalStatus status = EvalManager.computeOverallStatus(
                Collections.singletonList(new EvalGroup("g", null, null, items, Collections.emptyList(), null)));

        assertEquals(3, status.totalSuitableEvals);
        assertEquals(1, status.totalPassedEvals);
        assertEquals(1, status.totalFailedEvals);
    }

    /** The 50 s audio timeout reaches the audio evaluations, which are subclasses of the registered type. */
    @Test
    public void audioEvaluationsGetTheAudioTimeout() {
        Session.init(RuntimeEnvironment.getApplication());
        assertEquals(50000L, EvalManager.getEvalParams(new MicrophoneEvaluation()).get("Timeout_cfg"));
    }

    /** The memory write-speed check, which the memory set lists under its write title, is named by it. */
    @Test
    public void theMemoryWriteCheckHasTheWriteTitle() {
        assertEquals(StringRes2.ram_write_speed_eval, (int) EvalTitleMap.titleResFor(new RamReadSpeedCheck().getEvalId()));
    }
}
