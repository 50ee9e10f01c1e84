/*
 * A drawer screen that, each time it starts, sends the user to TermsActivity while TermsManager
 * reports that the terms still need acceptance.
 */
package selvolix.smartalytics.activities;

import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.ui.activity.DrawerActivity;

public class TermsRedirectActivity extends DrawerActivity {
    @Override protected void onStart() {
        super.onStart();
        if (TermsManager.needsTermsAcceptance()) {
            navigateTo(TermsActivity.class, true);
        }
    }
}
