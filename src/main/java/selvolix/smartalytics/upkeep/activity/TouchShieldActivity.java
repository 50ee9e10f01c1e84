/*
 * Lets the user scan the screen for touches that happen on their own and then block those spots.
 * The main layout has a scan button, a switch that shows or hides the block, a color picker and a
 * status bar offset field. A scan swaps in a full-screen capture layer for ten seconds. Every
 * touch event it sees becomes a pending zone in TouchZoneManager and a red marker, while a
 * countdown refreshes every 400 ms. If no zones were recorded, a "Test passed" screen appears;
 * otherwise a dialog asks whether to turn the block on. Show, hide and recolor requests reach the
 * monitor service as empty handler messages; zones, offset and color live in TouchZoneManager.
 */
package selvolix.smartalytics.upkeep.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme2.ColorPickerRow;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Clock;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.modules.ColorRes2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.modules.StyleRes2;
import selvolix.smartalytics.alerts.TouchZoneManager;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

public class TouchShieldActivity extends BaseActivity {
    /**
     * Codes sent as the message "what" to the monitor service handler by sendMonitorMessage; show
     * and hide are the only two requests this screen makes.
     */
    private static final int MESSAGE_SHOW_TOUCH_SHIELD = 51240;
    private static final int MESSAGE_HIDE_TOUCH_SHIELD = 65791;

    /**
     * Uptime at which the current scan began, set by startScan and read by updateCountdown; being
     * static, it is shared by every instance of this activity.
     */
    static long startTime;
    TextView descriptionView, titleView;
    Switch toggleSwitch;
    /**
     * Main screen built by buildLayout; startScan drops the reference once the scan layer replaces
     * it.
     */
    ViewGroup contentView;
    /**
     * Created fresh by each startScan; addMarker adds to it, so markers can only be placed after a
     * scan has started.
     */
    ViewGroup scanLayer;
    TextView countdownView;
    /**
     * Last color chosen in the picker, written by the picker callback and read when the picker's
     * reset button confirms the choice.
     */
    private static int selectedColor;
    /**
     * Holds the status bar offset typed by the user; showColorPicker also passes it to
     * toggleKeyboard before opening the overlay.
     */
    private EditText heightInput;

    @Override
    public void onBackPressed() {
        // Back always closes the screen, even mid-scan, instead of running the base activity's
        // handling.
        finish();
    }

    void showColorPicker() {

        Overlay colorOverlay = new Overlay();
        colorOverlay.setTitle("Color and transparency");
        ColorPickerRow colorPicker = new ColorPickerRow();

        // The picker always opens on green, not on the current zone color. selectedColor is reset
        // with it, so confirming without touching the picker applies green.
        selectedColor = Color.GREEN;
        colorPicker.setColor(Color.GREEN);
        colorOverlay.contentContainer.addView(colorPicker.getView());
        colorPicker.setCallback(color -> selectedColor = color);

        // The picker's reset button works as the confirm action: it stores the chosen color in
        // TouchZoneManager, closes the overlay, and then still runs the picker's own reset
        // handling.
        colorPicker.resetButton.setOnClickListener(v -> {

            TouchZoneManager.setZoneColor(selectedColor);
            colorOverlay.dismiss(null);

            colorPicker.onResetClick(v);
            // restart the shield so the new color is applied
            sendMonitorMessage(MESSAGE_HIDE_TOUCH_SHIELD);
            // Both messages go to the same handler in this order, so the hide is handled before
            // the show that brings the block back in the new color.
            sendMonitorMessage(MESSAGE_SHOW_TOUCH_SHIELD);

        });

        toggleKeyboard(false, heightInput, 0);

        showOverlay(colorOverlay, null);
    }

