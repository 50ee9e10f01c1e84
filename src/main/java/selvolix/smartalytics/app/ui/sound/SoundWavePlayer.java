package selvolix.smartalytics.app.ui.sound;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import selvolix.smartalytics.app.Dimens;
import selvolix.smartalytics.app.Strings;
import selvolix.smartalytics.app.domain.SoundPlayer;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.Res;
import selvolix.smartalytics.ui.UiDrawables;
import selvolix.smartalytics.ui.build.Params;
import selvolix.smartalytics.ui.build.Props;
import selvolix.smartalytics.ui.build.Views;
import selvolix.smartalytics.ui.holder.ViewComponent;
import selvolix.smartalytics.ui.theme.TextAppearances;
import selvolix.smartalytics.upkeep.activity.AudioSplasherActivity;

/**
 * Caption, play and stop buttons, and a looping wave animation placed beside the buttons.
 */
public class SoundWavePlayer extends ViewComponent<ViewGroup> {
	int sessionId = -2;		//	-2: none set
	String eventName;
	boolean enabled;
	public LottieAnimationView animationView;

	public SoundWavePlayer(String saying, int sessionId) {
		// Any value other than -2 makes play call setMode(sessionId) instead of play().
		this.sessionId = sessionId;
		int pad = Res.dimen(Dimens.margin_default);
		ViewGroup group;
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 1 is CENTER_HORIZONTAL.
		view = Views.verticalLayout(
			Params.of(new int[]{-1, -2}),
			Props.gravity(1),

			Views.textView(Params.of(new int[]{-2, -2}), saying, TextAppearances.body(), Props.textSize(16f)),

			group = Views.linearLayout(
				Params.linear(-1, -2),
				Props.gravity(Gravity.CENTER),
				Views.imageView(
					Params.linear(-2, -2, pad),
					Res.drawable(UiDrawables.ic_sound_play_v),
					Props.onClick(this::onPlayClick)
				),

				Views.imageView(
					Params.linear(-2, -2, pad),
					Res.drawable(UiDrawables.ic_sound_stop_v),
					Props.onClick(this::onStopClick)
				)
			)
		);

		// Created after the layout so that view.getContext() is available.
		animationView = new LottieAnimationView(view.getContext());
		animationView.setRepeatMode(LottieDrawable.RESTART);
		animationView.setRepeatCount(LottieDrawable.INFINITE);

		setAnimationFile("ani_sound_wave.json");

		// The animation is a square six margins wide, e.g. a pad of 8 px gives 48 px.
		int glowSize = pad * 6;
		group.addView(animationView, Params.of(new int[]{glowSize, glowSize}));
	}

	public SoundWavePlayer setAnimationFile(String animation) {
		// A failed animation load is only logged; the player still works without it.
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
			Logger2.debug(">plrhld player hp ", enabled, " ", SoundPlayer.playing);

			// Plays only when enabled matches SoundPlayer.playing; otherwise it only broadcasts a
			// headphone message and nothing starts.
			if (enabled != SoundPlayer.playing) {
				String message = enabled ? Res.string(Strings.connect_wired_headphones) : Res.string(Strings.disconnect_wired_headphones);
				ActivityLauncher.broadcastAction(new MessageAction(message));
			}
			else {
				SoundPlayer.setVibrate(!enabled);

				// Stops the last started player first, so only one plays at a time; this one
				// becomes the current player below.
				if (AudioSplasherActivity.cleanerOption != null) AudioSplasherActivity.cleanerOption.onStopClick(null);
				if (sessionId != -2) SoundPlayer.setMode(sessionId);
				else SoundPlayer.play();
				if (eventName != null) {
					Logger2.debug(new Object[]{">plrhld sending event ", eventName});
					Analytics2.trackName(eventName);
				}
				animationView.f();
				AudioSplasherActivity.cleanerOption = this;
			}
		}
		catch (Throwable t) {
			Logger2.debug(">plrhld play threw ", t);
		}
	}

	void onStopClick(View view) {
		try {
			SoundPlayer.stop();
			animationView.e();

			// Cleared so that a later play does not call stop on this player again.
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
