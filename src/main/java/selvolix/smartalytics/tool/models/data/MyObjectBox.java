package selvolix.smartalytics.tool.models.data;

import selvolix.smartalytics.tool.models.data.app.AppRecord_;
import selvolix.smartalytics.tool.models.data.app.AppsSnapshotRecord_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Declares the schema for eighteen entities and builds a BoxStoreBuilder from it. Each entity,
 * property and relation carries a small number plus a long. Several of these pairs appear in more
 * than one method, and the copies are equal everywhere, so edit them together.
 */
public class MyObjectBox {


  private static void buildEntityAppRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("AppRecord");
    // AppsSnapshotRecord's containedApps call names this same pair (14, 6880739344530000984L) as
    // its target.
    entityBuilder.a(14, 6880739344530000984L);
    // This repeats the pair of appRemoved, which has 5, the highest property number in this
    // entity.
    entityBuilder.b(5, 5720116804344163524L);
    entityBuilder.a(1);
    // Code 6 is used for every "id" and for each long field of NetTrafficCounterRecord. Only the
    // "id" property of each entity is followed by a(1).
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 4659385254710445537L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("appId", 9);
    propertyBuilder.a(2, 5291283777729835704L);
    propertyBuilder = entityBuilder.a("lastHash", 5);
    propertyBuilder.a(3, 2506803048136944592L);
    propertyBuilder = entityBuilder.a("lastUpdateTime", 6);
    propertyBuilder.a(4, 1668624993585479019L);
    propertyBuilder = entityBuilder.a("appRemoved", 1);
    propertyBuilder.a(5, 5720116804344163524L);
    entityBuilder.b();
  }

  /**
   * This entity links to two others: keyId to KeyRecord under the name "key", and containedApps to
   * AppRecord.
   */
  private static void buildEntityAppsSnapshotRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("AppsSnapshotRecord");
    entityBuilder.a(15, 1035887824211969374L);
    // This repeats keyId's pair, since keyId has 4, the highest property number here.
    entityBuilder.b(4, 4694050958205739565L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 5510367679271269988L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(2, 3154058950482607752L);
    propertyBuilder = entityBuilder.a("content", 9);
    propertyBuilder.a(3, 2412094295018360977L);
    // Both link properties use code 11 with a target entity and a name: this one and
    // SamplingRunRecord.uploadRecordId. Each is followed by a(1544) and a b pair.
    propertyBuilder = entityBuilder.a("keyId", "KeyRecord", "key", 11);
    propertyBuilder.a(4, 4694050958205739565L);
    propertyBuilder.a(1544);
    // getModel passes (3, 2048057876393733855L) to modelBuilder.b. It is the highest such number;
    // SamplingRunRecord's link uses 2.
    propertyBuilder.b(3, 2048057876393733855L);
    // getModel passes (2, 4818125388808227913L) to modelBuilder.c, and UploadRecord.keys uses 1,
    // so 2 is the highest. The trailing (14, ...) equals AppRecord's entity pair.
    entityBuilder.a("containedApps", 2, 4818125388808227913L, 14, 6880739344530000984L);
    entityBuilder.b();
  }

  private static void buildEntityBatteryRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("BatteryRecord");
    entityBuilder.a(12, 1318159600828423338L);
    // This repeats health's pair (12), the highest property number here. Every property after id
    // is followed by a(2).
    entityBuilder.b(12, 4047801902374255094L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 9084006032033138726L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(2, 4976680417770684042L);
    propertyBuilder = entityBuilder.a("modeId", 5);
    propertyBuilder.a(3, 4867631706876503427L);
    propertyBuilder = entityBuilder.a("level", 5);
    propertyBuilder.a(4, 8749545266019830432L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("voltage", 3);
    propertyBuilder.a(5, 4559382582863713594L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("temperature", 3);
    propertyBuilder.a(6, 2083089783379655693L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("current", 5);
    propertyBuilder.a(7, 204019405785315031L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("averageCurrent", 5);
    propertyBuilder.a(8, 1728090138294499572L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("energyCounter", 6);
    propertyBuilder.a(9, 2379751423903581724L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("status", 2);
    propertyBuilder.a(10, 3779617302682789760L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("chargerType", 2);
    propertyBuilder.a(11, 110747352244953102L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("health", 2);
    propertyBuilder.a(12, 4047801902374255094L);
    propertyBuilder.a(2);
    entityBuilder.b();
  }

  private static void buildEntityCacheRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("CacheRecord");
    // Entity numbers run from 1 to 18, one per entity. This entity's (18, 6222170231351890514L) is
    // the highest, and getModel passes it to modelBuilder.a.
    entityBuilder.a(18, 6222170231351890514L);
    entityBuilder.b(5, 4062232792258078L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 3222560203724935609L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("key", 9);
    propertyBuilder.a(2, 5601707975797279269L);
    propertyBuilder = entityBuilder.a("value", 9);
    propertyBuilder.a(3, 227957510976084082L);
    propertyBuilder = entityBuilder.a("expired", 1);
    propertyBuilder.a(4, 2085786983159255897L);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(5, 4062232792258078L);
    entityBuilder.b();
  }

  /**
   * Property numbers don't follow listing order here. id is 4 and the rest are 1 to 3, so
   * entityBuilder.b repeats id's pair.
   */
  private static void buildEntityChartEntry(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("ChartEntry");
    entityBuilder.a(2, 6004955865216988866L);
    entityBuilder.b(4, 3256149228828756599L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(4, 3256149228828756599L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("parameterId", 9);
    propertyBuilder.a(1, 1267078261089200005L);
    propertyBuilder = entityBuilder.a("parameterValue", 9);
    propertyBuilder.a(2, 1963779229441094319L);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(3, 1972517419734066702L);
    entityBuilder.b();
  }

  private static void buildEntityConfigurationRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("ConfigurationRecord");
    entityBuilder.a(3, 1500112700275185747L);
    // id carries 6, the highest property number, so entityBuilder.b repeats its pair.
    entityBuilder.b(6, 5141371740022346426L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(6, 5141371740022346426L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("configId", 6);
    propertyBuilder.a(1, 7872176316817531522L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("period", 5);
    propertyBuilder.a(2, 5881347644660182902L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("paramId", 5);
    propertyBuilder.a(3, 5674775334327378206L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("modeId", 5);
    propertyBuilder.a(4, 343847751891542614L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("priorityId", 5);
    propertyBuilder.a(5, 499711665189106945L);
    propertyBuilder.a(2);
    entityBuilder.b();
  }

  private static void buildEntityFeatureDescriptorRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("FeatureDescriptorRecord");
    entityBuilder.a(17, 894423779028116825L);
    entityBuilder.b(7, 3572680552077911348L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 5139015446312156189L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("featureId", 6);
    propertyBuilder.a(2, 3414764487613812894L);
    propertyBuilder = entityBuilder.a("name", 9);
    propertyBuilder.a(3, 1953725903350150486L);
    propertyBuilder = entityBuilder.a("enabled", 1);
    propertyBuilder.a(4, 5101549830408814664L);
    propertyBuilder = entityBuilder.a("status", 1);
    propertyBuilder.a(5, 8013428147589228970L);
    propertyBuilder = entityBuilder.a("value", 9);
    propertyBuilder.a(6, 2627348251616437864L);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(7, 3572680552077911348L);
    entityBuilder.b();
  }

  /**
   * This entity's property numbers are 1, 2 and 5. Its entity pair (11, ...) is the target of
   * UploadRecord's keys call.
   */
  private static void buildEntityKeyRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("KeyRecord");
    entityBuilder.a(11, 3626827977427735925L);
    // This repeats secretId's pair, numbered 5.
    entityBuilder.b(5, 363670372007933472L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 5495025465552348281L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("key", 9);
    propertyBuilder.a(2, 8673581617018419947L);
    propertyBuilder = entityBuilder.a("secretId", 6);
    propertyBuilder.a(5, 363670372007933472L);
    entityBuilder.b();
  }

  private static void buildEntityLogEntryRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("LogEntryRecord");
    entityBuilder.a(4, 6485966389303456767L);
    // id carries 7, the highest number, even though it is listed first.
    entityBuilder.b(7, 7423993265362756914L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(7, 7423993265362756914L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("tag", 9);
    propertyBuilder.a(1, 8773590180816334875L);
    propertyBuilder = entityBuilder.a("threadName", 9);
    propertyBuilder.a(2, 7702551207299931248L);
    propertyBuilder = entityBuilder.a("codeContext", 9);
    propertyBuilder.a(3, 6846132506299473414L);
    propertyBuilder = entityBuilder.a("message", 9);
    propertyBuilder.a(4, 6648418313158552139L);
    propertyBuilder = entityBuilder.a("level", 2);
    propertyBuilder.a(5, 7656572885871513831L);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(6, 8495851330215958994L);
    entityBuilder.b();
  }

  private static void buildEntityMeasurementRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("MeasurementRecord");
    entityBuilder.a(5, 4373263324755621352L);
    // id carries 6, the highest number, so entityBuilder.b repeats its pair.
    entityBuilder.b(6, 7491081433555144942L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(6, 7491081433555144942L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("uploadRecordId", 6);
    propertyBuilder.a(1, 5753900979539005470L);
    propertyBuilder = entityBuilder.a("parameterId", 9);
    propertyBuilder.a(2, 3118417308047537884L);
    propertyBuilder = entityBuilder.a("parameterValue", 9);
    propertyBuilder.a(3, 8663972505453258389L);
    propertyBuilder = entityBuilder.a("modeId", 5);
    propertyBuilder.a(4, 5052556813666262987L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(5, 7022410414727426426L);
    propertyBuilder.a(2);
    entityBuilder.b();
  }

  /**
   * Properties are numbered 1, 6, 2, 3, 7, 8 in listing order, and this entity does not use 4 or
   * 5. entityBuilder.b repeats the highest, totalDownBytes (8). All six use code 6, matching the
   * six long fields of NetTrafficCounterRecord.
   */
  private static void buildEntityNetTrafficCounterRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("NetTrafficCounterRecord");
    entityBuilder.a(13, 4832689650649486729L);
    entityBuilder.b(8, 7101924604318984268L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 7099164139014209801L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(6, 4860569479250751535L);
    propertyBuilder = entityBuilder.a("mobileUpBytes", 6);
    propertyBuilder.a(2, 164164656086342375L);
    propertyBuilder = entityBuilder.a("mobileDownBytes", 6);
    propertyBuilder.a(3, 4513121003804212132L);
    propertyBuilder = entityBuilder.a("totalUpBytes", 6);
    propertyBuilder.a(7, 491012896742783648L);
    propertyBuilder = entityBuilder.a("totalDownBytes", 6);
    propertyBuilder.a(8, 7101924604318984268L);
    entityBuilder.b();
  }

  private static void buildEntityParameterScheduleRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("ParameterScheduleRecord");
    entityBuilder.a(6, 4103435741891978418L);
    // id carries 6, the highest number.
    entityBuilder.b(6, 6392801300119477715L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(6, 6392801300119477715L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("parameterId", 5);
    propertyBuilder.a(1, 5146622156679157450L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("period", 6);
    propertyBuilder.a(2, 1659627983988453713L);
    propertyBuilder = entityBuilder.a("lastMeasurementAt", 6);
    propertyBuilder.a(3, 1516300210995942484L);
    propertyBuilder = entityBuilder.a("priority", 5);
    propertyBuilder.a(4, 3790886686749027420L);
    propertyBuilder = entityBuilder.a("configModeId", 5);
    propertyBuilder.a(5, 6200425951669170664L);
    entityBuilder.b();
  }

  private static void buildEntityPrerequisiteDataRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("PrerequisiteDataRecord");
    entityBuilder.a(7, 7984547445503445114L);
    // id is 3 here, and the highest number is smToken's 5. The listing order is 3, 1, 5, 4, 2.
    entityBuilder.b(5, 8514114816707371424L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(3, 8462043881754587281L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("smId", 9);
    propertyBuilder.a(1, 4487331690501373415L);
    propertyBuilder = entityBuilder.a("smToken", 9);
    propertyBuilder.a(5, 8514114816707371424L);
    propertyBuilder = entityBuilder.a("imei", 9);
    propertyBuilder.a(4, 8377560308001947934L);
    propertyBuilder = entityBuilder.a("cpuModel", 9);
    propertyBuilder.a(2, 3373926707786904552L);
    entityBuilder.b();
  }

  private static void buildEntityReportRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("ReportRecord");
    entityBuilder.a(16, 5797939719563492515L);
    // This repeats dataUploadedAt's pair (5), which is listed before the properties numbered 3 and
    // 4.
    entityBuilder.b(5, 797827251987817000L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 4902577947654305260L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("requestId", 9);
    propertyBuilder.a(2, 4918901643314737047L);
    propertyBuilder = entityBuilder.a("dataUploadedAt", 6);
    propertyBuilder.a(5, 797827251987817000L);
    propertyBuilder = entityBuilder.a("lastDownloadedAt", 6);
    propertyBuilder.a(3, 2104227890196851124L);
    propertyBuilder = entityBuilder.a("filePath", 9);
    propertyBuilder.a(4, 10127836454554959L);
    entityBuilder.b();
  }

  /**
   * uploadRecordId is listed last but numbered 5. entityBuilder.b repeats the highest, uploaded
   * (9).
   */
  private static void buildEntitySamplingRunRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("SamplingRunRecord");
    entityBuilder.a(1, 6497972397695125391L);
    entityBuilder.b(9, 7086447988638554452L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 8318607575998735731L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("timestamp", 6);
    propertyBuilder.a(2, 5644191841082644471L);
    propertyBuilder = entityBuilder.a("modeId", 5);
    propertyBuilder.a(3, 9222398502075916884L);
    propertyBuilder = entityBuilder.a("content", 9);
    propertyBuilder.a(4, 5543070179576660738L);
    propertyBuilder = entityBuilder.a("keyId", 6);
    propertyBuilder.a(6, 2998648083290826666L);
    propertyBuilder = entityBuilder.a("size", 6);
    propertyBuilder.a(7, 8034094222493650331L);
    propertyBuilder = entityBuilder.a("rebootCounter", 6);
    propertyBuilder.a(8, 7080772207579221276L);
    propertyBuilder = entityBuilder.a("uploaded", 1);
    propertyBuilder.a(9, 7086447988638554452L);
    propertyBuilder = entityBuilder.a("uploadRecordId", "UploadRecord", "uploadRecord", 11);
    propertyBuilder.a(5, 2556019808552364009L);
    propertyBuilder.a(1544);
    // This link's b pair uses 2, below AppsSnapshotRecord.keyId's 3, so getModel's modelBuilder.b
    // stays at 3.
    propertyBuilder.b(2, 851609300729357616L);
    entityBuilder.b();
  }

  /**
   * The numbers here run 2, 1, 3, 5, 6, 9, 4, 8, 7. entityBuilder.b repeats
   * lastUploadedUsageStatsEnd (9).
   */
  private static void buildEntityStateRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("StateRecord");
    entityBuilder.a(8, 1652530231595716582L);
    entityBuilder.b(9, 3936601667534745097L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(2, 6804816372340692005L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("activeModes", 5);
    propertyBuilder.a(1, 6305733833298508299L);
    propertyBuilder = entityBuilder.a("lastUpload", 6);
    propertyBuilder.a(3, 5978471390076402966L);
    propertyBuilder = entityBuilder.a("lastLogUpload", 6);
    propertyBuilder.a(5, 6738355736067203789L);
    propertyBuilder = entityBuilder.a("lastAppsUpload", 6);
    propertyBuilder.a(6, 3283158543260647803L);
    propertyBuilder = entityBuilder.a("lastUploadedUsageStatsEnd", 6);
    propertyBuilder.a(9, 3936601667534745097L);
    propertyBuilder = entityBuilder.a("lastConfigUpdate", 6);
    propertyBuilder.a(4, 3151251592338193155L);
    propertyBuilder = entityBuilder.a("lastTimeUpdate", 6);
    propertyBuilder.a(8, 2397724711431241240L);
    propertyBuilder = entityBuilder.a("rebootCounter", 6);
    propertyBuilder.a(7, 3510099551665933548L);
    entityBuilder.b();
  }

  private static void buildEntityTimeOriginRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("TimeOriginRecord");
    entityBuilder.a(9, 3115419505052262989L);
    // This repeats rebootCounter's pair (5). id is numbered 4.
    entityBuilder.b(5, 4229631006329020454L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(4, 7422361516023301743L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("utcTimeReference", 6);
    propertyBuilder.a(1, 4041858962840452886L);
    propertyBuilder = entityBuilder.a("diffWithDeviceClock", 6);
    propertyBuilder.a(2, 4277021410693895045L);
    propertyBuilder = entityBuilder.a("referenceSource", 9);
    propertyBuilder.a(3, 4188560374974322037L);
    propertyBuilder = entityBuilder.a("rebootCounter", 6);
    propertyBuilder.a(5, 4229631006329020454L);
    entityBuilder.b();
  }

  /**
   * The keys relation uses relation number 1 and targets KeyRecord's entity pair (11,
   * 3626827977427735925L).
   */
  private static void buildEntityUploadRecord(ModelBuilder modelBuilder) {
    ModelBuilder.a entityBuilder = modelBuilder.a("UploadRecord");
    entityBuilder.a(10, 3719194814759601920L);
    entityBuilder.b(11, 3787298563837945979L);
    entityBuilder.a(1);
    ModelBuilder.b propertyBuilder = entityBuilder.a("id", 6);
    propertyBuilder.a(1, 2440999718692782828L);
    propertyBuilder.a(1);
    propertyBuilder = entityBuilder.a("smID", 9);
    propertyBuilder.a(2, 1941525957423279372L);
    propertyBuilder = entityBuilder.a("brand", 9);
    propertyBuilder.a(3, 9020554486514800040L);
    propertyBuilder = entityBuilder.a("model", 9);
    propertyBuilder.a(4, 4493571534207422902L);
    propertyBuilder = entityBuilder.a("imei1", 9);
    propertyBuilder.a(5, 1591024348124032290L);
    propertyBuilder = entityBuilder.a("imei2", 9);
    propertyBuilder.a(6, 3336931129384576359L);
    propertyBuilder = entityBuilder.a("cpuModel", 9);
    propertyBuilder.a(7, 7025250548195794947L);
    propertyBuilder = entityBuilder.a("creationTime", 6);
    propertyBuilder.a(8, 6975738355657253235L);
    propertyBuilder.a(2);
    propertyBuilder = entityBuilder.a("timezone", 9);
    propertyBuilder.a(9, 8053543233582665005L);
    propertyBuilder = entityBuilder.a("agreementVersion", 9);
    propertyBuilder.a(10, 7700550773572975947L);
    entityBuilder.a("keys", 1, 6700366537466820932L, 11, 3626827977427735925L);
    entityBuilder.b();
  }
  
  /** @return A regular BoxStoreBuilder to create a BoxStore. */
  public static BoxStoreBuilder builder() {
    // The schema comes in as the bytes built by getModel. The registrations that follow cover the
    // same eighteen entities in the same alphabetical order as getModel, and the two lists are
    // kept in step.
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.a(AppRecord_.__INSTANCE);
    builder.a(AppsSnapshotRecord_.__INSTANCE);
    builder.a(BatteryRecord_.__INSTANCE);
    builder.a(CacheRecord_.__INSTANCE);
    builder.a(ChartEntry_.__INSTANCE);
    builder.a(ConfigurationRecord_.__INSTANCE);
    builder.a(FeatureDescriptorRecord_.__INSTANCE);
    builder.a(KeyRecord_.__INSTANCE);
    builder.a(LogEntryRecord_.__INSTANCE);
    builder.a(MeasurementRecord_.__INSTANCE);
    builder.a(NetTrafficCounterRecord_.__INSTANCE);
    builder.a(ParameterScheduleRecord_.__INSTANCE);
    builder.a(PrerequisiteDataRecord_.__INSTANCE);
    builder.a(ReportRecord_.__INSTANCE);
    builder.a(SamplingRunRecord_.__INSTANCE);
    builder.a(StateRecord_.__INSTANCE);
    builder.a(TimeOriginRecord_.__INSTANCE);
    builder.a(UploadRecord_.__INSTANCE);
    return builder;
  }
  
  /**
   * Each of the three pairs set first equals one found in the entity methods below and is the
   * highest of its kind there.
   */
  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // This is CacheRecord's entity pair; 18 is the highest entity number.
    modelBuilder.a(18, 6222170231351890514L);
    // This is AppsSnapshotRecord.keyId's b pair; 3 is higher than SamplingRunRecord's 2.
    modelBuilder.b(3, 2048057876393733855L);
    // This is the containedApps relation pair; 2 is higher than UploadRecord.keys's 1.
    modelBuilder.c(2, 4818125388808227913L);
    // These calls run in alphabetical order, the same order builder() registers entities in.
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
    return modelBuilder.a();
  }
}
