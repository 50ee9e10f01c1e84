/*
 * Builds a vertical form with a screen-name row, a timeout row, a Refresh button, a parameters
 * field and a status text, all created in one nested ViewFactory call. The screen name and
 * parameters start from the request data, and the timeout starts at "60". The form does not read
 * its own fields on refresh: it only runs the supplied callback, and the caller reads the fields
 * or calls getTimeoutMillis. The five input and status views are kept as fields so they can be
 * reached after construction.
 */
package selvolix.smartalytics.charging;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.evaluation.Colors;

public class AiInsightForm extends ViewWrapper {

    /**
     * Limited to digits at the end of the constructor and read only by getTimeoutMillis, which
     * treats its text as whole seconds.
     */
    EditText timeoutField;
    EditText parametersField;
    /**
     * Prefilled with the request's screen name and shown at 60% of its row's width.
     */
    EditText screenNameField;

    View refreshButton;

    /**
     * Status area at the bottom of the form, made selectable so its text can be copied.
     */
    TextView hintText;

    /**
     * Whole row containers, label included, kept apart from their input fields.
     */
    View screenNameRow;
    View timeoutRow;

    /**
     * The request only seeds initial field values; onRefresh runs on each tap of the Refresh
     * button and receives no field values.
     */
    public AiInsightForm(AiInsightReqData req, @NonNull Runnable onRefresh) {

        // label / input weights within a row
        LinearLayout.LayoutParams screenLabelParams = LayoutParamsFactory.linearLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 0 with weights 0.4 and 0.6 splits each row 40/60 between label and field. Each
        // view gets its own params object.
        ViewFactory.configure(screenLabelParams, lp -> lp.weight = 0.4f);
        LinearLayout.LayoutParams screenFieldParams = LayoutParamsFactory.linearLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewFactory.configure(screenFieldParams, lp -> lp.weight = 0.6f);
        LinearLayout.LayoutParams timeoutLabelParams = LayoutParamsFactory.linearLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewFactory.configure(timeoutLabelParams, lp -> lp.weight = 0.4f);
        LinearLayout.LayoutParams timeoutFieldParams = LayoutParamsFactory.linearLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewFactory.configure(timeoutFieldParams, lp -> lp.weight = 0.6f);

        // The field assignments nested in the arguments take effect while the tree is built, so
        // every field is non-null once the constructor returns.
        view = ViewFactory.verticalLinearLayout(

            LayoutParamsFactory.marginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0, AppTheme.getMarginLarge()
            ),

            ViewProps.padding(
                AppTheme.getMarginSmall()
            ),
            ViewProps.backgroundColor(
                 UiUtils.getColor(Colors.gray_ultra_light)
            ),

            // screen name
            screenNameRow = ViewFactory.horizontalLinearLayout(
                    LayoutParamsFactory.marginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            AppTheme.getMarginMedium(),
                            AppTheme.getMarginSmall()
                    ),
                    // scr name label
                    ViewFactory.textView(
                            screenLabelParams,
                            "Screen Name",
                            ViewProps.padding(AppTheme.getMarginSmall(), 0),
                            ViewProps.textSize(16.F),
                            ViewProps.textColor(AppTheme.getTextColor())
                    ),
                    // scr name input
                    screenNameField = ViewFactory.editText(
                            screenFieldParams,
                            ViewProps.padding(AppTheme.getMarginSmall()),
                            req.getScreenName(),
                            ViewProps.hint("screen name"),
                            ViewProps.textSize(16.F), ViewProps.textColor(AppTheme.getTextColor()),  ViewProps.backgroundColor(0xFFDDDDDD)
                    )
            ),
            // timeout
            timeoutRow  = ViewFactory.horizontalLinearLayout(
                    LayoutParamsFactory.marginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            AppTheme.getMarginMedium(),
                            AppTheme.getMarginSmall()
                    ),
                    // timeout label
                    ViewFactory.textView(
                            timeoutLabelParams,
                            "Timeout [s]",
                            ViewProps.padding(AppTheme.getMarginSmall(), 0),
                            ViewProps.textSize(16.F),
                            ViewProps.textColor(AppTheme.getTextColor())
                    ),
                    // timeout input
                    timeoutField = ViewFactory.editText(
                            timeoutFieldParams,
                            ViewProps.padding(AppTheme.getMarginSmall()),
                            "60",
                            ViewProps.hint("seconds"),
                            ViewProps.textSize(16.F), ViewProps.textColor(AppTheme.getTextColor()), ViewProps.backgroundColor(0xFFDDDDDD)
                    )
            ),
            // refresh
             refreshButton = ViewFactory.textView(
                 LayoutParamsFactory.marginLayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT,
                         ViewGroup.LayoutParams.WRAP_CONTENT,
                         AppTheme.getMarginMedium()
                 ),
                 ViewProps.padding(AppTheme.getMarginLarge()),
                 ViewProps.viewAction( c -> onRefresh.run() ),
                 "Refresh",
                 ViewProps.textSize(16.F),
                 ViewProps.textColor(AppTheme.getTextColor()),
                 ViewProps.background(new RoundedRectDrawable(AppTheme.getPassColor()))
             ),
            // params
             parametersField = ViewFactory.editText(
                 req.getParameters(),
                 ViewProps.textSize(16.F), ViewProps.textColor(AppTheme.getTextColor()), ViewProps.backgroundColor(0xFFDDDDDD)
            ),
            // status
            (hintText = ViewFactory.textView(
                ViewProps.textSize(16.F), ViewProps.textColor(AppTheme.getTextColor()), ViewProps.backgroundColor(UiUtils.getColor(Colors.gray_light))
            ))
        );

        // Has to follow the build, because timeoutField is only assigned inside the expression
        // above. TYPE_CLASS_NUMBER without the signed or decimal flags offers digits only.
        timeoutField.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.hintText.setTextIsSelectable(true);
    }

    /**
     * Converts seconds to milliseconds: "60" gives 60000. Empty text makes parseInt throw
     * NumberFormatException. Values above 2147483 seconds overflow int in the multiplication.
     */
    public int getTimeoutMillis() {
        return Integer.parseInt(timeoutField.getText().toString()) * 1000;
    }
}
