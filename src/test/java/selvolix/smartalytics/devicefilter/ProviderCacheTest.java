package selvolix.smartalytics.devicefilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Currency;
import java.util.List;

import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.device.DeviceInfo;
import selvolix.smartalytics.market.model.net.BuybackProductQuote;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProviderCacheTest {

    @Test
    public void theQuoteForThisPhonesMemoryAndStorageIsPicked() {
        DeviceInfo phone = new DeviceInfo("Abc", "X1");
        phone.setRam(4);
        phone.setStorage(64);
        ReflectionHelpers.setStaticField(ProviderCache.class, "deviceSpecs", phone);
        List<BuybackProductQuote> quotes = JsonMapper.listFromJson("["
                + "{\"modelSubversion\":{\"model\":{\"alias\":\"X1\",\"brand\":{\"alias\":\"Abc\"}},\"memory\":\"2\",\"storage\":\"16\"},\"priceCatA\":\"60\"},"
                + "{\"modelSubversion\":{\"model\":{\"alias\":\"X1\",\"brand\":{\"alias\":\"Abc\"}},\"memory\":\"4\",\"storage\":\"64\"},\"priceCatA\":\"120\"}]", BuybackProductQuote.class);

        assertEquals("120", ProviderCache.pickQuote(quotes).getPriceCatA());
    }

    @Test
    public void aPriceInAWholeUnitCurrencyKeepsAllItsDigits() {
        assertEquals(1500L, ProviderCache.parsePrice(Currency.getInstance("JPY"), "1500").getMinorUnits());
    }
}
