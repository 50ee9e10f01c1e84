/*
 * Shows a caption above play and stop buttons and a looping wave animation, and drives the shared
 * static AlertAudioPlayer from those buttons. AudioSplasherActivity.cleanerOption records the
 * instance that last started playback. Pressing play first stops that previous instance and then
 * claims the slot, and stop clears it. setEnabledState sets the flag that is compared against
 * AlertAudioPlayer.playing, and the setters return this so they can be chained after construction.
 */
package selvolix.smartalytics.app.ui.sound;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.alerts.AlertAudioPlayer;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.Dimens;
import selvolix.smartalytics.app.Strings;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.UiDrawables;
import selvolix.smartalytics.upkeep.activity.AudioSplasherActivity;

public class SoundWavePlayer extends ViewWrapper<ViewGroup> {
	/**
	 * The constructor always overwrites this, so the -2 case only happens when a caller passes -2.
	 */
	int sessionId = -2;		//	-2: none set
	String eventName;
	boolean enabled;
	public LottieAnimationView animationView;

	public SoundWavePlayer(String saying, int sessionId) {
		this.sessionId = sessionId;
		int pad = UiUtils.getDimensionPixelSize2(Dimens.margin_default);
		ViewGroup group;
		view = ViewFactory.verticalLinearLayout(
			LayoutParamsFactory.layoutParams(new int[]{-1, -2}),
			ViewProps.gravity(1),

			ViewFactory.textView(LayoutParamsFactory.layoutParams(new int[]{-2, -2}), saying, AppTheme.getTextStyle(), ViewProps.textSize(16f)),

			group = ViewFactory.horizontalLinearLayout(
				LayoutParamsFactory.linearLayoutParams(-1, -2),
				ViewProps.gravity(Gravity.CENTER),
				ViewFactory.imageView(
					LayoutParamsFactory.linearLayoutParams(-2, -2, pad),
					UiUtils.getDrawable2(UiDrawables.ic_sound_play_v),
					ViewProps.onClick(this::onPlayClick)
				),

				ViewFactory.imageView(
					LayoutParamsFactory.linearLayoutParams(-2, -2, pad),
					UiUtils.getDrawable2(UiDrawables.ic_sound_stop_v),
					ViewProps.onClick(this::onStopClick)
				)
			)
		);

		// Created after the layout because it needs the built view's context. Once played, it
		// restarts from the beginning with no end.
		animationView = new LottieAnimationView(view.getContext());
		animationView.setRepeatMode(LottieDrawable.RESTART);
		animationView.setRepeatCount(LottieDrawable.INFINITE);

		setAnimationFile("ani_sound_wave.json");

		// A square six margins wide; for example, a 16 px margin gives 96 by 96. It is added after
		// the two buttons, so it sits to their right.
		int glowSize = pad * 6;
		group.addView(animationView, LayoutParamsFactory.layoutParams(new int[]{glowSize, glowSize}));
	}

	/**
	 * A failure while loading is logged, not thrown, so the constructor and chained calls carry
	 * on.
	 */
	public SoundWavePlayer setAnimationFile(String animation) {
		ThreadHelper.runSafely(
				(ThrowingRunnable) () -> animationView.setAnimation(animation),
				error -> Logger2.debug(new Object[]{error})
		);

		return this;
	}

	public SoundWavePlayer setEnabledState(boolean e) {
		enabled = e;
		return this;
	}

	void onPlayClick(View view) {
		try {
			Logger2.debug(">plrhld player hp ", enabled, " ", AlertAudioPlayer.playing);

			// Plays only when enabled matches AlertAudioPlayer.playing; otherwise it only broadcasts a
			// headphone message and nothing starts.
			if (enabled != AlertAudioPlayer.playing) {
				String message = enabled ? UiUtils.getString2(Strings.connect_wired_headphones) : UiUtils.getString2(Strings.disconnect_wired_headphones);
				ActivityLauncher.broadcastAction(new MessageAction(message));
			}
			else {
				AlertAudioPlayer.setVibrate(!enabled);

				// The previous player must be stopped before this one starts. Calling its
				// onStopClick afterwards would stop the shared AlertAudioPlayer and cancel the new
				// playback.
				if (AudioSplasherActivity.cleanerOption != null) AudioSplasherActivity.cleanerOption.onStopClick(null);
				// A session id other than -2 goes to setMode; otherwise the default play() is
				// used.
				if (sessionId != -2) AlertAudioPlayer.setMode(sessionId);
				else AlertAudioPlayer.play();
				if (eventName != null) {
					Logger2.debug(new Object[]{">plrhld sending event ", eventName});
					Analytics2.trackName(eventName);
				}
				animationView.playAnimation();
				AudioSplasherActivity.cleanerOption = this;
			}
		}
		catch (Throwable t) {
			Logger2.debug(">plrhld play threw ", t);
		}
	}

	void onStopClick(View view) {
		try {
			// stop() is static, so it halts playback whichever instance started it.
			AlertAudioPlayer.stop();
			animationView.cancelAnimation();

			AudioSplasherActivity.cleanerOption = null;
		}
		catch (Throwable t) {
			Logger2.debug(">plrhld play threw ", t);
		}
	}

	public SoundWavePlayer setEventName(String eventName) {
		this.eventName = eventName;
		return this;
	}
}
