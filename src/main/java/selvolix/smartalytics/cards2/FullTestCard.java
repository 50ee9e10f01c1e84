/*
 * Overlay offering a full test: a bold title, detail text and one rounded action button whose
 * click closes the overlay and then runs the callback given to the constructor.
 */
package selvolix.smartalytics.cards2;

import android.graphics.Paint;
import android.view.View;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import io.selvolix.zinny.R;

public class FullTestCard extends Overlay {

    Runnable onTest;

    public FullTestCard( Runnable onTest ) {

        this.onTest = onTest;

        titleText.setText(UiUtils.getString2(R.string.full_test_title));
        titleText.setTypeface(FontCache.getBoldTypefaceOrLoad());

        addText(
                UiUtils.getString2(R.string.full_test_details),
                UiUtils.getDimensionPixelSize(R.dimen.text_16),
                AppTheme.getTextColor()
        ).setTypeface(FontCache.getRegularTypeface());

        // The uppercased label is also the key used below to find the button's text layer.
        String testLabel = UiUtils.getString2(R.string.full_test_action).toUpperCase();
        FullyRoundedButton testButton = addButton(
                testLabel,
                -1,
                AppTheme.getActionColor(),
                UiUtils.getDimensionPixelSize(R.dimen.text_24) * 2
                );

        // Sets a bold face and size 20 on the button's text layer; anything thrown here, such as
        // from a missing or differently typed layer, goes to the second lambda, which logs it.
        ThreadHelper.runSafely( (ThrowingRunnable) () -> {

                    TextMarker marker = (TextMarker) testButton.findLayer(testLabel);
                    Paint paint = marker.getPaint();
                    paint.setTypeface(FontCache.getBoldTypefaceOrLoad());
                    paint.setTextSize(20);

                },
                th -> Logger2.logObjects(th)
        );

        testButton.setOnClickListener(this::onTestClicked);

    }

    /**
     * Dismisses first, then runs onTest, which must be non-null since it is called without a
     * check.
     */
    public void onTestClicked(View view) {

        dismiss(view);

        onTest.run();

    }
    
}
