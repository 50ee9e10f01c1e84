/*
 * Decides whether a smid must be generated when an activity is handled. With no smid and no
 * network, it broadcasts an internet-required message. With no smid but a network, it registers
 * onSmidFinished with SupervisorAgent, broadcasts a start event and calls generateSmid. With a
 * smid, it finishes at once. Phone-state permission answers arriving through handleEvent can start
 * generation again.
 */
package selvolix.smartalytics.app;

import android.app.Activity;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.app2.events.Checklist;
import selvolix.smartalytics.tool.core.ParamRequestState;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.ui.list.ActivityHandler;

import io.selvolix.zinny.R;

import java.util.List;

// handles SMID generation
public class SmidGenerator implements ActivityHandler {

    // invokes SMID generation
    @Override
    public void handleActivity(Activity activity) {
        Logger2.logObjects("@#$ checking smid in ", activity);
        String existingSmid = IdentityStore.getSmid();
        // The network check applies only when no smid exists; an existing smid needs no network.
        if(existingSmid == null && !DeviceMonitorService.isNetworkAvailable()){
            ActivityLauncher.broadcastAction(new MessageAction(UiUtils.getString2(R.string.internet_required)));
            return;
        }

        if(existingSmid == null){
            SupervisorAgent.setSmidListener(this::onSmidFinished);
            ActivityLauncher.broadcastAction(new EventAction("evt_SmidGenerationStarted"));
            generateSmid(activity);
        }
        else {
            // An existing smid takes the same finish path, so the store restore and the finished
            // event happen either way.
            onSmidFinished((String)null);
        }
    }

    // subclasses provide the actual generation
    protected void generateSmid(Activity activity){
        // throw null raises a NullPointerException, so handleActivity works only with a subclass
        // that overrides this method.
        throw null;
    }


    // restarts the generation once a phone state permission request was answered
    @Override
    public void handleEvent(Checklist payload) {
        List<String> permissions = payload.getNames();
        if(permissions.contains("android.permission.READ_PHONE_STATE") || permissions.contains("android.permission.READ_PRIVILEGED_PHONE_STATE")){
            // The request is marked before canProceed is checked, and generation restarts only if
            // no smid has been stored in the meantime.
            ParamRequestState.markParamRequested();
            if(IdentityStore.getSmid() == null && ParamRequestState.canProceed()){
                SupervisorAgent.startSmidGeneration();
            }
            Logger2.logAt("smidgenerr","request for android.permission.READ_PHONE_STATE answered ", (byte)2);
        }
    }

    public void onSmidFinished(@Nullable String smid){
        AppInitializer.dismissPending();
        ActivityLauncher.broadcastAction(new EventAction("evt_SmidGenerationFinished"));
    }


}
