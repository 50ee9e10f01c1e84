/*
 * Hosts a chat bot whose conversation runs in a web page inside a WebView, with native controls
 * for model choice, voice output and speech input around it. onCreate first checks the purchase
 * and closes the screen if it fails. It then sets up the web view, the top bar and the voice
 * button, and loads the page. When the page finishes loading, initBot passes the token, language,
 * voice flag and any subscription credentials to the page's JavaScript init function. User
 * messages go out through BotClient, and both the acknowledgement and the reply are appended to
 * the page as HTML. Load errors and offline state are shown as an overlay with a retry label that
 * calls reload.
 */
package selvolix.smartalytics.chat.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app2.web.Pair;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app.wallet.subscription.InAppSubscription;
import selvolix.smartalytics.chat.ChatManager;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.chat.DimenIds;
import selvolix.smartalytics.chat.DrawableIds;
import selvolix.smartalytics.chat.LangIds;
import selvolix.smartalytics.chat.LayoutIds;
import selvolix.smartalytics.chat.ViewIds;
import selvolix.smartalytics.chat.bot.BotClient;
import selvolix.smartalytics.chat.bot.LanguageDetector;
import selvolix.smartalytics.chat.bot.ScriptRunner;
import selvolix.smartalytics.chat.bot.WebBridge;
import selvolix.smartalytics.remote.model.KeyValue;
import selvolix.smartalytics.remote.model.UserMessage;
import selvolix.smartalytics.ui.popup.LanguagePopup;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.NetworkStatus;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.binding.PropertyStore;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.SmartWebView;

import java.util.List;
import java.util.Map;

public class GPTChatActivity extends BaseActivity implements Consumer<Pair<WebResourceRequest, WebResourceError>> {

    /**
     * Static and assigned in onCreate; loadChatPage and reload read it, so both must run after
     * onCreate has set it.
     */
    private static String chatUrl;

    private SmartWebView chatWebView;

    private RelativeLayout overlayGroup;

    String chatTitle;

    TextView titleView;

    private LanguagePopup menuPopup;

    private TextView proOptionView;

    private WebBridge speechBridge;

    private ScriptRunner speechHelper;

    private ImageView speakButton, voiceToggleButton;

    /**
     * proId and proKey stay empty unless initProBot finds a pro or pending subscription. modelName
     * is null until initProBot first runs, and is then either "4 turbo" or "4o".
     */
    private String proId = "", proKey = "", modelName;


    /**
     * The toggle button's alpha is the only in-memory record of the voice state, so this needs
     * createVoiceButton to have run first. Any alpha other than exactly 0.45 counts as on.
     */
    private boolean isVoiceOn() {

        return voiceToggleButton.getAlpha() != 0.45F;

    }

    /**
     * Flips the state, tells the page through toggleVoice, updates the alpha so isVoiceOn reads
     * the new value, and saves "botVoiceOn" on the serial background executor so the choice
     * survives restarts.
     */
    private void toggleVoice2() {

        boolean isVoiceOn = !isVoiceOn();

                setVoiceEnabled(isVoiceOn);

                setVoiceAlpha(isVoiceOn);

                ThreadHelper.executeSerial(() -> {

                    PropertyStore chatConfig = ChatManager.getInstance().getChatConfig();

                    chatConfig.setProperty("botVoiceOn", Boolean.toString(isVoiceOn));

                    chatConfig.save();

                });

    }

