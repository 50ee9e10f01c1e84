package selvolix.smartalytics.alerts;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import selvolix.smartalytics.alerts.appkill.AppKillHandler;
import selvolix.smartalytics.alerts.storage.FileSizeScanner;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.upkeepui.cards.CardViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpkeepToolsTest {
    Context context;

    @Before
    public void openStores() {
        context = RuntimeEnvironment.getApplication();
        Session.init(context);
        LocalStorage.open();
    }

    /** J23 boost: the card's action kills background apps and shows the freed memory and CPU. */
    @Test
    public void boostShowsWhatItFreed() {
        AppKillHandler boost = (AppKillHandler) AlertManager.getWatchers().get(0);
        CardViewHolder card = boost.createHolder();
        boost.bind(card, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, card.detailsGroup.getChildCount());
    }

    /** J23 touch shield: the touched spots of a scan become the saved dead zones. */
    @Test
    public void touchedSpotsBecomeDeadZones() {
        TouchZoneManager.clearZones();
        TouchZoneManager.addPendingZone(40, 300);
        TouchZoneManager.displayZones();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TouchZoneManager.isPendingEmpty());
        assertTrue(TouchZoneManager.hasZones());
        assertEquals(1, TouchZoneManager.zoneViews.size());
    }

    /** J23 speaker cleaner: the earpiece tone plays in communication mode until stopped. */
    @Test
    public void speakerCleanerPlaysOnTheEarpiece() {
        AlertAudioPlayer.setup();
        AlertAudioPlayer.setMode(AudioManager.MODE_IN_COMMUNICATION);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertNotNull(AlertAudioPlayer.track);
        AlertAudioPlayer.stop();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /** J23 storage cleanup: collecting fills the data partition the cleanup screen draws. */
    @Test
    public void storageStatsCollectTheDataPartition() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 300);
        StorageStatsCollector.collect(null);
        assertNotNull(StorageStatsCollector.dataPartition);
        assertTrue(StorageStatsCollector.dataPartition.getSize() > 0);
        assertFalse(StorageStatsCollector.dataPartition.getUsedSize() > StorageStatsCollector.dataPartition.getSize());
    }

    /** J23 storage cleanup: the apk scan counts every file, also when the listing comes in several reads. */
    @Test
    public void apkScanCountsEveryFile() throws Exception {
        File dir = Files.createTempDirectory("apks").toFile();
        for (int i = 0; i < 60; i++) {
            Files.write(new File(dir, String.format("package-with-a-long-name-number-%04d.apk", i)).toPath(), new byte[2048]);
        }
        FileSizeScanner scan = new FileSizeScanner("find . -type f -iname *.apk", dir).execute();
        assertEquals(60, scan.getCount());
        assertEquals(120, scan.getTotalBytes());
    }
}
