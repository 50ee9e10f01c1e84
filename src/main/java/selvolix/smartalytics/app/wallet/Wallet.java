/*
 * Keeps a coin balance in static fields, capped by a maximum that depends on whether a product id
 * is known, and persists it with a transaction log in internal file wallet.json. reload sets the
 * limits before loadWallet restores the saved state or grants the starting coins, and every
 * balance change goes through credit, which clamps, logs and saves. Periodic grants are measured
 * from lastGrantTime on the elapsed-realtime clock, which restarts on reboot, so a changed boot
 * count stored in the bootCounter preference resets it. Changes that read then write the balance
 * hold lock.
 */
package selvolix.smartalytics.app.wallet;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.StringRes2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.Logger2;

import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Wallet {

	private static volatile int balance;
	private static volatile int maxBalance;
	private static volatile int grantAmount;
	private static volatile long lastGrantTime;
	private static StringBuilder transactionLog = new StringBuilder();

	static final SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM, HH:mm");

	/**
	 * With Session.isDisabled() the interval is 60,000 ms; otherwise it is 86,400,000 ms, one day.
	 */
	public static final long grantIntervalMillis = Session.isDisabled() ? 60_000 : 24 * 60 * 60_000;

	/**
	 * One grant period is seven intervals plus one ms: 604,800,001 ms normally, 420,001 ms when
	 * disabled.
	 */
	public static final long periodMillis = 7 * grantIntervalMillis + 1;
	private static final Byte lock = new Byte((byte) 1);
	public static final PrefItem<Integer> bootCounter = new PrefItem<>("pk_bootCounter", Integer.class);

	/**
	 * %+d always prints a sign, so a grant logs as "+10" and a spend as "-3".
	 */
	private static String formatLogLine(int delta, String description) {
		String timeStamp = formatTime(System.currentTimeMillis());
		return String.format("\n%s : %+d //  %s\n",
				timeStamp,
				delta,
				description);
	}

	/**
	 * Limits are set before loading because loadWallet clamps the stored balance to maxBalance,
	 * which is 0 until setLimits runs. The log is replaced, not cleared in place, before the saved
	 * log is appended, so repeated reloads do not duplicate entries.
	 */
	public static void reload(@Nullable String skuId) {
		setLimits(skuId);
		transactionLog = new StringBuilder();

		loadWallet();
	}

	/**
	 * A null or empty product id gives a cap of 10 and a grant of 2 per period; any other id gives
	 * 30 and 10.
	 */
	public static void setLimits(@Nullable String productId) {
		if (productId == null || productId.isEmpty()) {
			maxBalance = 10;
			grantAmount = 2;
		}
		else {
			maxBalance = 30;
			grantAmount = 10;
		}
	}

	public static String getTransactionLog() {
		return transactionLog.toString();
	}

	private static void loadWallet() {
		try {
			File walletFile = FileOps.internalFile("wallet.json");
			if (walletFile.exists()) {
				try {
					String json = FileOps.readFile(walletFile);
					JsonObject root = JsonMapper.getTree()
							.parse(json)
							.getAsJsonObject();

					synchronized (lock) {
						balance = root.get("balance").getAsInt();
						clampBalance();

						// Elapsed realtime restarts after a reboot, so a saved grant time is only
						// meaningful when the saved boot index matches the current one.
						int actualBootIndex = Session.getBootCount();
						int savedIndex = actualBootIndex;
						try {
							savedIndex = bootCounter.getValue();
						}
						catch (Throwable ignored) {
							// a missing or unreadable value counts as the current boot
						}
						finally {
							// Storing the current boot count in finally means the next load
							// compares against this boot even when reading the old value failed.
							bootCounter.setValue(actualBootIndex);
						}
						Logger2.logObjects(">wlt boot indexes ", savedIndex, " | ", actualBootIndex);

						// A missing grant time falls back to now, which starts a full new period.
						if (savedIndex == actualBootIndex)
							lastGrantTime = ObjectUtils.callOrDefaultLogged(
									() -> root.get("grantERT").getAsLong(),
									SystemClock.elapsedRealtime());
						else {
							// After a reboot the period restarts one minute in the past and is
							// saved at once, so the stale grant time is not read again.
							lastGrantTime = SystemClock.elapsedRealtime() - 60_000;
							Logger2.logObjects(">wlt reset periodic grant due to device reboot");
							saveWallet();
						}
					}

					String persisted = ObjectUtils.callOrDefaultLogged(
							() -> root.get("transactionLog").getAsString(),
							"");
					transactionLog.append(persisted);
				}
				catch (Throwable e) {
					// An unreadable or incomplete file is treated like a missing one and starts a
					// new wallet.
					initWallet();
				}
			}
			else
				initWallet();
		}
		catch (Throwable ioException) {
			Logger2.logObjects(">wlt load threw ", ioException);
		}
	}

	private static void saveWallet() {

		try {
			JsonObject root = new JsonObject();
			root.addProperty("balance", balance);
			root.addProperty("grantERT", lastGrantTime);
			root.addProperty("transactionLog", transactionLog.toString());

			File walletFile = FileOps.internalFile("wallet.json");
			FileOps.writeFile(root.toString(), walletFile);
		}
		catch (Throwable ioException) {
			Logger2.logObjects(">wlt save threw ", ioException);
		}
	}

	@SuppressWarnings("All")
	private static void initWallet() {
		synchronized (lock) {
			lastGrantTime = SystemClock.elapsedRealtime();
			// A new wallet receives 5 coins, clamped to the current cap.
			credit(5, UiUtils.getString(StringRes2.wallet_tx_type_initial_grant));
		}
	}

	/**
	 * For example, with a delta of 1,300,000,000 ms and a period of 604,800,001 ms, grants = 2.
	 * lastGrantTime then advances by 1,209,600,002 ms so the remainder carries into the next
	 * period, and without a product 4 coins are credited.
	 */
	public static int applyPeriodicGrant(@Nullable String productId) {

		synchronized (lock) {
			long delta = TimeUtils.elapsedSince(lastGrantTime);
			int grants = (int) (delta / periodMillis);
			Logger2.logObjects(">wlt delta ", delta, " # periods: ", grants);

			if (grants > 0) {
				// Limits are refreshed before crediting so the clamp inside credit uses the cap
				// for the given product.
				setLimits(productId);

				int gainedCoins = grantAmount * grants;
				lastGrantTime = lastGrantTime + grants * periodMillis;
				Logger2.logObjects(">wlt crt grant ERT ", lastGrantTime);

				int beforeBalance = getBalance();
				credit(gainedCoins, UiUtils.getString(StringRes2.wallet_tx_type_periodic_grant));

				// Reports only the coins that fit under the cap: with a balance of 8, cap 10 and 4
				// gained, 2 are shown. A full wallet shows no overlay, though the log still
				// records the full grant.
				int storedCoins = Math.min(gainedCoins, maxBalance - beforeBalance);
				if (storedCoins > 0) {
					String msg = Formats.formatWithDefaultLocale(
							UiUtils.getString(StringRes2.wallet_periodic_grant_template),
							storedCoins,
							grants);
					ActivityLauncher.broadcastAction(new OverlayAction("+" + storedCoins + " coins", msg));
				}
			}
		}
		return balance;
	}

	public static int applySubscriptionGrant(@NonNull String productId) {
		synchronized (lock) {
			setLimits(productId);
			credit(10, UiUtils.getString(StringRes2.wallet_tx_type_subscription_grant));
			String msg = Formats.formatWithDefaultLocale(
					UiUtils.getString(StringRes2.wallet_subscribe_grant_template),
					10,
					getMaxBalance());
			ActivityLauncher.broadcastAction(new OverlayAction("+10 coins", msg));
		}
		return balance;
	}


	/**
	 * Only the upper bound is enforced here; spend keeps the balance from going below zero. Every
	 * change is saved at once.
	 */
	private static void credit(int amount, String description) {
		balance = balance + amount;
		clampBalance();
		transactionLog.append(formatLogLine(amount, description));
		saveWallet();
	}

	public static int getMaxBalance() {
		return maxBalance;
	}

	public static long getMillisUntilNextGrant() {
		// Negative once the period has passed but applyPeriodicGrant has not yet run.
		return lastGrantTime + periodMillis - SystemClock.elapsedRealtime();
	}

	public static int getBalance() {
		return balance;
	}

	/**
	 * The charge is refused, without logging a transaction, when it exceeds the balance; otherwise
	 * the balance is reduced by the absolute amount.
	 */
	public static boolean spend(int amount, String description) {
		synchronized (lock) {
			if (amount <= balance) {
				credit(-Math.abs(amount), description);
				return true;
			}
			else {
				Logger2.logObjects(">wlt transaction ", description, " // ", amount,
						" refused, insufficient balance = ", balance);
				return false;
			}
		}
	}

	private static void clampBalance() {
		if (balance > maxBalance)
			balance = maxBalance;
	}

	public static String formatTime(long millis) {
		return timeFormat.format(new Date(millis));
	}
}
