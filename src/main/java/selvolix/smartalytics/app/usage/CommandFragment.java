package selvolix.smartalytics.app.usage;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ProcessOutputReader;
import selvolix.smartalytics.device.ShellRunner;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.time.TimeFormatter;
import selvolix.smartalytics.battery.Measurement;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import io.selvolix.zinny.R;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import static android.view.View.GONE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static selvolix.smartalytics.app2.UiUtils.getDimensionPixelSize2;
import static selvolix.smartalytics.app2.UiUtils.getString2;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.marginLayoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.relativeLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.applyProperty;
import static selvolix.smartalytics.ui.builder.ViewFactory.editText;
import static selvolix.smartalytics.ui.builder.ViewFactory.horizontalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.imageView;
import static selvolix.smartalytics.ui.builder.ViewFactory.relativeLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewProps.background;
import static selvolix.smartalytics.ui.builder.ViewProps.backgroundColor;
import static selvolix.smartalytics.ui.builder.ViewProps.hint;
import static selvolix.smartalytics.ui.builder.ViewProps.linearGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.viewAction;
import static selvolix.smartalytics.ui.builder.ViewProps.withId;
import static selvolix.smartalytics.theme3.AppTheme.getActionColor;
import static selvolix.smartalytics.theme3.AppTheme.getBodyTextSize;
import static selvolix.smartalytics.theme3.AppTheme.getBoldTypeface;
import static selvolix.smartalytics.theme3.AppTheme.getCardDrawable;
import static selvolix.smartalytics.theme3.AppTheme.getLargeTextSize;
import static selvolix.smartalytics.theme3.AppTheme.getMarginMedium;
import static selvolix.smartalytics.theme3.AppTheme.getMarginSmall;
import static selvolix.smartalytics.theme3.AppTheme.getMarginTiny;
import static selvolix.smartalytics.theme3.AppTheme.getRegularTypeface;
import static selvolix.smartalytics.theme3.AppTheme.getScreenBkColor;
import static selvolix.smartalytics.theme3.AppTheme.getSecondaryTextColor;
import static selvolix.smartalytics.theme3.AppTheme.getSmallTextSize;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;
import static selvolix.smartalytics.theme3.AppTheme.getTintedDrawable;

public class CommandFragment extends ViewWrapper<ViewGroup>
{
	private EditText input;

	public CommandFragment()
	{
		view =
				verticalLinearLayout(
					layoutParams(MATCH_PARENT, WRAP_CONTENT),
					horizontalLinearLayout(
						layoutParams(MATCH_PARENT, WRAP_CONTENT),
						padding(AppTheme.getMarginMedium()),
						linearGravity(LinearLayout.VERTICAL),
						input = editText(
							hint("param id"),
							textColor(getTextColor()),
							textSize(getLargeTextSize())),
						textView(
							padding(getMarginSmall(), getMarginMedium()),
							getString2(R.string.measure),
							viewAction(v -> submit()),
							textColor(getSecondaryTextColor()),
							textSize(getSmallTextSize()),
							getRegularTypeface(),
							background(new RoundedRectDrawable(getActionColor())))),
						backgroundColor(getScreenBkColor() ));

		input.setHintTextColor(0xffe20074);
	}

	void submit()
	{
		String key = input.getText().toString();

		if( key == null || key.isEmpty() )
		{
			Launcher.sendActionToService(new SamplingAction(256, "test", false), SamplingAgent.class );
			return;
		}

		// a trailing '=' reads the last recorded value instead of sampling anew
		boolean allowHistory = key.endsWith("=");

		if (allowHistory)
			key = key.substring(0, key.length() - 1);
		else
		{
			try
			{
				if(key.startsWith("."))
				{
					String command = key.substring(1);
					Logger2.logDebug("executing " + command);

					runShell( command );

					return;
				}

				if(key.startsWith("env"))
				{
					showEnvironment( key.length() >3 ? key.substring(3) : ".*" );
				}
				else if(key.startsWith("bld"))
				{
					StringBuilder b = new StringBuilder();

					b.append("Board").append(" = ").append(android.os.Build.BOARD).append("\n")
						.append("Display").append(" = ").append(android.os.Build.DISPLAY).append("\n")
						.append("Hardware").append(" = ").append(android.os.Build.HARDWARE).append("\n")
						.append("Product").append(" = ").append(android.os.Build.PRODUCT).append("\n")
						.append("Device").append(" = ").append(android.os.Build.DEVICE).append("\n")
						.append("Fingerprint").append(" = ").append(android.os.Build.FINGERPRINT).append("\n");

				}
			} catch (Exception e)
			{
				// a failing command still falls through to the parameter lookup
			}
		}

		Measurement<?> h = (Measurement<?>) SamplingAgent.getHandler(key);

		if( h != null)
		{
			h.addListener( key, new MeasurementCard(h));

			StringBuilder builder = new StringBuilder(key).append(" = ");

			if( allowHistory )
			{
				MeasurementRecord record = h.getRecord(key);

				if(record != null)
				{
					builder.append(record.getParameterValue()).append(" @ ");

					Long timestamp = record.getTimestamp();

					if(timestamp != null)
					{
						builder.append(TimeFormatter.formatDate(new Date(timestamp)));
					}
				}
			}
			else
			{
				h.refresh(Arrays.asList(key));
				for (MeasurementRecord record : h.getRecords())
				{
					if(key.equals(record.getParameterId()))
					{
						builder.append(record.getParameterValue()).append("\n");

						break;
					}
				}
			}

			builder.toString();
		}
		else
		{
			key = key + " does not exist";
		}
	}

