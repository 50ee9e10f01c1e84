package selvolix.smartalytics.helpdesk.manager;

import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.helpdesk.SubscriptionState;
import selvolix.smartalytics.support.api.SupportApi;
import selvolix.smartalytics.support.model.DeleteGroupRequestDetails;
import selvolix.smartalytics.support.model.GroupCreationDetails;
import selvolix.smartalytics.support.model.InviteRequestDetails;
import selvolix.smartalytics.support.model.JoinRequestDetails;
import selvolix.smartalytics.support.model.LeaveGroupRequestDetails;
import selvolix.smartalytics.support.model.SupportGroup;
import selvolix.smartalytics.support.model.SupportRequestDetails;
import selvolix.smartalytics.support.model.SupportUser;
import selvolix.smartalytics.support.model.UpdateGroupRequestDetails;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Vector;

/**
 * Static support state. init must run first, because the group lists are null until then.
 */
@SuppressWarnings("unchecked")
public class SupportManager {
    private static volatile List<SupportGroup> joinedGroups;
    private static volatile List<SupportGroup> managedGroups;
    private static volatile SupportUser currentUser;
    private static AutoRefreshScheduler autoRefresher;
    private static JsonObject membersDict;

    /**
     * The dictionary loads first so member names resolve. User info loads before groups because
     * sorting groups compares against the current user. If groups fail to load, managedGroups
     * stays empty and a default group is created.
     */
    public static void loadAll() {
        ThreadHelper.executeOnThreadPool(() -> {
            ThreadHelper.runSafely((ThrowingRunnable) () -> {
                loadMembersDict();
            }, e -> {
                // After a failed load an empty dictionary is left, so later name lookups have an
                // object to work with.
                membersDict = new JsonObject();
                Logger2.logError(">supmgr loading member dict threw ", e);
            });
            reloadUserInfo();
            reloadGroups();
            if (managedGroups.isEmpty()) {
                SubscriptionState ss = SubscriptionState.getInstance();
                // The subscription type and token go in as the second and third creation
                // arguments.
                createGroup("Default Group", ss.getSubscriptionType(), ss.getSubscriptionToken());
            }
        });
    }

    static void syncMembersDict() {
        ThreadHelper.executeOnThreadPool(() -> {
            // Rewrites the whole dictionary to the file that loadMembersDict reads.
            FileOps.writeFile(membersDict.toString(), FileOps.internalFile("support_members_dict.js"));
        });
    }

    /**
     * Returns the template itself, unformatted, if anything throws.
     */
    static String resolveMemberName(String userUuid) {
        String namePattern = UiUtils.getString2(StringIds.support_member_name_template);
        String _name = namePattern;
        try {
            if (membersDict.has(userUuid)) {
                _name = membersDict.get(userUuid).getAsString();
            } else {
                // If reading the counter throws, callOrDefaultLogged yields 0, so the first
                // generated name uses 1. A stored 3 gives 4.
                Integer counter = (Integer) ObjectUtils.callOrDefaultLogged(() -> membersDict.get("memCounter").getAsInt(), 0) + 1;
                _name = Formats.formatWithDefaultLocale(_name, counter);
                membersDict.addProperty("memCounter", counter);
                membersDict.addProperty(userUuid, _name);
            }
        } catch (Throwable e) {
            Logger2.logError(">supmgr get fallback name threw ", e);
        }
        return _name;
    }

    public static void updateGroup(SupportGroup group){
        ThreadHelper.executeOnThreadPool(()->{
            try{
                UpdateGroupRequestDetails details = new UpdateGroupRequestDetails(group, createRequestDetails());
                SupportApi.updateGroup(details);
                reloadGroups();
            }catch(Throwable e){
                Logger2.logError(">supmgr delete group threw ", e);
            }
        });
    }

    public static List<SupportGroup> getJoinedGroups() {
        return joinedGroups;
    }

    public static List<SupportGroup> getManagedGroups() {
        return managedGroups;
    }

    public static SupportUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Replaces both lists, then starts the asynchronous load.
     */
    public static void init() {
        managedGroups = new Vector<>();
        joinedGroups = new Vector<>();
        loadAll();
    }

