package selvolix.smartalytics.app.usage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;

import io.selvolix.zinny.R;

import java.util.Vector;

public class LogAdapter extends ArrayAdapter
{
	public LogAdapter(@NonNull Context context)
	{
		super( context, 0, new Vector() );
	}

	@NonNull @Override public View getView(int row, @Nullable View reusable, @NonNull ViewGroup container)
	{
		if (reusable == null)
			reusable = UiUtils.inflateView(R.layout.item_log);

		TextView textView = reusable.findViewById(R.id.log_text);

		String logEntry = (String) getItem(row);

		textView.setText(logEntry);

		return reusable;
	}

}
