/*
 * Declares the operations a billing store must offer, plus static helpers that find the current
 * store and guard calls to it. get looks the store up by the name "ui_InAppStore" in
 * AppState.menuFactory and may return null. loadStore, applyToStore and applyToStoreOr wrap that
 * lookup with ThreadHelper.callSafely or ObjectUtils.callOrDefaultLogged, while isActiveSubscriber
 * and getSubscriptionPair derive subscription status from it.
 */
package selvolix.smartalytics.app.wallet;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app.wallet.subscription.InAppSubscription;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.List;

public interface InAppStore {

	static InAppStore loadStore() {
		// Refreshes the store before returning it; null is passed as the fallback value to
		// callSafely.
		return ThreadHelper.callSafely(() -> {
			InAppStore store =  get();
			store.refresh();
			return store;
		}, null);
	}

	/**
	 * Failures are passed to a handler that only logs them.
	 */
	static <R> R applyToStore(Function<InAppStore, R> storeFunction) {
		return ThreadHelper.callSafely(
				() -> storeFunction.apply(get()),
				(Object o) -> Logger2.logObjects(o));
	}

	static <R> R applyToStoreOr(Function<InAppStore, R> storeFn, R onFail) {
		return ObjectUtils.callOrDefaultLogged(() -> storeFn.apply(get()), onFail);
	}

	@Nullable
	static InAppStore get() {
		return (InAppStore) AppState.menuFactory.findByName("ui_InAppStore");
	}

	/**
	 * Counts as subscribed only when the store is connected and has no pending state; with no
	 * registered store the answer is false.
	 */
	static boolean isActiveSubscriber() {
		boolean s = false;
		InAppStore store = get();
		if (store == null) {
			return false;
		}
		else {
			boolean connected = store.isConnected();
			boolean pending = store.isPending();
			s = connected && !pending;
		}
		return s;
	}

	@Nullable
	static Pair<String, String> getSubscriptionPair() {
		List<InAppSubscription> subs = ObjectUtils.callOrDefaultLogged(
				() -> get().getSubscriptions(),
				null);

		if (subs == null || subs.isEmpty())
			return null;
		else {
			InAppSubscription entry = subs.get(0);
			return new Pair<>(entry.getSku(), entry.getPurchaseToken());
		}
	}

	Action queryPurchase(Object purchaseJson);

	void launchPurchase(String sku, Activity activity);

	boolean queryPurchase(Object feature, boolean showData);

	void refresh();

	void restore();

	@NonNull
	List<InAppSubscription> getProducts();

	boolean isConnected();

	String getStoreName();

	@Nullable
	List<InAppSubscription> getSubscriptions();

	boolean isPending();
}
