package selvolix.smartalytics.market.model.net.sell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import selvolix.smartalytics.convert.JsonMapper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceListingTest {

    @Test
    public void theModelAgeCountsFromTheReleaseYear() {
        int twoYearsAgo = Calendar.getInstance().get(Calendar.YEAR) - 2;
        DeviceListing listing = JsonMapper.fromJson("{\"brandName\":\"Abc\",\"releaseYear\":" + twoYearsAgo + "}", DeviceListing.class);

        assertEquals(2.0, (Double) listing.comparableProperties().get(SellKeys.JSK_TIME_SINCE_LAUNCH), 0.0);
    }
}
