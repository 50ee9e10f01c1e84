package selvolix.smartalytics.helpdesk.manager;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import selvolix.smartalytics.activities.Screens;
import selvolix.smartalytics.config.ServerHosts;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.support.activity.SupportActivity;
import selvolix.smartalytics.telephony.IdentityStore;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportManagerTest {

    static ReplacementServer server;
    static final String SUPPORT = "/device-management/rest/v1/zinny/support";

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        ReplacementServer.pointAppAt(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    /** Another phone, with its own token, makes a group and an invite to it; the invite's link. */
    static String inviteFromAnotherPhone() {
        String group = HttpRequest.post(ServerHosts.api() + SUPPORT + "/groups").authorization("other-phone")
                .contentType("application/json").send("{\"groupName\":\"Family\"}").body();
        String uuid = JsonParser.parseString(group).getAsJsonObject().get("uuid").getAsString();
        return HttpRequest.post(ServerHosts.api() + SUPPORT + "/groups/" + uuid + "/invites")
                .authorization("other-phone").send("{}").body();
    }

    @Test
    public void aUserAndGroupAreMadeAnInviteJoinedAndTheDeviceReportOpened() throws Exception {
        String token = "phone-" + System.nanoTime();
        ApiBase.setToken(token);
        IdentityStore.putValue("token", token);

        SupportManager.init();
        assertTrue(await(() -> SupportManager.getManagedGroups().size() == 1));
        assertEquals("Default Group", SupportManager.getManagedGroups().get(0).getName());

        SupportManager.answerInvite(Uri.parse(inviteFromAnotherPhone()).getQueryParameter("secret"), true);
        assertTrue(await(() -> SupportManager.getJoinedGroups().size() == 1));
        assertEquals(1, SupportManager.getJoinedGroups().get(0).getUsers().size());

        SupportManager.openWebpage(SupportManager.getCurrentUser().getUuid());
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.baseUrl() + "/my-device/" + SupportManager.getCurrentUser().getUuid(),
                view.getData().toString());
    }

    /** J36: an invite link the app shared, opened as a browser opens links, shows the join overlay. */
    @Test
    public void anInviteLinkOpensTheJoinOverlay() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(inviteFromAnotherPhone() + "&admin=Ann"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SupportActivity.class.getName(), target.activityInfo.name);

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                view.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
        assertNotNull(Screens.findText(support, "Join Ann"));
    }
}
