/*
 * Runs a speaker-cleaning screen made of three SoundWavePlayer rows for speaker, earpiece and
 * headphones plus a vibrate checkbox, all of which write to shared static state in
 * AlertAudioPlayer. Receivers live from onResume to onPause: registerReceivers listens for
 * Bluetooth state changes. Each such change, like the first registration, calls checkAudioRoute,
 * which sets AlertAudioPlayer.playing from the wired-headset check and re-registers a headset-plug
 * receiver that updates the same flag on plug and unplug. AlertAudioPlayer.setup in onCreate is
 * paired with release in onDestroy.
 */
package selvolix.smartalytics.upkeep.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.DrawableRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.alerts.AlertAudioPlayer;
import selvolix.smartalytics.app.ui.sound.SoundWavePlayer;
import selvolix.smartalytics.ui.activity.BaseActivity;

public class AudioSplasherActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
	private CheckBox vibrateCheckBox;
	HeadsetPlugReceiver headsetReceiver;
	BluetoothStateReceiver bluetoothReceiver;

	public static SoundWavePlayer cleanerOption;


	/**
	 * Listens for Bluetooth adapter state changes, and every such broadcast rechecks the audio
	 * route, whatever the new state is.
	 */
	class BluetoothStateReceiver extends BroadcastReceiver
	{
		public IntentFilter createBluetoothFilter()
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			return intentFilter;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A null intent gives a null action, which fails the equals check, so nothing runs.
			String action = intent != null ? intent.getAction() : null;

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
				checkAudioRoute();
			}
		}
	}


	/**
	 * Tracks wired headset plug events through the broadcast's state extra: 1 sets
	 * AlertAudioPlayer.playing and 0 clears it. Any other value, including -1 when the extra is
	 * missing, leaves the flag as it was.
	 */
	class HeadsetPlugReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int state = intent.getIntExtra("state", -1);
			Logger2.logObjects("@auspl jack state ", state);
			if (1 == state)
			{
				AlertAudioPlayer.playing = true;
			}
			else if (state == 0)
			{
				AlertAudioPlayer.playing = false;
			}
		}
	}


	/**
	 * On API 23 and above it scans the output devices for wired headphones or a wired headset and
	 * stops at the first match; older releases ask AudioManager directly. Any throwable, including
	 * one from a null audio service, yields false.
	 */
	public boolean isHeadsetPlugged()
	{
		try
		{
			boolean ret = false;
			final AudioManager manager = (AudioManager) Session.getSystemService(AUDIO_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				AudioDeviceInfo[] devices;
				devices = manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
				if (devices != null)
					for (AudioDeviceInfo device : devices)
					{
						int type = device.getType();
						// only check for wired headsets
						if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_WIRED_HEADSET)
						{
							ret = true;
							break;
						}
					}
			}
			else
			{
				ret = manager.isWiredHeadsetOn();
			}

			return ret;
		}
		catch (Throwable thr)
		{
		}
		return false;
	}


	/**
	 * Sets the flag from the current wired state, then swaps in a fresh headset receiver,
	 * unregistering the old one first so that only one stays registered. Because the headset plug
	 * broadcast is sticky, each registration also delivers the last plug state to the new
	 * receiver.
	 */
	void checkAudioRoute()
	{
		AlertAudioPlayer.playing = isHeadsetPlugged();

		try
		{
			if (headsetReceiver != null)
				unregisterReceiver(headsetReceiver);
			headsetReceiver = new HeadsetPlugReceiver();

			IntentFilter filterHeadset = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(headsetReceiver, filterHeadset);
		}
		catch (Throwable thr)
		{
			Logger2.logObjects("@auspl check audio threw ", thr);
		}
	}


	/**
	 * Called from onResume. A failure registering the Bluetooth receiver is logged, and the audio
	 * route is still checked.
	 */
	void registerReceivers()
	{
		try
		{
			bluetoothReceiver = new BluetoothStateReceiver();
			registerReceiver(bluetoothReceiver, bluetoothReceiver.createBluetoothFilter());
		}
		catch (Throwable thr)
		{
			Logger2.logObjects("@auspl init recv threw ", thr);
		}
		checkAudioRoute();
	}


	/**
	 * Each receiver is unregistered in its own try, so a failure on the first does not leave the
	 * second registered. The fields are nulled so that a later checkAudioRoute does not unregister
	 * the same receiver twice.
	 */
	void unregisterReceivers()
	{
		try
		{
			if (headsetReceiver != null)
			{
				unregisterReceiver(headsetReceiver);
				headsetReceiver = null;
			}
		}
		catch (Throwable thr)
		{
			Logger2.logObjects("@auspl unreg recv threw ", thr);
		}

		try
		{
			if (bluetoothReceiver != null)
			{
				unregisterReceiver(bluetoothReceiver);
				bluetoothReceiver = null;
			}
		}
		catch (Throwable thr)
		{
			Logger2.logObjects("@auspl unreg recv threw ", thr);
		}
	}


	/**
	 * Updates the checkbox from AlertAudioPlayer through stateListener without its own listener
	 * firing, so the change is not echoed back into setVibrate; the listener is restored
	 * afterwards.
	 */
	void setVibrateChecked(boolean checked)
	{
		try
		{
			vibrateCheckBox.setOnCheckedChangeListener(null);
			vibrateCheckBox.setChecked(checked);
			vibrateCheckBox.setOnCheckedChangeListener(this);
		}
		catch (Throwable ignored)
		{
		}
	}


	/**
	 * User toggles store the vibrate setting, and turning it off also stops any vibration already
	 * in progress.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		AlertAudioPlayer.setVibrate(isChecked);
		if (!isChecked)
			AlertAudioPlayer.cancelVibration();
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AlertAudioPlayer.setup();

		int hPadding = UiUtils.getDimensionPixelSize2(DimenRes2.margin_large);

		// Speaker and earpiece start disabled and only headphones start enabled; each row gets its
		// own event name.
		SoundWavePlayer speakerPlayer = new SoundWavePlayer(UiUtils.getString2(StringRes2.device_speaker), 0);
		speakerPlayer.setEnabledState(false);
		speakerPlayer.setEventName("click_speaker_cleaner_start_loud");
		SoundWavePlayer earpiecePlayer = new SoundWavePlayer(UiUtils.getString2(StringRes2.device_earpiece), 3);
		earpiecePlayer.setEnabledState(false);
		earpiecePlayer.setEventName("click_speaker_cleaner_start_ear");
		SoundWavePlayer headphonesPlayer = new SoundWavePlayer(UiUtils.getString2(StringRes2.device_headphones), 0);
		headphonesPlayer.setEnabledState(true);
		headphonesPlayer.setEventName("click_speaker_cleaner_start_head");

		// Stacks the description text and the three player rows, centred and padded by
		// margin_large. This group later also receives the checkbox.
		ViewGroup group = ViewFactory.verticalLinearLayout(
				LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				                                       ViewGroup.LayoutParams.MATCH_PARENT,
				                                       0, hPadding),
				ViewProps.padding(hPadding),
				ViewProps.linearGravity(Gravity.CENTER_HORIZONTAL),
				ViewFactory.textView(
						LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						                                       ViewGroup.LayoutParams.WRAP_CONTENT,
						                                       0,
						                                       UiUtils.getDimensionPixelSize2(DimenRes2.margin_medium)),
						UiUtils.getString2(StringRes2.speaker_clean_description),
						ViewProps.textSize(18f),
						ViewProps.textColor(AppTheme.getTextColor()),
						AppTheme.getBoldTypeface()),
				speakerPlayer.getView(),
				earpiecePlayer.getView(),
				headphonesPlayer.getView());

		// The group sits in a scroll view so the rows stay reachable on short screens, and the
		// root carries the themed screen background.
		ViewGroup root = ViewFactory.verticalLinearLayout(
				LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				                                       ViewGroup.LayoutParams.MATCH_PARENT),
				ViewProps.linearGravity(Gravity.CENTER_HORIZONTAL),
				ViewFactory.scrollView(LayoutParamsFactory.marginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				                                                              ViewGroup.LayoutParams.WRAP_CONTENT),
				                       group),
				ViewProps.backgroundColor(AppTheme.getScreenBkColor()));

		setContentLayout(root);
		panel.setSelectedSection("Toolbox");
		setTopBarTitle(UiUtils.getString2(StringRes2.speaker_clean_title), DrawableRes2.ic_arrow_back_black_v, 0);

		// The back arrow finishes the activity, which leads to onPause and onDestroy releasing the
		// receivers and the player.
		topBar.getNavigationButton().setOnClickListener(v -> finish());
		TextView topBarTitle = topBar.getTitleView();
		topBarTitle.setTextColor(AppTheme.getTextColor());
		topBarTitle.setTypeface(AppTheme.getRegularTypeface());

		vibrateCheckBox = new CheckBox(this);
		vibrateCheckBox.setText(UiUtils.getString2(StringRes2.vibrate));
		vibrateCheckBox.setTextColor(AppTheme.getTextColor());
		vibrateCheckBox.setTextSize(16);
		vibrateCheckBox.setTypeface(AppTheme.getBoldTypeface());
		vibrateCheckBox.setButtonTintList(ColorStateList.valueOf(AppTheme.getTextColor()));
		// The listener is attached before setChecked(true), so opening the screen calls
		// onCheckedChanged and turns vibration on in AlertAudioPlayer.
		vibrateCheckBox.setOnCheckedChangeListener(this);
		vibrateCheckBox.setChecked(true);

		ViewGroup.LayoutParams lps = LayoutParamsFactory.linearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		                                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
		                                                                    hPadding);
		group.addView(vibrateCheckBox, lps);

		// Lets AlertAudioPlayer push vibrate state back into the checkbox.
		AlertAudioPlayer.stateListener = this::setVibrateChecked;
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AlertAudioPlayer.release();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceivers();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		Analytics2.trackName("click_speaker_cleaner");
		// Receivers are registered on each resume and removed on each pause, so they are active
		// only while the screen is between those two calls.
		registerReceivers();
	}

}
