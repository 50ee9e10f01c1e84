/*
 * Builds a card with an Upload button above a text field; pressing the button parses the field as
 * JSON and sends the resulting object to DevSpecsHolderFactory.upload.
 */
package selvolix.smartalytics.charging;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards.DevSpecsHolderFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;

public class UploadForm extends ViewWrapper<LinearLayout> {
	public EditText input;

	public UploadForm() {
		// The input field is assigned inside the argument list, so it is set once the layout is
		// built and before any click can run.
		view = ViewFactory.verticalLinearLayout(
				LayoutParamsFactory.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
				ViewProps.backgroundColor(AppTheme.getCardBkColor()),
				ViewFactory.textView(
						LayoutParamsFactory.linearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
						"Upload",
						ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_small)),
						ViewProps.textColor(AppTheme.getSecondaryTextColor()),
						ViewProps.textSize(16f),
						AppTheme.getRegularTypeface(),
						ViewProps.backgroundColor(AppTheme.getActionColor()),
						ViewProps.viewAction(this::onUploadClicked)),
				input = ViewFactory.editText(
						ViewProps.textSize(14f),
						ViewProps.textColor(Color.YELLOW),
						ViewProps.backgroundColor(Color.BLACK),
						AppTheme.getBoldTypeface())
		);
	}

	private void onUploadClicked(View event) {
		JsonObject request = buildRequest();
		// A null request means the text did not parse into a JSON object, and nothing is sent.
		if (request != null) {
			DevSpecsHolderFactory.upload(request);
		}
	}

	/**
	 * Parses the input field's raw text as JSON and converts the resulting tree to a JsonObject.
	 * Nothing is validated before parsing.
	 */
	@Nullable
	public JsonObject buildRequest() {
		String value = input.getText().toString();
		try {
			// Any RuntimeException, whether from malformed text or from getAsJsonObject on a
			// non-object tree, yields null instead of reaching the click handler.
			return JsonMapper.getTree().parse(value).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