	void runShell(String text)
	{
		ThreadHelper.executeOnThreadPool(() -> {

			ProcessOutputReader reader = new ProcessOutputReader();

			File workingDir = Environment.getExternalStorageDirectory();
			ShellRunner.exec3(text, workingDir, reader);

			Logger2.logObjects(text, " >", workingDir.getAbsolutePath(), "=>");

			ThreadHelper.runSafely((ThrowingRunnable) () ->
			{
				int code = reader.getProcess().waitFor();

				String output = reader.getOutput().toString();

				Logger2.logObjects("#", code, ":\n", output);

				ActivityLauncher.broadcastAction(new OverlayAction(text, output));

			}, Logger2::logObjects);
		});
	}

	void showEnvironment(String filter)
	{
		Map<String, String> environment = ReflectionHelper.readSettings();

		StringBuilder result = new StringBuilder();

		int n = 1;

		for(Map.Entry<String,String> entry : environment.entrySet())
		{
			String line = entry.getKey().toString();

			if(line.matches(filter))
			{
				line += " : " + entry.getValue();
				Logger2.logObjects("smapp ", line);
				result.append(n).append(" ").append(line).append('\n');
				n++;
			}
		}

		Overlay o = new Overlay();

		o.addText(result.toString(), getDimensionPixelSize2(R.dimen.text_14), getTextColor());

		ActivityLauncher.broadcastAction(new OverlayAction("Device settings", result.toString()));

	}

	class MeasurementCard implements Consumer<MeasurementRecord>
	{
		Measurement measurements;

		public MeasurementCard(Measurement h)
		{
			this.measurements = h;
		}

		@Override public void accept(MeasurementRecord value)
		{
			final String paramId = value.getParameterId();

			measurements.removeListener( paramId, this);
			final long timeMillis = System.currentTimeMillis();

			ThreadHelper.runOnMainThread( () -> {

				showCard(paramId, value.getParameterValue(), Formats.formatTimeMillis(timeMillis) );
			});
		}

		void showCard(String key, String text, String time)
		{
			RelativeLayout.LayoutParams closeParams = relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			applyProperty(closeParams, params -> {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			});

			RelativeLayout.LayoutParams titleParams = relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			applyProperty(titleParams, params -> {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			});

			// the value text sits below the title, which carries id 10
			RelativeLayout.LayoutParams valueParams = relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			applyProperty(valueParams, params -> {
				params.addRule(RelativeLayout.BELOW, 10);
			});

			TextView title;
			TextView values;

			ViewGroup card = relativeLayout(
					marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, getMarginSmall()),
					padding(getMarginTiny()),
					imageView(
							closeParams,
							padding(getMarginTiny()),
							getTintedDrawable(R.drawable.ic_close_v),
							viewAction(v -> {
								try
								{
									View parent = (View) v.getParent();
									parent.setVisibility(GONE);
									((ViewGroup) parent.getParent()).removeView(parent);
								} catch (Throwable th )
								{
									th.printStackTrace();
								}
							})
					),
					title = textView( withId(10),
							titleParams,
							key + " @ " + time,
							textColor(getTextColor()),
							textSize(getBodyTextSize()),
							getBoldTypeface()),
					values = textView(
							valueParams,
							text,
							textColor(getTextColor()),
							textSize(getLargeTextSize()),
							getRegularTypeface()),
					background(getCardDrawable()));

			title.setTextIsSelectable(true);
			values.setTextIsSelectable(true);

			// newest card goes right below the input row
			((ViewGroup)view).addView( card, 1);
		}
	}
}
