/*
 * Startup helpers with two jobs. When a smid already exists they restore the in-app store and
 * start ads for subscribers; otherwise they run smid generation on a pool thread. Until the terms
 * are accepted they also register two callables with the menu factory: one returns a Runnable that
 * accepts the terms, and one returns an Intent for TermsActivity.
 */
package selvolix.smartalytics.app;

import android.app.Activity;
import android.content.Intent;

import selvolix.smartalytics.activities.TermsActivity;
import selvolix.smartalytics.ui.list.ActivityHandler;
import selvolix.smartalytics.bot.AnalyticsBootstrap;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.ads.AdManager;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.tool.core.terms.TermsManager;

// helper for app startup tasks
public class AppInitializer {

    // check if we should generate the smid
    public static void ensureSmid(Activity activity, ActivityHandler smidGenerator){
        if(IdentityStore.getSmid() != null){
            dismissPending();
            refreshDeviceId();
        }
        else{
            // Runs the generator off the caller's thread; any Throwable it raises is logged rather
            // than passed on.
            ThreadHelper.executeOnThreadPool(() -> { try{smidGenerator.handleActivity(activity);}catch(Throwable t){Logger2.logObjects(">appinictrl smid gen threw ", t);}});
        }
    }

    public static void refreshDeviceId() {
        if(InAppStore.isActiveSubscriber()){
            AdManager.initialize();
        }
    }

    public static Intent createTermsIntent(){
        Intent newTermsIntent = new Intent(Session.getContext(), TermsActivity.class);
        newTermsIntent.putExtra("dsponly", true);
        return newTermsIntent;
    }

    // restores the in-app store if it is available
    public static boolean dismissPending(){
        InAppStore inStore = InAppStore.get();
        // Returns false when InAppStore.get() yields null, and restore is then not attempted.
        boolean storeLoaded = inStore != null;
        if(storeLoaded){
            inStore.restore();
        }
        return storeLoaded;
    }

    public static void registerTermsCallbacks(){
        if(TermsManager.hasAcceptedTerms()){
            AnalyticsBootstrap.setupTrackers();
        }
        else{
            // These callables are registered only while the terms are unaccepted, and the plain
            // string keys must be matched exactly by whoever reads menuFactory.
            AppState.menuFactory.registerCallable("ui_termsAcceptCallback", AppInitializer::getStartupRunnable);
            AppState.menuFactory.registerCallable("ui_termsDisplayIntent", AppInitializer::createTermsIntent);
        }
    }

    public static Runnable getStartupRunnable(){
        return TermsManager::acceptTerms;
    }

}
