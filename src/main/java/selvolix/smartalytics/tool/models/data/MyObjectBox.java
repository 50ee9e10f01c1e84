/*
 * Builds the store schema for eighteen entity types and hands it to a BoxStoreBuilder. getModel
 * creates one ModelBuilder, records the model-wide last entity, index and relation pairs, then
 * passes that builder through each buildEntity method in turn. Each of those methods opens one
 * entity, sets its number pair, last property pair and flags, adds properties with a type code, a
 * number pair and any flags, links or relations, and closes it with entityDone. getModel returns
 * the built bytes, and builder() wraps them in a BoxStoreBuilder and registers the __INSTANCE
 * field of one underscore-suffixed class per entity.
 */
package selvolix.smartalytics.tool.models.data;

import selvolix.smartalytics.tool.models.data.app.AppRecord_;
import selvolix.smartalytics.tool.models.data.app.AppsSnapshotRecord_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Several pairs are written in more than one place: the highest entity, index and relation pairs
 * appear both on an entity and in getModel, and each relation target repeats another entity's own
 * pair. A change to any such pair has to be copied to every place it appears.
 */
public class MyObjectBox {


  /**
   * Properties are numbered 1 to 5 in listing order, so lastPropertyId repeats appRemoved's pair.
   */
  private static void buildEntityAppRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AppRecord");
    entityBuilder.id(14, 6880739344530000984L);
    entityBuilder.lastPropertyId(5, 5720116804344163524L);
    // Every entity here gets flags(1) right after its lastPropertyId, the same value that each id
    // property receives.
    entityBuilder.flags(1);
    // Code 6 is used for every "id" and for each long field of NetTrafficCounterRecord. Only the
    // "id" property of each entity is followed by flags(1).
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 4659385254710445537L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("appId", 9);
    propertyBuilder.id(2, 5291283777729835704L);
    propertyBuilder = entityBuilder.property("lastHash", 5);
    propertyBuilder.id(3, 2506803048136944592L);
    propertyBuilder = entityBuilder.property("lastUpdateTime", 6);
    propertyBuilder.id(4, 1668624993585479019L);
    propertyBuilder = entityBuilder.property("appRemoved", 1);
    propertyBuilder.id(5, 5720116804344163524L);
    entityBuilder.entityDone();
  }

  /**
   * Properties run 1 to 4 in listing order, and keyId, the last one, supplies the lastPropertyId
   * pair. The link names KeyRecord, which getModel builds eighth, after this entity. The relation
   * targets AppRecord, which is built first, so the references here point both forward and back in
   * call order.
   */
  private static void buildEntityAppsSnapshotRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AppsSnapshotRecord");
    entityBuilder.id(15, 1035887824211969374L);
    entityBuilder.lastPropertyId(4, 4694050958205739565L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 5510367679271269988L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(2, 3154058950482607752L);
    propertyBuilder = entityBuilder.property("content", 9);
    propertyBuilder.id(3, 2412094295018360977L);
    // Both link properties use code 11 with a target entity and a name: this one and
    // SamplingRunRecord.uploadRecordId. Each is followed by flags(1544) and an indexId pair.
    propertyBuilder = entityBuilder.property("keyId", "KeyRecord", "key", 11);
    propertyBuilder.id(4, 4694050958205739565L);
    propertyBuilder.flags(1544);
    // getModel passes (3, 2048057876393733855L) to modelBuilder.lastIndexId. It is the highest such number;
    // SamplingRunRecord's link uses 2.
    propertyBuilder.indexId(3, 2048057876393733855L);
    // getModel passes (2, 4818125388808227913L) to modelBuilder.lastRelationId, and UploadRecord.keys uses 1,
    // so 2 is the highest. The trailing (14, ...) equals AppRecord's entity pair.
    entityBuilder.relation("containedApps", 2, 4818125388808227913L, 14, 6880739344530000984L);
    entityBuilder.entityDone();
  }

  /**
   * Properties run 1 to 12 in listing order. status, chargerType and health take code 2, which
   * elsewhere only LogEntryRecord.level uses. voltage and temperature are the only properties in
   * this class with code 3.
   */
  private static void buildEntityBatteryRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BatteryRecord");
    entityBuilder.id(12, 1318159600828423338L);
    // This repeats health's pair (12), the highest property number here. Every property after id
    // is followed by flags(2).
    entityBuilder.lastPropertyId(12, 4047801902374255094L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 9084006032033138726L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(2, 4976680417770684042L);
    propertyBuilder = entityBuilder.property("modeId", 5);
    propertyBuilder.id(3, 4867631706876503427L);
    propertyBuilder = entityBuilder.property("level", 5);
    propertyBuilder.id(4, 8749545266019830432L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("voltage", 3);
    propertyBuilder.id(5, 4559382582863713594L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("temperature", 3);
    propertyBuilder.id(6, 2083089783379655693L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("current", 5);
    propertyBuilder.id(7, 204019405785315031L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("averageCurrent", 5);
    propertyBuilder.id(8, 1728090138294499572L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("energyCounter", 6);
    propertyBuilder.id(9, 2379751423903581724L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("status", 2);
    propertyBuilder.id(10, 3779617302682789760L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("chargerType", 2);
    propertyBuilder.id(11, 110747352244953102L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("health", 2);
    propertyBuilder.id(12, 4047801902374255094L);
    propertyBuilder.flags(2);
    entityBuilder.entityDone();
  }

  /**
   * Properties run 1 to 5 in listing order, so lastPropertyId repeats timestamp's pair.
   */
  private static void buildEntityCacheRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CacheRecord");
    // Entity numbers run from 1 to 18, one per entity. This entity's (18, 6222170231351890514L) is
    // the highest, and getModel passes it to modelBuilder.lastEntityId.
    entityBuilder.id(18, 6222170231351890514L);
    entityBuilder.lastPropertyId(5, 4062232792258078L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 3222560203724935609L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("key", 9);
    propertyBuilder.id(2, 5601707975797279269L);
    propertyBuilder = entityBuilder.property("value", 9);
    propertyBuilder.id(3, 227957510976084082L);
    propertyBuilder = entityBuilder.property("expired", 1);
    propertyBuilder.id(4, 2085786983159255897L);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(5, 4062232792258078L);
    entityBuilder.entityDone();
  }

  /**
   * Property numbers don't follow listing order here. id is 4 and the rest are 1 to 3, so
   * entityBuilder.lastPropertyId repeats id's pair.
   */
  private static void buildEntityChartEntry(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ChartEntry");
    entityBuilder.id(2, 6004955865216988866L);
    entityBuilder.lastPropertyId(4, 3256149228828756599L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(4, 3256149228828756599L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("parameterId", 9);
    propertyBuilder.id(1, 1267078261089200005L);
    propertyBuilder = entityBuilder.property("parameterValue", 9);
    propertyBuilder.id(2, 1963779229441094319L);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(3, 1972517419734066702L);
    entityBuilder.entityDone();
  }

  /**
   * configId through priorityId take numbers 1 to 5 in listing order, and each of them is followed
   * by flags(2).
   */
  private static void buildEntityConfigurationRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ConfigurationRecord");
    entityBuilder.id(3, 1500112700275185747L);
    // id carries 6, the highest property number, so entityBuilder.lastPropertyId repeats its pair.
    entityBuilder.lastPropertyId(6, 5141371740022346426L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(6, 5141371740022346426L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("configId", 6);
    propertyBuilder.id(1, 7872176316817531522L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("period", 5);
    propertyBuilder.id(2, 5881347644660182902L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("paramId", 5);
    propertyBuilder.id(3, 5674775334327378206L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("modeId", 5);
    propertyBuilder.id(4, 343847751891542614L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("priorityId", 5);
    propertyBuilder.id(5, 499711665189106945L);
    propertyBuilder.flags(2);
    entityBuilder.entityDone();
  }

  /**
   * Properties 1 to 7 follow listing order, and lastPropertyId repeats timestamp's pair. enabled
   * and status both use code 1, as do AppRecord.appRemoved, CacheRecord.expired and
   * SamplingRunRecord.uploaded.
   */
  private static void buildEntityFeatureDescriptorRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FeatureDescriptorRecord");
    entityBuilder.id(17, 894423779028116825L);
    entityBuilder.lastPropertyId(7, 3572680552077911348L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 5139015446312156189L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("featureId", 6);
    propertyBuilder.id(2, 3414764487613812894L);
    propertyBuilder = entityBuilder.property("name", 9);
    propertyBuilder.id(3, 1953725903350150486L);
    propertyBuilder = entityBuilder.property("enabled", 1);
    propertyBuilder.id(4, 5101549830408814664L);
    propertyBuilder = entityBuilder.property("status", 1);
    propertyBuilder.id(5, 8013428147589228970L);
    propertyBuilder = entityBuilder.property("value", 9);
    propertyBuilder.id(6, 2627348251616437864L);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(7, 3572680552077911348L);
    entityBuilder.entityDone();
  }

  /**
   * Only property numbers 1, 2 and 5 are used, and lastPropertyId repeats secretId's 5. The entity
   * pair (11, ...) is the target of UploadRecord's keys relation. AppsSnapshotRecord.keyId links
   * here through the name KeyRecord rather than the pair.
   */
  private static void buildEntityKeyRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("KeyRecord");
    entityBuilder.id(11, 3626827977427735925L);
    entityBuilder.lastPropertyId(5, 363670372007933472L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 5495025465552348281L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("key", 9);
    propertyBuilder.id(2, 8673581617018419947L);
    propertyBuilder = entityBuilder.property("secretId", 6);
    propertyBuilder.id(5, 363670372007933472L);
    entityBuilder.entityDone();
  }

  /**
   * id takes 7 and the other six properties take 1 to 6 in listing order, so lastPropertyId
   * repeats id's pair. Unlike BatteryRecord's code 2 properties, level gets no flags(2).
   */
  private static void buildEntityLogEntryRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LogEntryRecord");
    entityBuilder.id(4, 6485966389303456767L);
    entityBuilder.lastPropertyId(7, 7423993265362756914L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(7, 7423993265362756914L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("tag", 9);
    propertyBuilder.id(1, 8773590180816334875L);
    propertyBuilder = entityBuilder.property("threadName", 9);
    propertyBuilder.id(2, 7702551207299931248L);
    propertyBuilder = entityBuilder.property("codeContext", 9);
    propertyBuilder.id(3, 6846132506299473414L);
    propertyBuilder = entityBuilder.property("message", 9);
    propertyBuilder.id(4, 6648418313158552139L);
    propertyBuilder = entityBuilder.property("level", 2);
    propertyBuilder.id(5, 7656572885871513831L);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(6, 8495851330215958994L);
    entityBuilder.entityDone();
  }

  private static void buildEntityMeasurementRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MeasurementRecord");
    entityBuilder.id(5, 4373263324755621352L);
    // id carries 6, the highest number, so entityBuilder.lastPropertyId repeats its pair.
    entityBuilder.lastPropertyId(6, 7491081433555144942L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(6, 7491081433555144942L);
    propertyBuilder.flags(1);
    // Here uploadRecordId is a plain code 6 property with no target entity.
    // SamplingRunRecord.uploadRecordId, by contrast, is a code 11 link to UploadRecord.
    propertyBuilder = entityBuilder.property("uploadRecordId", 6);
    propertyBuilder.id(1, 5753900979539005470L);
    propertyBuilder = entityBuilder.property("parameterId", 9);
    propertyBuilder.id(2, 3118417308047537884L);
    propertyBuilder = entityBuilder.property("parameterValue", 9);
    propertyBuilder.id(3, 8663972505453258389L);
    // Only modeId and timestamp carry flags(2) here. uploadRecordId, parameterId and
    // parameterValue carry none.
    propertyBuilder = entityBuilder.property("modeId", 5);
    propertyBuilder.id(4, 5052556813666262987L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(5, 7022410414727426426L);
    propertyBuilder.flags(2);
    entityBuilder.entityDone();
  }

  /**
   * Properties are numbered 1, 6, 2, 3, 7, 8 in listing order, and this entity does not use 4 or
   * 5. entityBuilder.lastPropertyId repeats the highest, totalDownBytes (8). All six use code 6, matching the
   * six long fields of NetTrafficCounterRecord.
   */
  private static void buildEntityNetTrafficCounterRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("NetTrafficCounterRecord");
    entityBuilder.id(13, 4832689650649486729L);
    entityBuilder.lastPropertyId(8, 7101924604318984268L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 7099164139014209801L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(6, 4860569479250751535L);
    propertyBuilder = entityBuilder.property("mobileUpBytes", 6);
    propertyBuilder.id(2, 164164656086342375L);
    propertyBuilder = entityBuilder.property("mobileDownBytes", 6);
    propertyBuilder.id(3, 4513121003804212132L);
    propertyBuilder = entityBuilder.property("totalUpBytes", 6);
    propertyBuilder.id(7, 491012896742783648L);
    propertyBuilder = entityBuilder.property("totalDownBytes", 6);
    propertyBuilder.id(8, 7101924604318984268L);
    entityBuilder.entityDone();
  }

  /**
   * id carries 6, the highest number, so lastPropertyId repeats its pair. The other properties
   * take 1 to 5 in listing order, and only parameterId among them gets flags(2).
   */
  private static void buildEntityParameterScheduleRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ParameterScheduleRecord");
    entityBuilder.id(6, 4103435741891978418L);
    entityBuilder.lastPropertyId(6, 6392801300119477715L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(6, 6392801300119477715L);
    propertyBuilder.flags(1);
    // parameterId uses code 5 here, while ChartEntry and MeasurementRecord give their parameterId
    // code 9.
    propertyBuilder = entityBuilder.property("parameterId", 5);
    propertyBuilder.id(1, 5146622156679157450L);
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("period", 6);
    propertyBuilder.id(2, 1659627983988453713L);
    propertyBuilder = entityBuilder.property("lastMeasurementAt", 6);
    propertyBuilder.id(3, 1516300210995942484L);
    propertyBuilder = entityBuilder.property("priority", 5);
    propertyBuilder.id(4, 3790886686749027420L);
    propertyBuilder = entityBuilder.property("configModeId", 5);
    propertyBuilder.id(5, 6200425951669170664L);
    entityBuilder.entityDone();
  }

  /**
   * Numbers run 3, 1, 5, 4, 2 in listing order. smToken holds 5, so lastPropertyId repeats its
   * pair. All four properties besides id use code 9.
   */
  private static void buildEntityPrerequisiteDataRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PrerequisiteDataRecord");
    entityBuilder.id(7, 7984547445503445114L);
    entityBuilder.lastPropertyId(5, 8514114816707371424L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(3, 8462043881754587281L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("smId", 9);
    propertyBuilder.id(1, 4487331690501373415L);
    propertyBuilder = entityBuilder.property("smToken", 9);
    propertyBuilder.id(5, 8514114816707371424L);
    propertyBuilder = entityBuilder.property("imei", 9);
    propertyBuilder.id(4, 8377560308001947934L);
    propertyBuilder = entityBuilder.property("cpuModel", 9);
    propertyBuilder.id(2, 3373926707786904552L);
    entityBuilder.entityDone();
  }

  /**
   * Numbers run 1, 2, 5, 3, 4 in listing order. dataUploadedAt holds 5, and lastPropertyId repeats
   * its pair.
   */
  private static void buildEntityReportRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ReportRecord");
    entityBuilder.id(16, 5797939719563492515L);
    entityBuilder.lastPropertyId(5, 797827251987817000L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 4902577947654305260L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("requestId", 9);
    propertyBuilder.id(2, 4918901643314737047L);
    propertyBuilder = entityBuilder.property("dataUploadedAt", 6);
    propertyBuilder.id(5, 797827251987817000L);
    propertyBuilder = entityBuilder.property("lastDownloadedAt", 6);
    propertyBuilder.id(3, 2104227890196851124L);
    propertyBuilder = entityBuilder.property("filePath", 9);
    propertyBuilder.id(4, 10127836454554959L);
    entityBuilder.entityDone();
  }

  /**
   * uploadRecordId is listed last but numbered 5. entityBuilder.lastPropertyId repeats the highest, uploaded
   * (9).
   */
  private static void buildEntitySamplingRunRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SamplingRunRecord");
    entityBuilder.id(1, 6497972397695125391L);
    entityBuilder.lastPropertyId(9, 7086447988638554452L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 8318607575998735731L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("timestamp", 6);
    propertyBuilder.id(2, 5644191841082644471L);
    propertyBuilder = entityBuilder.property("modeId", 5);
    propertyBuilder.id(3, 9222398502075916884L);
    propertyBuilder = entityBuilder.property("content", 9);
    propertyBuilder.id(4, 5543070179576660738L);
    // keyId here is a plain code 6 property with no target. AppsSnapshotRecord's keyId, by
    // contrast, is a code 11 link to KeyRecord.
    propertyBuilder = entityBuilder.property("keyId", 6);
    propertyBuilder.id(6, 2998648083290826666L);
    propertyBuilder = entityBuilder.property("size", 6);
    propertyBuilder.id(7, 8034094222493650331L);
    propertyBuilder = entityBuilder.property("rebootCounter", 6);
    propertyBuilder.id(8, 7080772207579221276L);
    propertyBuilder = entityBuilder.property("uploaded", 1);
    propertyBuilder.id(9, 7086447988638554452L);
    // The target, UploadRecord, is the last entity getModel builds, so this link points forward in
    // call order.
    propertyBuilder = entityBuilder.property("uploadRecordId", "UploadRecord", "uploadRecord", 11);
    propertyBuilder.id(5, 2556019808552364009L);
    propertyBuilder.flags(1544);
    // This link's indexId pair uses 2, below AppsSnapshotRecord.keyId's 3, so getModel's modelBuilder.lastIndexId
    // stays at 3.
    propertyBuilder.indexId(2, 851609300729357616L);
    entityBuilder.entityDone();
  }

  /**
   * The numbers here run 2, 1, 3, 5, 6, 9, 4, 8, 7. entityBuilder.lastPropertyId repeats
   * lastUploadedUsageStatsEnd (9).
   */
  private static void buildEntityStateRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("StateRecord");
    entityBuilder.id(8, 1652530231595716582L);
    entityBuilder.lastPropertyId(9, 3936601667534745097L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(2, 6804816372340692005L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("activeModes", 5);
    propertyBuilder.id(1, 6305733833298508299L);
    propertyBuilder = entityBuilder.property("lastUpload", 6);
    propertyBuilder.id(3, 5978471390076402966L);
    propertyBuilder = entityBuilder.property("lastLogUpload", 6);
    propertyBuilder.id(5, 6738355736067203789L);
    propertyBuilder = entityBuilder.property("lastAppsUpload", 6);
    propertyBuilder.id(6, 3283158543260647803L);
    propertyBuilder = entityBuilder.property("lastUploadedUsageStatsEnd", 6);
    propertyBuilder.id(9, 3936601667534745097L);
    propertyBuilder = entityBuilder.property("lastConfigUpdate", 6);
    propertyBuilder.id(4, 3151251592338193155L);
    propertyBuilder = entityBuilder.property("lastTimeUpdate", 6);
    propertyBuilder.id(8, 2397724711431241240L);
    // rebootCounter also appears with code 6 on SamplingRunRecord and TimeOriginRecord.
    propertyBuilder = entityBuilder.property("rebootCounter", 6);
    propertyBuilder.id(7, 3510099551665933548L);
    entityBuilder.entityDone();
  }

  /**
   * id takes 4 and the others take 1, 2, 3 and 5 in listing order. rebootCounter holds 5, and
   * lastPropertyId repeats its pair.
   */
  private static void buildEntityTimeOriginRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TimeOriginRecord");
    entityBuilder.id(9, 3115419505052262989L);
    entityBuilder.lastPropertyId(5, 4229631006329020454L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(4, 7422361516023301743L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("utcTimeReference", 6);
    propertyBuilder.id(1, 4041858962840452886L);
    propertyBuilder = entityBuilder.property("diffWithDeviceClock", 6);
    propertyBuilder.id(2, 4277021410693895045L);
    propertyBuilder = entityBuilder.property("referenceSource", 9);
    propertyBuilder.id(3, 4188560374974322037L);
    propertyBuilder = entityBuilder.property("rebootCounter", 6);
    propertyBuilder.id(5, 4229631006329020454L);
    entityBuilder.entityDone();
  }

  /**
   * Properties run 1 to 10 in listing order, yet lastPropertyId names 11, a number that no
   * property here carries. The 11 inside the keys relation is a different number: it is
   * KeyRecord's entity number, not a property number.
   */
  private static void buildEntityUploadRecord(ModelBuilder modelBuilder) {
    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UploadRecord");
    entityBuilder.id(10, 3719194814759601920L);
    entityBuilder.lastPropertyId(11, 3787298563837945979L);
    entityBuilder.flags(1);
    ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
    propertyBuilder.id(1, 2440999718692782828L);
    propertyBuilder.flags(1);
    propertyBuilder = entityBuilder.property("smID", 9);
    propertyBuilder.id(2, 1941525957423279372L);
    propertyBuilder = entityBuilder.property("brand", 9);
    propertyBuilder.id(3, 9020554486514800040L);
    propertyBuilder = entityBuilder.property("model", 9);
    propertyBuilder.id(4, 4493571534207422902L);
    propertyBuilder = entityBuilder.property("imei1", 9);
    propertyBuilder.id(5, 1591024348124032290L);
    propertyBuilder = entityBuilder.property("imei2", 9);
    propertyBuilder.id(6, 3336931129384576359L);
    propertyBuilder = entityBuilder.property("cpuModel", 9);
    propertyBuilder.id(7, 7025250548195794947L);
    propertyBuilder = entityBuilder.property("creationTime", 6);
    propertyBuilder.id(8, 6975738355657253235L);
    // creationTime is the only property on this entity with flags(2).
    propertyBuilder.flags(2);
    propertyBuilder = entityBuilder.property("timezone", 9);
    propertyBuilder.id(9, 8053543233582665005L);
    propertyBuilder = entityBuilder.property("agreementVersion", 9);
    propertyBuilder.id(10, 7700550773572975947L);
    entityBuilder.relation("keys", 1, 6700366537466820932L, 11, 3626827977427735925L);
    entityBuilder.entityDone();
  }
  
  /** @return A regular BoxStoreBuilder to create a BoxStore. */
  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    // Per the imports, AppRecord_ and AppsSnapshotRecord_ come from the app subpackage; the other
    // sixteen classes resolve in this package.
    builder.entity(AppRecord_.__INSTANCE);
    builder.entity(AppsSnapshotRecord_.__INSTANCE);
    builder.entity(BatteryRecord_.__INSTANCE);
    builder.entity(CacheRecord_.__INSTANCE);
    builder.entity(ChartEntry_.__INSTANCE);
    builder.entity(ConfigurationRecord_.__INSTANCE);
    builder.entity(FeatureDescriptorRecord_.__INSTANCE);
    builder.entity(KeyRecord_.__INSTANCE);
    builder.entity(LogEntryRecord_.__INSTANCE);
    builder.entity(MeasurementRecord_.__INSTANCE);
    builder.entity(NetTrafficCounterRecord_.__INSTANCE);
    builder.entity(ParameterScheduleRecord_.__INSTANCE);
    builder.entity(PrerequisiteDataRecord_.__INSTANCE);
    builder.entity(ReportRecord_.__INSTANCE);
    builder.entity(SamplingRunRecord_.__INSTANCE);
    builder.entity(StateRecord_.__INSTANCE);
    builder.entity(TimeOriginRecord_.__INSTANCE);
    builder.entity(UploadRecord_.__INSTANCE);
    return builder;
  }
  
  /**
   * Sets the three model-wide last pairs first, then adds the entities one at a time. Each
   * buildEntity call closes its entity with entityDone before the next one opens.
   */
  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.lastEntityId(18, 6222170231351890514L);
    // This is AppsSnapshotRecord.keyId's indexId pair; 3 is higher than SamplingRunRecord's 2.
    modelBuilder.lastIndexId(3, 2048057876393733855L);
    modelBuilder.lastRelationId(2, 4818125388808227913L);
    // Calls run in alphabetical order, not by entity number. For example, SamplingRunRecord
    // (entity 1) is built fifteenth and CacheRecord (entity 18) fourth.
    buildEntityAppRecord(modelBuilder);
    buildEntityAppsSnapshotRecord(modelBuilder);
    buildEntityBatteryRecord(modelBuilder);
    buildEntityCacheRecord(modelBuilder);
    buildEntityChartEntry(modelBuilder);
    buildEntityConfigurationRecord(modelBuilder);
    buildEntityFeatureDescriptorRecord(modelBuilder);
    buildEntityKeyRecord(modelBuilder);
    buildEntityLogEntryRecord(modelBuilder);
    buildEntityMeasurementRecord(modelBuilder);
    buildEntityNetTrafficCounterRecord(modelBuilder);
    buildEntityParameterScheduleRecord(modelBuilder);
    buildEntityPrerequisiteDataRecord(modelBuilder);
    buildEntityReportRecord(modelBuilder);
    buildEntitySamplingRunRecord(modelBuilder);
    buildEntityStateRecord(modelBuilder);
    buildEntityTimeOriginRecord(modelBuilder);
    buildEntityUploadRecord(modelBuilder);
    // build() turns everything added above into the byte array that builder() passes to the
    // BoxStoreBuilder constructor.
    return modelBuilder.build();
  }
}