    /**
     * Guarded by the null check, so calling it again never adds a second button. It inserts at
     * index 0, ahead of the other top-bar actions. The initial alpha comes from the saved
     * "botVoiceOn", which defaults to "true" when never saved.
     */
    private void createVoiceButton() {

        if (voiceToggleButton == null) {

            int size = UiUtils.getDimensionPixelSize2(DimenIds.menu_image_size);
            int padding = UiUtils.getDimensionPixelSize2(DimenIds.margin_small);

            voiceToggleButton = ViewFactory.imageView(UiUtils.getTintedDrawable(DrawableIds.ic_voice_toggle_v, AppTheme.getSecondaryTextColor()), ViewProps.padding(new int[]{padding}),
                    ViewProps.viewAction(v -> toggleVoice2()));

            topBar.getActionsContainer().addView(voiceToggleButton, 0, LayoutParamsFactory.layoutParams(new int[]{size, size}));
            UiUtils.tintImage(voiceToggleButton, AppTheme.getSecondaryTextColor());

            setVoiceAlpha(Boolean.valueOf(ChatManager.getInstance().getChatConfig().getProperty("botVoiceOn", "true")));

        }

    }

    /**
     * Alpha 1.0 means on and 0.45 means off; isVoiceOn compares against the same 0.45 value, so
     * the two numbers must change together.
     */
    private void setVoiceAlpha(boolean isOn) {

        float alpha = isOn ? 1.0F : 0.45F;

        voiceToggleButton.setAlpha(alpha);

    }

