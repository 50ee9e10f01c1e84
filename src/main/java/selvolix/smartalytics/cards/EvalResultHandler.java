/*
 * Turns a finished evaluation into one or more JSON result objects, caches each as a record, and
 * persists and uploads the records in batches. handleResult picks a converter through handlerFor,
 * by evaluation id, falling back to buildBaseResults; the converters either rewrite TestId by
 * camera facing or add two copies that carry read and write speeds under their own ids. Each
 * record goes through EvalResultCache.putRecord into a shared buffer. flushBuffer runs once
 * EvalManager reports the sequence idle; it saves the buffer on the serial executor and posts it.
 * markUploadedStatus marks the saved records uploaded only after the post succeeds.
 */
package selvolix.smartalytics.cards;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.BaseEvaluation;
import selvolix.smartalytics.camera.CameraController;
import selvolix.smartalytics.camera.CameraEvaluation;
import selvolix.smartalytics.camera.FlashEval;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.models.data.CacheRecord;
import selvolix.smartalytics.tool.net.BackendApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Deals with evaluation results handled by EvalManager, ensures the result is persisted and uploaded.
 */
public class EvalResultHandler {

    /**
     * Records created by handleResult but not yet saved; the add, and the snapshot-and-clear in
     * flushBuffer, synchronize on the list itself, so no record is lost between the copy and the
     * clear.
     */
    private static volatile List<CacheRecord> bufferedRecords = new Vector<>(128);
    
    /**
     * Converter per evaluation id, filled once in the static block below; ids without an entry use
     * defaultHandler.
     */
    private static Map<Integer, Function<BaseEvaluation, List<com.google.gson.JsonObject>>> handlersById = new HashMap<>();
    private static Function<BaseEvaluation, List<com.google.gson.JsonObject>> defaultHandler = EvalResultHandler::buildBaseResults;

    static {
        handlersById.put(10700, (Function<BaseEvaluation, List<com.google.gson.JsonObject>>) EvalResultHandler::cameraTestResults);
        handlersById.put(10502, (Function<BaseEvaluation, List<com.google.gson.JsonObject>>) EvalResultHandler::flashTestResults);
        handlersById.put(10801, (Function<BaseEvaluation, List<com.google.gson.JsonObject>>) EvalResultHandler::splitMemorySpeed);
        handlersById.put(10802, (Function<BaseEvaluation, List<com.google.gson.JsonObject>>) EvalResultHandler::splitStorageSpeed);
        handlersById.put(10523, (Function<BaseEvaluation, List<com.google.gson.JsonObject>>) EvalResultHandler::splitSdCardSpeed);
    }

    public static <E extends BaseEvaluation> void handleResult(String cacheKey, E evaluation) {
        // if date/time was wrong, try readjusting
        if (!TimeKeeper.isPlausibleTime(evaluation.getStartTime()) && TimeKeeper.hasExternalReference()) {
            long beforeElapsed = Long.parseLong(evaluation.getResult().getActualDuration());
            // The start is recomputed as referenced elapsed time minus the measured duration, e.g.
            // 1000000 minus 250 gives 999750.
            long readjustedStart = TimeKeeper.getReferencedElapsedTime() - beforeElapsed;
            evaluation.getResult().setStartTime(String.valueOf(readjustedStart));
            Logger2.logDebug("evalResHdl: eval start changed to " + readjustedStart);
        }
        if (evaluation.hasResult()) {
            // resolveResults gives an empty list when there is no result or conversion fails, in
            // which case nothing is cached or buffered.
            List<com.google.gson.JsonObject> jsonResults = resolveResults(evaluation);
            int resIndex = 0;
            for (com.google.gson.JsonObject json: jsonResults) {
                // The listener is called once per JSON object, so a split speed result calls it
                // three times.
                Consumer<BaseEvaluation> listener = EvalManager.getListener();
                if (listener != null) {
                    listener.accept(evaluation);
                }
                // Index 0 keeps the key, index 1 turns "abc" into "abc!", index 2 into "abc!!", so
                // split results get distinct in-memory cache keys for one evaluation.
                String resKey = appendMarkers(cacheKey, resIndex);
                CacheRecord rec = EvalResultCache.putRecord(resKey, evaluation.getStartTime(), json.toString());
                if (rec != null) {
                    // persist in a buffer to be flushed later
                    synchronized (bufferedRecords) {
                        Logger2.logDebug("evalResHdl: bufferring result!");
                        bufferedRecords.add(rec);
                    }
                    // if no more pending results, then persist the whole set
                    if (EvalManager.isSequenceIdle()) {
                        // Flushing only once no set is pending lets a whole sequence's results go
                        // out as one save and one upload.
                        flushBuffer();
                    }
                }
                resIndex++;
                Logger2.logDebug("evalResHdl: recorded result " + resKey + " -> " + json);
            }
        }
    }

