/*
 * Keeps a process-wide, static cache of service providers fetched from the backend, along with the
 * user's current choice among them. loadProviders fetches and parses the list on a pool thread.
 * rebuildIndexes then fills an id map, a buyback price catalog and a repairs map, and a broadcast
 * tells listeners to read them again. getBuybackItems and getRepairsItems turn these indexes into
 * sorted view items. The UI records a pick through setServiceType and setSelection, and the
 * getSelected methods read it back. Buyback prices come from quote strings parsed into minor
 * currency units and keyed by a price category from 0 to 3.
 */
package selvolix.smartalytics.devicefilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.battery.SimSlotCollector;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.money.Money;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.device.DeviceInfo;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.market.model.net.BaseProvider;
import selvolix.smartalytics.market.model.net.BuybackProductQuote;
import selvolix.smartalytics.market.model.net.BuybackProvider;
import selvolix.smartalytics.market.model.net.Product;
import selvolix.smartalytics.market.model.net.ProductCatalog;
import selvolix.smartalytics.market.model.net.ProductCatalogEntry;
import selvolix.smartalytics.market.model.net.RepairsProvider;
import selvolix.smartalytics.market.model.net.ServiceProvidersItem;
import selvolix.smartalytics.market.model.net.Store;
import selvolix.smartalytics.market.model.view.DefaultProviderViewComparator;
import selvolix.smartalytics.market.model.view.ProviderViewItem;
import selvolix.smartalytics.time.Converters;
import selvolix.smartalytics.tool.net.BackendApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches the service providers loaded from the backend: the buyback price catalog,
 * the repairs providers and the current selection.
 */
public class ProviderCache {

    private static final PrefItem<String> trustedProvidersPk = new PrefItem<>("mrkt_trustedProviderIds Pk", String.class);

    /**
     * Index into each catalog entry's price table, 0 to 3 for the A to D price columns;
     * setPriceCategory guards the range.
     */
    private static int priceCategory;
    /**
     * In the shown code this is "srvBuyback" or "srvRepair"; getSelectedProvider and isBuyback
     * branch on it.
     */
    private static String serviceType;
    /**
     * Filled lazily by getDeviceSpecs and then kept for the life of the process.
     */
    private static DeviceInfo deviceSpecs;
    private static List<ServiceProvidersItem> serviceProviders;
    private static ProductCatalog<BuybackProvider, Integer> buybackCatalog;
    private static Map<Integer, RepairsProvider> repairsProviders;
    /**
     * Reset to -1 by rebuildIndexes, and set to a provider id by setSelection.
     */
    private static int selectedItemId;
    private static Product selectedProduct;
    private static Money selectedPrice;

    /**
     * When true, getDefaultProviderId returns a fixed id instead of null when no SIM slot id is
     * available.
     */
    private static boolean useFallbackId = true;
    /**
     * When false, pickQuote takes the first quote without checking RAM and storage against this
     * device.
     */
    private static boolean filterByDevice = true;
    private static Comparator<ProviderViewItem> providerComparator = new DefaultProviderViewComparator(true);
    /**
     * Also serves as the lock for its own rebuild and lookups.
     */
    private static Map<Integer, ServiceProvidersItem> providersById = new HashMap<>();
    private static Map<RepairsProvider, ServiceProvidersItem> providersByRepairs = new HashMap<>();
    /**
     * Memo for getCities, keyed by provider object; rebuildIndexes does not clear it.
     */
    private static Map<BaseProvider, List<String>> citiesByProvider = new HashMap<>();

