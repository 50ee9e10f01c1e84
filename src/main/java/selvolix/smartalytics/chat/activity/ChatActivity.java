/*
 * Hosts the chat bot as a web page inside a SmartWebView and drives it from native code. onCreate
 * checks the purchase, builds the top bar, voice button and language dropdown, registers a
 * WebBridge and loads chatUrl. A page-finished listener then calls initBot or showTopicAlert,
 * which start the page's JS with the token, the language and the voice flag. User text goes
 * through startChatSession to BotClient, whose callbacks sendUserMessage and showBotReply append
 * HTML to the page. Voice and language choices are saved in the ChatManager chat config on a
 * serial background thread, while speech, file-pick and web-error results come back through
 * onActivityResult and accept.
 */
package selvolix.smartalytics.chat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.net.NetworkStatus;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.binding.PropertyStore;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.chat.ChatManager;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.chat.DimenIds;
import selvolix.smartalytics.chat.DrawableIds;
import selvolix.smartalytics.chat.ViewIds;
import selvolix.smartalytics.chat.LayoutIds;
import selvolix.smartalytics.chat.LangIds;
import selvolix.smartalytics.chat.bot.BotClient;
import selvolix.smartalytics.chat.bot.CommandBuilder;
import selvolix.smartalytics.chat.bot.WebBridge;
import selvolix.smartalytics.chat.bot.LanguageDetector;
import selvolix.smartalytics.chat.bot.ScriptRunner;
import selvolix.smartalytics.remote.model.KeyValue;
import selvolix.smartalytics.remote.model.UserMessage;
import selvolix.smartalytics.ui.popup.LanguagePopup;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.StyleIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.ui.dialog.NonCancelableDialog;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.app2.web.Pair;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.SmartWebView;

import java.util.ArrayList;
import java.util.Map;

public class ChatActivity extends BaseActivity implements Consumer<Pair<WebResourceRequest, WebResourceError>> {

  /**
   * Static, so every instance shares it; onCreate overwrites it from the intent or the default
   * page before loadWebPage reads it.
   */
  private static String chatUrl;
  private SmartWebView webView;
  private RelativeLayout overlayGroup;
  private ImageView voiceButton, speakButton;
  /**
   * dropdownMenu lists the bot languages and is built in onCreate, while gptMenu stays null until
   * the first toggleGptMenu call builds it.
   */
  private LanguagePopup dropdownMenu, gptMenu;
  /**
   * Created only in beta sessions, so onActivityResult checks it for null before passing it a
   * picked file.
   */
  private ScriptRunner speechLauncher;
  private TextView dropdownLabel;
  private WebBridge jsBridge;

  // a dimmed voice button marks the bot voice as off
  private boolean isVoiceOn() {
    return voiceButton.getAlpha() != 0.45f;
  }

  /**
   * Flips the state read from the button alpha and tells the page through setVoiceEnabled. It then
   * updates the alpha so the next isVoiceOn agrees, and saves botVoiceOn off the main thread.
   */
  private void toggleVoice() {
    boolean newVoiceState = !isVoiceOn();
    setVoiceEnabled(newVoiceState);
    setVoiceAlpha(newVoiceState);
    ThreadHelper.executeSerial(
        () -> {
          PropertyStore props = ChatManager.getInstance().getChatConfig();
          props.setProperty("botVoiceOn", Boolean.toString(newVoiceState));
          props.save();
        });
  }

  /**
   * The null guard builds the button only once. Index 0 places it before the other children of the
   * top bar root. The saved botVoiceOn restores the dimmed state, and a missing key counts as
   * "true", so voice starts on.
   */
  private void setupVoiceButton() {
    if (voiceButton == null) {
      int sz = UiUtils.getDimensionPixelSize2(DimenIds.menu_image_size);
      int padding = UiUtils.getDimensionPixelSize2(DimenIds.margin_small);
      voiceButton = ViewFactory.imageView(UiUtils.getDrawable2(DrawableIds.ic_voice_toggle_v), ViewProps.padding(padding), ViewProps.viewAction(v -> toggleVoice()));
      topBar.getRootLayout().addView(voiceButton, 0, LayoutParamsFactory.layoutParams(sz, sz));
      PropertyStore props = ChatManager.getInstance().getChatConfig();
      setVoiceAlpha(Boolean.valueOf(props.getProperty("botVoiceOn", "true")));
    }
  }

