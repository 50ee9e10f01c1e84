package selvolix.smartalytics;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import stubs.server.ReplacementServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command: {@code mvn test -Dtest=AppStart [-Dstart.activity=... -Dstart.extras=k=v,...]}.
 * Says which class keeps the app from starting while it is left out of the build, else starts the server
 * replacement on 127.0.0.1, points the app at it and runs {@link StartRun}.
 */
public class AppStart {
    @Test
    public void start() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        Matcher app = Pattern.compile("<application[^>]*android:name=\"([^\"]+)\"").matcher(manifest);
        Matcher launcher = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*category.LAUNCHER", Pattern.DOTALL).matcher(manifest);
        String first = System.getProperty("start.activity", "");
        String names = (app.find() ? app.group(1) : "") + "," + (first.isEmpty() && launcher.find() ? launcher.group(1) : first);
        for (String name : names.split(",")) {
            if (name.isEmpty()) continue;
            try {
                Class.forName(name, false, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("[start] cannot start: " + name + " is not in the build yet (left out, see README)");
                return;
            }
        }
        ReplacementServer server = ReplacementServer.start();
        ReplacementServer.pointAppAt(server);
        System.out.println("[start] server replacement on " + server.baseUrl());
        Result result;
        try {
            result = new JUnitCore().run(StartRun.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) System.out.println("[start] failed: " + failure.getTrace());
        assertTrue(result.wasSuccessful());
    }
}
