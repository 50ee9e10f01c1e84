/*
 * Keeps the app's Pro subscription state in step with Google Play Billing and a small on-disk
 * cache. At construction it registers the Pro SKUs and a purchase callback, then reads cached
 * subscriptions on a pool thread. `refresh` connects billing (throttled) and leads through
 * `onBillingSetup` to `restore`, which queries purchase history. Purchases then pass through
 * `processPurchases`, `cacheActiveSub`, `handlePurchase`, `fillSubExpiry` and `updatePlan`, which
 * sets `subActive` and `plansInitialized` and broadcasts `proStatusInitializedEvent`. Static
 * fields and prefs hold the first-access time and the promo and full-price yearly offers used for
 * the one-hour trial window.
 */
package selvolix.smartalytics.app;

import static selvolix.smartalytics.core.logging.Logger2.logObjects;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.QueryProductDetailsParams;

import selvolix.smartalytics.activities.IAPActivity;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app.wallet.ProductSkuHolder;
import selvolix.smartalytics.app.wallet.Wallet;
import selvolix.smartalytics.app.wallet.subscription.InAppSubscription;
import selvolix.smartalytics.bot.AppBootstrap;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.helpdesk.SubscriptionState;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.net.BackendApi;

import io.selvolix.zinny.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class ProSubscriptionStore implements InAppStore
{

	/**
	 * Wall-clock millis of the first recorded access, written once by `recordFirstAccess`; the
	 * trial window and promo deadline are both measured from it.
	 */
	public static final PrefItem<Long> firstAccessTimePref = new PrefItem<>("iap1stopenTimePref", Long.class);

	public static final PrefItem<Boolean> promoPopupDisplayedPref = new PrefItem<>("promoPopupDisplayedPref", Boolean.class);

	/**
	 * Filled only by `getProducts`, which nulls it and `promoYearlySub` on every call before
	 * refilling them from the billing product details.
	 */
	protected @Nullable static volatile InAppSubscription fullPriceYearlySub;

	protected @Nullable static volatile InAppSubscription promoYearlySub;
	/**
	 * True when `updatePlan` found at least one cached subscription with a non-zero expiration
	 * still in the future; `isPending` returns it.
	 */
	protected volatile boolean subActive;

	/**
	 * Set true at the end of `updatePlan`; `restore` treats false as a reason to re-query history
	 * at once, and `onPurchaseAcknowledged` clears it to force that.
	 */
	protected volatile boolean plansInitialized;

	/**
	 * `SystemClock.elapsedRealtime` of the last history query; `restore` re-queries only after 30
	 * minutes (1,800,000 ms) unless plans are uninitialized.
	 */
	protected volatile long lastProCheckTime;

	/**
	 * `SystemClock.elapsedRealtime` of the last billing connect attempt; `refresh` skips a new
	 * attempt within 5,000 ms of it.
	 */
	protected volatile long lastBillingInitTime;

	/**
	 * Every SKU recognised as Pro: purchases and cache files are accepted only when their key is
	 * in this list.
	 */
	protected List<String> allProSkus = Arrays.asList("zinny_pro_monthly", "zinny_pro_yearly", "zinny_pro_monthly_w_trial",
			"zinny_pro_yearly_w_trial", "pro_monthly_wo_trial", "pro_yearly_wo_trial2", "pro_yearly_wpromo_wo_trial");

	/**
	 * Only these SKUs are offered for sale by `getProducts`, in this order; the older trial SKUs
	 * are still honoured but not sold.
	 */
	protected List<String> purchasableSkus = Arrays.asList(
			"pro_monthly_wo_trial",
			"pro_yearly_wo_trial2",
			"pro_yearly_wpromo_wo_trial");

	protected volatile Map<String, com.android.billingclient.api.Purchase> purchaseCache = new ConcurrentHashMap<>();

	/**
	 * Keyed by `buildSkuKey`, filled from the disk cache and from `cacheActiveSub`; `updatePlan`
	 * derives the Pro state solely from its values.
	 */
	protected volatile Map<String, InAppSubscription> subsBySku = new ConcurrentHashMap<>();

	public ProSubscriptionStore()
	{
		ProductSkuHolder.setSkus(allProSkus);
		BillingManager.getInstance().setPurchasesCallback(pair -> onPurchaseResult(pair));

		logObjects(">zstore created");

		// The cache load runs off the caller's thread; it calls `updatePlan` itself once any cache
		// file exists.
		ThreadHelper.executeOnThreadPool(this::loadCachedSubs);
	}

	public static long timeSinceFirstAccess()
	{
		return TimeUtils.timeSince(getFirstAccessTime());
	}

	public static boolean isPromoPopupDisplayed()
	{
		Boolean promoPopupDone = promoPopupDisplayedPref.getValue();

		// A missing pref (null) counts as not displayed.
		return promoPopupDone != null && promoPopupDone;
	}

	public static void applyPromoDetails()
	{
		logObjects(">zstore !pr sub purc: ", promoYearlySub, fullPriceYearlySub);

		// Runs only inside the trial hour and only after `getProducts` has found the promo SKU.
		if (isInTrialPeriod() && promoYearlySub != null)
		{
			// A failing or null pref read falls back to 0, which skips the deadline step below.
			long init = ObjectUtils.callOrDefault(() -> firstAccessTimePref.getValue(), 0l);
			logObjects(">zstore !pr sub purc init ", init);

			if (init > 0)
			{
				// promo offer lasts one hour from the first access
				promoYearlySub.setStartTime(init + 3600000L);


				logObjects(">zstore !pr deadline ", promoYearlySub.getStartTime());
			}

			if (fullPriceYearlySub != null)
			{
				// Passes the full-price yearly price to the promo entry through `setAccountId`.
				promoYearlySub.setAccountId(fullPriceYearlySub.getPrice());

				logObjects(">zstore !pr full price ", fullPriceYearlySub.getPrice());
			}
		}
	}

	public static long getFirstAccessTime()
	{
		Long val = firstAccessTimePref.getValue();

		logObjects(">zstore !pr first access at ", Formats.formatTimeDate(val));

		// The pref is a `Long` and the return type is `long`, so a never-recorded access time
		// throws a `NullPointerException` when unboxed here.
		return val;
	}

	@Nullable
	public static InAppSubscription getPromoYearlySub()
	{
		return promoYearlySub;
	}

	public static boolean isInTrialPeriod()
	{
		try
		{
			// Before `recordFirstAccess` has run, `getFirstAccessTime` throws while unboxing the
			// null pref, and the catch below turns that into false.
			long t = timeSinceFirstAccess();

			logObjects(">zstore t from 1st access", t);

			// The trial is the first hour: a gap of 3,599,999 ms is still inside it, and 3,600,000
			// ms is not.
			return t < 3600000L;
		}
		catch (Throwable e)
		{
			logObjects(">zstore firstAccess threw ", e);
		}

		return false;
	}

	private void saveActiveSubId()
	{
		String sub = null;

		try
		{
			List<InAppSubscription> subs = getSubscriptions();

			if (subs != null && !subs.isEmpty())
			{
				// The first entry of the map's values is taken as the active subscription name;
				// with none, `Wallet.reload` receives null.
				sub = subs.get(0).getName();
			}
		}
		catch (Throwable e)
		{

		}

		Wallet.reload(sub);
	}

	public static void recordFirstAccess()
	{
		// Writes only once, so later calls never move the trial window forward.
		if (firstAccessTimePref.getValue() == null)
		{
			firstAccessTimePref.setValue(System.currentTimeMillis());
		}
	}

	public static void markPromoPopupDisplayed()
	{
		promoPopupDisplayedPref.setValue(true);
	}

	@Override
	public boolean queryPurchase(Object feature, boolean showData)
	{
		// A feature with no registered watcher is always accessible.
		Callable watcher = WatcherRegistry.getInstance().getCallable(feature);

		// If the watcher throws, `callOrDefault` yields true, so a failing check grants access
		// rather than blocking.
		boolean has = ObjectUtils.callOrDefault(() -> watcher == null || (Boolean) watcher.call(), true);

		logObjects(">zstr feature ", feature, " acc ", has);

		if (showData && !has)
		{
			// The blocking action comes from the one-argument `queryPurchase`: the registry's
			// action for the feature, or the purchase screen.
			ThreadHelper.runSafely((ThrowingRunnable) () -> ActivityLauncher.broadcastAction(queryPurchase(feature))
					, e -> logObjects(e));
		}

		return has;
	}

	void processPurchases(List<com.android.billingclient.api.Purchase> purchases)
	{
		if (purchases != null && !purchases.isEmpty())
		{
			// Product details are needed to build cached subscriptions, so while the product cache
			// is empty the same list is replayed once the details listener fires.
			if (BillingManager.getInstance().isProductCacheEmpty())
			{
				logObjects(">zstore postponing purchase processing");

				BillingManager.getInstance().setProductDetailsListener((res, productDetails) ->
				{
					processPurchases(purchases);
				});
			}
			else
			{
				for (com.android.billingclient.api.Purchase purchase : purchases)
				{
					// Caching has to come before `handlePurchase`, because `fillSubExpiry` later
					// looks the subscription up in `subsBySku` by the same key.
					if (allProSkus.contains(buildSkuKey(purchase)))
					{
						cacheActiveSub(purchase);
					}

					handlePurchase(purchase);
				}
			}
		}
		else
		{
			logObjects(">zstore no active purchases");

			// With no purchases reported, the plan is recomputed from whatever the disk cache
			// already loaded, so an unexpired cached subscription still counts.
			updatePlan();
		}
	}

	@Override
	public void restore()
	{
		logObjects(">zstore ** check billing");

		BillingManager billingManager = BillingManager.getInstance();

		if (billingManager.isConnected())
		{
			long timeSinceProCheck = TimeUtils.elapsedSince(lastProCheckTime);

			logObjects(">zstore time since last pro check ", timeSinceProCheck);

			// Example: plans initialized and the last check 20 minutes ago skips the query and
			// reuses the current state; at 31 minutes the history is fetched again.
			if (!plansInitialized || timeSinceProCheck > 1800000L)
			{
				lastProCheckTime = SystemClock.elapsedRealtime();

				billingManager.queryPurchaseHistory((res, purchases) -> onPurchasesUpdated(res
						, purchases)
				);
			}
			else if (plansInitialized)
			{
				// Reuses the stored state: the limits are keyed "sub" when a subscription is
				// active and null otherwise.
				Wallet.setLimits(isPending() ? "sub" : null);

				ActivityLauncher.broadcastAction(new EventAction("proStatusInitializedEvent"));
			}
		}
		else
		{
			// Without a connection, `refresh` connects, and `onBillingSetup` calls `restore` again
			// once setup completes.
			refresh();
		}
	}

	void clearCachedSubs()
	{
		File dir = getSubsCacheDir();

		// Deletes only the files directly inside the cache directory.
		if (dir.exists())
		{
			File[] files = dir.listFiles();

			for (File file : files)
			{
				file.delete();
			}
		}
	}

	File getSubsCacheDir()
	{
		File existent = FileOps.internalFile("iap_actsubs");

		// A plain file at the directory's path is removed so the directory can be created in its
		// place.
		if (existent.exists() && !existent.isDirectory())
		{
			existent.delete();
		}

		if (!existent.exists())
		{
			existent.mkdirs();
		}

		return existent;
	}

	void loadCachedSubs()
	{
		try
		{
			File[] files = getSubsCacheDir().listFiles();

			// Each file is named after a SKU, as written by `getCacheFile` in `fillSubExpiry`;
			// files with other names are ignored.
			for (File file : files)
			{
				String fileName = file.getName();
				if (!file.isDirectory())
				{
					if (allProSkus.contains(fileName))
					{
						logObjects(">zstore loading cached sub ", fileName);

						InAppSubscription cached = JsonMapper.fromJson(FileOps.readStream(new FileInputStream(file)), InAppSubscription.class);

						long expiration = cached.getExpirationTime();

						// Expired entries are left on disk and simply not loaded into memory.
						if (System.currentTimeMillis() < expiration)
						{
							logObjects(">zstore loaded cached ", cached);
							subsBySku.put(cached.getSku(), cached);
						}

						logObjects(">zstore cached exp ", expiration);
					}
				}
			}

			// `updatePlan` runs when the directory holds any file, even if every entry was expired
			// or unknown, so `plansInitialized` is still set.
			if (files != null && files.length > 0)
			{
				updatePlan();
			}
		}
		catch (Throwable e)
		{
			logObjects(">zstore load subs from cache threw ", e);
		}
	}

	void updatePlan()
	{
		logObjects(">zstore update plan");

		// Reset first so that a pass finding no valid subscription leaves the user as non-Pro.
		subActive = false;

		String active = null, subToken = null;

		for (InAppSubscription sub : subsBySku.values())
		{
			String sku = sub.getSku();

			logObjects(">zstore update plan check sub ", sub.getOrderId(), " expires ", sub.getExpirationTime());

			if (allProSkus.contains(sku))
			{
				long expiration = sub != null ? sub.getExpirationTime() : 0l;

				long time = System.currentTimeMillis();

				logObjects(">zstore update plan crt time ", time);

				// An expiration of 0 means `fillSubExpiry` has not filled it yet, so a freshly
				// cached purchase is not active until the backend answers.
				if (expiration != 0l && time < expiration)
				{
					logObjects(">zstore updatePlan - purchase ", sku, " details:", sub.getPurchaseJson());

					subActive = true;

					subToken = sub.getPurchaseToken();

					Analytics2.trackName("app_act_subs_ok");

					// With several valid subscriptions, the last one in map iteration order wins
					// `active` and `subToken`.
					active = sku;
				}
			}
		}

		SubscriptionState.getInstance().setSubscription(active, subToken);

		plansInitialized = true;

		ActivityLauncher.broadcastAction(new EventAction("proStatusInitializedEvent"));

		logObjects(">zstore updated plan ", subActive);
	}

	@Override
	@NonNull
	public List<InAppSubscription> getProducts()
	{
		List<InAppSubscription> subs = new ArrayList<>();

		// Cleared first so that a SKU missing from the billing cache does not leave a stale offer
		// behind.
		promoYearlySub = null;
		fullPriceYearlySub = null;

		for (String productSku : purchasableSkus)
		{
			InAppSubscription details = BillingManager.getInstance().getSubscriptionDetails(productSku);

			// SKUs without product details are left out, so the returned list may be shorter than
			// `purchasableSkus` or empty.
			if (details != null)
			{
				if ("pro_yearly_wpromo_wo_trial".equals(productSku))
				{
					promoYearlySub = details;
				}
				else if ("pro_yearly_wo_trial2".equals(productSku))
				{
					fullPriceYearlySub = details;
				}

				subs.add(details);
			}
		}

		applyPromoDetails();

		logObjects(">zstore purchaseable subs: ", subs);

		return subs;
	}

	public static String buildSkuKey(com.android.billingclient.api.Purchase purchase)
	{
		// A single-product purchase yields its product id, which matches `allProSkus`; a
		// multi-product purchase yields a comma-joined key that matches none.
		return Formats.joinCollection(purchase.getProducts(), ",");
	}

	@NonNull
	@Override
	public List<InAppSubscription> getSubscriptions()
	{
		ArrayList<InAppSubscription> subs = new ArrayList<>();

		// The returned list is a new list, so callers can change it without touching the map.
		if (!subsBySku.isEmpty())
		{
			subs.addAll(subsBySku.values());
		}

		return subs;
	}

	@Override
	public boolean isConnected()
	{
		return plansInitialized;
	}

	@Override
	public boolean isPending()
	{
		return subActive;
	}

	@Override
	public Action queryPurchase(Object feature)
	{
		Action action = WatcherRegistry.getInstance().getResult(feature);

		logObjects(">zstore blocking action for ", feature, " : ", action);

		if (action == null)
		{
			ActivityAction iapAction = new ActivityAction(IAPActivity.class);

			iapAction.setBackStack(true);

			action = iapAction;
		}

		return action;
	}

	@Override
	public String getStoreName()
	{
		return isInTrialPeriod() ? "ani_pro_feature_trial.json" : "ani_pro_feature.json";
	}

	@Override
	public void launchPurchase(String productId, Activity activity)
	{
		// Does nothing at all while billing is disconnected.
		if (BillingManager.getInstance().isConnected())
		{
			BillingManager.getInstance();

			List<InAppSubscription> activeSubs = getSubscriptions();

			// A new purchase flow starts only when no cached subscription exists; the
			// single-subscription branch below only logs it.
			if (activeSubs.isEmpty())
			{
				logObjects(">zstore buying new sub");

				QueryProductDetailsParams.Product.Builder productDetailsParamsBuilder = QueryProductDetailsParams.Product.newBuilder();

				productDetailsParamsBuilder.setProductId(productId);

				productDetailsParamsBuilder.setProductType("subs");

				QueryProductDetailsParams.Product param = productDetailsParamsBuilder.build();

				logObjects(">zstore query prod det ", param);

				QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();

				paramsBuilder.setProductList(ObjectUtils.newVector(new QueryProductDetailsParams.Product[]{param}));

				QueryProductDetailsParams prodQueryParams = paramsBuilder.build();

				BillingManager.getInstance().getClient().queryProductDetailsAsync(prodQueryParams, (billingResult
						, products) ->
				{

					logObjects(">zstore got prod det ", billingResult, " \n ", products);

					if (products != null && !products.isEmpty())
					{
						com.android.billingclient.api.ProductDetails details = products.get(0);

						List<com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();

						// Uses the first offer of the first product returned for the id.
						String offerToken = offers.get(0).getOfferToken();

						com.android.billingclient.api.BillingFlowParams.ProductDetailsParams[] premade = new com.android.billingclient.api.BillingFlowParams.ProductDetailsParams[1];

						com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.Builder productFlowParamBuilder = com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder();

						productFlowParamBuilder.setProductDetails(details);

						productFlowParamBuilder.setOfferToken(offerToken);

						premade[0] = productFlowParamBuilder.build();

						Vector<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> vector = ObjectUtils.newVector(premade);

						logObjects(">zstore got prod details ", vector);


						BillingManager.getInstance().launchBillingFlow(vector, activity);
					}
					else
					{
						// The response code and debug message are appended so that the error
						// overlay shows why Play returned no product.
						StringBuilder reason = new StringBuilder("android billing client failed querying product details from google play: ");
						if (billingResult != null)
						{
							reason.append(" response code ").append(billingResult.getResponseCode());
							String msg = billingResult.getDebugMessage();
							if (msg != null && !msg.isEmpty())
							{
								// if msg is an empty string, don't show an 'empty parens' artifact at end
								reason.append(" ( ").append(msg).append(" ) ");
							}
						}

						String reasonStr = reason.toString();

						logObjects(">zstore purchase flow aborted: " + reasonStr);

						ActivityLauncher.broadcastAction(new OverlayAction(
								UiUtils.getString2(R.string.iap_purchase_failed_title)
								, Formats.formatWithDefaultLocale(UiUtils.getString2(
								R.string.iap_purchase_error_google_play_template)
								, reasonStr)
						));
					}
				});
			}
			else if (activeSubs.size() == 1)
			{
				ThreadHelper.runSafely((ThrowingRunnable) () -> {
					InAppSubscription sub = activeSubs.get(0);

					logObjects(">zstore upgrading sub ", sub, " -token--> ", sub.getPurchaseToken());
				}, err -> logObjects(err));

			}

			// These run right after the async product query is started, without waiting for it or
			// for a purchase result: the in-memory map is emptied, status is re-checked, and the
			// disk cache is wiped.
			subsBySku.clear();
			restore();

			clearCachedSubs();
		}
	}

	void onPurchasesUpdated(@NonNull com.android.billingclient.api.BillingResult res, @NonNull List<com.android.billingclient.api.Purchase> purchases)
	{
		try
		{
			logObjects(">zstore got purchases ", res.toString(), " \n ", purchases);

			// Processing moves to the thread pool, so the billing callback returns at once.
			ThreadHelper.executeOnThreadPool(() -> processPurchases(purchases));
		}
		catch (Throwable t)
		{
			logObjects(">zstore chckbl threw ", t);
		}
	}

	void cacheActiveSub(com.android.billingclient.api.Purchase purchase)
	{
		String sku = buildSkuKey(purchase);

		logObjects(">zstore active sub ", sku);

		// The details are looked up by the joined key; if the billing cache has none, the purchase
		// is not recorded and `updatePlan` will not see it.
		InAppSubscription cached = BillingManager.getInstance().getSubscriptionDetails(sku);

		if (cached != null)
		{
			cached.setPurchaseJson(purchase.getOriginalJson());

			logObjects(">zstore active purchase json ", cached.getPurchaseJson());

			subsBySku.put(sku, cached);
		}
	}

	void fillSubExpiry(com.android.billingclient.api.Purchase purchase)
	{
		try
		{
			String sku = buildSkuKey(purchase);

			// Sends the SKU key and purchase token to the backend, which returns a JSON object
			// carrying `expiryTimeMillis`.
			String subDetailsJson = BackendApi.fetchProvidersForPackage(sku,
					purchase.getPurchaseToken());

			if (subDetailsJson == null)
			{
				logObjects(">zst sub json null for ", sku, " | ", purchase.getPurchaseToken());
			}

			logObjects(">zstore sub details ", subDetailsJson);

			// Relies on `cacheActiveSub` having stored this key; if it is missing, the dereference
			// throws and the catch below logs it.
			InAppSubscription sub = subsBySku.get(sku);

			com.google.gson.JsonElement subTree = JsonMapper.getTree().parse(subDetailsJson);

			com.google.gson.JsonElement expiryNode = subTree.getAsJsonObject().get("expiryTimeMillis");

			// The expiry is read as a number, with its string form parsed as the fallback value.
			long subExpiry = ObjectUtils.callOrDefault(() -> expiryNode.getAsLong(),
					Long.parseLong(expiryNode.getAsString()));

			sub.setExpirationTime(subExpiry);

			logObjects(">zstore sub ", sub.getSku(), " expires on ", sub.getExpirationTime());

			// The plan is recomputed as soon as the expiration is known, before the cache write
			// starts.
			updatePlan();

			// cache refreshed sub
			String content = JsonMapper.toJson(sub);
			String key = sub.getSku();

			logObjects(">zstore caching sub in ", key, " content : ", content);

			// The file is named after the SKU, so `loadCachedSubs` can restore this entry on the
			// next start.
			ThreadHelper.executeOnThreadPool(() -> FileOps.writeFile(content, getCacheFile(key)));
		}
		catch (Throwable t)
		{
			logObjects(">zstore fill sub exp threw ", t);
		}
	}

	private void onPurchaseResult(
			Pair<com.android.billingclient.api.BillingResult, List<com.android.billingclient.api.Purchase>>
					purchaseUpdateResult)
	{
		logObjects(">zstore purch updtd");

		// Response code 0 is Play Billing's OK; any other result, such as a cancelled flow, is
		// ignored.
		if (purchaseUpdateResult.first.getResponseCode() == 0)
		{
			processPurchases(purchaseUpdateResult.second);
		}
	}

	private void onPurchaseAcknowledged(com.android.billingclient.api.BillingResult result)
	{
		if (result.getResponseCode() == 0)
		{
			logObjects(">zstore purchase acknowledged");

			// Cleared so that `restore` re-queries history at once instead of honouring the
			// 30-minute window.
			plansInitialized = false;

			restore();

			// Grants the wallet the first subscription's name, or "sub" when the list is empty or
			// the lookup throws.
			Wallet.applySubscriptionGrant(ObjectUtils.callOrDefault(() -> getSubscriptions().get(0).getName()
					, "sub"));
		}
	}

	/**
	 * Returns true only for a state-1 purchase whose isAcknowledged() is true. Otherwise it is sent to
	 * acknowledgePurchase and comes back through onPurchaseAcknowledged.
	 */
	public boolean handlePurchase(com.android.billingclient.api.Purchase purchase)
	{
		boolean purchased = false;

		String buySku = buildSkuKey(purchase);

		int state = purchase.getPurchaseState();

		// state 1: purchased
		if (state == 1)
		{
			if (!purchase.isAcknowledged())
			{
				logObjects(">zstore subscription paid, acknowledging", purchase);

				BillingManager.getInstance().acknowledgePurchase(purchase,
						result -> onPurchaseAcknowledged(result));
			}
			else
			{
				purchased = true;

				logObjects(">zstore purchased ", buySku, " / ", purchase);

				// The purchase is kept by its SKU key; expiry is resolved asynchronously, so
				// `updatePlan` counts it only after `fillSubExpiry` finishes.
				purchaseCache.put(buySku, purchase);

				// go get expiration from backend for this purchase
				ThreadHelper.executeOnThreadPool(() -> fillSubExpiry(purchase));
			}
		}
		else
		{
			logObjects(">zstore purchase not completed (yet)! ");
		}

		return purchased;
	}

	private void onBillingSetup(com.android.billingclient.api.BillingResult result)
	{
		logObjects(">zstore billing set up ", result.getResponseCode(), " / ", result.getDebugMessage());

		// `isPending` reflects only what `updatePlan` has set so far, such as from the disk cache,
		// since `restore` has not yet run.
		if (!isPending())
		{
			AppBootstrap.setupAdMob();
		}

		// From now on the launcher's foreground check reads the live subscription flag.
		Launcher.foregroundCheck = this::isPending;

		restore();

		// Runs right after `restore` has started, so it sees the subscriptions cached so far, not
		// the result of the history query it triggers.
		saveActiveSubId();
	}

	@Override
	public void refresh()
	{
		if (!BillingManager.getInstance().isConnected())
		{
			logObjects(">zstore - initing billing");

			long timeSinceLastInit = TimeUtils.elapsedSince(lastBillingInitTime);

			// Example: a call 3 seconds after the previous connect attempt is dropped, while one 6
			// seconds after goes ahead.
			if (timeSinceLastInit > 5000L)
			{
				lastBillingInitTime = SystemClock.elapsedRealtime();

				BillingManager.getInstance().connect(result -> onBillingSetup(result));
			}
			else
			{
				logObjects(">zstore - billing reinit aborted, too soon");
			}
		}
		else
		{
			restore();
		}
	}

	File getCacheFile(String name)
	{
		File dir = getSubsCacheDir();

		// Each file in the cache directory is named after a subscription SKU.
		return new File(dir, name);
	}

}