  /**
   * Only 1 and 0.45 are ever set here, which is what lets isVoiceOn compare the float exactly.
   */
  private void setVoiceAlpha(boolean voiceOn) {
    float alpha = voiceOn ? 1f : 0.45f;
    voiceButton.setAlpha(alpha);
  }

  /**
   * Serves as the retry path of the error overlay: when online it reloads the page and removes the
   * overlay, and when offline it rebuilds the overlay with the offline message. Any exception is
   * only printed.
   */
  void loadChat() {
    try {
      if (NetworkStatus.isOnline()) {
        loadWebPage();
        clearOverlay();
      } else {
        // Clearing first keeps repeated offline retries from stacking error views on top of each
        // other.
        clearOverlay();
        showErrorView(getString(LangIds.error_offline));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void clearOverlay() {
    overlayGroup.removeAllViews();
    overlayGroup.setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * A saved botLanguage wins and is pushed into LanguageDetector, so later readers such as
   * startVoiceInput see it. Without one, the detector's bot language is returned unchanged.
   */
  String currentLanguage() {
    PropertyStore props = ChatManager.getInstance().getChatConfig();
    String result = props.getProperty("botLanguage", null);
    if (result != null) {
      LanguageDetector.setCurrentLang(result);
    } else {
      result = LanguageDetector.getBotLanguage();
    }
    return result;
  }

  boolean isActivityGone() {
    boolean result = isFinishing();
    // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
    if (Build.VERSION.SDK_INT >= 17) {
      result = result || isDestroyed();
    }
    return result;
  }

  void loadWebPage() {
    Logger2.logObjects("@cht using ", chatUrl);
    // The web view is prepared again before every load, and this activity is set again as the
    // error listener, so accept hears errors for this load.
    webView.initWebView();
    webView.getWebClient().setErrorListener(this);
    webView.loadUrl(chatUrl);
  }

  void launchFilePicker() {
    // The result comes back in onActivityResult under request code 637154 and goes to
    // speechLauncher.
    Intent intent = IntentFactory.getContentIntent("*/*");
    startActivityForResult(intent, 637154);
  }

  /**
   * Builds a label with a dropdown arrow that later shows the current language name, and a popup a
   * third of the screen wide and eight icon sizes tall. Each language entry maps a key to a string
   * resource, and tapping it calls setLanguage with that key. Beta sessions also get a
   * test-command entry and the speechLauncher entries, which is why this must run after webView is
   * looked up.
   */
  void setupDropdownMenu() {
    dropdownLabel = new TextView(this);
    int szPx = UiUtils.getDimensionPixelSize2(DimenIds.menu_image_size);
    Drawable drawable = selvolix.smartalytics.app2.ViewFactory.createSvgDrawable("v_dropdown.svg", szPx, szPx, 0);
    dropdownLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    dropdownLabel.setGravity(Gravity.CENTER);
    dropdownLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimensionPixelSize2(DimenIds.text_12));
    dropdownLabel.setTextColor(AppTheme.getCardBkColor());
    dropdownLabel.setTypeface(FontCache.getTypeface("f_poppins_bold.otf"));
    topBar.getActionLayout().addView(dropdownLabel);
    dropdownMenu = new LanguagePopup(dropdownLabel, screenWidth / 3, szPx * 8);
    ((ViewGroup)dropdownMenu.container).setBackgroundColor(AppTheme.getActionColor());
    for (Map.Entry<String, Integer> e : ChatManager.getInstance().getLanguages().entrySet()) {
      // e is a fresh loop variable per entry, so each lambda keeps its own language key.
      dropdownMenu.addItem(UiUtils.getString2(e.getValue()), null, v -> setLanguage(e.getKey()));
    }
    if (Session.isBeta()) {
      dropdownMenu.addItem(UiUtils.getString2(LangIds.chat_test_command), UiUtils.getDrawable2(android.R.drawable.ic_menu_more), this::showInputDialog);
      speechLauncher = new ScriptRunner(this, this::launchFilePicker, webView);
      speechLauncher.addMenuEntry(dropdownMenu);
    }
  }

  void showSpeakButton() {
    speakButton.setVisibility(View.VISIBLE);
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams(speakButton);
    // Raises the button by an eighth of the screen height (for example 2400 / 8 = 300 px);
    // requestLayout applies the changed margin.
    lp.bottomMargin = screenHeight / 8;
    speakButton.requestLayout();
    speakButton.setOnClickListener(v -> startVoiceInput());
  }

  void silenceBot() {
    Logger2.logObjects("@cht silencing bot!");
    // Calls the page's global stopVoice through a javascript: URL.
    webView.loadUrl("javascript: (function() { stopVoice(); }) ();");
  }

  void startVoiceInput() {
    // Recognition uses the detector's current language. resolveActivity checks that a recognizer
    // app exists, and a toast is shown instead of launching when none does. The launch is wrapped
    // in runSafely with a logging handler, and the result returns under 3769182.
    final String voiceLang = LanguageDetector.getBotLanguage();
    Logger2.logObjects("@cht voiceLang: ", voiceLang);
    Intent micIntent = IntentFactory.speechRecognizerIntent(voiceLang);
    if (micIntent.resolveActivity(Session.getPackageManager()) != null) {
      ThreadHelper.runSafely((ThrowingRunnable) () -> startActivityForResult(micIntent, 3769182), Logger2::logObjects);
    } else {
      showToast(UiUtils.getString2(LangIds.error_speech_to_text_activity_not_found));
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Every touch anywhere in the activity hides the language popup before normal dispatch, so
    // touching outside it closes it.
    dropdownMenu.hide();
    return super.dispatchTouchEvent(ev);
  }

  //////////////////////////////////////////////// START BOT API CALLS //////////////////////////////////////////////

  public Boolean openExternalLink(String url) {
    // Installed as the web client's URL filter: every link is sent to an external ACTION_VIEW
    // activity. True is returned even when that fails, with the error shown in a toast.
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (Exception e) {
      e.printStackTrace();
      showToast("failed to open link " + url + " /\n" + e.getMessage());
    }
    return true;
  }

  String localizeText(String lang) {
    // lang itself is passed as the default value, so a code without a display-name resource can
    // still be shown.
    return ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(LanguageDetector.getLangResId(lang)), lang);
  }

  /**
   * Installed as the WebBridge callback in onCreate. It shows the page's progress indicator, then
   * BotClient reports the sent user message to sendUserMessage and the bot reply to showBotReply.
   */
  public void startChatSession(final String userInput) {
    BotClient.setProgressVisible(true, webView);
    BotClient.sendMessage(userInput, this::sendUserMessage, this::showBotReply);
  }

  ///////////////////////////////// END BOT API CALLS ////////////////////////////////////////////

  void sendMeasureCommand(String message) {
    // Splits the comma-separated dialog input, so "a,b" becomes the JSON array ["a","b"]. It then
    // sends a measure command with the timeout string "2000" through runBridgeCommand with no
    // delay.
    String[] phones = message.split(",");
    com.google.gson.JsonElement quoted = JsonMapper.toJsonString(phones);
    CommandBuilder command = new CommandBuilder("measure");
    command.addArg("paramIds_arg", quoted.toString());
    command.addArg("timeout_arg", "\"2000\"");
    runBridgeCommand(jsBridge, command.build(), 0l);
  }
  //////////////////////////////////////// START ACTIVITY RESULT HANDLING ///////////////////////////////////////////////////////
  @Override
  protected void onActivityResult(int reqCode, int resCode, Intent res) {
    super.onActivityResult(reqCode, resCode, res);
    // Cancelled or failed results are dropped for both request codes.
    if (resCode != RESULT_OK) return;
    else if (reqCode == 637154) {
      if (speechLauncher != null) speechLauncher.startScript(res);
    } else if (reqCode == 3769182) {
      // Wrapped in runSafely with a logging handler, so a failure in handleSpeechResult, such as
      // an empty result list, is logged.
      ThreadHelper.runSafely((ThrowingRunnable) () -> handleSpeechResult(res), Logger2::logObjects);
    }
  }

  //////////////////////////////////////// START LIFECYCLE METHODS ///////////////////////////////////////////////////////
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    keepReceivers = true;
    super.onCreate(savedInstanceState);
    for (Consumer listener : ChatManager.getInstance().getListeners()) addReceiver(listener, 287, 537);

    setContentLayout((View) UiUtils.inflateView(LayoutIds.activity_chat));
    panel.setVisibility2(View.GONE);
    setTopBarContent(null, getString(LangIds.chat_title), 0, 0);
    topBar.getView().setBackgroundColor(AppTheme.getActionColor());
    topBar.getTitleView().setTextColor(AppTheme.getCardBkColor());
    try {
      // Tints the top bar icons to the card background colour; any failure here is ignored.
      for (ImageView image : topBar.findChildrenOfType(ImageView.class)) image.setColorFilter(AppTheme.getCardBkColor());
    } catch (Throwable t) {}

    // Without a purchase for this screen the activity closes before any view setup, leaving every
    // view field null.
    if (!(Boolean) InAppStore.applyToStore(i -> i.queryPurchase(ChatActivity.class, true))) {
      finish();
      return;
    }
    setupVoiceButton();
    // The chatUrlExtra extra is read, with the CDN chatbot page given as the default value.
    chatUrl = ObjectUtils.callOrDefaultLogged(() -> getIntent().getStringExtra("chatUrlExtra"), selvolix.smartalytics.config.ServerHosts.chatCdn() + "/chatbot/ro/index.html");
    webView = (SmartWebView) findViewById(ViewIds.chat_history_webview);
    // JavaScript and DOM storage are needed because the page is driven through javascript: URLs
    // and the bridge.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getWebClient().setUrlFilter(this::openExternalLink);

    TextView label = topBar.getTitleView();
    ImageView menuButton = topBar.getMenuButton();
    // Moves the menu button to the left of the title, vertically centred with a small margin;
    // tapping it toggles the GPT menu.
    RelativeLayout.LayoutParams lp = LayoutParamsFactory.relativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtils.getDimensionPixelSize2(DimenIds.margin_small), 0);
    ViewFactory.applyProperty(lp, l -> {
      l.addRule(RelativeLayout.LEFT_OF, label.getId());
      l.addRule(RelativeLayout.CENTER_VERTICAL);
    });
    menuButton.setLayoutParams(lp);
    menuButton.setImageDrawable(UiUtils.getDrawable2(DrawableIds.ic_arrow_down_v));
    menuButton.setOnClickListener(this::toggleGptMenu);

    // The bridge is registered before loadWebPage, so it is in place when the page first loads.
    jsBridge = new WebBridge(this::startChatSession);
    WebBridge.registerBridge(jsBridge, webView);
    loadWebPage();

    String chatTopic = getIntent().getStringExtra("chatTopicExtra");
    // With a chatTopicExtra the page starts through showTopicAlert, otherwise through initBot;
    // both run when loading finishes.
    if (chatTopic == null) webView.setPageFinishedListener(this::initBot);
    else webView.setPageFinishedListener(v -> showTopicAlert(v, chatTopic));

    overlayGroup = (RelativeLayout) findViewById(ViewIds.overlay_group);
    speakButton = (ImageView) findViewById(ViewIds.speak_button);
    showSpeakButton();
    // Finished command actions are routed to handleCommandResult.
    registerReceiver2(new GenericAction(), this::handleCommandResult);
    setupDropdownMenu();
    handleDeepLink(getIntent());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The receiver set is unregistered only while it is still bound to the activity.
    if (receivers != null && receivers.isActivityBound()) {
      unregisterReceiver(receivers);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops bot speech when the screen is left. When voice is off, setVoiceEnabled has already
    // silenced it.
    if (isVoiceOn()) {
      silenceBot();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Tracks the view event on every resume, not just the first.
    Analytics2.trackName("view_chatbot");
  }

  @Override
  protected void onStart() {
    super.onStart();
    showDescriptor();
  }
  //////////////////////////////////////////////// END LIFECYCLE METHODS //////////////////////////////////////////////////////////
  //////////////////////////////////////////////// START UI METHODS ///////////////////////////////////////////////////////

  void showErrorView(String message) {
    // Builds the overlay: the message at the top centre, a retry link in the centre that calls
    // loadChat, and an opaque white background over the web view.
    Resources res = getResources();
    int txtSize = res.getDimensionPixelSize(DimenIds.text_large);
    int txtClr = res.getColor(ColorIds.gray_very_dark);
    TextView errorView = selvolix.smartalytics.app2.ViewFactory.createTextView(message, txtSize, txtClr);
    int padding = res.getDimensionPixelSize(DimenIds.margin_large);
    errorView.setPadding(padding, padding, padding, padding);
    errorView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    overlayGroup.addView(errorView, selvolix.smartalytics.app2.ViewFactory.createLayoutParams());
    TextView retryView = selvolix.smartalytics.app2.ViewFactory.createTextView(getString(LangIds.retry), txtSize, res.getColor(ColorIds.blue_dark));
    RelativeLayout.LayoutParams lp = selvolix.smartalytics.app2.ViewFactory.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    retryView.setOnClickListener(v -> loadChat());
    overlayGroup.addView(retryView, lp);
    overlayGroup.setBackgroundColor(res.getColor(ColorIds.white));
  }

  //////////////////////////////////////////////// END UI METHODS ///////////////////////////////////////////////////////
  //////////////////////////////////////////////// START HELPER METHODS ///////////////////////////////////////////////////////

  void showInputDialog(View menuItem) {
    // The dialog cannot be cancelled, so the keyboard action is the only way out. On dismissal it
    // reads the field and sends the text as a measure command.
    NonCancelableDialog inputDlg = new NonCancelableDialog(this, StyleIds.Theme_AppCompat_Light_Dialog, LayoutIds.dialog_simple_user_input, ViewIds.input_edit) {

      String inputText;

      // The text is read when the dialog is dismissed rather than when it is typed. Any non-null
      // text, even empty, is sent.
      void onDialogDismiss(DialogInterface di) {
        TextView input = (TextView) findViewById(ViewIds.input_edit);
        if (input != null) inputText = input.getText().toString();
        if (inputText != null) sendMeasureCommand(inputText);
      }

      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_simple_user_input);
        setOnDismissListener(this::onDialogDismiss);
        // the layout has no button and the dialog cannot be cancelled: the keyboard action closes it
        TextView input = (TextView) findViewById(ViewIds.input_edit);
        input.setOnEditorActionListener((tv, actionId, ev) -> {
          dismiss();
          return true;
        });
      }
    };
    inputDlg.show();
  }

  void handleSpeechResult(Intent res) {
    // The first recognizer candidate is the best match. It is sent into the page as a chat
    // message, and the callback only logs the answer.
    ArrayList<String> similarWords = res.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    String voiceInput = similarWords.get(0);
    WebBridge.sendChatMessage(webView, voiceInput, s -> Logger2.logObjects("@cht bot answered" + s));
  }

  /**
   * Updates the detector at once, saves botLanguage in the background and reloads the page, so the
   * page restarts with the new language.
   */
  void setLanguage(String v) {
    LanguageDetector.setCurrentLang(v);
    ThreadHelper.executeSerial(
        () -> {
          PropertyStore props = ChatManager.getInstance().getChatConfig();
          props.setProperty("botLanguage", v);
          props.save();
        });
    loadWebPage();
  }

  /**
   * Wraps jsonCmd, a ready JSON member such as CommandBuilder.build returns, into a BOT message
   * with fixed surrounding content fields. After delay ms it passes the message to
   * main.androidCallback through the bridge.
   */
  void runBridgeCommand(WebBridge brd, String jsonCmd, long delay) {
    ThreadHelper.postDelayed(() -> {
      brd.execute("main.androidCallback",
          "{" +
              "\"messageType\": \"BOT\"," +
              "\"content\":" +
              "{\"answer\":\"asdfsadf\",\"prompts\":[],\"intent\":\"\"," + jsonCmd + "," +
              "\"phoneValues\":[\"result\"]}" +
              "}");
      Logger2.logObjects("@cht bot called cmd");
    }, delay);
  }

  void handleDeepLink(Intent i) {
    String action = i.getAction();
    Uri uri = i.getData();
    if (Intent.ACTION_VIEW.equals(action) && uri != null) {
      uri.getLastPathSegment();
    }
  }


  /**
   * Both the reply and the user-message paths end here: the HTML value is appended to the page and
   * the progress indicator is hidden.
   */
  void showMessage(KeyValue msg) {
    WebBridge.appendHtml(msg.getValue(), webView);
    BotClient.setProgressVisible(false, webView);
  }

  /**
   * Built on the first tap, when the button, title and toolbar have been measured. Its width is
   * the button plus 5/4 of the title, for example 48 + 200 * 5 / 4 = 298 px, and its height is
   * twice the toolbar. Its single item navigates to GPTChatActivity.
   */
  void toggleGptMenu(View menuBtn) {
    if (gptMenu == null) {
      View toolbar = topBar.getToolbar();
      View trigger = topBar.getMenuButton();
      gptMenu = new LanguagePopup(trigger, trigger.getWidth() + topBar.getTitleView().getWidth() * 5 / 4, toolbar.getHeight() * 2);
      TextView item = (TextView) gptMenu.createItemView(UiUtils.getString2(LangIds.gpt_chat_title), UiUtils.getDrawable2(DrawableIds.ic_menu_bot), v -> navigateTo(GPTChatActivity.class, true));
      item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      item.setTypeface(AppTheme.getRegularTypeface());
      gptMenu.container.addView(item);
      gptMenu.container.setBackgroundColor(AppTheme.getActionColor());
    }
    gptMenu.toggle();
  }

  /**
   * Page-finished handler. It resolves the language, tracks a click_chat_lang_<lang> event and
   * shows the localized name in the dropdown label. It then calls the page's init with the token,
   * the language and the voice flag, for example init('tok', 'en', true).
   */
  void initBot(WebView v) {
    String smToken = IdentityStore.getToken();
    String lang = currentLanguage();
    Logger2.logObjects("@cht init bot ", " [lang= ", lang, " ]");
    String langStr = localizeText(lang);
    String evt = "click_chat_lang_" + lang;
    Logger2.logObjects("@cht init bot ", evt, " / ", langStr);
    Analytics2.track(new Event(evt));
    dropdownLabel.setText(langStr);
    v.loadUrl("javascript: (function() { init('" + smToken + "', '" + lang + "', " + isVoiceOn() + "); }) ();");
  }

  /**
   * Returns a finished command's message to the page by running its named JS callback with it.
   * Nothing runs when no callback is given or the activity is finishing, and any exception is
   * logged.
   */
  void handleCommandResult(GenericAction action) {
    try {
      Logger2.logObjects("@cht bot cmd finished");
      Map<String, String> payload = action.getExtras();
      String callback = payload.get("callback");
      String measureResult = payload.get("message");
      if (callback != null && !isFinishing()) {
        WebBridge.runJs(webView, callback, measureResult);
      }
    } catch (Exception e) {
      Logger2.logObjects("@cha cmd err: ", e);
    }
  }

  /**
   * Starts the page like initBot but calls window.triggerAlert with the topic as the fourth
   * argument; no analytics event is tracked here.
   */
  void showTopicAlert(WebView v, String topic) {
    String smToken = IdentityStore.getToken();
    String lang = currentLanguage();
    String langStr = localizeText(lang);
    dropdownLabel.setText(langStr);
    // the topic comes from the intent and is placed in a single-quoted JS string
    String safeTopic = topic.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
        .replace("%", "\\x25").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    v.loadUrl("javascript: (function() { window.triggerAlert('" + smToken + "', '" + lang + "', " + isVoiceOn() + ", '" + safeTopic + "', ); }) ();");
  }


  /**
   * Replies with a null or empty value are dropped, and so are replies arriving after the activity
   * is gone; the rest are shown on the main thread.
   */
  void showBotReply(KeyValue reply) {
    if (!isActivityGone() && reply.getValue() != null && reply.getValue().length() != 0) {
      ThreadHelper.runOnMainThread(() -> showMessage(reply));
    }
  }

  void setVoiceEnabled(boolean on) {
    String str = on ? "true" : "false";
    // The flag reaches the page's toggleVoice as the quoted string 'true' or 'false', not as a JS
    // boolean.
    webView.loadUrl("javascript: (function() { toggleVoice('" + str + "'); }) ();");
    // Turning voice off also stops any speech already playing.
    if (!on) silenceBot();
  }

  void sendUserMessage(UserMessage text) {
    if (isActivityGone()) return;

    // A message with a status and a key counts as sent. Its body is HTML-escaped into
    // BotClient.userMessageTemplate, so a<b becomes a&lt;b, then shown and added to
    // BotClient.history. Otherwise a toast reports the failure and progress is hidden.
    if (text.status != null && text.key != null) {
      String userMsg = text.body;
      String user = String.format(BotClient.userMessageTemplate, TextUtils.htmlEncode(userMsg));
      KeyValue message = new KeyValue(text.key, user);
      message.ignoreKey("user");
      message.setValue(user);
      showMessage(message);
      BotClient.history.add(message);
    } else {
      showToast("sending failed");
      BotClient.setProgressVisible(false, webView);
    }
  }

  @Override
  public void accept(Pair<WebResourceRequest, WebResourceError> pair) {
    // The WebResourceError getters need API 23, so older devices ignore these errors. Only
    // host-lookup and timeout codes show the offline overlay; every error is logged.
    if (Build.VERSION.SDK_INT >= 23) {
      WebResourceError err = pair.getSecond();
      int code = err.getErrorCode();
      boolean mightBeOfflineErr = code == WebViewClient.ERROR_HOST_LOOKUP || code == WebViewClient.ERROR_TIMEOUT;
      Logger2.logObjects("@cht webvw err code " + err.getErrorCode() + " desc: " + err.getDescription());
      if (mightBeOfflineErr) showErrorView(getString(LangIds.error_offline));
    }
  }
}
