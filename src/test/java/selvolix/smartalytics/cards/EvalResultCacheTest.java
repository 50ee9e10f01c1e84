package selvolix.smartalytics.cards;

import android.app.Application;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.data.CacheRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvalResultCacheTest {

    @Test
    public void preloadKeepsAStoredResultInMemory() {
        Session.init(RuntimeEnvironment.getApplication());
        LocalStorage.open();
        LocalStorage.saveEntity(new CacheRecord(EvalResultCache.buildCacheKey("42", "run1"), "{}", 5L));

        EvalResultCache.preloadCache(Collections.singletonList("42"));
        LocalStorage.getBox(CacheRecord.class).removeAll();

        assertNotNull(EvalResultCache.getCachedResult("42"));
    }
}