    /**
     * Adds one provider to the buyback catalog, the repairs indexes, or both, depending on which
     * data it carries. The catalog is created on first use. No entry is added when
     * createCatalogEntry finds no matching quote or no parsable price. Any exception is printed
     * and swallowed, so one malformed provider does not stop the loop in rebuildIndexes.
     */
    static void registerProvider(ServiceProvidersItem sp) {
        try{
            BuybackProvider ben = sp.getBuybackData();
            if (ben != null){
                ProductCatalogEntry<BuybackProvider, Integer> e = createCatalogEntry(sp.getId(), ben);
                if (buybackCatalog == null){
                    buybackCatalog = new ProductCatalog<>();
                }
                if (e != null){
                    buybackCatalog.add(e);
                    // Keeps the catalog's product list in step with its entries.
                    buybackCatalog.getProducts().add(e.getProduct());
                }
            }

            RepairsProvider repairs = sp.getRepairsData();
            if (repairs != null){
                if (repairsProviders == null){
                    repairsProviders = new HashMap<>();
                }
                repairsProviders.put(repairs.getId(), repairs);
                // Reverse link that getRepairsItems uses to find the provider's name and id.
                providersByRepairs.put(repairs, sp);
            }

        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds one item for each catalog entry that has a price for the current priceCategory. Each
     * item is named after its service provider and carries the entry's product and provider id. An
     * entry whose provider id is no longer in providersById is logged and dropped. Returns an
     * empty list before any catalog exists; otherwise the result is ordered by providerComparator.
     */
    @NonNull
    public synchronized static List<ProviderViewItem> getBuybackItems() {
        List<ProviderViewItem> phoneItems = new ArrayList<>();
        if (buybackCatalog == null){
            return phoneItems;

        } else {

            for (ProductCatalogEntry<BuybackProvider, Integer> e : buybackCatalog.getEntries()) {

                // An entry that has no price in this column is skipped; for example, a quote with
                // only A and B prices disappears at category 2.
                Money prc = e.getPriceTable().get(priceCategory);
                if (prc != null){
                    BuybackProvider item = e.getProvider();
                    int serviceProviderItemId = e.getServiceProviderItemId();
                    ServiceProvidersItem serviceProviderItem = getServiceProviderItem(serviceProviderItemId);
                    if (serviceProviderItem != null) {

                        ProviderViewItem bItem = new ProviderViewItem(serviceProviderItem.getName(), item.getLogoUrl(), item.getPriority(), prc);
                        bItem.setProduct(e.getProduct());
                        bItem.setServiceProviderItemId(serviceProviderItemId);
                        phoneItems.add(bItem);

                    } else {
                        Logger2.logAt("execution", "can't find service provider with id " + serviceProviderItemId, (byte) 4);
                    }

                }
            }

            if (phoneItems.size() > 1){
                Collections.sort(phoneItems, providerComparator);
            }

            return phoneItems;
        }
    }

    /**
     * One item per repairs provider, named after its service provider. Repairs carry no price, so
     * the items are ordered by priority alone, highest first.
     */
    @NonNull
    public synchronized static List<ProviderViewItem> getRepairsItems() {
        List<ProviderViewItem> items = new ArrayList<>();
        if (repairsProviders != null) {
            for (RepairsProvider repairs : repairsProviders.values()) {
                // A repairs entry with no recorded service provider is left out.
                ServiceProvidersItem serviceProviderItem = providersByRepairs.get(repairs);
                if (serviceProviderItem != null) {
                    ProviderViewItem item = new ProviderViewItem(serviceProviderItem.getName(), repairs.getLogoUrl(), repairs.getPriority(), null);
                    item.setServiceProviderItemId(serviceProviderItem.getId());
                    items.add(item);
                }
            }
            Collections.sort(items, (item1, item2) -> item2.getPriority() - item1.getPriority());
        }
        return items;
    }

    /**
     * Returns the first SIM slot id, in the set's iteration order, as a string; loadProviders
     * sends it to the backend with the provider query. With no slot and useFallbackId set, it
     * returns the fixed fallback id; with the flag cleared it can return null.
     */
    static String getDefaultProviderId() {
        String providerId = null;

        SimSlotCollector slotCollector = SimSlotCollector.getInstance();
        Set<Integer> simSlotIds = slotCollector.getCellSlotIds();
        // take first slot provider
        Iterator<Integer> iterator = simSlotIds.iterator();
        if (iterator.hasNext()){
            Integer slotId = iterator.next();
            providerId = String.valueOf(slotId);
        }

        if ((providerId == null || "N/A".equals(providerId)) && useFallbackId){
            providerId = "226";
        }

        return providerId;
    }

    public static int getPriceCategory() {
        return priceCategory;
    }

    /**
     * Synchronized so that concurrent first calls read the device info only once.
     */
    public synchronized static DeviceInfo getDeviceSpecs() {
        if (deviceSpecs == null) {
            deviceSpecs = DeviceInfoUtils.getDeviceInfo();
        }

        return deviceSpecs;
    }

    @Nullable
    public static Money getSelectedPrice() {
        return selectedPrice;
    }

    @Nullable
    public static Product getSelectedProduct() {
        return selectedProduct;
    }

    /**
     * Resolves the selected provider id to its buyback or repairs data, according to serviceType.
     * The caller chooses T and must match it to that type, BuybackProvider for buyback and
     * RepairsProvider for repair, or the cast fails in the caller. Returns null when nothing is
     * selected or the service type is neither.
     */
    @Nullable
    public static <T extends BaseProvider> T getSelectedProvider() {

        ServiceProvidersItem item = getServiceProviderItem(selectedItemId);
        if (item != null){

            switch (serviceType){

                case "srvBuyback":
                    return (T) item.getBuybackData();

                case "srvRepair":
                    return (T) item.getRepairsData();
            }

        }

        return null;
    }

    @Nullable
    public static ServiceProvidersItem getSelectedServiceItem() {
        return providersById.get(selectedItemId);
    }

    public static String getServiceType() {
        return serviceType;
    }

    public static boolean isBuyback() {
        return "srvBuyback".equals(getServiceType());
    }

    /**
     * Fetches providers for this device model on a pool thread and returns at once. The raw model
     * string goes to fetchServiceProviders together with the default provider id; the URL-encoded
     * copy is only logged. If the request fails or returns null, the previous provider list stays.
     * rebuildIndexes still runs and the loaded event is still broadcast, so listeners always hear
     * back.
     */
    public static void loadProviders() {
        Runnable t = ThreadHelper.createRunnableTask(() -> {

            String deviceId = DeviceInfo2.getModel();
            try {

                String models = URLEncoder.encode(deviceId, "UTF-8");
                String healthCondition = getDefaultProviderId();

                Logger2.logDebug("# smcc:" + healthCondition + "model " + deviceId + " / " + models);
                String result = BackendApi.fetchServiceProviders(deviceId, 2, 16, healthCondition, null);
                if (result != null) {
                    Logger2.logDebug("# got " + result);
                    serviceProviders = JsonMapper.listFromJson(result, ServiceProvidersItem.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            rebuildIndexes();

            ActivityLauncher.broadcastAction(new MessageAction("spcEvtLoadedProviders"));
        });

        ThreadHelper.executeOnThreadPool(t);

    }

    /**
     * Recomputes every index from serviceProviders. It resets the selection, refills the id map,
     * clears the repairs and buyback indexes and registers each provider again. A missing or empty
     * list returns before anything is touched, so the old indexes survive. Clearing before
     * registering keeps entries from being added twice when this runs after a category change.
     */
    public synchronized static void rebuildIndexes(){
        if (serviceProviders == null || serviceProviders.isEmpty()){
            return;
        }

        selectedItemId = -1;
        selectedProduct = null;

        rebuildProviderMap();

        if (providersByRepairs != null){
            providersByRepairs.clear();
        }

        if (buybackCatalog != null) {
            buybackCatalog.clear();
        }

        if (repairsProviders != null) {
            repairsProviders.clear();
        }

        for (ServiceProvidersItem sp : serviceProviders) {

            registerProvider(sp);

        }

    }

    @Nullable
    static ProductCatalogEntry<BuybackProvider, Integer> createCatalogEntry(Integer serviceProviderId, BuybackProvider item) {
        String currencyCode = item.getCurrency();
        Currency currency = null;
        try {
            currency = Currency.getInstance(currencyCode);

        } catch (Exception e) {
            Logger2.logDebug("unknown currency " + currencyCode);
        }

        if (currency == null) {
            currency = Currency.getInstance("RON");
        }

        ProductCatalogEntry<BuybackProvider, Integer> catalogEntry = null;
        // pick one quote for the seller
        BuybackProductQuote quote = pickQuote(item.getProductQuotes());
        if (quote != null) {
            catalogEntry = new ProductCatalogEntry<>(serviceProviderId, item, quote.getProduct());
            boolean priceFound = false;

            String[] prices = { quote.getPriceCatA(), quote.getPriceCatB(), quote.getPriceCatC(), quote.getPriceCatD() };
            for (int i = 0; i < 4; i++) {
                String priceStr = prices[i];
                Money price = parsePrice(currency, priceStr);

                if (price != null) {
                    catalogEntry.getPriceTable().put(i, price);
                    priceFound = true;
                }
            }

            if (!priceFound){
                catalogEntry = null;
            }

        }

        return catalogEntry;
    }

    /**
     * Values outside 0 to 3 are ignored, with no broadcast. A valid value rebuilds the indexes,
     * which also drops the current selection, then broadcasts the same event as a load so that
     * lists refresh.
     */
    public static void setPriceCategory(int priceCategory) {

        if (priceCategory >= 0 && priceCategory < 4) {

            ProviderCache.priceCategory = priceCategory;

            ProviderCache.rebuildIndexes();

            ActivityLauncher.broadcastAction(new MessageAction("spcEvtLoadedProviders"));

        }

    }

    @Nullable
    static BuybackProductQuote pickQuote(List<BuybackProductQuote> productQuotes) {
        DeviceInfo currentDevice = getDeviceSpecs();

        BuybackProductQuote result = null;
        for (BuybackProductQuote q : productQuotes) {

            if (!filterByDevice){
                result = q;
                break;

            } else if (matchesDevice(currentDevice, q.getProduct())) {

                result = q;
                break;
            }
        }

        return result;
    }

    /**
     * A product field for which parseFloat yields null counts as a match, so a quote without
     * memory or storage data fits any device. Parsed values are truncated to long before the exact
     * comparison: memory "4" matches a device RAM of 4, while "3.5" becomes 3.
     */
    public static boolean matchesDevice(DeviceInfo currentDevice, Product q) {

        long RAM = currentDevice.getRam();
        Float ram = Converters.parseFloat(q.getMemory());
        boolean condRAM = ram == null || ram.longValue() == RAM;

        long intStorage = currentDevice.getStorage();
        Float storage = Converters.parseFloat(q.getStorage());
        boolean condStorage = storage == null || storage.longValue() == intStorage;


        Logger2.logDebug("RAM " + RAM + " IntStorage " + intStorage + " prod " + q.toString());
        return condRAM && condStorage;
    }

    /**
     * Turns a price string into minor units of the currency without floating point. Digits
     * accumulate, the first '.' starts the fraction, and other characters apart from '-' are
     * skipped, so "1,200" reads as 1200 and becomes 120000 minor units. Fraction digits beyond the
     * currency's count stop the scan, and missing ones are padded with zeros. With 2 fraction
     * digits, "12.5" gives 1250, "12.345" gives 1234 and "7" gives 700. A null string, or any
     * thrown error, yields null.
     */
    public static Money parsePrice(Currency currency, String priceStr) {
        Money price = null;

        try {

            int fractionDigits = currency.getDefaultFractionDigits();
            int len = priceStr.length();

            long intValue = 0;
            int decimals = 0;
            boolean isNegative = false;
            boolean isDecimalPart = false;

            for (int i = 0; i < len; i++) {
                char ch = priceStr.charAt(i);

                if (ch >= '0' && ch <= '9') { // is Digit

                    int v = ch - '0';
                    // The first nonzero digit seeds the value, so leading zeros, as in "0.5", add
                    // nothing; the sign is applied only at this point.
                    if (intValue == 0){
                        intValue = isNegative ?    -    v  :    v;
                    } else if (isDecimalPart && decimals >= fractionDigits){
                        break;
                    } else {
                        intValue = intValue * 10 + v;
                    }

                    if (isDecimalPart){
                        decimals++;
                    }

                } else if (ch == '-'){
                    isNegative = true;

                } else if (ch == '.'){
                    isDecimalPart = true;
                }

            }

            // restore missing decimal digits
            int missingDec = fractionDigits - decimals;
            if (missingDec > 0) {
                double pow = Math.pow(10, missingDec);
                intValue = intValue * (long) pow;
            }

            price = new Money(currency, intValue);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return price;
    }

    @NonNull
    public static List<String> getCities(@NonNull BaseProvider provider) {
        List<String> cities = citiesByProvider.get(provider);
        if (cities != null) return cities;

        Set<String> cityList = new HashSet<>();
        List<Store> stores = provider.getStores();

        if (stores != null){
            for (Store store : stores) {
                String city = store.getCity();
                if (city != null){
                    String trimmed = city.trim();
                    if (!trimmed.isEmpty()) {
                        cityList.add(city);
                    }
                }
            }
        }

        List<String> cityList1 = new ArrayList<>(cityList);
        Collections.sort(cityList1);

        citiesByProvider.put(provider, cityList1);
        return cityList1;
    }

    /**
     * Whole hundreds of minor units print without decimals: 1500 prints as "15". Any other amount
     * prints from getAmount with two decimals: 1550 prints as "15.50". Both formats use the
     * default locale.
     */
    public static String formatPrice(Money bestPrice) {
        String priceStr;
        long minorUnits = bestPrice.getMinorUnits();
        if ((minorUnits % 100) == 0){
            priceStr = String.format("%d", minorUnits / 100);
        } else {
            priceStr = String.format("%.2f", bestPrice.getAmount());
        }

        return priceStr;
    }

    @Nullable
    public static ServiceProvidersItem getServiceProviderItem(int serviceProviderItemId) {
        // Locks on the map so that a lookup never sees rebuildProviderMap half done.
        synchronized (providersById){
            return providersById.get(serviceProviderItemId);
        }
    }

    /**
     * Needs serviceProviders to be non-null; rebuildIndexes checks that before calling.
     */
    private static void rebuildProviderMap() {
        synchronized (providersById){

            providersById.clear();
            for (ServiceProvidersItem serviceProvidersItem : serviceProviders) {

                int id = serviceProvidersItem.getId();
                providersById.put(id, serviceProvidersItem);

            }

        }
    }

    public static void setServiceType(String serviceType) {
        ProviderCache.serviceType = serviceType;
    }

    /**
     * Records the user's pick. getSelectedPrice and getSelectedProduct return these values as
     * given, and rebuildIndexes later clears the id and the product.
     */
    public static void setSelection(int serviceProviderItemId, Product product, Money price) {

        selectedItemId = serviceProviderItemId;
        selectedProduct = product;
        selectedPrice = price;
    }
}