    public static void reloadGroups() {
        try {
            String groupsJson = SupportApi.getGroups();
            Logger2.logObjects(">supmgr loaded ", groupsJson);
            List<SupportGroup> _groups = JsonMapper.listFromJson(groupsJson, SupportGroup.class);
            // The lists are cleared and refilled in place, so a reader during a reload can see
            // them partly filled.
            managedGroups.clear();
            joinedGroups.clear();
            // The size snapshot means the file is rewritten only when new names were generated.
            int mmembersDictState = membersDict.size();
            for (SupportGroup g : _groups) {
                String creatorName = g.getAdminName();
                // A group counts as managed when its admin name matches the current user's uuid or
                // username, ignoring case. With no user loaded this throws, the lists stay cleared
                // and no event is broadcast.
                if (!creatorName.equalsIgnoreCase(SupportManager.currentUser.getUuid()) && !creatorName.equalsIgnoreCase(SupportManager.currentUser.getUsername())) {
                    joinedGroups.add(g);
                    Logger2.logObjects("found joined group ", g.getName());
                } else {
                    managedGroups.add(g);
                    Logger2.logObjects("found managed group ", g.getName());
                }
                assignMemberNames(g);
            }
            if (membersDict.size() > mmembersDictState) {
                syncMembersDict();
            }
            // Sent only after every group has been sorted and named.
            ActivityLauncher.broadcastAction(new EventAction("supportGroupsLoaded"));
        } catch (Throwable e) {
            Logger2.logError(">supmgr load groups threw ", e);
        }
    }

    static void loadMembersDict() {
        String content = FileOps.readPrivateFile("support_members_dict.js");
        membersDict = JsonMapper.getTree().parse(content).getAsJsonObject();
    }

    public static void reloadUserInfo() {
        try {
            JsonObject userInfo = SupportApi.getUser();
            // On failure the previous user, possibly null, stays in place.
            SupportManager.currentUser = JsonMapper.fromTree(userInfo, SupportUser.class);
            Logger2.logObjects("@sup loaded user info: ", userInfo);
        } catch (Throwable e) {
            Logger2.logError(">supmgr user info threw ", e);
        }
    }

    public static SupportRequestDetails createRequestDetails() {
        SubscriptionState ss = SubscriptionState.getInstance();
        return new SupportRequestDetails(Session.getContext().getPackageName(), " ", " ");
    }

    /**
     * @return the number of members that were given a fallback name
     */
    public static int assignMemberNames(SupportGroup g) {
        int cnt = 0;
        List<SupportUser> us = g.getUsers();
        if (us != null) {
            cnt = 0;
            for (SupportUser u : us) {
                String _name = u.getUsername();
                boolean badName = _name == null || _name.isEmpty() || _name.equals(u.getUuid());
                if (badName) {
                    String name = resolveMemberName(u.getUuid());
                    u.setUsername(name);
                    Logger2.logObjects(">supmgr assigned ", name, " to ", u.getUuid());
                    cnt += 1;
                }
            }
        }
        return cnt;
    }

    public static void deleteGroup(SupportGroup group) {
        ThreadHelper.executeOnThreadPool(() -> {
            try {
                DeleteGroupRequestDetails details = new DeleteGroupRequestDetails(group.getUuid(), group.getVersion(),
                        createRequestDetails());
                SupportApi.deleteGroup(details);
                reloadGroups();
            } catch (Throwable e) {
                Logger2.logError(">supmgr delete group threw ", e);
            }
        });
    }

    /**
     * Nothing is reloaded or broadcast when the update returns null.
     */
    public static void renameUser(SupportUser user) {
        ThreadHelper.executeOnThreadPool(() -> {
            Logger2.logObjects(">supmgr renaming " + user.getUuid() + ": " + user.getUsername() + " | " + user.getVersion());
            SupportUser updateResult = SupportApi.updateUser(user);
            if (updateResult != null) {
                reloadUserInfo();
                ActivityLauncher.broadcastAction(new EventAction("supportGroupsLoaded"));
            }
        });
    }

