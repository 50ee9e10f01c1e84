/*
 * Manages three ObjectBox stores (samples, config and local) through static methods keyed by
 * entity class, and keeps their combined size under a cap. A static table maps each entity class
 * to its store name. open builds stores into a shared map, and getBox, runInBox, saveEntity and
 * the query helpers find an entity's store through that map, returning null, false or -1 when it
 * is not open. isDatabaseFull compares the samples and local data files against maxDbSize and
 * records when the limit was first reached. requestUploadOnFull, canUploadNow and shrinkDatabase
 * use that time and the upload cooldown to decide when to flush data and reset stores.
 */
package selvolix.smartalytics.time;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.SystemMeasurement;
import selvolix.smartalytics.diagnostics.CrashHandler;
import selvolix.smartalytics.reporting.ReportManager;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.data.BatteryRecord;
import selvolix.smartalytics.tool.models.data.CacheRecord;
import selvolix.smartalytics.tool.models.data.ChartEntry;
import selvolix.smartalytics.tool.models.data.ChartEntry_;
import selvolix.smartalytics.tool.models.data.ConfigurationRecord;
import selvolix.smartalytics.tool.models.data.FeatureDescriptorRecord;
import selvolix.smartalytics.tool.models.data.KeyRecord;
import selvolix.smartalytics.tool.models.data.KeyRecord_;
import selvolix.smartalytics.tool.models.data.LogEntryRecord;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.tool.models.data.MyObjectBox;
import selvolix.smartalytics.tool.models.data.NetTrafficCounterRecord;
import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord;
import selvolix.smartalytics.tool.models.data.PrerequisiteDataRecord;
import selvolix.smartalytics.tool.models.data.ReportRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord_;
import selvolix.smartalytics.tool.models.data.StateRecord;
import selvolix.smartalytics.tool.models.data.TimeOriginRecord;
import selvolix.smartalytics.tool.models.data.TimeOriginRecord_;
import selvolix.smartalytics.tool.models.data.UploadRecord;
import selvolix.smartalytics.tool.models.data.app.AppRecord;
import selvolix.smartalytics.tool.models.data.app.AppsSnapshotRecord;
import selvolix.smartalytics.tool.models.data.app.AppsSnapshotRecord_;
import selvolix.smartalytics.tool.net.MeasurementUploader;
import selvolix.smartalytics.tool.net.NetworkTransferService;
import selvolix.smartalytics.tool.net.SampleBatch;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.exception.DbException;
import io.objectbox.exception.DbFullException;
import io.objectbox.query.PropertyQuery;
import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class LocalStorage {
    // default capacity
    private static       long                                        maxDbSize               = 30 * 1024 * 1024;
    /**
     * Sizes in KiB from the last isDatabaseFull call, kept so the size log line is written only
     * when a size changes.
     */
    private static       long                                        lastSamplesKiB          = 0;
    private static       long                                        lastLogKiB              = 0;
    private              static boolean                              initialized             = false;
    /**
     * Set while shrinkDatabase runs; volatile so isShrinking sees it from other threads, and
     * fillMissingSmIds skips its work while it is true.
     */
    private              static volatile boolean                     shrinking               = false;
    /**
     * UTC millis of the last upload that requestUploadOnFull started; 0 means none is pending, and
     * shrinkDatabase sets it back to 0.
     */
    private              static long                                        storageFullUploadTime   = 0;
    /**
     * open uses these three names, in this order, when it is called with no store names.
     */
    public static final  String[]                                           storeNames = {"samplesbox", "configbox", "local.box"};
    private static final Class[]                                            samplesEntities = {
            KeyRecord.class,
            SamplingRunRecord.class,
            UploadRecord.class,
            AppRecord.class,
            AppsSnapshotRecord.class};
    private static final Class[]                                            configEntities = {
            ConfigurationRecord.class,
            FeatureDescriptorRecord.class,
            ParameterScheduleRecord.class,
            PrerequisiteDataRecord.class,
            StateRecord.class,
            TimeOriginRecord.class,
            NetTrafficCounterRecord.class,
            ReportRecord.class};
    private static final Class[]                                            localEntities = {
            ChartEntry.class,
            LogEntryRecord.class,
            MeasurementRecord.class,
            BatteryRecord.class,
            CacheRecord.class
    };
    /**
     * Holds SystemClock.elapsedRealtime from the moment the stores were first found full; it is
     * null while they are not full.
     */
    private static final PrefItem<Long>                                     dbFullTimestamp = new PrefItem<>("pk_dbflldtmstmp", Long.class);
    private static       Map<Class<?>, String>       entityStoreNames;
    /**
     * Open stores by name; a name is missing when the store was never opened, failed to build or
     * is being reset.
     */
    private              static Map<String, BoxStore>                    stores;

    /**
     * Builds the entity-to-store table once, so getBox and getStore can find any listed entity's
     * store without opening it.
     */
    static
    {
        entityStoreNames = new HashMap<>();
        for (Class entity : configEntities)
        {
            entityStoreNames.put(entity, "configbox");
        }
        for (Class entity : localEntities)
        {
            entityStoreNames.put(entity, "local.box");
        }
        for (Class entity : samplesEntities)
        {
            entityStoreNames.put(entity, "samplesbox");
        }
        stores = new ConcurrentHashMap<>();
    }

    /**
     * With no names, or null, every store in storeNames is opened; otherwise only the named ones.
     */
    public static boolean open(String...storeName) {
        try {
            if(storeName == null || storeName.length == 0)
            {
                storeName = storeNames;
            }
            // open lowers the cap to 10 MiB from the field's initial value, so after any open
            // isDatabaseFull and the trim limits use 10 MiB.
            maxDbSize = 10 * 1024 * 1024;

            Context appCtx = Session.getContext();
            if (appCtx == null)
            {
                return false;
            }

            // The measured size covers every store folder, configbox included, but only the
            // samples and local stores that are not open are deleted below. configbox always
            // survives.
            long objectboxFolderSize = FileOps.folderSize(FileOps.internalFile("objectbox"));

            Logger2.logObjects(">db init DB db size ", objectboxFolderSize >> 10);
            // A crash loop or an oversized folder wipes the data files of the samples and local
            // stores before they are built. Example: a 12 MiB folder exceeds the 10 MiB cap and
            // triggers the wipe.
            if (CrashHandler.isCrashLoop() || objectboxFolderSize > maxDbSize)
            {
                Logger2.logObjects(">db init CLEARING DB ");
                if (!stores.containsKey("samplesbox"))
                {
                    BoxStore.deleteAllFiles(appCtx, "samplesbox");
                }
                if (!stores.containsKey("local.box"))
                {
                    BoxStore.deleteAllFiles(appCtx, "local.box");
                }
            }

            // Each name gets a freshly built store, which replaces any map entry under that name.
            for(String store : storeName)
            {
                BoxStoreBuilder builder = MyObjectBox.builder();
                builder.androidContext(appCtx);
                builder.name(store);
                BoxStore boxStore = builder.build();
                stores.put(store, boxStore);
            }
            Logger2.logAt("storage", "initializing store(s) with " + (maxDbSize >> 10) + " KiB", (byte) 2);

            // Runs after the stores are in the map, since it reads upload records through getBox.
            fillMissingSmIds();
            initialized = true;
        }
        catch (DbException dbex)
        {

        }

        // If building a store threw a DbException, initialized keeps whatever value it had before
        // this call.
        return initialized;
    }

    public static void deleteSamplesOlderThan(long timestamp)
    {
        // The cutoff is pushed back by one report period and then rounded by TimeKeeper, so
        // samples still inside the current reporting window stay in the store.
        long thresh = timestamp - ReportManager.getRepPeriod();
        long threshRounded = TimeKeeper.truncateTime(5, thresh, null);

        MeasurementUploader probe = new MeasurementUploader(null, threshRounded);

        // Slicing from the rounded cutoff gives the first batch; its previousId is the last record
        // id before the cutoff. When it is positive, deletion uses ids, and otherwise it uses
        // timestamps.
        List<SampleBatch> batches = probe.sliceRecords(null, threshRounded, TimeZone.getDefault());
        long threshDelimiterId = 0;
        if(!batches.isEmpty())
        {
            threshDelimiterId = batches.get(0).previousId;
        }
        if(threshDelimiterId > 0)
        {
            final long threshRoundedId = threshDelimiterId;
            runInBox(SamplingRunRecord.class, srBox -> {
                QueryBuilder<SamplingRunRecord> oldQb = srBox.query();
                oldQb.less(SamplingRunRecord_.id, threshRoundedId);
                // Only samples already marked uploaded are removed, so pending data stays in the
                // store whichever cutoff is used.
                oldQb.equal(SamplingRunRecord_.uploaded, true);
                List<SamplingRunRecord> old = oldQb.build().find();
                if(old != null)
                {
                    Logger2.trace("cleanup: deleting " + old.size() + " meas, up to " + new Date(thresh));
                    srBox.remove(old);
                }
                return null;
            });
        }
        else
        {
            runInBox(SamplingRunRecord.class, srBox -> {
                QueryBuilder<SamplingRunRecord> oldQb = srBox.query();
                oldQb.less(SamplingRunRecord_.timestamp, threshRounded);
                oldQb.equal(SamplingRunRecord_.uploaded, true);
                List<SamplingRunRecord> old = oldQb.build().find();
                if(old != null)
                {
                    Logger2.trace("cleanup: deleting " + old.size() + " meas, up to " + new Date(thresh));
                    srBox.remove(old);
                }
                return null;
            });
        }
        // Upload records left with no sampling records are dropped, except the one SamplingAgent
        // currently uses.
        Box<UploadRecord> upBox = getBox(UploadRecord.class);
        if(upBox != null)
        {
            List<UploadRecord> oldUps = upBox.query().build().find();
            for(UploadRecord rec : oldUps)
            {
                if(rec.getSamplingRecords().isEmpty() && rec.getId() != SamplingAgent.getUploadRecord().getId())
                {
                    upBox.remove(rec);
                }
            }
        }
    }

    /**
     * Closes, deletes and reopens one store. It returns false when there is no context, deletion
     * fails or the store cannot be reopened, and the store then stays closed and out of the map.
     */
    private static synchronized boolean resetStore(String storeName)
    {
        // Removing the store from the map under the stores lock means isStoreReady sees either the
        // open store or none, never a closed one still in the map.
        synchronized (stores)
        {
            BoxStore store = stores.remove(storeName);
            if (store != null)
            {
                store.close();
            }
        }

        Context appCtx = Session.getContext();

        if (appCtx != null && BoxStore.deleteAllFiles(appCtx, storeName))
        {
            // Resets of the local store are not logged.
            if( ! "local.box".equals(storeName))
            {
                Logger2.logAt("storage", " reset store " + storeName, (byte) 3);
            }
            // open also runs fillMissingSmIds and sets the cap back to 10 MiB. A store that fails to
            // build stays out of the map, which counts as a failed reset.
            return open(storeName) && stores.containsKey(storeName);
        }

        return false;
    }

    public static void cleanupUnusedKeys()
    {
        // countEntities returns -1 when the samples store is not open, which skips the distinct
        // key query below.
        long anySample = countEntities(SamplingRunRecord.class);
        Set<Long> encKeyIds = new HashSet<>();
        // The set of secret ids to keep starts with the current secret, adds the key ids that
        // sampling runs use, then adds the secret id of every key linked from an apps snapshot.
        encKeyIds.add(CryptoHelper.getSecretId());
        long[] keyIdsInUse = new long[0];
        if(anySample > 0)
        {
            PropertyQuery spq = LocalStorage.getQueryBuilder(SamplingRunRecord.class).build().property(SamplingRunRecord_.keyId);
            spq.distinct();
            keyIdsInUse = spq.findLongs();
        }
        for (long keyId : keyIdsInUse)
        {
            encKeyIds.add(keyId);
        }
        QueryBuilder<AppsSnapshotRecord> qbKeysInUseByApps = getQueryBuilder(AppsSnapshotRecord.class);
        qbKeysInUseByApps.link(AppsSnapshotRecord_.key);
        for (AppsSnapshotRecord appsSnapshotRecord : qbKeysInUseByApps.build().find())
        {
            encKeyIds.add(appsSnapshotRecord.getKey().getTarget().getSecretId());
        }
        StringBuilder keysInUse = new StringBuilder();
        long[] keysToKeep = new long[encKeyIds.size()];
        int idx = 0;
        for (long encKeyId : encKeyIds)
        {
            keysToKeep[idx++] = encKeyId;
            keysInUse.append(encKeyId);
            keysInUse.append(',');
        }
        Logger2.logDebug("key cleanup - enc keys to keep : " + keysInUse);

        QueryBuilder<KeyRecord> kQb = getQueryBuilder(KeyRecord.class);
        // Every key record whose secret id is outside the keep set is selected for deletion.
        kQb.notIn(KeyRecord_.secretId, keysToKeep);
        List<KeyRecord> keysToBeDeleted = kQb.build().find();
        if (!keysToBeDeleted.isEmpty())
        {
            List<UploadRecord> uploadRecords = getQueryBuilder(UploadRecord.class).build().find();

            for (KeyRecord keyToDelete : keysToBeDeleted)
            {
                Logger2.logDebug("key cleanup - unused key " + keyToDelete.getSecretId());
            }
            // Keys are first removed from each upload record's key relation, and the change is
            // written, so no upload record still points at them when they are deleted from the key
            // box.
            for (UploadRecord uploadRecord : uploadRecords)
            {
                boolean removed = uploadRecord.getKeys().removeAll(keysToBeDeleted);
                uploadRecord.getKeys().applyChangesToDb();
                if (removed)
                {
                    Logger2.logAt("execution", "key cleanup - removed unused keys from 'file' " + uploadRecord.getId(), (byte) 1);
                }
            }
            runInBox(KeyRecord.class, keyBox -> {
                keyBox.remove(keysToBeDeleted);
                return null;
            });
        }
    }

    public static boolean requestUploadOnFull()
    {
        NetworkTransferService.UploadCooldown ul = NetworkTransferService.getMeasurementCooldown();

        // A new request is made only when no upload has been requested yet, or the last completed
        // upload finished before the previous request, and the cooldown has expired or there is
        // none. Example: request at T, upload completes at T+5 min; later calls then return false
        // until storageFullUploadTime is cleared.
        if(ul == null || ul.lastCompletedAt < storageFullUploadTime || storageFullUploadTime == 0)
        {
            if (ul == null || ul.isCooldownExpired())
            {
                Logger2.logAt("storage", "trying to upload data (storage space exhausted) ", (byte) 2);
                // The action forces a flush and sets no upper timestamp limit, so every stored
                // sample qualifies for the upload.
                UpdateDataAction ud = new UpdateDataAction(true, true, true);
                ud.requestForceFlush();
                ud.setMaxTimestamp(Long.MAX_VALUE);
                Launcher.sendActionToService(ud, SupervisorAgent.class);
                storageFullUploadTime = TimeKeeper.getUtcTimeMillis();
                return true;
            }
        }
        return false;
    }

    public static long getMaxSizeKiB()
    {
        return maxDbSize >> 10;
    }

    /**
     * Only the samples and local data files count toward the cap; configbox is not included.
     * Example: with the 10 MiB cap, 6 MiB of samples plus 4 MiB of local data reaches 10485760
     * bytes and counts as full.
     */
    public static boolean isDatabaseFull()
    {
        File ds = getStoreFile("samplesbox");
        long sizeSamplesStore = 0;
        if (ds != null && ds.exists())
        {
            sizeSamplesStore = ds.length();
        }
        File dm = getStoreFile("local.box");
        long sizeMiscStore   = 0;
        if (dm != null && dm.exists())
        {
            sizeMiscStore = dm.length();
        }
        long sam = sizeSamplesStore / 1024;
        long mis = sizeMiscStore / 1024;
        if(lastSamplesKiB != sam || lastLogKiB != mis)
        {
            Logger2.logAt("execution", "samples size [kiB] " + sam + " log size [kiB] " + mis, (byte) 2);
        }
        lastSamplesKiB = sam;
        lastLogKiB = mis;
        boolean databaseFull = sizeSamplesStore + sizeMiscStore >= maxDbSize;

        // The full timestamp is written only on the first full check, so canUploadNow and
        // trimLocalStore measure from when the stores first became full.
        if(databaseFull && dbFullTimestamp.getValue() == null)
        {
            Logger2.logAt("storage", "database reached max size! samples [KiB]= " + lastSamplesKiB + "; misc [KiB]= " + lastLogKiB, (byte) 3);
            dbFullTimestamp.setValue(SystemClock.elapsedRealtime());
        }

        return databaseFull;
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    public static boolean isShrinking()
    {
        return shrinking;
    }

    /**
     * Index 0 holds the sample count and index 1 the sum of their size fields; both stay 0 when
     * the samples store is not open.
     */
    @NonNull
    public static long[] getSamplesCountAndSize()
    {
        long[] ret = new long[2];
        Box<SamplingRunRecord> b = LocalStorage.getBox(SamplingRunRecord.class);
        if (b != null)
        {
            ret[0] = b.count();
            QueryBuilder<SamplingRunRecord> qb = b.query();
            ret[1] = qb.build().property(SamplingRunRecord_.size).sum();
        }
        return ret;
    }

    /**
     * Null when no time origin record is stored.
     */
    @Nullable
    public static TimeOriginRecord getTimeOrigin()
    {
        QueryBuilder<TimeOriginRecord> qb = LocalStorage.getQueryBuilder(TimeOriginRecord.class);
        qb.order(TimeOriginRecord_.rebootCounter, 1);
        return qb.build().findFirst();
    }

    /**
     * Runs only when local.box is over a fifth of the cap, 2 MiB at the 10 MiB cap. It then resets
     * the whole store and keeps only recent chart entries.
     */
    public static boolean trimLocalStore()
    {
        File dm = getStoreFile("local.box");
        boolean storeReset = false;
        if (dm != null && dm.exists() && dm.length() > maxDbSize / 5)
        {
            // nothing should be older than 3 days
            long now = TimeKeeper.getUtcTimeMillis();
            long threeDaysAgo = now - 3 * 24 * 60 * 60 * 1000L;
            Long startOfDbFill = dbFullTimestamp.getValue();
            // maintain the fill time
            if(startOfDbFill != null)
            {
                // Each moment the stores have been full moves the cutoff forward. Example: full
                // for one day, so the cutoff becomes two days ago and only chart entries newer
                // than that survive.
                threeDaysAgo += SystemClock.elapsedRealtime() - startOfDbFill;
            }
            long finalThreeDaysAgo = threeDaysAgo;

            // Recent chart entries are read into memory before the reset, because the reset
            // deletes the store's files.
            List<ChartEntry> keepChartBlobs = runInBox(ChartEntry.class, ceBox -> {
                QueryBuilder<ChartEntry> recentQb = ceBox.query();
                recentQb.greater(ChartEntry_.timestamp, finalThreeDaysAgo);
                return recentQb.build().find();
            });

            storeReset = resetStore("local.box");

            //  keep most recent chart blobs
            for (ChartEntry keep : keepChartBlobs)
            {
                // Setting the id to 0 makes put store each entry as a new object in the freshly
                // reset store.
                keep.setId(0L);
            }
            Box<ChartEntry> ceBox = getBox(ChartEntry.class);
            if (ceBox != null)
            {
                ceBox.put(keepChartBlobs);
            }
        }

        // Returns the reset result; the chart entries are put back whether or not the reset
        // succeeded.
        return storeReset;
    }

    /**
     * Assigns the current SM id to stored upload records whose SM id is not a valid hash.
     */
    public static void fillMissingSmIds()
    {
        // Any exception from reading or writing upload records is swallowed, so open can call this
        // without failing.
        try
        {
            if (!isShrinking())
            {
                if (SystemMeasurement.isValidHash(SupervisorAgent.getSmId()))
                {
                    // Nothing is changed unless the current SM id is itself valid. Every upload
                    // record is loaded, and all of them are written back in one put only when at
                    // least one was corrected.
                    runInBox(UploadRecord.class, ub -> {
                        List<UploadRecord> badRec = ub.getAll();
                        boolean anyMod = false;
                        for (UploadRecord record : badRec)
                        {
                            if (!SystemMeasurement.isValidHash(record.getSmID()))
                            {
                                record.setSmID(SupervisorAgent.getSmId());
                                anyMod = true;
                            }
                        }
                        if (anyMod)
                        {
                            ub.put(badRec);
                        }
                        return null;
                    });
                }
            }
        }
        catch (Exception ignore)
        {

        }
    }

    /**
     * Returns null when the entity's store is not open.
     */
    @Nullable
    public static <T> Box<T> getBox(Class<T> forClass)
    {
        String store = entityStoreNames.get(forClass);
        BoxStore objectBox = stores.get(store);
        if (objectBox == null)
        {
            return null;
        }
        return objectBox.boxFor(forClass);
    }

    /**
     * Allows an upload when no samples are pending or the count comes back null. Otherwise it
     * needs the stores to have been full for 30 minutes. Example: full for 20 minutes gives false,
     * 30 minutes gives true.
     */
    public static boolean canUploadNow()
    {
        Long samplesAwaitingUpload = ThreadHelper.callSafely(() -> {
            return runInBox(SamplingRunRecord.class, box -> {
                QueryBuilder<SamplingRunRecord> qbu = box.query();
                qbu.equal(SamplingRunRecord_.uploaded, false);
                return qbu.build().count();
            });
        }, Logger2::logObjects);
        Logger2.logDebug(" samples awaiting upload " + samplesAwaitingUpload);
        if (samplesAwaitingUpload == null || samplesAwaitingUpload == 0)
        {
            return true;
        }
        // wait at least 30mins before uploading
        Long dbFullSince = dbFullTimestamp.getValue();
        if (dbFullSince == null)
        {
            return false;
        }
        long fullForMillis = SystemClock.elapsedRealtime() - dbFullSince;
        // A negative span means the device rebooted since the store became full.
        return fullForMillis < 0 || fullForMillis >= (1000 * 60 * 30);
    }

    /**
     * Unlike getBox, an entity class with no store entry is rejected with an exception; a mapped
     * store that is not open gives null.
     */
    @Nullable
    public static BoxStore getStore(Class<?> forClass)
    {
        String store = entityStoreNames.get(forClass);
        if (store == null)
        {
            throw new IllegalArgumentException(forClass.getName() + " is not an ObjectBox entity handled by localstorage");
        }
        return stores.get(store);
    }

    public static <T> boolean saveEntity(@NonNull T entity)
    {
        Class<?> clazz = entity.getClass();
        BoxStore box = getStore(clazz);

        if (box != null)
        {
            try
            {
                Box<T> entBox = (Box<T>) box.boxFor(clazz);
                entBox.put(entity);
                return true;
            }
            catch (DbFullException dbf)
            {
                // attempt to make room
                trimLocalStore();
                File ds = getStoreFile("samplesbox");
                if (ds != null && ds.exists() && ds.length() > maxDbSize * 4 / 5)
                {
                    resetStore("samplesbox");
                }
            }
            catch (Throwable t)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Removes chart entries whose value is "N/A" in any letter case, or that are older than the
     * given time, then drops battery records older than seven days.
     */
    public static void deleteChartEntriesBefore(long timestamp)
    {
        Long deleted = runInBox(ChartEntry.class, box -> {
            QueryBuilder<ChartEntry> qb = box.query();
            qb.equal(ChartEntry_.parameterValue, "N/A", QueryBuilder.StringOrder.CASE_INSENSITIVE);
            qb.or();
            qb.less(ChartEntry_.timestamp, timestamp);
            return qb.build().remove();
        });
        Logger2.logAt("execution", "deleted #" + deleted + " chartentries", (byte) 2);

        BatteryStats.getInstance().cleanupOldRecords(TimeKeeper.getUtcTimeMillis() - 7 * 24 * 60 * 60 * 1000L);
    }

    /**
     * Returns a query builder for the entity's box, or null if its store is not open.
     *
     * @param forClass class
     * @param <T>      entity
     * @return builder
     */
    @Deprecated
    @Nullable
    public static <T> QueryBuilder<T> getQueryBuilder(Class<T> forClass)
    {
        Box<T> box = getBox(forClass);

        if (box != null)
        {
            return box.query();
        }

        return null;
    }

    /**
     * Does not guarantee that the box is initialized or that there's no exception preventing interaction with the boxes!
     */
    public static boolean isStoreReady(String store)
    {
        boolean result;
        synchronized (stores)
        {
            try
            {
                BoxStore bs = stores.get(store);
                File storeFile = getStoreFile(store);
                result = bs != null && !bs.isClosed() && storeFile != null && storeFile.exists() && storeFile.length() > 0;
            }
            catch (Exception x)
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns null when the store is not open; callers such as canUploadNow treat that null as no
     * result.
     */
    @Nullable
    public static <R, T> R runInBox(Class<T> forClass, BoxCallback<R, T> callback)
    {
        Box<T> box = getBox(forClass);
        if (box != null)
        {
            return callback.apply(box);
        }
        return null;
    }


    /**
     * The class of the first element picks the box for the whole collection. An empty or null
     * collection, or a store that is not open, returns false.
     */
    public static <T> boolean saveAll(Collection<T> records)
    {
        if (records != null && !records.isEmpty())
        {
            Class<?> clz = null;
            for (Object o : records)
            {
                clz = o.getClass();
                break;
            }

            if (clz != null)
            {
                BoxStore box = getStore(clz);
                if (box != null)
                {
                    Box<T> entBox = (Box<T>) box.boxFor(clz);
                    entBox.put(records);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs only when no shrink is in progress and either an upload has succeeded since the
     * full-triggered request or canUploadNow allows it. It trims the local store and resets the
     * samples store.
     */
    public static synchronized boolean shrinkDatabase()
    {
        NetworkTransferService.UploadCooldown cooldown = NetworkTransferService.getMeasurementCooldown();
        boolean canResetSamplesStore = storageFullUploadTime > 0 && cooldown != null
                                    && cooldown.hasSucceededSince(storageFullUploadTime);
        if(!shrinking && (canResetSamplesStore || canUploadNow()))
        {
            // While this flag is set, the fillMissingSmIds run inside open during each store reset
            // does nothing.
            shrinking = true;
            StringBuilder sb = new StringBuilder("shrinking database: ");
            // keep only a few recent chart blobs
            boolean cleared = true;
            if(trimLocalStore())
            {
                sb.append(" cleared misc store;");
            }
            if (resetStore("samplesbox"))
            {
                sb.append(" cleared samples store;");
            }
            else
            {
                // The return value reports only whether the samples store was reset; the local
                // trim result goes only into the log.
                cleared = false;
            }
            shrinking = false;
            storageFullUploadTime = 0;
            // The full timestamp is cleared only if the stores are under the cap again, so a store
            // that is still full keeps its original fill time.
            if (!isDatabaseFull())
            {
                dbFullTimestamp.clear();
            }
            Logger2.logAt("storage", sb.toString(), (byte) 2);
            return cleared;
        }
        return false;
    }

    /**
     * Returns -1, not 0, when the entity's store is not open.
     */
    public static <T> long countEntities(Class<T> forClass)
    {
        Box<T> box = getBox(forClass);
        if (box != null)
        {
            return box.count();
        }
        return -1;
    }

    /**
     * The path is <files dir>/objectbox/<store name>/data.mdb; the result is null when there is no
     * context.
     */
    @Nullable
    protected static File getStoreFile(String boxStoreName)
    {
        File objectBoxStorageFile = null;
        Context appCtx = Session.getContext();
        if (appCtx != null)
        {
            File boxFolder = new File(appCtx.getFilesDir(), "objectbox" + File.separator + boxStoreName);
            objectBoxStorageFile = new File(boxFolder, "data.mdb");
        }
        return objectBoxStorageFile;
    }

    /**
     * Returns the first stored state record, or creates and stores an empty one so later calls
     * find the same record.
     */
    @NonNull
    public static StateRecord getState()
    {
        Box<StateRecord> srBox = getBox(StateRecord.class);
        QueryBuilder<StateRecord> qb = srBox.query();
        StateRecord state = qb.build().findFirst();
        if (state == null)
        {
            state = new StateRecord();
            srBox.put(state);
        }

        return state;
    }


    /**
     * A callback given the entity's box by runInBox; its return value becomes runInBox's result.
     */
    public interface BoxCallback<R, T>
    {
        R apply(Box<T> box);
    }
}