    /**
     * All layout params are built first, then the view tree. Ids set with ViewProps.withId (1234
     * for the title, 1010 for the switch, 1020 for the palette icon, 1030 for the height field)
     * are what the ABOVE and LEFT_OF rules point at. Changing an id means changing the matching
     * rule too.
     */
    void buildLayout() {

        RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(DimenRes2.margin_large));
        ViewFactory.applyProperty(titleParams, layoutParams -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        });

        RelativeLayout.LayoutParams scrollParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.applyProperty(scrollParams, layoutParams -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Keeps the scroll area above the bottom title, so the list never slides under the
            // button.
            layoutParams.addRule(RelativeLayout.ABOVE, 1234);
        });

        RelativeLayout.LayoutParams listParams = LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        ViewFactory.applyProperty(listParams, layoutParams -> {
        });

        RelativeLayout.LayoutParams hintParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(hintParams, properties -> properties.addRule(RelativeLayout.CENTER_IN_PARENT));

        RelativeLayout.LayoutParams switchParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(switchParams, layoutParams1 -> {
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        RelativeLayout.LayoutParams switchLabelParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(switchLabelParams, layoutParams1 -> {
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The label stops at the left edge of the switch with id 1010, so long text wraps
            // instead of running under it.
            layoutParams1.addRule(RelativeLayout.LEFT_OF, 1010);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        RelativeLayout.LayoutParams paletteParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(paletteParams, layoutParams1 -> {
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        RelativeLayout.LayoutParams paletteLabelParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(paletteLabelParams, layoutParams1 -> {
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Same idea for the color row: the label ends at the palette icon with id 1020.
            layoutParams1.addRule(RelativeLayout.LEFT_OF, 1020);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        RelativeLayout.LayoutParams noteParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(noteParams, layoutParams1 -> {
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams1.addRule(RelativeLayout.LEFT_OF, 1030);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        RelativeLayout.LayoutParams heightInputParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(heightInputParams, layoutParams1 -> {
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        RelativeLayout.LayoutParams heightLabelParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(heightLabelParams, layoutParams1 -> {
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The height label ends at the edit text with id 1030, which is pinned to the right.
            layoutParams1.addRule(RelativeLayout.LEFT_OF, 1030);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        RelativeLayout.LayoutParams backParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(DimenRes2.margin_large));
        ViewFactory.applyProperty(backParams, layoutParams -> {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        });

        // The title TextView doubles as the start button through its viewAction, and the back
        // arrow in the top left finishes the activity.
        contentView = ViewFactory.relativeLayout(
                LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, MATCH_PARENT}),
                titleView = ViewFactory.textView(
                        titleParams,
                        ViewProps.withId(1234),
                        ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(DimenRes2.margin_medium)}),
                        "Scan for touchscreen issues",
                        ViewProps.textColor(Color.WHITE),
                        ViewProps.textSize(20f),
                        ViewProps.textGravity(Gravity.CENTER),
                        AppTheme.getBoldTypeface(),
                        ViewProps.background(new RoundedRectDrawable(AppTheme.getActionColor())),
                        ViewProps.viewAction(v -> startScan())
                ),

                ViewFactory.scrollView(
                        scrollParams,
                        ViewFactory.verticalLinearLayout(
                                listParams,
                                ViewProps.linearGravity(Gravity.CENTER_HORIZONTAL),
                                ViewFactory.textView(
                                        LayoutParamsFactory.linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                                                UiUtils.getDimensionPixelSize2(DimenRes2.margin_large)),
                                        ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(DimenRes2.margin_default)}),
                                        "Touch block",
                                        ViewProps.textGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT),
                                        AppTheme.getTextColor(),
                                        ViewProps.textSize(20f),
                                        AppTheme.getRegularTypeface()
                                ),
                                descriptionView = ViewFactory.textView(
                                        LayoutParamsFactory.linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                                                UiUtils.getDimensionPixelSize2(DimenRes2.margin_large)),
                                        ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(DimenRes2.margin_default)}),
                                        "Scan and activate touch block in areas where your screen is not working properly",
                                        ViewProps.textGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT),
                                        AppTheme.getTextColor(),
                                        ViewProps.textSize(16f),
                                        AppTheme.getBoldTypeface()
                                ),

                                ViewFactory.textView(
                                        hintParams,
                                        ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(DimenRes2.margin_default)}),
                                        "Please don't touch the screen during the test",
                                        ViewProps.textGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT),
                                        AppTheme.getTextColor(),
                                        ViewProps.textSize(16f),
                                        AppTheme.getRegularTypeface()
                                ),

                                ViewFactory.relativeLayout(
                                        LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize2(DimenRes2.margin_large)),
                                        toggleSwitch = ViewFactory.switchView(
                                                switchParams,
                                                ViewProps.withId(1010)
                                        ),
                                        ViewFactory.textView(
                                                switchLabelParams,
                                                "Touch block",
                                                ViewProps.textColor(AppTheme.getTextColor()),
                                                ViewProps.textSize(16f),
                                                AppTheme.getBoldTypeface()
                                        )
                                ),

                                ViewFactory.relativeLayout(
                                        LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize2(DimenRes2.margin_large)),
                                        ViewFactory.imageView(
                                                paletteParams,
                                                ViewProps.withId(1020),
                                                UiUtils.getDrawable2(DrawableRes2.ic_palette_v),
                                                ViewProps.viewAction(v -> showColorPicker())
                                        ),
                                        ViewFactory.textView(
                                                paletteLabelParams,
                                                "Color picker",
                                                ViewProps.textColor(AppTheme.getTextColor()),
                                                ViewProps.textSize(16f),
                                                AppTheme.getBoldTypeface()
                                        )
                                ),

                                ViewFactory.textView(
                                        noteParams,
                                        ViewProps.padding(UiUtils.getDimensionPixelSize2(DimenRes2.margin_large), 0, 0, 0),
                                        "To adjust the position of the blocks when the screen is rotated in landscape please enable " +
                                                "'Keep app running in background' in settings and input the height of the status bar in the field below.",
                                        ViewProps.textColor(AppTheme.getTextColor()),
                                        ViewProps.textSize(16f),
                                        AppTheme.getBoldTypeface()
                                ),

                                ViewFactory.relativeLayout(
                                        LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, UiUtils.getDimensionPixelSize2(DimenRes2.margin_large)),
                                        heightInput = ViewFactory.editText(
                                                heightInputParams,
                                                ViewProps.hint("pixels"),
                                                ViewProps.withId(1030),
                                                ViewProps.textSize(16f),
                                                ViewProps.textColor(Color.BLACK)
                                        ),

                                        ViewFactory.textView(
                                                heightLabelParams,
                                                "Status bar height",
                                                ViewProps.textColor(AppTheme.getTextColor()),
                                                ViewProps.textSize(16f),
                                                AppTheme.getBoldTypeface()
                                        )
                                )
                        )
                ),

                ViewFactory.imageView(
                        backParams,
                        ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(DimenRes2.margin_small)}),
                        UiUtils.getDrawable2(DrawableRes2.ic_arrow_back_black_v),
                        ViewProps.viewAction(v -> finish()))
        );

        toggleSwitch.setSwitchTextAppearance(Session.getContext(), StyleRes2.SmSwitch);

        // The field is filled only for a nonzero offset, so an unset offset shows the "pixels"
        // hint instead of "0".
        if (TouchZoneManager.topOffset != 0) heightInput.setText(TouchZoneManager.topOffset + "");

        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each edit is parsed in full. Text such as "250" sets the offset to 250;
                    // "300" or "-5" is out of the 0 to 299 range and ignored. Empty or non-numeric
                    // text throws and is swallowed. Either way the previous offset stays, so
                    // clearing the field does not reset it.
                    int offset = Integer.parseInt(s.toString());
                    if (offset >= 0 && offset < 300)
                        TouchZoneManager.topOffset = offset;

                } catch (Throwable t) {
                }
            }
        });

        // hasZones runs on a pool thread, and its result is applied on the main thread. The
        // listener is attached only after setChecked, so restoring the saved state sends no show
        // or hide message. Until then the switch shows unchecked and toggling it sends nothing.
        ThreadHelper.executeOnThreadPool(() -> {
            boolean hasZones = TouchZoneManager.hasZones();
            ThreadHelper.runOnMainThread(() -> {
                toggleSwitch.setChecked(hasZones);

                toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    // Turning the switch on asks the service to show the block; turning it off
                    // asks it to hide the block.
                    if (isChecked) sendMonitorMessage(MESSAGE_SHOW_TOUCH_SHIELD);
                    else sendMonitorMessage(MESSAGE_HIDE_TOUCH_SHIELD);

                });

            });
        });

        // contentContainer must already exist here; onCreate creates it before calling this
        // method.
        contentContainer.addView(contentView);
    }

    void showTestPassed() {

        // Replaces whatever is on screen, the scan layer included, with a full-screen green
        // result.
        contentContainer.removeAllViews();

        contentContainer.addView(
                ViewFactory.textView(
                        LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, MATCH_PARENT}),
                        ViewProps.textGravity(Gravity.CENTER),
                        "Test passed",
                        ViewProps.textColor(Color.WHITE),
                        ViewProps.textSize(24f),
                        AppTheme.getRegularTypeface(),
                        ViewProps.backgroundColor(UiUtils.getColor(ColorRes2.green_dull))

                ));

        // Closes the activity 1.5 seconds after the result appears.
        ThreadHelper.postDelayed(() -> finish(), 1500L);
    }

    /**
     * Starts a ten-second scan. The capture layer replaces the main screen, old pending and active
     * zones are cleared, the start time is recorded, and the countdown loop begins.
     */
    void startScan() {

        Analytics2.trackName("click_touch_scan_start");

        scanLayer = new TouchCaptureLayout(this);
        // Focusable and clickable so the layer receives touch events, even on its empty areas.
        scanLayer.setFocusable(true);
        scanLayer.setClickable(true);

        RelativeLayout.LayoutParams hintParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.applyProperty(hintParams, layoutParams1 -> layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT));

        scanLayer.addView(ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, MATCH_PARENT}),
                ViewProps.linearGravity(Gravity.CENTER),
                ViewFactory.textView(
                        hintParams,
                        ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(DimenRes2.margin_default)}),
                        "Please do not touch the screen while gesture detection is in progress.",
                        ViewProps.textGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT),
                        AppTheme.getTextColor(),
                        ViewProps.textSize(16f),
                        AppTheme.getBoldTypeface()
                ),
                countdownView = ViewFactory.textView(
                        LayoutParamsFactory.layoutParams(new int[]{WRAP_CONTENT, WRAP_CONTENT}),
                        ViewProps.textSize(24f),
                        ViewProps.textColor(AppTheme.getBlue2Color()),
                        AppTheme.getBoldTypeface()
                )));

        contentContainer.removeAllViews();
        // The main layout is not rebuilt later in this class; every path out of the scan either
        // finishes the activity or keeps the scan screen.
        contentView = null;
        contentContainer.addView(scanLayer, LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, MATCH_PARENT}));

        // Both the pending and the active zones are cleared, so the result reflects only touches
        // from this scan.
        TouchZoneManager.clearPendingZones();
        TouchZoneManager.clearZones();

        startTime = SystemClock.elapsedRealtime();

        // The first call shows the full count at once and schedules the next refresh.
        updateCountdown();
    }

    void showStartDialog() {

        // A scan with no recorded touches counts as passed, and no dialog is shown.
        if (TouchZoneManager.isPendingEmpty()) {
            showTestPassed();
            return;
        }

        Overlay overlay = new Overlay();
        overlay.setTitle(UiUtils.getString2(StringRes2.touch_shield_title));
        overlay.addText(UiUtils.getString2(StringRes2.touch_shield_description), UiUtils.getDimensionPixelSize2(DimenRes2.text_16), AppTheme.getTextColor());

        // The first button is "no" and the second is "yes", matching the listeners below.
        Pair buttonPair = overlay.addButtonPair(
                UiUtils.getString2(StringRes2.no).toUpperCase(), Color.WHITE, AppTheme.getActionColor(),
                UiUtils.getDimensionPixelSize2(DimenRes2.text_16) * 3,
                UiUtils.getString2(StringRes2.yes).toUpperCase(), Color.WHITE, AppTheme.getActionColor());

        // Any dismissal finishes the activity, whether it comes from "no", from "yes" with
        // permission, or from closing the overlay.
        overlay.addDismissListener((e) -> {
            finish();
        });

        ((FullyRoundedButton) buttonPair.first).setOnClickListener((v) -> {
            overlay.dismiss(null);
            Analytics2.trackName("click_touch_scan_no");
        });

        ((FullyRoundedButton) buttonPair.second).setOnClickListener((v) -> {

            // Showing the block needs the draw-over-other-apps permission. Without it, the
            // settings screen opens and the dialog stays up, so the user must tap "yes" again
            // after granting it.
            if (Settings.canDrawOverlays(this)) {
                overlay.dismiss(null);
                sendMonitorMessage(MESSAGE_SHOW_TOUCH_SHIELD);
                Analytics2.trackName("click_touch_scan_yes");
            } else {
                requestOverlayPermission();
            }

        });

        showOverlay(overlay, null);
    }

    void requestOverlayPermission() {

        // Any failure to start the permission screen, such as no activity handling the intent, is
        // swallowed and nothing changes on screen.
        try {
            startActivity(IntentFactory.overlayPermissionIntent());
        } catch (Throwable t) {
        }

    }

    void updateCountdown() {

        long remaining = Clock.elapsedSince(startTime);
        // Shows whole seconds left, using Java's truncating division. At 3,500 ms elapsed it shows
        // (10000 - 3500) / 1000 = 6. At 10,200 ms it shows -200 / 1000 = 0 before the dialog
        // opens.
        countdownView.setText(String.valueOf((10000L - remaining) / 1000L));

        // The loop re-posts itself every 400 ms while under ten seconds, so the shown number is at
        // most 0.4 s behind. The first call at or past ten seconds stops the loop and moves on to
        // the result.
        if (remaining < 10000L) {
            ThreadHelper.postDelayed(this::updateCountdown, 400L);
        } else {
            showStartDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // contentContainer is created here rather than from XML, and buildLayout adds the main
        // screen into it, so it must exist before buildLayout is called.
        applyFullscreen();

        contentContainer = ViewFactory.relativeLayout(LayoutParamsFactory.layoutParams(new int[]{MATCH_PARENT, MATCH_PARENT}));

        buildLayout();
        // The container becomes the content view only after buildLayout has filled it.
        setContentView(contentContainer);

        Analytics2.trackName("view_touch_block");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Records every touch that reaches the scan layer as a pending block zone.
    class TouchCaptureLayout extends RelativeLayout {
        public TouchCaptureLayout(Context context) {
            super(context);
        }

        /**
         * Runs for every event passed to this layout, including moves and lifts, so one drag along
         * the screen records many zones and markers. Coordinates are relative to this layout and
         * rounded to whole pixels for the zone.
         */
        void handleTouch(MotionEvent e, String name) {

            e.getAction();
            float y = e.getY();
            float x = e.getX();

            Logger2.logObjects("handletch ", name, " @", x, " , ", y);

            addMarker(x, y);

            TouchZoneManager.addPendingZone(Math.round(x), Math.round(y));

        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The touch is recorded before being passed on to the children, so touches that land
            // on the hint or countdown text are captured too. The return value is left to the
            // normal dispatch.
            handleTouch(ev, "dsptch");

            return super.dispatchTouchEvent(ev);
        }
    }

    void sendMonitorMessage(int what) {
        Handler handler = DeviceMonitorService.getHandler();
        // When the service returns no handler, the request is dropped without any message to the
        // user.
        if (handler != null) handler.sendEmptyMessage(what);
    }


    void addMarker(float x, float y) {
        // Each marker is a red square the size of a block zone. The rounded touch coordinates are
        // passed in as its margins, matching the rounding used for the pending zone.
        int size = TouchZoneManager.getZoneSize();

        ImageView sprite = ViewFactory.imageView(
                LayoutParamsFactory.marginLayoutParams(size, size, ObjectUtils.round(x), ObjectUtils.round(y), 0, 0),
                ViewProps.backgroundColor(Color.RED));

        scanLayer.addView(sprite);
    }
}
