/*
 * Static wrappers for the support service's HTTP endpoints: creating, listing, updating and
 * deleting groups, inviting users, joining or leaving groups, and reading or updating support
 * users and a user's report data. Every method takes the same path: it reads the auth header from
 * SupervisorAgent and returns before any network work when that header is null or empty, then
 * builds an HttpRequest with fixed timeouts, the header and the user agent, may send a body, and
 * reads the status. Only status 200 counts as success; any other status or any Throwable is logged
 * and becomes the method's failure value (null, false or a negative code), so no method throws to
 * its caller.
 */
package selvolix.smartalytics.support.api;

import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.ApiBase;
import com.github.kevinsawicki.http.HttpRequest;
import selvolix.smartalytics.config.ApiUrls;
import selvolix.smartalytics.support.model.DeleteGroupRequestDetails;
import selvolix.smartalytics.support.model.InviteRequestDetails;
import selvolix.smartalytics.support.model.JoinRequestDetails;
import selvolix.smartalytics.support.model.LeaveGroupRequestDetails;
import selvolix.smartalytics.support.model.SupportUser;
import selvolix.smartalytics.support.model.UpdateGroupRequestDetails;
import selvolix.smartalytics.tool.core.SupervisorAgent;

import com.google.gson.JsonObject;

import java.net.URLEncoder;

/**
 * Members are static and keep no state between calls; each call builds and finishes its own
 * request.
 */
public class SupportApi extends ApiBase {

  @Nullable
  public static JsonObject createGroup(JsonObject dto) {
    // Stays null unless a 200 body parses, so null covers a missing header, an HTTP error, a
    // network failure and a body that is not a JSON object.
    JsonObject response = null;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();
      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort creating group due to missing auth header");
        return null;
      }

      HttpRequest request = HttpRequest.post(ApiUrls.supportGroupsUrl());

      // A host that cannot be reached fails after about two seconds, while a connected server gets
      // up to twenty seconds to answer; either timeout raises an exception that the catch below
      // logs.
      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      // The body is the JsonObject's own serialisation and is not passed through JsonMapper; every
      // header above must already be set, because send() opens the connection's output.
      request.send(dto.toString());

      // code() finishes the request and waits for the response status.
      int status = request.code();

      if (status == 200) {
        // A body that is empty or is a JSON array fails in getAsJsonObject and ends in the catch,
        // so the method returns null.
        response = JsonMapper.getTree().parse(request.body()).getAsJsonObject();
      } else {
        Logger2.logObjects(">supcli http error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      // Catching Throwable rather than Exception means runtime errors and errors raised by the
      // HTTP library also end as a logged null.
      Logger2.logObjects(">supcli create group threw ", th);
    }

    return response;
  }

  @Nullable
  public static String getGroups() {
    // The 200 body is returned as raw text and left for the caller to parse.
    String response = null;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();
      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort getting groups due to missing auth header");
        return null;
      }

      HttpRequest request = HttpRequest.get(ApiUrls.supportGroupsUrl());

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      // A GET sends no body, so code() alone starts the request.
      int status = request.code();

      if (status == 200) {
        response = request.body();
      } else {
        Logger2.logObjects(">supcli http error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli get groups threw ", th);
    }