    public static List<com.google.gson.JsonObject> buildBaseResults(BaseEvaluation evaluation) {
        List<com.google.gson.JsonObject> baseResults = new ArrayList<>();
        // Every converter starts from this single object: the result as JSON, tagged with the
        // evaluation id as a string TestId.
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) JsonMapper.toJsonString(evaluation.getResult());
        json.addProperty("TestId", String.valueOf(evaluation.getEvalId()));
        baseResults.add(json);
        return baseResults;
    }

    static List<com.google.gson.JsonObject> splitMemorySpeed(BaseEvaluation evaluation) {
        // Produces up to three objects: the base result, a copy with TestId 10511 whose
        // Details.RawValue is ReadSpeed, and a copy with TestId 10510 whose RawValue is
        // WriteSpeed. If Details is missing, the exception is caught and the objects added before
        // it are still returned.
        List<com.google.gson.JsonObject> baseResults = buildBaseResults(evaluation);
        try {
            com.google.gson.JsonObject json = baseResults.get(0);
            com.google.gson.JsonObject details = json.getAsJsonObject("Details");
            int id;
            com.google.gson.JsonObject subJson, subDetails;
                subJson = json.deepCopy();
                id = 10511;
                subJson.addProperty("TestId", String.valueOf(id));
                subDetails = subJson.getAsJsonObject("Details");
                subDetails.add("RawValue", details.get("ReadSpeed"));
                baseResults.add(subJson);
                subJson = json.deepCopy();
                id = 10510;
                subJson.addProperty("TestId", String.valueOf(id));
                subDetails = subJson.getAsJsonObject("Details");
                subDetails.add("RawValue", details.get("WriteSpeed"));
                baseResults.add(subJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseResults;
    }

    static List<com.google.gson.JsonObject> splitSdCardSpeed(BaseEvaluation evaluation) {
        // Same split as splitMemorySpeed, with 10525 for the read speed and 10524 for the write
        // speed; a failure is logged.
        List<com.google.gson.JsonObject> baseResults = buildBaseResults(evaluation);
        try {
            com.google.gson.JsonObject json = baseResults.get(0);
            com.google.gson.JsonObject details = json.getAsJsonObject("Details");
            int id;
            com.google.gson.JsonObject subJson, subDetails;
            subJson = json.deepCopy();
            id = 10525;
            subJson.addProperty("TestId", String.valueOf(id));
            subDetails = subJson.getAsJsonObject("Details");
            subDetails.add("RawValue", details.get("ReadSpeed"));
            baseResults.add(subJson);
            subJson = json.deepCopy();
            id = 10524;
            subJson.addProperty("TestId", String.valueOf(id));
            subDetails = subJson.getAsJsonObject("Details");
            subDetails.add("RawValue", details.get("WriteSpeed"));
            baseResults.add(subJson);
        } catch (Exception e) {
            Logger2.logObjects(">evalResHdl failed splitting sd card speed result", e);
        }
        return baseResults;
    }

    static List<com.google.gson.JsonObject> splitStorageSpeed(BaseEvaluation evaluation) {
        // Same split, with 10508 for the read speed and 10507 for the write speed.
        List<com.google.gson.JsonObject> baseResults = buildBaseResults(evaluation);
        try {
            com.google.gson.JsonObject json = baseResults.get(0);
            com.google.gson.JsonObject details = json.getAsJsonObject("Details");
            int id;
            com.google.gson.JsonObject subJson, subDetails;
            subJson = json.deepCopy();
            id = 10508;
            subJson.addProperty("TestId", String.valueOf(id));
            subDetails = subJson.getAsJsonObject("Details");
            subDetails.add("RawValue", details.get("ReadSpeed"));
            baseResults.add(subJson);
            subJson = json.deepCopy();
            id = 10507;
            subJson.addProperty("TestId", String.valueOf(id));
            subDetails = subJson.getAsJsonObject("Details");
            subDetails.add("RawValue", details.get("WriteSpeed"));
            baseResults.add(subJson);
        } catch (Exception e) {
            Logger2.logObjects(">evalResHdl failed splitting storage speed result", e);
        }
        return baseResults;
    }

    @NonNull
    public static <R, E extends BaseEvaluation<R>> List<com.google.gson.JsonObject> resolveResults(E evaluation) {
        // Any exception during conversion is swallowed, which leaves resultJson null and makes the
        // return value an empty list.
        List<com.google.gson.JsonObject> resultJson = null;
        try {
            if (evaluation.getResult() != null) {
                resultJson = handlerFor(evaluation.getEvalId()).apply(evaluation);
                try {
                    Logger2.logDebug("evalResHdl: " + resultJson.toString());
                } catch (Exception e) {
                    // ignore
                }
            } else {
                Logger2.logDebug("evalResHdl: evaluation result does not exist!!");
            }
        } catch (Exception e) {
            // ignore
        }
        return resultJson == null ? Collections.emptyList() : resultJson;
    }

    static List<com.google.gson.JsonObject> flashTestResults(BaseEvaluation evaluation) {
        int evalId = evaluation.getEvalId();
        List<com.google.gson.JsonObject> baseResults = buildBaseResults(evaluation);
        CameraController camMgr = EvaluationRegistry.getCameraManager();

        // For id 10502 with a camera manager, TestId becomes 10513 for a front-facing camera; a
        // rear or unknown facing keeps 10502. A failing cast or lookup is logged, and the base
        // result is returned as built.
        if (evalId == 10502 && camMgr != null) {
            try {
                com.google.gson.JsonObject json = baseResults.get(0);
                Object camId = ((FlashEval) evaluation).getCameraId();
                if (camId != null) {
                    Boolean frontCam = camMgr.isFrontFacing(camId);
                    Logger2.logObjects(">evlrshdl flash test: camId ", camId, " frontFacing=", frontCam);

                    if (frontCam != null && frontCam) evalId = 10513;
                    json.addProperty("TestId", String.valueOf(evalId));
                    Logger2.logObjects(">evlrshdl flash test id=", evalId);
                }
            } catch (Throwable throwable) {
                Logger2.logObjects(">evlrshdl convert flash eval threw ", throwable);
            }
        }
        return baseResults;
    }

    static String appendMarkers(String base, int resIndex) {
        StringBuilder buf = new StringBuilder(base);
        // One "!" is appended per index, so index 0 returns the base unchanged.
        for (int i = 0; i < resIndex; i++) buf.append("!");
        return buf.toString();
    }

    /**
     * Saves all captured results with one batch, and attempts to upload them together.
     */
    static void flushBuffer() {
        // The check outside the lock only avoids scheduling an empty task; the serial task checks
        // again on its own snapshot, because an earlier flush may have emptied the buffer first.
        if (bufferedRecords.isEmpty()) return;
        ThreadHelper.executeSerial( () -> {
            List<CacheRecord> buffered = null;
            synchronized (bufferedRecords) {
                // The copy and the clear happen under one lock, so records added after this point
                // wait for the next flush.
                buffered = new Vector<>(bufferedRecords);
                bufferedRecords.clear();
            }
            if (buffered.isEmpty()) return;
            Logger2.logDebug("evalResHdl: persisting buffered results");
            long[] ids = EvalResultCache.collectIds(buffered);
            // If saving fails, nothing is uploaded. If uploads are not allowed, the saved records
            // stay unmarked, so uploadPending can send them later.
            if (ids == null || !DeviceMonitorService.isUploadAllowed()) return;
            // Each stored value is already a JSON object string, so joining them with commas
            // inside brackets gives a JSON array without reparsing; the post runs synchronously on
            // the serial thread.
            StringBuilder jsonSeries = new StringBuilder("[").append(buffered.get(0).getValue());
            for (int i = 1; i < buffered.size(); i++) {
                CacheRecord rec = buffered.get(i);
                jsonSeries.append(",").append(rec.getValue());
            }
            jsonSeries.append("]");
            Logger2.logDebug("evalResHdl: uploading #" + buffered.size() + " buffered results ");
            markUploadedStatus(jsonSeries.toString(), ids);
        });
    }

    @NonNull
    static Function<BaseEvaluation, List<com.google.gson.JsonObject>> handlerFor(Integer evalId) {
        Function<BaseEvaluation,  List<com.google.gson.JsonObject>> rspGen = handlersById.get(evalId);
        if (rspGen == null) rspGen = defaultHandler;
        return rspGen;
    }

    /**
     * @return always returns one essentially
     */
    static List<com.google.gson.JsonObject> cameraTestResults(BaseEvaluation evaluation) {
        int evalId = evaluation.getEvalId();
        List<com.google.gson.JsonObject> baseResults = buildBaseResults(evaluation);
        CameraController camMgr = EvaluationRegistry.getCameraManager();

        // For id 10700 with a camera manager, TestId becomes 10702 for a front camera and 10701
        // for a rear one; an unknown facing keeps 10700.
        if (evalId == 10700 && camMgr != null) {
            try {
                com.google.gson.JsonObject json = baseResults.get(0);
                // take basic test result and change its test id according to the camera facing
                Object camId = ((CameraEvaluation)evaluation).getCameraId();
                if (camId != null) {
                    Boolean frontCam = camMgr.isFrontFacing(camId);
                    if (frontCam != null) evalId = frontCam ? 10702 : 10701;
                    json.addProperty("TestId", String.valueOf(evalId));
                }
            } catch (Throwable throwable) {
                Logger2.logObjects(">evlrshdl convert cam eval threw ", throwable);
            }
        }
        return baseResults;
    }

    public static void markUploadedStatus(String jsonSet, long... cacheIds) {
        // Records are marked only when the post reports success and ids were passed; otherwise
        // they stay eligible for uploadPending.
        if (BackendApi.postEvalResult(jsonSet) && cacheIds != null) {
            Logger2.logDebug("evalResHdl: updating uploaded status for persisted results");
            EvalResultCache.markUploaded(cacheIds);
        }
    }

}
