/*
 * Shows changing full-screen color patterns for a user-chosen 1 to 5 minutes, stopping on timeout,
 * on a double tap or when memory is too low. A start panel lies over a CompositeView; startTwinkle
 * hides the panel and adds a TwinkleView layer. Each draw of that layer queues a render of the
 * current pattern into an off-screen bitmap on a serial background executor, and the render then
 * posts refreshCanvas to invalidate the view and trigger the next draw. The loop continues while
 * frameDelayMs is above 1; onPause, the double-tap exit and the timeout stop it by setting that
 * field to 0.
 */
package selvolix.smartalytics.upkeep.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;

import java.util.List;

import static android.os.SystemClock.elapsedRealtime;
import static android.os.SystemClock.elapsedRealtimeNanos;
import static android.view.View.GONE;
import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static selvolix.smartalytics.app2.UiUtils.getDimensionPixelSize2;
import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.linearLayoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.relativeLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.compositeView;
import static selvolix.smartalytics.ui.builder.ViewFactory.configure;
import static selvolix.smartalytics.ui.builder.ViewFactory.editText;
import static selvolix.smartalytics.ui.builder.ViewFactory.fullyRoundedButton;
import static selvolix.smartalytics.ui.builder.ViewFactory.horizontalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.imageView;
import static selvolix.smartalytics.ui.builder.ViewFactory.relativeLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewProps.background;
import static selvolix.smartalytics.ui.builder.ViewProps.backgroundColor;
import static selvolix.smartalytics.ui.builder.ViewProps.linearGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.viewAction;
import static selvolix.smartalytics.ui.builder.ViewProps.withId;
import static selvolix.smartalytics.core.ObjectUtils.callOrDefaultLogged;
import static selvolix.smartalytics.core.ObjectUtils.floor;
import static selvolix.smartalytics.core.ObjectUtils.newVector;
import static selvolix.smartalytics.core.ObjectUtils.round;
import static selvolix.smartalytics.convert.Formats.formatDoubleFixed;
import static selvolix.smartalytics.convert.Formats.formatWithDefaultLocale;
import static selvolix.smartalytics.core.convert.time.TimeUtils.elapsedSince;
import static selvolix.smartalytics.device.MemoryInfo.getMaxHeapAvailable;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;

public class PixelTwinkleActivity extends BaseActivity {

    /**
     * Fills the whole canvas with one solid color per call, stepping through seven fixed colors in
     * order.
     */
    class ColorCyclePattern implements Consumer<Canvas> {

        /**
         * Only ever incremented, once per call; the modulo in accept maps it to a color, so call 0
         * paints red, call 6 the last color and call 7 red again.
         */
        int colorIndex;

