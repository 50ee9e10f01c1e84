package selvolix.smartalytics.time;

import android.app.Application;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tool.models.data.KeyRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.models.data.StateRecord;
import selvolix.smartalytics.tool.models.data.TimeOriginRecord;
import selvolix.smartalytics.tool.models.data.app.AppsSnapshotRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Uses the real ObjectBox store (native library of objectbox-linux, x86-64 only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStorageTest {

    @Before
    public void openStores() {
        Session.init(RuntimeEnvironment.getApplication());
        assertTrue(LocalStorage.open());
    }

    @Test
    public void recordsAreReadBackAndQueriedAfterReopen() {
        StateRecord state = LocalStorage.getState();
        state.setLastConfigUpdate(1234L);
        assertTrue(LocalStorage.saveEntity(state));
        LocalStorage.saveEntity(new TimeOriginRecord(1000L, 5L, "NTP", 1L));
        LocalStorage.saveEntity(new TimeOriginRecord(2000L, 6L, "GPS", 2L));

        LocalStorage.getStore(StateRecord.class).close();
        assertTrue(LocalStorage.open("configbox"));

        assertEquals(1, LocalStorage.countEntities(StateRecord.class));
        assertEquals(1234L, LocalStorage.getState().getLastConfigUpdate());
        // the origin of the latest reboot counter
        assertEquals("GPS", LocalStorage.getTimeOrigin().getReferenceSource());
    }

    @Test
    public void keyCleanupKeepsTheKeyOfAnAppSnapshot() {
        CryptoHelper.initKeys();
        KeyRecord snapshotKey = new KeyRecord("snapshot key");
        LocalStorage.saveEntity(new KeyRecord("unused key"));
        LocalStorage.saveEntity(new AppsSnapshotRecord(1L, "apps", snapshotKey, new ArrayList<>()));

        LocalStorage.cleanupUnusedKeys();

        List<KeyRecord> keys = LocalStorage.getBox(KeyRecord.class).getAll();
        assertEquals(1, keys.size());
        assertEquals(snapshotKey.getSecretId(), keys.get(0).getSecretId());
    }

    /** J29: samples waiting when the store fills up are uploaded only once it has been full for half an hour. */
    @Test
    public void aFullStoreWaitsHalfAnHourBeforeUploading() {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        LocalStorage.saveEntity(new SamplingRunRecord(1000L, 1, "sample", 0, 1, 0));
        ReflectionHelpers.setStaticField(LocalStorage.class, "maxDbSize", 1L);
        assertTrue(LocalStorage.isDatabaseFull());

        assertFalse(LocalStorage.canUploadNow());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertTrue(LocalStorage.canUploadNow());
    }
}
