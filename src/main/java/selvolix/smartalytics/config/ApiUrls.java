/*
 * Builds the absolute URLs for the app's REST calls by appending fixed paths and query strings to
 * a host read from ServerHosts. Each method reads the host again on every call, so a host change
 * takes effect on the next URL built, and no state is kept here. Arguments are appended as given,
 * so any escaping a path or query value needs is left to the caller, and a null argument becomes
 * the text "null" in the URL. Most paths sit under the device-management service; the rest go to
 * the collector service.
 */
package selvolix.smartalytics.config;

import java.util.Locale;

public final class ApiUrls {

   public static String configUrl(String keyVersion) {
      // The key version is a path segment, not a query value: "v1" gives the host followed by
      // "/device-management/rest/v2/configs/v1".
      return ServerHosts.api() + "/device-management/rest/v2/configs/" + keyVersion;
   }

   public static String phoneInsightsUrl(String languageCode) {
      return ServerHosts.api() + "/device-management/rest/v1/phone-insights?language=" + languageCode;
   }

   public static String learnMoreArticlesUrl(String languageCode, String osVer) {
      // Two query values are joined by "&", so "de" and "13" give "?language=de&osVersion=13".
      return ServerHosts.api() + "/device-management/rest/v1/learn-more-articles?language=" + languageCode + "&osVersion=" + osVer;
   }

   public static String agreementUrl(String version, String smid) {
      return ServerHosts.api() + "/device-management/rest/v2/agreements/" + version + "?tempid=" + smid;
   }

   public static String reportUploadUrl(String reportId) {
      return ServerHosts.api() + "/collector/rest/v1/reports/" + reportId;
   }

   public static String smidsUrl(String oldSmt) {
      // Same path and query as smidsV4Url except for the v3 version segment.
      return ServerHosts.api() + "/device-management/rest/v3/smids?tempid=" + oldSmt;
   }

   public static String smidsV4Url(String oldSmt) {
      return ServerHosts.api() + "/device-management/rest/v4/smids?tempid=" + oldSmt;
   }

   public static String latestAgreementUrl(String smid) {
      // The literal segment "latest" stands where agreementUrl puts a version, so
      // agreementUrl("latest", smid) builds exactly the same URL.
      return ServerHosts.api() + "/device-management/rest/v2/agreements/latest?tempid=" + smid;
   }

   public static String supportGroupUrl(String uuid) {
      return ServerHosts.api() + "/device-management/rest/v1/zinny/support/groups/" + uuid;
   }

   public static String supportUserUrl(String uuid) {
      return ServerHosts.api() + "/device-management/rest/v1/zinny/support/users/" + uuid;
   }

   public static String ispUrl(String smid, String smtl2) {
      return ServerHosts.api() + "/device-management/rest/v2/isp?smid=" + smid + "&license=" + smtl2;
   }

   public static String productRecommendationsUrl(String language, String countryIso) {
      return ServerHosts.api() + "/device-management/rest/v1/product-recommendations?language=" + language + "&country=" + countryIso;
   }

   public static String supportGroupInvitesUrl(String uuid) {
      return ServerHosts.api() + "/device-management/rest/v1/zinny/support/groups/" + uuid + "/invites";
   }

   public static String reportDownloadUrl(String reportId) {
      // Adds "/download" to the path that reportUploadUrl builds for the same report id.
      return ServerHosts.api() + "/collector/rest/v1/reports/" + reportId + "/download";
   }

   public static String googleSubscriptionUrl(String packageName, String subscriptionId, String token) {
      // The three query values go in the order packageName, subscriptionId, token, each appended
      // unchanged like every other argument here.
      return ServerHosts.api() + "/device-management/rest/v1/google/subscriptions?packageName=" + packageName +
            "&subscriptionId=" + subscriptionId + "&token=" + token;
   }

   /**
    * %d uses Locale.ROOT; 4096 and 65536 give "memory=4096&storage=65536".
    */
   public static String partnersUrl(String deviceModel, int memMb, int storageMb) {
      return String.format(Locale.ROOT, ServerHosts.api() + "/device-management/rest/v1/partners?modelName=%s&memory=%d&storage=%d",
            deviceModel, memMb, storageMb);
   }

   public static String supportGroupDeleteUrl(String groupId, int subsLoads, String packageName, String subscriptionId, String purchaseToken) {
      // The host becomes part of the format pattern, so it must contain no '%'. Each %s prints its
      // argument's toString(), or "null" for a null reference, and subsLoads 3 fills "version=3".
      return String.format(Locale.ROOT, ServerHosts.api() + "/device-management/rest/v1/zinny/support/groups/%s?version=%d&packageName=%s&subscriptionId=%s&token=%s",
            groupId, subsLoads, packageName, subscriptionId, purchaseToken);
   }

   public static String supportGroupUserUrl(String groupId, String userUuid, int subsLoads) {
      return String.format(Locale.ROOT, ServerHosts.api() + "/device-management/rest/v1/zinny/support/groups/%s/users/%s?version=%d",
            groupId, userUuid, subsLoads);
   }

   public static String aiInsightsUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/ai-insights";
   }

   public static String appsUrl() {
      // Only this URL ends with a slash.
      return ServerHosts.api() + "/collector/rest/v2/apps/";
   }

   public static String chargingSpeedUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/performance/charging-speed";
   }

   public static String batteryConsumptionUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/performance/battery-consumption";
   }

   public static String deviceReportUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/zinny/device/reports/url";
   }

   public static String baseUrl() {
      // Returns only the shared device-management prefix with no version segment; every other
      // device-management URL here starts with it.
      return ServerHosts.api() + "/device-management/rest";
   }

   public static String deviceTestsUrl() {
      return ServerHosts.api() + "/collector/rest/v1/devicetests";
   }

   public static String supportGroupsUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/zinny/support/groups";
   }

   public static String currentSupportUserUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/zinny/support/users/me";
   }

   public static String hubHost() {
      // Unlike every other method, this returns the hub host alone, with no path, and never calls
      // ServerHosts.api().
      return ServerHosts.hub();
   }

   public static String ispDetailsUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/isp-details";
   }

   public static String supportInvitesUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/zinny/support/invites";
   }

   public static String deviceLogsUrl() {
      return ServerHosts.api() + "/collector/rest/v2/devicelogs";
   }

   public static String phoneStatsUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/phone-stats";
   }

   public static String reportsUrl() {
      return ServerHosts.api() + "/collector/rest/v1/reports";
   }

   public static String fcmTokensUrl() {
      return ServerHosts.api() + "/device-management/rest/v1/fcmtokens";
   }

   public static String appUsageStatsUrl() {
      return ServerHosts.api() + "/collector/rest/v1/app-usage-stats";
   }

   public static String measurementsUrl() {
      return ServerHosts.api() + "/collector/rest/v3/measurements";
   }

}
