package selvolix.smartalytics.tool.core.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.core.ScheduledIntentService;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.UploadIntents;
import selvolix.smartalytics.tool.net.NetworkTransferService;

/**
 * Runs the jobs of {@link JobScheduling}: each enqueued intent goes to the agent its component
 * names. The periodic upload job 4100 carries no work, so it is mapped by its id.
 */
public class JobDispatcherService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        ThreadHelper.executeOnThreadPool(() -> {
            try {
                if (params.getJobId() == 4100) {
                    dispatch(UploadIntents.getActionIntent(this, 4100));
                } else {
                    JobWorkItem work;
                    while ((work = params.dequeueWork()) != null) {
                        dispatch(work.getIntent());
                        params.completeWork(work);
                    }
                }
            } catch (Throwable t) {
                Logger2.logThrowable(t, "jobs", (byte) 4);
            }
            jobFinished(params, false);
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    /**
     * Hands the intent to the agent that its component names; other intents are dropped.
     */
    public static void dispatch(Intent intent) {
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component == null) {
            return;
        }
        String target = component.getClassName();
        ScheduledIntentService agent = null;
        if (SamplingAgent.class.getName().equals(target)) {
            agent = SamplingAgent.getInstance();
        } else if (SupervisorAgent.class.getName().equals(target)) {
            agent = SupervisorAgent.getInstance();
        } else if (NetworkTransferService.class.getName().equals(target)) {
            agent = NetworkTransferService.getInstance();
        }
        if (agent != null) {
            agent.processIntent(intent);
        } else {
            Logger2.logAt("jobs", "no agent for " + target, (byte) 3);
        }
    }
}
