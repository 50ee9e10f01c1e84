package selvolix.smartalytics.activities;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.selvolix.zinny.R;
import selvolix.smartalytics.config.ServerHosts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }


    /** J10: the survey and coverage screens load their pages from the configured content host. */
    @Test
    public void surveyAndCoverageLoadTheirPages() {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        assertEquals(ServerHosts.cdn() + "/survey/index.html",
                shadowOf((WebView) survey.findViewById(R.id.survey_webview)).getLastLoadedUrl());

        CoverageActivity coverage = Robolectric.buildActivity(CoverageActivity.class).setup().get();
        assertEquals(ServerHosts.coverageCdn() + "/coverage-map/index.html",
                shadowOf((WebView) coverage.findViewById(R.id.coverage_webview)).getLastLoadedUrl());
    }
}