    public static void createGroup(String groupName, String groupUuid, String userName) {
        ThreadHelper.executeOnThreadPool(() -> {
            try {
                String packageName = Session.getContext().getPackageName();
                GroupCreationDetails details = new GroupCreationDetails(groupName, packageName, groupUuid, userName);
                JsonObject groupTree = JsonMapper.toJsonString(details).getAsJsonObject();
                Logger2.logObjects(">supmgr gr creation details: ", groupTree.toString());
                SupportApi.createGroup(groupTree);
                // Reloading afterwards puts the new group into managedGroups.
                reloadGroups();
            } catch (Throwable e) {
                Logger2.logError(">supmgr create group threw ", e);
            }
        });
    }

    public static void inviteUser(String groupUuid) {
        // The request details are built on the caller's thread; only the network call runs on the
        // pool.
        InviteRequestDetails appRequestDetails = new InviteRequestDetails(groupUuid, createRequestDetails());
        ThreadHelper.executeOnThreadPool(() -> {
            String url = SupportApi.inviteUser(appRequestDetails);
            Logger2.logObjects(">supmgr invite url ", url);
            if (url != null) {
                // The current username is URI-encoded and appended to the invite URL with "&".
                String adminParam = "&admin=" + Uri.encode(currentUser.getUsername());
                Intent sendIntent = IntentFactory.shareIntent("text/plain", url + adminParam, null);
                Intent shareIntent = Intent.createChooser(sendIntent, UiUtils.getString2(StringIds.invite_user));
                startActivityChecked(shareIntent);
                Logger2.logObjects(">supmgr starting autorefresh");
                // After sharing, groups reload on the 180 s schedule.
                restartAutoRefresh();
            }
        });
    }

    public static void cancelAutoRefresh() {
        if (autoRefresher != null) {
            Logger2.logObjects(">supmgr cancel autoref");
            autoRefresher.cancel();
            autoRefresher = null;
        }
    }

    /**
     * The old scheduler is cancelled first so two chains never run. A new one is needed because a
     * cancelled one's executor is shut down.
     */
    public static void restartAutoRefresh() {
        if (autoRefresher != null) {
            autoRefresher.cancel();
        }
        autoRefresher = new AutoRefreshScheduler();
        autoRefresher.scheduleNextReload();
    }

    public static void openWebpage(String activationKey) {
        ThreadHelper.executeOnThreadPool(() -> {
            try {
                String userDataUrl = SupportApi.fetchUserData(activationKey);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(userDataUrl));
                i = IntentFactory.chooserIntent(i, UiUtils.getString2(StringIds.support_open_webpage));
                startActivityChecked(i);
            } catch (Throwable e) {
                Logger2.logError(">supmgr ", e);
            }
        });
    }

    public static void answerInvite(String groupUuid, boolean join) {
        ThreadHelper.executeOnThreadPool(() -> {
            JoinRequestDetails details = new JoinRequestDetails(groupUuid, join);
            try {
                details.setUsername(currentUser.getUsername());
                details.setReason("user action");
                int resp = SupportApi.joinGroup(details);
                // 200 reloads the groups, 400 shows an error overlay, and any other code is
                // ignored.
                if (resp == 200) {
                    reloadGroups();
                    ActivityLauncher.broadcastAction(new EventAction("supportGroupsLoaded"));
                } else if (resp == 400) {
                    ActivityLauncher.broadcastAction(new OverlayAction(
                            UiUtils.getString2(StringIds.error),
                            UiUtils.getString2(StringIds.support_join_error_req)));
                }
            } catch (Throwable e) {
                Logger2.logError(">supmgr answer invite threw", e);
            }
        });
    }

    public static void removeUserFromGroup(SupportUser user, SupportGroup group) {
        ThreadHelper.executeOnThreadPool(() -> {
            try {
                LeaveGroupRequestDetails details = new LeaveGroupRequestDetails(group.getUuid(), group.getVersion(), user.getUuid());
                SupportApi.leaveGroup(details);
                reloadGroups();
                ActivityLauncher.broadcastAction(new EventAction("supportGroupsLoaded"));
            } catch (Throwable e) {
                Logger2.logError(">supmgr remove user from group threw ", e);
            }
        });
    }

    public static boolean isSupportEnabled() {
        return true;
    }

    public static void startActivityChecked(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent is silently ignored.
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }
}