    return response;
  }

  /**
   * Returns null on the same failures as createGroup.
   */
  public static JsonObject getUser() {
    JsonObject response = null;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();
      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort getting user due to missing auth header");
        return null;
      }

      HttpRequest request = HttpRequest.get(ApiUrls.currentSupportUserUrl());

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      int status = request.code();

      if (status == 200) {
        response = JsonMapper.getTree().parse(request.body()).getAsJsonObject();
      } else {
        Logger2.logObjects(">supcli user info http error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli user info threw ", th);
    }

    return response;
  }

  @Nullable
  public static String fetchUserData(String userUuid) {

    String response = null;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();
      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort updating user due to missing auth header");
        return null;
      }

      // The uuid is appended as given, so userUuid "abc" gives the report URL followed by
      // "?userUuid=abc".
      String url = ApiUrls.deviceReportUrl() + "?userUuid=" + userUuid;
      Logger2.logObjects(">supcli create data url ", url);

      HttpRequest request = HttpRequest.get(url);

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      int status = request.code();
      if (status == 200) {
        response = request.body();
      } else {
        Logger2.logObjects(">supcli create data http error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli create data threw ", th);
    }

    return response;
  }

  public static boolean updateGroup(UpdateGroupRequestDetails dto) {

    // True only for status 200; any other status, including 201 or 204, returns false.
    boolean response = false;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();
      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort creating group due to missing auth header");
        return false;
      }

      // The target URL comes from the group uuid inside the dto, and the whole dto is also
      // serialised as the body below.
      String url =
          ApiUrls.supportGroupUrl(dto.getGroupUuid());
      Logger2.logObjects(">supcli update group: ", url);

      HttpRequest request = HttpRequest.put(url);

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      String jsonData = JsonMapper.toJson(dto);
      Logger2.logObjects(">supcli update group data: ", jsonData);

      request.send(jsonData);

      int status = request.code();

      if (status == 200) {
        response = true;
      } else {
        Logger2.logObjects(">supcli update group error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli update group threw ", th);
    }

    return response;
  }

  public static boolean deleteGroup(DeleteGroupRequestDetails dto) {

    boolean response = false;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();
      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort creating group due to missing auth header");
        return false;
      }

      // The app id, subscription id and token go through URLEncoder, so reserved characters such
      // as '&' become "%26" and spaces become '+'; the group uuid and version are passed to the
      // URL builder as they are.
      String url = ApiUrls
          .supportGroupDeleteUrl(dto.getGroupUuid(), dto.getGroupVersion(), URLEncoder.encode(dto.getAndroidAppId()),
              URLEncoder.encode(dto.getGooSubscriptionId()), URLEncoder.encode(dto.getGooToken()));

      Logger2.logObjects(">supcli delete group: ", url);

      // The DELETE sends no body, so every value reaches the server through the URL.
      HttpRequest request = HttpRequest.delete(url);

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      int status = request.code();

      if (status == 200) {
        response = true;
      } else {
        Logger2.logObjects(">supcli delete group error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli delete group threw ", th);
    }

    return response;
  }

  public static String inviteUser(InviteRequestDetails dto) {

    String response = null;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();

      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort inviting user due to missing auth header");
        return null;
      }

      // The invite is posted under the group named by dto.getGroupUuid(), with the dto serialised
      // as the body.
      HttpRequest request = HttpRequest.post(ApiUrls.supportGroupInvitesUrl(dto.getGroupUuid()));

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      request.send(JsonMapper.toJson(dto));

      int status = request.code();

      if (status == 200) {
        response = request.body();
      } else {
        Logger2.logObjects(">supcli http error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli invite user threw ", th);
    }

    return response;
  }

  public static int joinGroup(JoinRequestDetails dto) {

    // Result codes: -2 for a missing header, -1 when an exception stops the call before a status
    // is read, otherwise the HTTP status itself, including values other than 200, so callers can
    // tell a rejection such as 404 apart from a local failure.
    int status = -1;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();

      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort joining group due to missing auth header");
        return -2;
      }

      HttpRequest request = HttpRequest.put(ApiUrls.supportInvitesUrl());

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      // Converted to a JsonObject so that properties can be changed before sending.
      JsonObject recordDto = JsonMapper.toJsonString(dto).getAsJsonObject();

      Logger2.logObjects(">supcli join : ", recordDto.toString());

      // addProperty replaces any "secret" entry the mapper produced, so the sent body carries
      // dto.getSecret(); this step comes after the log line above.
      recordDto.addProperty("secret", dto.getSecret());

      request.send(recordDto.toString());

      // Overwrites the -1 default with the real status; if code() throws, -1 is returned.
      status = request.code();
      if (status != 200) {
        Logger2.logObjects(">supcli http error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli join group threw ", th);
    }

    return status;
  }

  public static boolean leaveGroup(LeaveGroupRequestDetails request) {

    boolean response = false;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();

      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort leaving group due to missing auth header");
        return false;
      }

      String url = ApiUrls
          .supportGroupUserUrl(request.getGroupUuid(), request.getUserUuid(),
              request.getGroupVersion());

      Logger2.logObjects("@supcli leaving group \n", url);

      // The cast selects the CharSequence overload of HttpRequest.delete.
      HttpRequest httpRequest = HttpRequest.delete((CharSequence) url);

      httpRequest.connectTimeout(2000);
      httpRequest.readTimeout(20000);
      httpRequest.authorization(authHeader);
      // The content type is "text", unlike the JSON type used by the other calls, and no body is
      // sent.
      httpRequest.contentType("text");
      httpRequest.userAgent(SupervisorAgent.getUserAgent());

      int status = httpRequest.code();
      if (status == 200) {
        response = true;
      } else {
        Logger2.logObjects(">supcli http error ", status, " | ", httpRequest.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli leave group threw ", th);
    }

    return response;
  }

  @Nullable
  public static SupportUser updateUser(SupportUser userDto) {

    SupportUser response = null;

    try {

      final String authHeader = SupervisorAgent.getAuthHeader();
      if (authHeader == null || authHeader.isEmpty()) {
        Logger2.logObjects(">supcli abort updating user due to missing auth header");
        return null;
      }

      // The target URL is built from the uuid of the user being updated.
      HttpRequest request = HttpRequest.put(ApiUrls.supportUserUrl(userDto.getUuid()));

      request.connectTimeout(2000);
      request.readTimeout(20000);
      request.authorization(authHeader);
      request.contentType("application/json");
      request.userAgent(SupervisorAgent.getUserAgent());

      // the alias fields are not sent with the update
      JsonObject recordDto = JsonMapper.toJsonString(userDto).getAsJsonObject();
      recordDto.remove("brandAlias");
      recordDto.remove("modelAlias");

      String jsonString = recordDto.toString();
      Logger2.logObjects(">supcli updating user ", jsonString);
      request.send(jsonString);

      int status = request.code();

      if (status == 200) {
        // The result is built from the response body, not from userDto, so any values the server
        // changed show up in the returned user.
        response = JsonMapper.fromJson(request.body(), SupportUser.class);
      } else {
        Logger2.logObjects(">supcli http error ", status, " | ", request.message());
      }
    } catch (Throwable th) {
      Logger2.logObjects(">supcli update user threw ", th);
    }

    return response;
  }
}
