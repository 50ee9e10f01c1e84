// Stand-in for the Firebase Analytics SDK integration, which no registry serves here: a tracker that writes each event it
// receives to the app's log instead of sending it to the service.
package selvolix.smartalytics.trackers;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.tracking.Tracker;

public class FirebaseTracker extends Tracker {

    @Override
    public boolean track(Event event) {
        Logger2.logObjects(">Firebase event ", event.getName(), " ", event.getBundle());
        return true;
    }
}
