/*
 * Shows a link to a live diagnostics feed, with a QR code for it and share, open and copy actions.
 * The create-link button opens a FeedPrepPanel that is given generateReport as its callback.
 * generateReport reads the feed URL from DiagnosticsState, marks entry 3 of the panel done or
 * failed, redraws the QR section and dismisses the panel. refreshQrCode also runs in onCreate and
 * whenever the "evt_liveFeedFinished" event arrives. onResume switches the feed on if it is off,
 * and onPause switches it off if it is on, both on the thread pool. Every action reads the URL
 * fresh from DiagnosticsState rather than keeping a copy.
 */
package selvolix.smartalytics.eval.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.DiagnosticsState;
import selvolix.smartalytics.charging.FeedPrepPanel;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.config2.TextThemes;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;

import static selvolix.smartalytics.core.ThreadHelper.executeOnThreadPool;
import static selvolix.smartalytics.core.ThreadHelper.runOnMainThread;
import static selvolix.smartalytics.core.ThreadHelper.runSafely;
import static selvolix.smartalytics.convert.Formats.formatWithDefaultLocale;
import static selvolix.smartalytics.core.logging.Logger2.logError;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;
import static selvolix.smartalytics.app2.ViewFactory.createLayoutParams;
import static selvolix.smartalytics.app2.UiUtils.getDimensionPixelSize2;
import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.app2.UiUtils.getTintedDrawable;
import static selvolix.smartalytics.app2.UiUtils.tintImage;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.linearLayoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.marginLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.configure;
import static selvolix.smartalytics.ui.builder.ViewFactory.horizontalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.imageView;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalScrollView;
import static selvolix.smartalytics.ui.builder.ViewProps.background;
import static selvolix.smartalytics.ui.builder.ViewProps.backgroundColor;
import static selvolix.smartalytics.ui.builder.ViewProps.linearGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.viewAction;

public class LiveParamFeedActivity extends BaseActivity {

    /**
     * Passed as one batch to PermissionUtils.requestPermissions at the end of onCreate.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.BLUETOOTH_ADMIN};

    private TextView linkText;
    private View createLinkButton;

    /**
     * Non-null only while a FeedPrepPanel is showing; onCreateReportClick uses this to refuse a
     * second panel, and cancelReport clears it.
     */
    private FeedPrepPanel reportTask;

    /**
     * Shown or hidden by refreshQrCode, depending on whether a usable feed URL exists.
     */
    private View qrContainer;
    private ImageView qrImage;
    private TextView copyLabel;
    private ImageView copyIcon;
    private View shareButton;
    private View openInBrowserButton;
    /**
     * Replaced with a new Overlay on every "more details" click.
     */
    private Overlay reportSheet;
    private TextView moreDetailsText;


    /**
     * Redraws the link section from the current feed URL and must run on the main thread because
     * it touches views; generateReport and onCreate call it that way.
     */
    void refreshQrCode() {

        String reportLink = DiagnosticsState.getFeedUrl();
        CharSequence text = "";
        // A link needs at least 4 characters to be shown; null or shorter links hide the whole
        // section.
        if (reportLink != null && reportLink.length() >= 4) {

            qrContainer.setVisibility(View.VISIBLE);

            // The QR side is half the screen width; on a 1080 px wide screen this asks for a 540 x
            // 540 code.
            int qrSize = screenWidth / 2;
            int qrBackground = AppTheme.getCardBkColor();
            int qrForeground = AppTheme.getTextColor();

            try {
                // Encoding failures are logged only, so the link text is still set below even if
                // the image is stale.
                qrImage.setImageBitmap(encodeQr(reportLink, qrSize, qrForeground, qrBackground));
            } catch (Throwable e) {
                logError("@lvprmfd qr gen threw ", e);
            }
            text = reportLink;
        } else {
            // A 1x1 bitmap replaces any previous code, so an old link's QR is not kept in the
            // hidden view.
            qrImage.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
            text = "";
            qrContainer.setVisibility(View.GONE);
        }
        linkText.setText(text);
    }

    /**
     * Dismissal is posted to the main thread, so this can be called from the panel's callback
     * thread. Clearing the field lets the create button open a fresh panel.
     */
    void cancelReport() {
        runOnMainThread(() -> {
            if (this.reportTask != null) {
                this.reportTask.dismiss(null);
                this.reportTask = null;
            }
        });
    }

