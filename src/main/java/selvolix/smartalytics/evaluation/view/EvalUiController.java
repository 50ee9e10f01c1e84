/*
 * Drives the evaluation screen activity from keyed messages: attachToActivity stores the activity,
 * registers accept as a receiver, inflates and binds the layout in resetUi, then runs the ready
 * callback. Each KeyValue sent to accept either updates a fixed part of the screen (title,
 * description, animations, start button, window flags, callbacks) or, for any other key, places
 * text or a view into a group, replacing whatever was stored under that key. While the content
 * group holds views, a global layout listener centres it between the description and the proceed
 * button. Callers set the close, ready and back-press callbacks, which run at the matching events.
 */
package selvolix.smartalytics.evaluation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.SizedAnimation;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.app2.events.TypedEvent;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.HashMap;
import java.util.Map;

public class EvalUiController extends ActivityHolder<KeyValue, BaseActivity> implements ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * The view fields from here to contentGroup are bound by resetUi and stay null until an activity
   * is attached and reset.
   */
  @Nullable
  protected View buttonsGroupView;
  protected LottieAnimationView lottieView;
  protected LottieAnimationView progressView;
  protected TextView titleView;
  protected TextView descriptionView;
  protected FullyRoundedButton proceedButton;
  protected FullyRoundedButton startButton;
  protected TextMarker startButtonLabel;
  protected ViewGroup contentGroup;
  /**
   * Run by the proceed button and onDismissEvent; when unset, proceeding just finishes the
   * activity.
   */
  protected Runnable closeCallback;
  /**
   * Run after each attachToActivity and whenever show finds the screen already displayed.
   */
  protected Runnable readyCallback;
  protected Runnable backPressCallback;
  protected Consumer<KeyEvent> keyEventListener;
  /**
   * Set by the prsCenterContentDisable message to stop onGlobalLayout centring; cleared again by
   * resetUi.
   */
  protected boolean centerDisabled;
  /**
   * Views stored under a message key, so a later message with the same key replaces the earlier
   * view.
   */
  protected Map<String, View> viewsByName = new HashMap<>();
  /**
   * Colours are read once at construction, so a later theme change does not reach this controller.
   */
  protected int buttonColor = AppTheme.getActionColor();
  /**
   * A pixel dimension passed with textColor to ViewFactory.createTextView for text added by
   * setText2.
   */
  protected int textColorNormal = UiUtils.getDimensionPixelSize2(Dimens.text_normal);
  protected int textColor = AppTheme.getTextColor();

  /**
   * When an activity is live, only the ready callback runs again; otherwise EvalManager is asked
   * to open the screen, and attachToActivity runs the ready callback once an activity is attached.
   */
  public void show() {
    if (isDisplayed()) {
      Logger2.logObjects(">rsbvlprs already displayed, running attach op ");
      runReadyCallback();
    } else {
      EvalManager.openEvalUi();
      Logger2.logObjects(">rsbvlprs creating evaluiact ");
    }
  }

  /**
   * Clearing the reference makes isDisplayed return false at once and turns a second call into a
   * no-op.
   */
  public void dismiss() {
    Logger2.logObjects(">rsbvlprs end ", activity);
    if (activity != null) {
      activity.finish();
      activity = null;
    }
  }

  void runReadyCallback() {
    if (readyCallback != null) {
      readyCallback.run();
    }
  }

  /**
   * Returns whether a close callback existed, so onProceedClick knows when to fall back to
   * finishing the activity.
   */
  boolean runCloseCallback() {
    boolean run = closeCallback != null;
    if (run) {
      Logger2.logObjects(">rsbvlprs close cb ", closeCallback);
      closeCallback.run();
    }
    return run;
  }

  public Consumer<KeyEvent> getKeyEventListener() {
    return keyEventListener;
  }

  public boolean isDisplayed() {
    // Activity.isDestroyed() needs API 17; on older versions the UI counts as not displayed
    boolean result = activity != null && !activity.isFinishing()
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed();
    Logger2.logObjects(">rsbvlprs displayed = ", result);
    return result;
  }

  public void runBackPressCallback() {
    if (backPressCallback != null) {
      backPressCallback.run();
    }
  }

  /**
   * A set close callback replaces the default finish, leaving closing to that callback.
   */
  void onProceedClick() {
    if (!runCloseCallback()) {
      activity.finish();
    }
  }

  /**
   * Replaces the whole content view with a fresh layout and rebinds the view fields; an exception
   * is logged and swallowed, so fields bound before the failure hold the new views while later
   * ones keep their old ones.
   */
  public void resetUi() {
    try {
      centerDisabled = false;
      View view = UiUtils.inflateView(LayoutIds.activity_eval_ui);
      view.setBackgroundColor(AppTheme.getScreenBkColor());
      activity.setContentView(view);
      titleView = activity.findViewById(IdRes2.title_text);
      titleView.setTextColor(AppTheme.getTextColor());
      descriptionView = activity.findViewById(IdRes2.description_text);
      descriptionView.setTextColor(AppTheme.getTextColor());
      progressView = activity.findViewById(IdRes2.progress_view);
      ImageView abortCmd = activity.findViewById(IdRes2.abort_eval_seq_button);
      abortCmd.setColorFilter(AppTheme.getTextColor());
      abortCmd.setOnClickListener(v -> EvalManager.abortSequence());
      if (progressView != null) {
        progressView.cancelAnimation();
        // The progress animation becomes a square of 3/10 of the screen width with a top margin of
        // a tenth of the screen height; a 1080 by 1920 screen gives 324 px sides and a 192 px
        // margin.
        int twoThirds = (activity.screenWidth * 3) / 10;
        ViewGroup.MarginLayoutParams progressLp = (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams(progressView);
        progressLp.width = twoThirds;
        progressLp.height = twoThirds;
        progressLp.topMargin = activity.getScreenHeight() / 10;
        progressView.requestLayout();
      }
      contentGroup = activity.findViewById(IdRes2.content_group);
      contentGroup.removeAllViews();
      lottieView = activity.findViewById(IdRes2.lottie_view);
      lottieView.clearAnimation();
      proceedButton = activity.findViewById(IdRes2.proceed_button);
      proceedButton.setAspectRatio(3.0f);
      buttonsGroupView = activity.findViewById(IdRes2.cmd_buttons_group);
      Resources res = proceedButton.getContext().getResources();
      int borderThickness = res.getDimensionPixelSize(Dimens.button_border_thickness);
      proceedButton.setBackgroundInsets(buttonColor, borderThickness);
      // Label area relative to the button, shared by the skip and start labels.
      RelativeRect textRect = new RelativeRect(0.1f, 0.25f, 0.9f, 0.75f);
      TextMarker textMarker = proceedButton.addTextLayer(res.getString(StringRes2.cmd_skip).toUpperCase(), buttonColor, textRect);
      textMarker.setHeightFlag((byte) 31);
      textMarker.setMaxTextSize(res.getDimension(Dimens.text_large));
      ViewGroup.LayoutParams lp2 = UiUtils.getLayoutParams(proceedButton);
      // Both buttons get a twelfth of the screen height, 160 px on a 1920 px tall screen.
      lp2.height = activity.getScreenHeight() / 12;
      proceedButton.setOnClickListener((view2) -> onProceedClick());
      startButton = activity.findViewById(IdRes2.eval_start_button);
      startButton.setAspectRatio(3.0f);
      startButton.setBackgroundInsets(buttonColor, borderThickness);
      lp2 = UiUtils.getLayoutParams(startButton);
      lp2.height = activity.getScreenHeight() / 12;
      startButtonLabel = startButton.addTextLayer(UiUtils.getString(StringRes2.cmd_start).toUpperCase(), buttonColor, textRect);
      startButtonLabel.setMaxTextSize(res.getDimension(Dimens.text_large));
      startButtonLabel.setHeightFlag((byte) 31);
      // The views stored under keys left with the replaced layout, so their keys are forgotten.
      viewsByName.clear();
      // The theme's text style is applied first, then the title's typeface is set to regular,
      // overriding any typeface that style set on it.
      EvalBaseTheme.notifyUiTheme(titleView, descriptionView, textMarker, startButtonLabel);
      titleView.setTypeface(AppTheme.getRegularTypeface());
    } catch (Exception e) {
      Logger2.logObjects(">rsbvlprs reset ui threw ", e);
    }
  }

  /**
   * Centres on each layout pass until centerContent finds laid-out content and removes this
   * listener.
   */
  @Override
  public void onGlobalLayout() {
    if (!centerDisabled) {
      centerContent();
    }
  }

  /**
   * The context is not used; the controller does nothing until attachToActivity.
   */
  public EvalUiController(Context context) {
  }

  /**
   * Views are reset before the ready callback runs, so messages it sends to accept find bound
   * views.
   */
  public void attachToActivity(BaseActivity activity) {
    Logger2.logObjects(">rsbvlprs attaching ", activity, " to ", this);
    this.activity = activity;
    activity.addReceiver(this::accept, 491);
    resetUi();
    runReadyCallback();
  }

  public void setBackPressCallback(Runnable backPressCallback) {
    this.backPressCallback = backPressCallback;
  }

  /**
   * Acts only once the content group has a positive inner height and at least one child; it then
   * removes itself as layout listener, so it centres once for each placeView into the content
   * group.
   */
  void centerContent() {
    int groupHeight = contentGroup.getHeight()
        - contentGroup.getPaddingTop() - contentGroup.getPaddingBottom();
    int count = contentGroup.getChildCount();
    if (groupHeight > 0 && count > 0) {
      int[] location = new int[2];
      descriptionView.getLocationInWindow(location);
      // top of the description view in window coordinates
      int top = location[1];
      proceedButton.getLocationInWindow(location);
      // Free height between the bottom of the description and the top of the proceed button, both
      // in window coordinates.
      int bottomSpace = location[1] - top - descriptionView.getHeight();
      // centre the content group in the space between description and buttons
      int padding = (bottomSpace - groupHeight) / 2;
      ViewTreeObserver viewTreeObserver = contentGroup.getViewTreeObserver();
      viewTreeObserver.removeOnGlobalLayoutListener(this);
      // Example: description top 200 and height 100 with the button top at 1000 leaves 700 px; a
      // 300 px group gets 200 px of top padding, and a group taller than the space gets none.
      if (padding > 0) {
        Logger2.logObjects(">rsbvlprs center padding 0 " + padding);
        contentGroup.setPadding(0, padding, 0, 0);
      } else {
        contentGroup.setPadding(0, 0, 0, 0);
      }
    }
  }

  public void setCloseCallback(Runnable closeCallback) {
    this.closeCallback = closeCallback;
  }

  /**
   * Null keys are logged and dropped; known keys update fixed parts of the screen and any other
   * key goes to setContent. Exceptions such as a wrong value type for a cast or a view not yet
   * bound are logged and swallowed.
   */
  @Override
  public void accept(KeyValue event) {
    try {
      String key = event.getKey();
      Object val = event.getValue();
      if (key != null) {
        switch (key) {
          case "prsTitle":
            titleView.setText(val.toString());
            break;
          case "prsDescription":
            descriptionView.setText(val.toString());
            break;
          case "prsAnimationShow":
            if (lottieView != null) {
              lottieView.setVisibility(View.VISIBLE);
              ViewGroup.LayoutParams lp = UiUtils.getLayoutParams(lottieView);
              // a sized animation carries its own view size; anything else
              // is used as an animation name filling the parent
              if (val instanceof SizedAnimation) {
                SizedAnimation sized = (SizedAnimation) val;
                lp.width = sized.width;
                lp.height = sized.height;
                lottieView.requestLayout();
                lottieView.setAnimation(((SizedAnimation) val).animation);
              } else {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lottieView.setAnimation(val.toString());
              }
              lottieView.playAnimation();
            }
            break;
          case "prsAnimationHide":
            if (lottieView != null) {
              lottieView.cancelAnimation();
              lottieView.setVisibility(View.GONE);
            }
            break;
          case "prsProgressShow":
            if (progressView != null) {
              progressView.setVisibility(View.VISIBLE);
              progressView.setAnimation(val.toString());
              progressView.playAnimation();
            }
            break;
          // The click listener is removed as well, so the hidden button cannot fire.
          case "prsDisableStartBtn":
            startButton.setOnClickListener(null);
            startButton.setVisibility(View.GONE);
            break;
          // The value must be the click listener; the label is reset to the start text in case
          // prsChangeStartBtnText changed it.
          case "prsEnableStartBtn":
            startButtonLabel.setTarget(UiUtils.getString(StringRes2.cmd_start).toUpperCase());
            startButton.setOnClickListener((View.OnClickListener) val);
            startButton.setVisibility(View.VISIBLE);
            break;
          case "prsChangeStartBtnText":
            // A null value clears the label.
            startButtonLabel.setTarget(val == null ? "" : val.toString());
            break;
          case "prsSubActIntent":
            // Non-intent values are ignored; every sub activity is started with request code 1.
            if (val instanceof Intent)
              safeStartActivityForResult(activity, (Intent) val, 1);
            break;
          case "prsActivityResultListener":
            // A consumer is registered with the activity like accept is, but under a different
            // number.
            if (val instanceof Consumer) {
              activity.addReceiver((Consumer) val, 853);
            }
            if (val instanceof Integer)
              activity.getWindow().addFlags((Integer) val);
            break;
          case "prsReset":
            Logger2.logObjects(">rsbvlprs update -> reset");
            resetUi();
            break;
          case "prsWindowFlags":
            if (val instanceof Integer)
              activity.getWindow().addFlags((Integer) val);
            break;
          case "prsCenterContentDisable":
            // Lasts until the next resetUi clears the flag.
            centerDisabled = true;
            Logger2.logObjects(">rsbvlprs nocenter ", centerDisabled);
            break;
          case "prsBackPressCallback":
            if (val instanceof Runnable) {
              setBackPressCallback((Runnable) val);
            }
            break;
          // Any other key names a content entry; setContent decides what to do from the value's
          // type.
          default:
            setContent(key, val);
            break;
        }
      } else {
        Logger2.logObjects(">rsbvlprs discarded bit  ", event);
      }
    } catch (Exception e) {
      Logger2.logObjects(">rsbvlprs update threw ", e);
    }
  }

  /**
   * find a group from an id supplied or null if none/not found
   */
  @Nullable
  public ViewGroup findGroup(@Nullable Integer groupId) {
    // Zero counts as no id, so a slot without a group id yields null and its view then replaces
    // the activity's whole content view.
    if (groupId != null && groupId != 0) {
      View view = activity.findViewById(groupId);
      if (view instanceof ViewGroup) {
        return (ViewGroup) view;
      }
    }
    return null;
  }

  /**
   * place a view supplied by name to the group specified, optionally with
   * layout params
   */
  protected void placeView(@Nullable View view, @NonNull String key, @Nullable ViewGroup group, @Nullable ViewGroup.LayoutParams params) {
    // without a group the view becomes the activity's content view
    if (group == null) {
      if (view != null) {
        if (params != null) {
          activity.setContentView(view, params);
        } else {
          activity.setContentView(view);
        }
      }
    } else {
      View oldView = viewsByName.get(key);
      // Placing into the content group re-arms centring, since centerContent removes the listener
      // after it acts.
      if (group == contentGroup)
        contentGroup.getViewTreeObserver().addOnGlobalLayoutListener(this);
      // first remove the old view
      if (group.indexOfChild(oldView) != -1)
        group.removeView(oldView);
      // A null view only removes the old one from the group.
      if (view != null) {
        addNamedView(key, group, view, params);
      }
    }
  }

  void addNamedView(String name, ViewGroup group, View view, @Nullable ViewGroup.LayoutParams params) {
    if (params == null) {
      group.addView(view);
    } else {
      group.addView(view, params);
    }
    // Overwrites any earlier view stored under the same name.
    viewsByName.put(name, view);
  }

  /**
   * sets content of a specific type with a name
   */
  public void setContent(String name, Object arg) {
    // Values of any other type are ignored.
    if (arg instanceof String) {
      setText2(name, arg.toString());
    } else if (arg instanceof View) {
      placeView((View) arg, name, contentGroup, null);
    } else if (arg instanceof ViewSlot) {
      ViewSlot slot = (ViewSlot) arg;
      // The slot's gravity is used as a view id to find the target group; no match sends the view
      // to placeView with a null group.
      ViewGroup targetGroup = findGroup(slot.getGravity());
      placeView(slot.getView(), name, targetGroup, slot.getParams());
    }
  }

  /**
   * Reuses the TextView already stored under the key; any other view under that key is removed
   * from the content group and a new TextView takes its place.
   */
  public void setText2(String key, String text) {
    View old = viewsByName.get(key);
    TextView textView;
    if (old instanceof TextView) {
      textView = ((TextView) old);
      textView.setText(text);
    } else {
      if (contentGroup.indexOfChild(old) != -1)
        contentGroup.removeView(old);
      textView = null;
    }
    if (textView == null) {
      textView = ViewFactory.createTextView(text, textColorNormal, textColor);
      addNamedView(key, contentGroup, textView, null);
    }
  }


  /**
   * The event is ignored; only the close callback runs, with no fallback to finishing.
   */
  public void onDismissEvent(TypedEvent event) {
    runCloseCallback();
  }

  public void setReadyCallback(Runnable readyCallback) {
    this.readyCallback = readyCallback;
  }

  public void setKeyEventListener(Consumer<KeyEvent> keyEventListener) {
    this.keyEventListener = keyEventListener;
  }

  // startActivityForResult routed through the SafeDK call logger
  public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
    // The call is logged before this check, so a null intent is logged but never started.
    if (intent == null) {
      return;
    }
    activity.startActivityForResult(intent, requestCode);
  }
}