    /**
     * Used by the retry label. When online it reloads and then removes the overlay. When offline
     * it clears the old overlay before adding the new one, so error labels do not pile up.
     */
    void reload() {

        try {

            if (NetworkStatus.isOnline()) {

                loadChatPage();
                clearOverlay();

            } else {

                clearOverlay();
                showErrorOverlay(getString(LangIds.error_offline));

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
     * isDestroyed only exists from API 17, so older devices rely on isFinishing alone.
     */
    boolean isActivityGone() {

        return isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed();

    }

    /**
     * The error listener is set after initWebView and before loadUrl, so failures of this load
     * reach accept.
     */
    void loadChatPage() {

        Logger2.logObjects("@cht using ", chatUrl);

        chatWebView.initWebView();

        chatWebView.getWebClient().setErrorListener(this);


        chatWebView.loadUrl(chatUrl);

    }


    /**
     * Lifts the speak button by an eighth of the screen height; for example, a 1600 px screen
     * gives a 200 px bottom margin. requestLayout applies the changed margin.
     */
    void setupSpeakButton() {

        speakButton = findViewById(ViewIds.speak_button);
        speakButton.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams
                (speakButton);
        marginParams.bottomMargin = screenHeight / 8;
        speakButton.requestLayout();

        speakButton.setOnClickListener((v) -> startSpeechInput());

    }

    /**
     * Runs on the thread pool from onCreate. The "gptBotOpened" marker is saved before the overlay
     * is shown, so the intro appears once, whether or not it is dismissed. The views are built on
     * the main thread.
     */
    void showIntroOnce() {

        PropertyStore chatConfig = ChatManager.getInstance().getChatConfig();

        String isFirstTimeOpened = chatConfig.getProperty("gptBotOpened", null);

        if (isFirstTimeOpened == null) {

            chatConfig.setProperty("gptBotOpened", "true");
            chatConfig.save();

            ThreadHelper.runOnMainThread(() -> {

                Overlay o = new Overlay();

                o.closeButton.setVisibility(View.GONE);

                int textSize = UiUtils.getDimensionPixelSize2(DimenIds.text_16);
                // Button padding is 2.5 times the text size in integer math; for example, 16 px
                // gives 40 and 15 px gives 37.
                int paddingButton = textSize * 5 / 2;

                o.addText(UiUtils.getString2(LangIds.gpt_intro_text), textSize, AppTheme.getTextColor()).setTypeface(AppTheme.getBoldTypeface());

                o.addButton(UiUtils.getString2(LangIds.ok), -1, AppTheme.getActionColor(), paddingButton).setOnClickListener(o::dismiss);

                showOverlay(o, null);

            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. 3769182 is the request code that
        // startSpeechInput uses.
        if (resultCode == RESULT_OK) {

            if (requestCode == 637154) {

                if (speechHelper != null) {

                    speechHelper.startScript(data);

                }

            } else if (requestCode == 3769182) {

                // runSafely logs any failure, such as a null intent or an empty result list,
                // instead of crashing.
                ThreadHelper.runSafely(() -> handleSpeechResult(data), e -> Logger2.logObjects(e));

            }

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Set before super.onCreate, so the base class sees it while it initialises.
        keepReceivers = true;

        super.onCreate(savedInstanceState);

        for (Consumer listener : ChatManager.getInstance().getListeners()) {

            addReceiver(listener, new int[]{287, 537});

        }

        setContentLayout((View) UiUtils.inflateView(LayoutIds.activity_chat));

        panel.setVisibility2(View.GONE);
        setTopBarContent(null, getString(LangIds.chat_title), 0, 0);

        // Without a valid purchase the activity finishes and returns before any views or the web
        // page are set up.
        boolean canContinue = (boolean) InAppStore.applyToStore(store -> store.queryPurchase(GPTChatActivity.class, true));

        if (!canContinue) {
            finish();
            return;
        }

        chatUrl = selvolix.smartalytics.config.ServerHosts.cdn() + "/chatbot/openai/index.html";

        chatWebView = findViewById(ViewIds.chat_history_webview);

        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setDomStorageEnabled(true);

        chatWebView.getWebClient().setUrlFilter(this::openLink);

        speakButton = findViewById(ViewIds.speak_button);

        panel.setVisibility2(View.GONE);
        // This second call replaces the title from the first one and also stores it in chatTitle,
        // which initBot and toggleMenu append the model name to.
        setTopBarContent(null, chatTitle = getString(LangIds.gpt_chat_title), 0, 0);

        createVoiceButton();

        topBar.getBackgroundView().setBackgroundColor(AppTheme.getActionColor());

        titleView = topBar.getTitleView();
        titleView.setTextColor(AppTheme.getSecondaryTextColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(AppTheme.getRegularTypeface());

        ImageView menuButton = topBar.getMenuButton();

        // Puts the dropdown arrow to the left of the title and centres it vertically.
        RelativeLayout.LayoutParams menuParams = LayoutParamsFactory.relativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small), 0);

        ViewFactory.applyProperty(menuParams, p -> {
            p.addRule(RelativeLayout.LEFT_OF, titleView.getId());
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });

        menuButton.setLayoutParams(menuParams);
        menuButton.setImageDrawable(UiUtils.getDrawable2(DrawableIds.ic_arrow_down_white_v));

        menuButton.setOnClickListener(this::toggleMenu);

        // initBot runs each time a page finishes loading, so every reload or loadChatPage call
        // sends init again with current values.
        chatWebView.setPageFinishedListener(this::initBot);

        overlayGroup = findViewById(ViewIds.overlay_group);

        // The bridge forwards messages typed in the page to sendUserMessage.
        speechBridge = new WebBridge(this::sendUserMessage);
        WebBridge.registerBridge(speechBridge, this.chatWebView);

        // Lets the page play bot voice audio without a tap first.
        chatWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        loadChatPage();

        setupSpeakButton();

        // Results of GenericAction commands come back through handleCommandResult, which passes
        // them to the page's callback.
        registerReceiver2(new GenericAction(), this::handleCommandResult);

        ThreadHelper.executeOnThreadPool(this::showIntroOnce);

        Analytics2.trackName("click_zinny_gpt");

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Receivers are unregistered only when bound to this activity, which matches keepReceivers
        // being set in onCreate.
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

        // Stops any speech in progress so the bot does not keep talking while the screen is
        // hidden.
        if (isVoiceOn()) {

            silenceBot();

        }

    }

    @Override
    protected void onResume() {

        super.onResume();

        Analytics2.trackName("view_chatbot");

    }

    @Override
    protected void onStart() {

        super.onStart();

        showDescriptor();

        // Only on later starts, after initProBot has set modelName, does this run. If a pro
        // subscription has become active since, initProBot switches modelName to "4o" and the page
        // is reloaded, so initBot resends init with the new credentials.
        if ("4 turbo".equals(modelName)) {

            initProBot();

            if ("4o".equals(modelName)) {

                loadChatPage();

            }
        }

    }

    void initBot(WebView webView) {

        String smToken = IdentityStore.getToken();

        String lang = LanguageDetector.getBotLanguage();

        Logger2.logObjects("@cht init bot ", " [lang= ", lang, " ] with smToken " + smToken);

        // localize turns the code into a display name for the debug toast and logs.
        String localizedLang = localize(lang);
        String analyticsEvent = "click_chat_lang_" + lang;

        // Must run before callArgs is built so proId, proKey and modelName are current.
        initProBot();

        Logger2.logObjects("@cht init bot ", analyticsEvent, " / ", localizedLang);

        Analytics2.track(new Event(analyticsEvent));

        boolean voiceEnabled = isVoiceOn();

        Logger2.logObjects("@gptcht init voice " + voiceEnabled);

        String callingPackage = Session.getContext().getPackageName();

        if (Session.isDebug() || Session.isDisabled()) {

            showToast("Init lang " + lang + " (" + localizedLang + ") | voice: " + voiceEnabled);

        }

        // Builds the arguments to init in this order: token, language, unquoted voice boolean, an
        // empty quoted string, package name, proId and proKey. For example, token "t1", lang "en",
        // voice on and package "p" give 't1', 'en', true, '', 'p' , '', ''. Each value is wrapped
        // in single quotes as is, with no escaping.
        String callArgs = "'" + smToken + "', '" + lang + "'," + ' ' + voiceEnabled + ',' + " '" + "" + "', '" + callingPackage + "'" + " " + ", '" + proId + "' , '" + proKey + "' ";

        String jsCallInit = "javascript: init(" + callArgs + ");";

        Logger2.logObjects("@cht init bot jsCall \n", jsCallInit.replaceAll("',", "',\n"));

        webView.loadUrl(jsCallInit);

        // The title shows the model picked by initProBot, for example the chat title followed by
        // "4o".
        titleView.setText(chatTitle + " " + modelName);

    }

    /**
     * Resets to the base model with empty credentials each time, then upgrades when pro is enabled
     * or a purchase is pending. The SKU and purchase token come from the first subscription in the
     * store. Any Throwable is logged and not rethrown, so initBot still goes on.
     */
    void initProBot() {

        modelName = "4 turbo";

        proId = "";
        proKey = "";

        try {

            if (AppState.proEnabled || (InAppStore.get().isPending())) {

                modelName = "4o";

                InAppSubscription sInfo = (InAppSubscription) InAppStore.get().getSubscriptions().get(0);

                proId = sInfo.getSku();

                proKey = sInfo.getPurchaseToken();

                Logger2.logObjects("@cht pro active, retrieved \n\n", sInfo.getJson());

            }

        } catch (Throwable e) {

            Logger2.logObjects("@cht init bot threw ", e);

        }

    }

    /**
     * Used as the web client's URL filter; it opens the link with an ACTION_VIEW intent. It
     * returns true whether or not the launch worked, and shows a toast with the error when it
     * fails.
     */
    public Boolean openLink(final String uri) {

        try {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));

            return true;

        } catch (Exception e) {

            e.printStackTrace();

            showToast("failed to open link " + uri + " /\n" + e.getMessage());

            return true;

        }
    }


    String localize(String lang) {

        // The raw language code is passed as the fallback value in case the resource lookup fails.
        return ObjectUtils.callOrDefaultLogged(() -> UiUtils.getString2(LanguageDetector.getLangResId(lang)), lang);

    }


    /**
     * Shows the progress indicator. onMessageSubmit gets the send acknowledgement and showReply
     * gets the bot's answer; both paths hide the indicator again.
     */
    public void sendUserMessage(String message) {

        BotClient.setProgressVisible(true, chatWebView);

        BotClient.sendMessage(message, this::onMessageSubmit, this::showReply);

    }

    void toggleMenu(View v) {

        // The popup is built once and reused. Its width is the menu button plus five quarters of
        // the title width; for example, 48 + 200 * 5 / 4 = 298 px. Its vertical offset is twice
        // the bar height.
        if (menuPopup == null) {

            int verticalGap = 2;
            int addedWidth = 5; // agregately ( * 5 / 4);

            View titleBar = topBar.getBarView();
            View menuButton = topBar.getMenuButton();

            menuPopup = new LanguagePopup(menuButton, menuButton.getWidth() + titleView.getWidth() * addedWidth / 4, titleBar.getHeight() * verticalGap);

            menuPopup.container.setBackgroundColor(AppTheme.getActionColor());

            // The "4o" upgrade entry is offered only to non-pro users still on "4 turbo". Tapping
            // it goes to onHelpClicked.
            if (!AppState.proEnabled && "4 turbo".equals(modelName) && proOptionView == null) {

                String gpt4oOption = chatTitle + " " + "4o";

                proOptionView = (TextView) menuPopup.createItemView(gpt4oOption, null, this::onHelpClicked);

                proOptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                proOptionView.setTypeface(AppTheme.getRegularTypeface());

                menuPopup.container.addView(proOptionView);

            }

        }

        // Once the model has become "4o", the upgrade entry is taken out of the popup built
        // earlier.
        if (proOptionView != null && "4o".equals(modelName)) {

            menuPopup.container.removeView(proOptionView);

            proOptionView = null;

        }

        menuPopup.toggle();

    }

    void handleSpeechResult(Intent data) {

        // Only the first recognition candidate is sent to the page.
        List<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        WebBridge.sendChatMessage(chatWebView, result.get(0), (res) -> Logger2.logObjects("@cht bot answered" + res));

    }

    void deliverMessage(KeyValue botMessage) {

        // Shared by user echoes and bot replies; it appends the HTML and then hides the progress
        // indicator.
        WebBridge.appendHtml(botMessage.getValue(), chatWebView);

        BotClient.setProgressVisible(false, chatWebView);

    }

    /**
     * Puts the message at the top centre and a retry label in the middle. The white background
     * hides the web view until clearOverlay resets it to transparent.
     */
    void showErrorOverlay(String message) {

        Resources resources = getResources();

        int textSize = resources.getDimensionPixelSize(DimenIds.text_large);

        int color = resources.getColor(ColorIds.gray_very_dark);

        TextView titleLabel = selvolix.smartalytics.app2.ViewFactory.createTextView(message, textSize, color);

        int margin = resources.getDimensionPixelSize(DimenIds.margin_large);

        titleLabel.setPadding(margin, margin, margin, margin);

        titleLabel.setGravity(Gravity.TOP | Gravity.CENTER);

        overlayGroup.addView(titleLabel, selvolix.smartalytics.app2.ViewFactory.createLayoutParams());

        TextView returnLabel = selvolix.smartalytics.app2.ViewFactory.createTextView(getString(LangIds.retry), textSize, resources.getColor(ColorIds.blue_dark));

        RelativeLayout.LayoutParams params = selvolix.smartalytics.app2.ViewFactory.createRelativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        returnLabel.setOnClickListener((view) -> reload());

        overlayGroup.addView(returnLabel, params);

        overlayGroup.setBackgroundColor(resources.getColor(ColorIds.white));

    }

    void onHelpClicked(View view) {

        try {

            navigateTo(AppState.mainActivityClass, false);

        } catch (Throwable e) {

        }

    }


    /**
     * The "callback" extra names the JavaScript to run and "message" is its argument. Nothing runs
     * if there is no callback or the activity is finishing.
     */
    void handleCommandResult(GenericAction action) {

        try {

            Logger2.logObjects("@cht bot cmd finished");

            Map<String, String> extras = action.getExtras();

            String jsCall = extras.get("callback");

            String result = extras.get("message");

            if (jsCall != null && !isFinishing()) {

                WebBridge.runJs(chatWebView, jsCall, result);

            }

        } catch (Exception e) {

            Logger2.logObjects("@cha cmd err: ", e);

        }

    }

    void showReply(KeyValue obj) {

        if (isActivityGone()) {

            return;

        }

        // Null or empty replies are dropped. Delivery is posted to the main thread because it
        // touches the web view.
        if (obj.getValue() != null && obj.getValue().length() != 0) {

            ThreadHelper.runOnMainThread(() -> deliverMessage(obj));

        }

    }

    /**
     * Turning voice off also calls stopVoice so speech already playing ends at once.
     */
    void setVoiceEnabled(boolean shouldEnable) {

        String isEnabled = String.valueOf(shouldEnable).toLowerCase();

        String jsCall = "javascript: (function() { toggleVoice('" + isEnabled + "'); }) ();";

        chatWebView.loadUrl(jsCall);

        if (!shouldEnable) {

            silenceBot();

        }

    }

    void silenceBot() {

        Logger2.logObjects("@cht silencing bot!");

        String jsSilenceCall = "javascript: (function() { stopVoice(); }) ();";

        chatWebView.loadUrl(jsSilenceCall);

    }


    void onMessageSubmit(UserMessage msg) {

        if (isActivityGone()) {

            return;

        }

        // Both a reply and a key are needed to count as sent; otherwise the user sees a toast and
        // the progress indicator is hidden.
        if (msg.reply != null && msg.key != null) {

            String msgTextValue = msg.text;

            // The user's text is HTML-encoded before going into the template, so "<b>" appears as
            // the literal text "&lt;b&gt;" rather than markup.
            msgTextValue = String.format(BotClient.userMessageTemplate, TextUtils.htmlEncode(msgTextValue));

            KeyValue userMessage = new KeyValue(msg.key, msgTextValue);
            userMessage.ignoreKey("user");
            userMessage.setValue(msgTextValue);

            // The message is shown in the page before it is added to the shared history list.
            deliverMessage(userMessage);

            BotClient.history.add(userMessage);

        } else {

            showToast("sending failed");

            BotClient.setProgressVisible(false, chatWebView);

        }
    }


    void startSpeechInput() {

        String voiceLang = LanguageDetector.getBotLanguage();

        Logger2.logObjects("@cht voiceLang: ", voiceLang);

        Intent intent = IntentFactory.speechRecognizerIntent(voiceLang);

        // Checking resolveActivity first means devices with no speech recognizer get a toast
        // instead of an ActivityNotFoundException.
        if (intent.resolveActivity(Session.getPackageManager()) != null) {

            ThreadHelper.runSafely(() -> startActivityForResult(intent, 3769182), (e) -> {
                Logger2.logObjects(e);
            });


        } else {

            String string2 = UiUtils.getString2(LangIds.error_speech_to_text_activity_not_found);
            showToast(string2);

        }

    }

    @Override
    public void accept(Pair<WebResourceRequest, WebResourceError> requestErrorPair) {

        // getErrorCode and getDescription need API 23, so older devices ignore these errors. Only
        // host-lookup and timeout errors show the offline overlay; other errors are just logged.
        if (Build.VERSION.SDK_INT >= 23) {

            WebResourceError webViewError = requestErrorPair.getSecond();

            int errorCode = webViewError.getErrorCode();

            Logger2.logObjects("@cht webvw err code " + webViewError.getErrorCode() + " desc: " + webViewError.getDescription());

            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT) {

                showErrorOverlay(getString(LangIds.error_offline));

            }

        }

    }


}