        @Override
        public void accept(Canvas canvas) {
            Paint paint = new Paint();
            int[] cs = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.YELLOW, Color.MAGENTA, 0xFFEEEEEE};
            int idx = (colorIndex++) % 7;
            paint.setColor(cs[idx]);
            canvas.drawColor(paint.getColor());
        }
    }

    /**
     * Paints full-width horizontal stripes of random count and thickness, giving consecutive
     * stripes consecutive entries of the seven colors, starting from a random one.
     */
    class HorizontalLinePattern implements Consumer<Canvas> {

        @Override
        public void accept(Canvas canvas) {
            int[] cs = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.YELLOW, Color.MAGENTA, 0xFFEEEEEE};
            int w = canvas.getWidth();
            int h = canvas.getHeight();

            // floor(1 + random * 12) yields 1 to 12, so the stripe count is 10 to 120 in steps of
            // ten. For example, random 0.4 gives floor(5.8) = 5, so 50 lines, and on a 2340 px
            // tall canvas each line is 2340 / 50 = 46 px thick.
            int lines = 10 * floor(1 + Math.random() * 12);
            int linePx = h / lines;
            Paint paint = new Paint();
            paint.setStrokeWidth(linePx);
            int colorIdx = floor(Math.random() * 7);
            // Strokes are centered on y and their width equals the spacing, so adjacent stripes
            // touch; the loop also includes y = lines. The color is set after each drawLine, so
            // each stroke uses the color chosen on the previous pass and the first uses the
            // Paint's initial color.
            for (int y = 0; y <= lines; y++) {
                canvas.drawLine(0, y * linePx, w, y * linePx, paint);
                // colorIdx keeps growing across passes; the modulo keeps the array index within 0
                // to 6.
                paint.setColor(cs[colorIdx++ % 7]);
            }
        }
    }

    /**
     * Vertical counterpart of the stripe pattern: floor(1 + random * 7) is 1 to 7, giving 10 to 70
     * columns. For example, 40 columns on a 1080 px wide canvas gives 1080 / 40 = 27 px per
     * column.
     */
    class VerticalLinePattern implements Consumer<Canvas> {

        @Override
        public void accept(Canvas canvas) {
            int[] cs = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.YELLOW, Color.MAGENTA, 0xFFEEEEEE};
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            int columns = 10 * floor(1 + Math.random() * 7);
            int px = w / columns;
            Paint paint = new Paint();
            paint.setStrokeWidth(px);
            int colorIdx = floor(Math.random() * 7);
            // Same scheme as the horizontal pattern: strokes are centered on x, each column takes
            // the color set on the previous pass, and the range includes x = columns.
            for (int x = 0; x <= columns; x++) {
                canvas.drawLine(x * px, 0, x * px, h, paint);
                paint.setColor(cs[colorIdx++ % 7]);
            }
        }
    }

    /**
     * Sets every pixel to an independent random opaque color with one drawPoint per pixel, so the
     * cost grows with width times height; for 1080 by 2340 that is about 2.5 million calls per
     * frame.
     */
    class RandomPixelPattern implements Consumer<Canvas> {

        @Override
        public void accept(Canvas canvas) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            Paint paint = new Paint();

            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    int color = 0xff000000 | round(Math.random() * 0xffffff); // opaque
                    paint.setColor(color);
                    canvas.drawPoint(x, y, paint);
                }
            }
        }
    }

    /**
     * Layer drawn by the CompositeView. It keeps an off-screen bitmap, has the patterns render
     * into it off the main thread, copies it to the screen on draw, and moves to the next pattern
     * after 16 seconds.
     */
    class TwinkleView extends AbstractRenderer {

        /**
         * These are shared between the main thread (start, exit, pause) and the serial executor
         * thread that renders frames; a frameDelayMs of 1 or below ends the frame loop.
         */
        volatile long patternStartTime;
        volatile long frameDelayMs;
        List<Consumer<Canvas>> patterns;
        Consumer<Canvas> currentPattern;

        Runnable frameCallback;
        int frameCount;
        /**
         * Created on the first draw and sized to the chart rect; the background renderer draws
         * into cacheCanvas while the main thread reads cacheBitmap.
         */
        volatile Bitmap cacheBitmap;
        volatile Canvas cacheCanvas;

        Paint paint;
        int paintColor;
        int patternIndex;

        /**
         * frameDelayMs is the pause in ms between a finished render and the next invalidate.
         * frameCallback is the action posted after each render, which here is the activity's
         * refreshCanvas.
         */
        public TwinkleView(long frameDelayMs, Runnable frameCallback) {
            super(null);
            this.frameCallback = frameCallback;
            patterns = newVector(new ColorCyclePattern(), new HorizontalLinePattern(),
                    new VerticalLinePattern(), new RandomPixelPattern());
            // patternIndex is 0 here and pickNextPattern pre-increments it, so the first pattern
            // shown is index 1, the horizontal lines, not the color cycle.
            pickNextPattern();
            this.frameDelayMs = frameDelayMs;
            this.paintColor = Color.RED;
            this.paint = new Paint(paintColor);
            patternStartTime = elapsedRealtime();
        }

        @Override
        public void draw(Canvas canvas, @NonNull Rect chartRect) {
            if (cacheBitmap == null) {
                int w = chartRect.width();
                int h = chartRect.height();
                // Four bytes per pixel is the ARGB_8888 size; memRatio is how many more such
                // bitmaps would fit in the heap left after this one. Example: 1080 by 2340 needs
                // 10,108,800 bytes; with 25,000,000 bytes available, memoryLeft is 14,891,200 and
                // memRatio is about 1.47, which selects ARGB_4444.
                long size = w * h * 4;
                long memoryLeft = getMaxHeapAvailable() - size;
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                double memRatio = memoryLeft * 1d / size;
                // Less than one more bitmap would fit. The loop is stopped, this layer removed and
                // the activity finished; after 800 ms an overlay is broadcast showing the
                // remaining heap in MB with one decimal and the app's memory class.
                if (memRatio < 1) {
                    frameDelayMs = 0;
                    canvasView.getLayers().remove(this);
                    String memLeftMsg = formatDoubleFixed(SizeUnits.toMegabytes(getMaxHeapAvailable()),
                            1);
                    String info = "Not enough RAM for the image to be displayed on screen " +
                            "(only " + memLeftMsg + " MB left out of " +
                            MemoryInfo.getMemoryClass2(Session.getContext()) +
                            " MB alloted to this app).\n\n " +
                            "Please restart the app and try again.";
                    PixelTwinkleActivity.this.finish();
                    ThreadHelper.postDelayed(
                            () -> ActivityLauncher.broadcastAction(new OverlayAction("Low memory", info)),
                            800);
                    return;
                }
                // Between one and two more bitmaps would fit; ARGB_4444 uses two bytes per pixel,
                // which halves the allocation.
                if (memRatio < 2) {
                    conf = Bitmap.Config.ARGB_4444;
                }
                cacheBitmap = Bitmap.createBitmap(w, h, conf);
                cacheCanvas = new Canvas(cacheBitmap);
            } else {
                canvas.drawBitmap(cacheBitmap, 0, 0, paint);
            }

            // This runs after the bitmap exists, so the first render is queued only once
            // cacheCanvas is set. A frameDelayMs zeroed elsewhere takes effect here, because no
            // further frame is scheduled.
            if (frameDelayMs > 1) {
                scheduleFrame(chartRect);
            }

            // startTime and durationMinutes are set in startTwinkle; for example, a 2 minute run
            // ends once more than 120,000 ms have elapsed.
            long t = elapsedSince(startTime);
            if (t > durationMinutes * 60 * 1000) {
                twinkleView.frameDelayMs = 0L;
                PixelTwinkleActivity.this.finish();
            }

            frameCount++;
        }

        /**
         * Moves cyclically through the four patterns: patternIndex 1, 2, 3, 4, 5 selects indices
         * 1, 2, 3, 0, 1. It is called from the renderer thread after 16 s and from the main thread
         * on a single tap, and it restarts the 16 s timer.
         */
        void pickNextPattern() {
            int res = ++patternIndex % patterns.size();
            logObjects("@pxtwnk picking ", res);
            currentPattern = patterns.get(res);
            patternStartTime = elapsedRealtime();
        }

        /**
         * Renders run on a serial executor, so two renders never overlap on cacheCanvas.
         */
        void scheduleFrame(Rect chartRect) {
            ThreadHelper.executeSerial(() -> {
                long t1 = elapsedRealtimeNanos();
                currentPattern.accept(cacheCanvas);
                long t2 = elapsedRealtimeNanos();
                long age = elapsedSince(patternStartTime);
                // The pattern switches once it has run more than 16,000 ms; the check follows the
                // render, so the switch shows from the next frame on.
                if (age > 16 * 1000) {
                    pickNextPattern();
                }
                long delay = frameDelayMs;
                // The color cycle waits four times as long, for example 80 ms instead of 20 ms, so
                // each solid color stays on screen longer. The delay is read once, so a refresh
                // already posted still happens after a stop, but the draw it triggers schedules
                // nothing further.
                if (currentPattern instanceof ColorCyclePattern) {
                    delay *= 4;
                }
                ThreadHelper.postDelayed(frameCallback::run, delay);
            });
        }
    }

    // ----- implementation -----
    TwinkleView twinkleView;
    /**
     * Minutes field, numeric only, defaulting to 2; startTwinkle parses and range-checks it.
     */
    EditText minutesInput;
    /**
     * Holds the full-screen start panel lying over the canvas; hiding it in startTwinkle shows the
     * animation and lets taps reach the canvas.
     */
    View startButton;
    int durationMinutes;
    /**
     * elapsedRealtime timestamp of the run start, which TwinkleView.draw compares against
     * durationMinutes for the timeout.
     */
    long startTime;

    CompositeView canvasView;

    /**
     * Passed to TwinkleView as its frame callback; invalidating makes the CompositeView redraw,
     * which calls TwinkleView.draw and continues the loop.
     */
    void refreshCanvas() {
        canvasView.invalidate();
    }

    long lastExitClickTime;

    void showExitWarning() {
        showToast(getString2(StringRes2.pixel_fix_instructions_exit_and_switch));
    }

    /**
     * Tap handler for the canvas. Two taps within 2000 ms stop the loop and finish; any other tap
     * switches to the next pattern and shows the exit hint. lastExitClickTime is updated on every
     * tap, so the 2 s window is measured from the previous tap.
     */
    void onExitClicked(View view) {
        if (elapsedSince(lastExitClickTime) < 2000) {
            twinkleView.frameDelayMs = 0L;
            finish();
        } else {
            twinkleView.pickNextPattern();
            showExitWarning();
        }
        lastExitClickTime = elapsedRealtime();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status and navigation bars in two ways: the immersive sticky flags above API
        // 19, then WindowInsetsControllerCompat. Above API 28 the window also draws into the
        // display cutout, so the pattern covers the whole screen.
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 19) {
            window.getDecorView().setSystemUiVisibility(
                    SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_FULLSCREEN |
                            SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (sdk > 28) {
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            }
        }

        WindowInsetsControllerCompat windowInsetsCtrl = WindowCompat.getInsetsController(window, window.getDecorView());

        // Swiping from an edge shows the bars only for a while; they then hide again by
        // themselves.
        windowInsetsCtrl.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsCtrl.hide(WindowInsetsCompat.Type.systemBars());

        ButtonStyle buttonStyle = new ButtonStyle(Color.WHITE, AppTheme.getActionColor());
        buttonStyle.setAspectRatio(4f);
        buttonStyle.setFilled(true);
        buttonStyle.setAttribute(TextStyle.textGravityKey, Gravity.CENTER);
        buttonStyle.setAttribute(TextStyle.textTypefaceKey, AppTheme.getRegularTypeface());

        // The withId values below link these rules: 1247 is the title, 1324 the description, 1893
        // the disclaimer and 1587 the button row. So the description sits below the title, the
        // disclaimer below the description, and the duration row between the disclaimer and the
        // buttons.
        int marginLarge = getDimensionPixelSize2(DimenRes2.margin_large);

        RelativeLayout.LayoutParams titleParams = relativeLayoutParams(WRAP_CONTENT,
                WRAP_CONTENT, screenWidth / 5, 0);
        configure(titleParams, rel -> {
            rel.addRule(ALIGN_PARENT_TOP);
            rel.addRule(CENTER_HORIZONTAL);
        });
        RelativeLayout.LayoutParams backParams = relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        configure(backParams, rel -> {
            rel.addRule(ALIGN_PARENT_TOP);
            rel.addRule(ALIGN_PARENT_LEFT);
        });
        RelativeLayout.LayoutParams descriptionParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                marginLarge, 0, 0, 0);
        configure(descriptionParams, rel -> rel.addRule(BELOW, 1247));
        RelativeLayout.LayoutParams disclaimerParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                marginLarge, getDimensionPixelSize2(DimenRes2.margin_xlarge),
                0, getDimensionPixelSize2(DimenRes2.margin_xlarge));
        configure(disclaimerParams, rel -> rel.addRule(BELOW, 1324));
        RelativeLayout.LayoutParams buttonsParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        configure(buttonsParams, rel -> rel.addRule(ALIGN_PARENT_BOTTOM));
        // Each button is 7/20 of the screen width, for example 378 px on a 1080 px screen, with
        // equal weights and small inner margins.
        LinearLayout.LayoutParams displayTestParams = linearLayoutParams(screenWidth * 7 / 20, WRAP_CONTENT);
        configure(displayTestParams, lin -> {
            lin.weight = 0.5f;
            lin.gravity = Gravity.CENTER_HORIZONTAL;
            lin.rightMargin = getDimensionPixelSize2(DimenRes2.margin_small);
        });
        LinearLayout.LayoutParams runParams = linearLayoutParams(screenWidth * 7 / 20, WRAP_CONTENT);
        configure(runParams, lin -> {
            lin.weight = 0.5f;
            lin.gravity = Gravity.CENTER_HORIZONTAL;
            lin.leftMargin = getDimensionPixelSize2(DimenRes2.margin_small);
        });
        RelativeLayout.LayoutParams durationParams = relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        configure(durationParams, rel -> {
            rel.addRule(ABOVE, 1587);
            rel.addRule(BELOW, 1893);
        });

        // The canvas is added first and the start panel second, so the panel draws over the canvas
        // until it is hidden.
        setContentView(relativeLayout(

                layoutParams(MATCH_PARENT, MATCH_PARENT),
                canvasView = compositeView(
                        layoutParams(MATCH_PARENT, MATCH_PARENT),
                        viewAction(this::onExitClicked)
                ),

                startButton = relativeLayout(
                        layoutParams(MATCH_PARENT, MATCH_PARENT),
                        padding(marginLarge, getDimensionPixelSize2(DimenRes2.margin_xlarge), marginLarge,
                                marginLarge),
                        textView(
                                withId(1247),
                                titleParams,
                                textColor(AppTheme.getTextColor()),
                                getString2(StringRes2.pixel_fix_title),
                                textGravity(Gravity.CENTER),
                                textSize(22f),
                                AppTheme.getRegularTypeface()
                        ),
                        imageView(
                                backParams,
                                padding(marginLarge),
                                AppTheme.getTintedDrawable(DrawableRes2.ic_arrow_back_black_v),
                                viewAction(view -> finish())
                        ),
                        textView(
                                withId(1324),
                                descriptionParams,
                                textColor(AppTheme.getTextColor()),
                                getString2(StringRes2.pixel_fix_description),
                                textSize(15f),
                                AppTheme.getBoldTypeface()
                        ),
                        textView(
                                withId(1893),
                                disclaimerParams,
                                textColor(AppTheme.getTextColor()),
                                getString2(StringRes2.pixel_fix_disclaimer),
                                textSize(14f),
                                AppTheme.getBoldTypeface()
                        ),
                        horizontalLinearLayout(
                                withId(1587),
                                buttonsParams,
                                fullyRoundedButton(
                                        displayTestParams,
                                        getString2(StringRes2.pixel_fix_display_test),
                                        buttonStyle,
                                        viewAction(this::onDisplayTestClicked)
                                ),
                                fullyRoundedButton(
                                        runParams,
                                        getString2(StringRes2.pixel_fix_run),
                                        buttonStyle,
                                        viewAction(this::startTwinkle)
                                )
                        ),
                        horizontalLinearLayout(
                                durationParams,
                                linearGravity(Gravity.CENTER),
                                textView(
                                        linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT),
                                        textColor(AppTheme.getTextColor()),
                                        getString2(StringRes2.pixel_fix_sequence_duration),
                                        textSize(14f),
                                        AppTheme.getBoldTypeface()
                                ),
                                minutesInput = editText(
                                        linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                                                getDimensionPixelSize2(DimenRes2.margin_xlarge), marginLarge),
                                        "2",
                                        padding(getDimensionPixelSize2(DimenRes2.margin_medium),
                                                getDimensionPixelSize2(DimenRes2.margin_tiny)),
                                        textColor(AppTheme.getTextColor()),
                                        background(AppTheme.getCardDrawable())
                                )
                        ),
                        // consumes clicks so they don't reach the canvas below
                        viewAction(view -> {
                        }),
                        backgroundColor(AppTheme.getScreenBkColor())
                )
        ));

        // Limits the minutes field to numeric keyboard input; the 1 to 5 range is still checked in
        // startTwinkle.
        minutesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (twinkleView != null) {
            twinkleView.frameDelayMs = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics2.trackName("click_screen_fixer");
    }

    private void startTwinkle(View view) {
        // Empty or non-numeric text makes the parse throw, and callOrDefaultLogged then yields -1,
        // which fails the 1 to 5 check like any other out-of-range value.
        durationMinutes = callOrDefaultLogged(() ->
                Integer.parseInt(minutesInput.getText().toString()), -1);
        if (durationMinutes < 1 || durationMinutes > 5) {
            showToast(formatWithDefaultLocale(getString2(StringRes2.enter_value_between_template), "1", "5"));
            return;
        }
        Analytics2.trackName("click_screen_fixer_start");
        startButton.setVisibility(GONE);
        // Sets 20 ms between a finished render and the next redraw, or 80 ms for the color cycle
        // pattern.
        twinkleView = new TwinkleView(20, this::refreshCanvas);

        canvasView.addLayer(twinkleView);
        // The invalidate triggers the first draw, which allocates the bitmap and queues the first
        // render; startTime is set in this same main-thread call, before that draw runs.
        canvasView.invalidate();
        startTime = elapsedRealtime();
    }

    private void onDisplayTestClicked(View view) {

    }
}
