package selvolix.smartalytics.helpdesk;

import selvolix.smartalytics.core.logging.Logger2;

/**
 * One lazily created instance per process. The two fields are written one after the other, so a
 * concurrent reader can see the new type paired with the old token.
 */
public class SubscriptionState {

    private volatile String subscriptionToken;
    private volatile String subscriptionType;
    private static SubscriptionState instance;

    private SubscriptionState() {
    }

    public synchronized static SubscriptionState getInstance() {
        if (instance == null) {
            instance = new SubscriptionState();
        }
        return instance;
    }

    public void setSubscription(String subscriptionType, String subscriptionToken) {
        this.subscriptionType = subscriptionType;
        this.subscriptionToken = subscriptionToken;
        Logger2.logObjects(">supmdl set subscription ", this.subscriptionType, this.subscriptionToken);
    }

    public String getSubscriptionToken() {
        return subscriptionToken;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }
}
