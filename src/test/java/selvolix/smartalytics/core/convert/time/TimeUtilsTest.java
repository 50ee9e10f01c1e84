package selvolix.smartalytics.core.convert.time;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {

    @Test
    public void elapsedSinceCountsElapsedRealtimeAndAgeOfTheWallClock() {
        long stamp = SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        assertEquals(5000L, TimeUtils.elapsedSince(stamp));

        long age = TimeUtils.ageOf(System.currentTimeMillis() - 3_600_000L);
        assertTrue(age >= 3_600_000L && age < 3_660_000L);
    }
}