    /**
     * Callback handed to FeedPrepPanel; it reports the outcome on panel entry 3 and then closes
     * the panel.
     */
    void generateReport() {
        String reportLink = DiagnosticsState.getFeedUrl();

        // Entry 3 is first set to the not-passed state, then given a result text below.
        reportTask.postStepState(3, false);

        logObjects("@lvprmfd page uri: ", reportLink);
        // A missing URL leaves the panel open with entry 3 shown as failed in opaque red ARGB;
        // reportTask stays set.
        if (reportLink == null) {
            runOnMainThread(() -> showToast(getString2(StringRes2.data_feed_connection_error)));
            reportTask.postStepText(3, "Failed", 0xffff0000);
            return;
        }
        // Success text is drawn in an opaque green ARGB colour.
        reportTask.postStepText(3, getString2(StringRes2.done), 0xff00eb1a);
        // The QR refresh is queued before the panel dismissal, and both go to the main thread.
        runOnMainThread(this::refreshQrCode);
        cancelReport();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feed-finished event redraws the QR section, so a URL that arrives later becomes
        // visible without user action.
        registerReceiver2(new GenericAction("evt_liveFeedFinished", null), event -> refreshQrCode());

        // each action column takes an equal share of the row
        LinearLayout.LayoutParams shareParams = linearLayoutParams(-2, -2);
        configure(shareParams, params -> params.weight = 0.5F);
        LinearLayout.LayoutParams browserParams = linearLayoutParams(-2, -2);
        configure(browserParams, params -> params.weight = 0.5F);
        LinearLayout.LayoutParams copyParams = linearLayoutParams(-2, -2);
        configure(copyParams, params -> params.weight = 0.5F);

        // In these layout params -1 is MATCH_PARENT and -2 is WRAP_CONTENT. The link, actions and
        // QR image all sit inside qrContainer, so refreshQrCode hides them together.
        contentLayout = verticalScrollView(
                marginLayoutParams(-1, -2),

                verticalLinearLayout(
                        marginLayoutParams(-1, -2, 0, getDimensionPixelSize2(Dimens.margin_large), 0, 0),
                        padding(0, 0, 0, screenHeight / 16),
                        linearGravity(Gravity.CENTER_HORIZONTAL),

                        textView(
                                marginLayoutParams(-1, -2, getDimensionPixelSize2(Dimens.margin_medium)),
                                textColor(AppTheme.getTextColor()),
                                getString2(StringRes2.data_feed_subtitle),
                                textSize(18f),
                                AppTheme.getBoldTypeface()),

                        textView(
                                marginLayoutParams(-1, -2, getDimensionPixelSize2(Dimens.margin_medium)),
                                textColor(AppTheme.getTextColor()),
                                getString2(StringRes2.data_feed_description),
                                textSize(18f),
                                AppTheme.getBoldTypeface()),

                        moreDetailsText = textView(
                                marginLayoutParams(-1, -2, getDimensionPixelSize2(Dimens.margin_small)),
                                textColor(AppTheme.getTextColor()),
                                getString2(StringRes2.more_details_here),
                                textSize(18f),
                                AppTheme.getBoldTypeface(),
                                viewAction((View v) -> onMoreDetailsClick(v))),

                        createLinkButton = textView(
                                marginLayoutParams(-2, -2, getDimensionPixelSize2(Dimens.margin_medium)),
                                padding(getDimensionPixelSize2(Dimens.margin_large), getDimensionPixelSize2(Dimens.margin_small)),
                                getString2(StringRes2.data_feed_create_link),
                                textColor(0xffffffff),
                                textSize(18f),
                                textGravity(Gravity.CENTER),
                                viewAction((View v) -> onCreateReportClick(v)),
                                background(new RoundedRectDrawable(AppTheme.getActionColor()))
                        ),

                        qrContainer = verticalLinearLayout(
                                marginLayoutParams(-1, -2),
                                linearGravity(Gravity.CENTER_HORIZONTAL),

                                textView(
                                        marginLayoutParams(-2, -2, getDimensionPixelSize2(Dimens.margin_small)),
                                        getDimensionPixelSize2(Dimens.margin_medium),
                                        getDimensionPixelSize2(Dimens.margin_small),
                                        getDimensionPixelSize2(Dimens.margin_small),
                                        textColor(AppTheme.getTextColor()),
                                        getString2(StringRes2.data_feed_link),
                                        textSize(18f),
                                        AppTheme.getRegularTypeface()
                                ),

                                linkText = textView(
                                        marginLayoutParams(-1, -2, getDimensionPixelSize2(Dimens.margin_small), 0,
                                                getDimensionPixelSize2(Dimens.margin_small), getDimensionPixelSize2(Dimens.margin_small)),
                                        textColor(AppTheme.getTextColor()),
                                        textGravity(Gravity.CENTER),
                                        textSize(14f),
                                        AppTheme.getBoldTypeface()),

                                horizontalLinearLayout(
                                        marginLayoutParams(-1, -2, getDimensionPixelSize2(Dimens.margin_small)),
                                        linearGravity(Gravity.FILL),

                                        shareButton = verticalLinearLayout(
                                                shareParams,
                                                linearGravity(Gravity.CENTER_HORIZONTAL),

                                                imageView(getTintedDrawable(DrawableRes2.ic_pro_feature_share_v, AppTheme.getActionColor())),

                                                textView(
                                                        marginLayoutParams(-2, -2),
                                                        textColor(AppTheme.getTextColor()),
                                                        getString2(StringRes2.share),
                                                        textSize(16f),
                                                        AppTheme.getRegularTypeface()),
                                                viewAction(this::onShareClick)
                                        ),

                                        openInBrowserButton = verticalLinearLayout(
                                                browserParams,
                                                linearGravity(Gravity.CENTER_HORIZONTAL),

                                                imageView(getTintedDrawable(DrawableRes2.ic_nav_internet_v, AppTheme.getActionColor())),

                                                textView(
                                                        marginLayoutParams(-2, -2),
                                                        textColor(AppTheme.getTextColor()),
                                                        getString2(StringRes2.data_feed_open_in_browser),
                                                        textSize(16f),
                                                        AppTheme.getRegularTypeface()),
                                                viewAction(this::onOpenInBrowserClick)
                                        ),

                                        openInBrowserButton = verticalLinearLayout(
                                                copyParams,
                                                linearGravity(Gravity.CENTER_HORIZONTAL),

                                                copyIcon = imageView(getTintedDrawable(DrawableRes2.ic_copy_v, AppTheme.getActionColor())),

                                                copyLabel = textView(
                                                        marginLayoutParams(-2, -2),
                                                        textColor(AppTheme.getTextColor()),
                                                        getString2(StringRes2.copy),
                                                        textSize(16f),
                                                        AppTheme.getRegularTypeface()),
                                                viewAction(this::onCopyLinkClick)
                                        )
                                ),

                                textView(
                                        marginLayoutParams(-2, -2, getDimensionPixelSize2(Dimens.margin_medium)),
                                        textColor(AppTheme.getTextColor()),
                                        getString2(StringRes2.data_feed_qr),
                                        textSize(18f),
                                        AppTheme.getRegularTypeface()),

                                qrImage = imageView(
                                        marginLayoutParams(-2, -2),
                                        backgroundColor(AppTheme.getCardBkColor()))
                        )));

        setContentLayout(contentLayout);

        panel.setTitle("Vitals");
        setTopBarTitle(getString2(StringRes2.data_feed_title), DrawableRes2.ic_arrow_back_black_v, 0);
        // The back arrow goes through goBack instead of the default back handling.
        topBar.getBackButton().setOnClickListener(v -> {
            goBack();
        });

        // Hyphenation and balanced breaking help long URLs wrap; these TextView calls need API 23,
        // and any failure goes to the logging handler instead of ending onCreate.
        runSafely(() -> {
            linkText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
            linkText.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
        }, e -> logObjects(e));

        UiUtils.strikeThrough(moreDetailsText);

        // Sets the initial state: with no feed URL yet, the QR section starts hidden.
        refreshQrCode();

        PermissionUtils.requestPermissions(this, 852643, REQUIRED_PERMISSIONS);

        TextThemes.poppinsBoldTheme().apply(UiUtils.findChildrenOfType(findViewById(IdRes2.main_group), TextView.class));
        TextThemes.groteskTheme().apply(findViewById(IdRes2.subtitle_1));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Checking the state first makes the toggle act as "switch off"; toggleFeed runs off the
        // main thread.
        if (DiagnosticsState.isFeedActive()) {
            executeOnThreadPool(() -> DiagnosticsState.toggleFeed());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recorded on every resume, including returns from the share chooser or the browser.
        Analytics2.trackName("open_service_diagnostic");

        // When the panel reports that settings were opened, its check is restarted on return to
        // this screen.
        if (this.reportTask != null && this.reportTask.isSettingsOpened()) {
            this.reportTask.startCheck();
        }

        // Mirrors onPause: the toggle only runs when the feed is off, so it acts as "switch on".
        if (!DiagnosticsState.isFeedActive()) {
            executeOnThreadPool(() -> DiagnosticsState.toggleFeed());
        }
    }

    /**
     * Sharing needs a link longer than 4 characters; otherwise only a toast is shown.
     */
    void onShareClick(View v) {
        String reportLink = DiagnosticsState.getFeedUrl();

        if (reportLink == null || reportLink.length() <= 4) {
            showToast("nothing to share");
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, reportLink);

        // Any open preparation panel is dismissed before the chooser opens.
        cancelReport();

        // The chooser title is the open template filled with the report string.
        startActivitySafely(this, Intent.createChooser(sendIntent, formatWithDefaultLocale(getString2(StringRes2.open_template), getString2(StringRes2.report))));
    }

    void onOpenInBrowserClick(View v) {
        try {
            // Uri.parse throws on a null URL, and that lands in the catch below along with any
            // failure to start the activity.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DiagnosticsState.getFeedUrl()));
            startActivitySafely(this, Intent.createChooser(browserIntent, getString2(StringRes2.open)));
        } catch (Throwable e) {
            logError("@lvprmfd open in browser threw ", e);
        }
    }

    /**
     * Copies the link to the clipboard and then switches the copy button to its "copied" text and
     * green tint.
     */
    void onCopyLinkClick(View v) {
        try {
            String reportLink = DiagnosticsState.getFeedUrl();

            // The same length rule as sharing: a link of 4 characters or fewer is not copied.
            if (reportLink == null || reportLink.length() <= 4) {
                showToast("nothing to copy");
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) Session.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("acme report share link", reportLink);
            clipboard.setPrimaryClip(clip);

            // The label and icon only change after setPrimaryClip returns, so a failed copy leaves
            // the button unchanged.
            copyLabel.setText(getString2(StringRes2.data_feed_button_copied));
            copyLabel.setTextColor(AppTheme.getGreen2Color());
            tintImage(copyIcon, AppTheme.getGreen2Color());
            showToast(getString2(StringRes2.data_feed_link_copied));
        } catch (Throwable e) {
            logError("@lvprmfd copy link threw", e);
        }
    }

    /**
     * Only one panel at a time: a second tap while reportTask is set only shows a toast.
     */
    void onCreateReportClick(View v) {
        if (this.reportTask == null) {
            // The panel is shown before reset() is called on it; the 4 is passed to FeedPrepPanel
            // as it stands.
            showOverlay(this.reportTask = new FeedPrepPanel(this::generateReport, 4), null);
            this.reportTask.reset();
        } else {
            showToast("Report generation in progress");
        }
    }

    void onMoreDetailsClick(View v) {
        // Full-screen overlay (-1, -1) with the feed title and the help text.
        showOverlay(this.reportSheet = new Overlay(), createLayoutParams(-1, -1));

        this.reportSheet.titleText.setText(getString2(StringRes2.data_feed_title));
        this.reportSheet.titleText.setTypeface(AppTheme.getRegularTypeface());

        // The help text fills the sheet's width and has large top padding.
        this.reportSheet.contentContainer.addView(
                textView(
                        getString2(StringRes2.data_feed_help),
                        padding(0, getDimensionPixelSize2(Dimens.margin_large), 0, 0),
                        getDimensionPixelSize2(Dimens.text_14),
                        textGravity(Gravity.LEFT),
                        AppTheme.getBoldTypeface(),
                        textColor(AppTheme.getTextColor())
                ), createLayoutParams(-1, -2));
    }

    /**
     * A null intent is ignored; otherwise the intent goes straight to the given activity's
     * startActivity.
     */
    public static void startActivitySafely(Activity context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * The text as a QR code bitmap of size x size pixels in the two colours.
     */
    static Bitmap encodeQr(String text, int size, int foreground, int background) throws Exception {
        // The code width and height are taken from the returned matrix below, not from size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // The pixels are row-major: in a 540-wide matrix, the module at x=10, y=2 goes to
                // index 2*540+10 = 1090. Set modules take the foreground colour.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? foreground : background;
            }
        }
        // ARGB_8888 keeps the exact theme colours for both the modules and the background.
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
