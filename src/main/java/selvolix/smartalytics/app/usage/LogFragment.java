package selvolix.smartalytics.app.usage;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.LogFiles;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.convert.time.TimeUtils;

import io.selvolix.zinny.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

public class LogFragment extends ViewWrapper
		implements TextWatcher
{
	protected static String filterText = "";
	protected List<String> lines;
	protected ArrayAdapter<String> adapter;

	protected ListView logList;
	protected EditText filterEdit;

	public LogFragment()
	{
		view = UiUtils.inflateView(R.layout.view_logs);
		filterEdit = view.findViewById(R.id.filter_edit);
		filterEdit.setText(filterText);
		filterEdit.addTextChangedListener(this);
		this.logList = view.findViewById(R.id.log_list);
		this.lines = new Vector<>();

		adapter = new LogAdapter(this.view.getContext());

		logList.setAdapter(adapter);

		ThreadHelper.executeOnThreadPool(this::loadAllLogs);
	}

	public void loadFile(File file)
	{
		try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file))))
		{
			Logger2.logObjects("reading log ", file.getName(), " size ", file.length() >> 10);

			List<String> buffer = new Vector<>();
			String                thisLine;
			StringBuilder logBuilder = new StringBuilder();

			while ((thisLine = bufferedReader.readLine()) != null)
			{
				// a line starting with "|_" opens a new entry; newest entries go first
				if (thisLine.startsWith("|_"))
				{
					if(logBuilder.length() >0)
					{
						lines.add(0, logBuilder.toString());
						logBuilder.delete(0, logBuilder.length());
					}

					int ix = thisLine.indexOf('@');

					if(ix >0)
						thisLine = thisLine.substring(ix);

					logBuilder.append(thisLine);
				}
				else
				{
					logBuilder.append("\n");
					logBuilder.append(thisLine);
				}
			}

			if(logBuilder.length() >0)
				lines.add(0, logBuilder.toString());

			ThreadHelper.runOnMainThread( () -> {

				adapter.addAll(buffer);
				adapter.notifyDataSetChanged();
			});
		} catch (Throwable th)
		{
			Logger2.logObjects(">loghld", th);
		}
	}

	@Override public void afterTextChanged(Editable s)
	{
		filterText = s.toString();

		applyFilter();
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

	void applyFilter()
	{
		adapter.clear();
		if (filterText == null || filterText.isEmpty())
		{
			adapter.addAll(lines);
		} else
		{
			try
			{
				for (String line : lines)
				{
					if (line.indexOf(filterText) >= 0)
						adapter.add(line);
				}
			} catch (Throwable th)
			{
				Logger2.logObjects( ">lghld filter threw ", th );
			}
		}

		adapter.notifyDataSetChanged();
	}

	public void loadAllLogs()
	{
		File[] files = LogFiles.getLogDir().listFiles();

		Logger2.logObjects("reading " + files.length, " log files");

		for (File file : files)
		{
			long age = TimeUtils.ageOf(file.lastModified());

			// only logs from the last day are loaded
			if(age >1000 * 60 * 60 * 24 )
				Logger2.logObjects(">lghld load skipped ", file.getName(), " |  ", age/1000L, " s old.");
			else
				loadFile( file );
		}

		ThreadHelper.runOnMainThread(this::applyFilter);
	}
}
