/*
 * Runs a colour check: the display is filled with a series of solid colours, and for each one the
 * user answers yes or no. The presenter builds four swatches at construction. The start button
 * creates a PixelCheckView, which shows the first swatch and is published under "display". Each
 * yes advances to the next swatch, a yes on the last reports status "1", and any no ends the
 * evaluation with status "2" naming the colour on screen. The view's index is the state that
 * showNextSwatch, onPass and onFail share.
 */
package selvolix.smartalytics.evaluation.screen;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.Collections;

public class PixelEvalTest extends ManagedEvaluation<String, PixelEvalTest.PixelEvalPresenter> {

    public PixelEvalTest() {
        super(10102);
        presenter = new PixelEvalPresenter(this);
    }

    @Override
    public boolean isApplicable(@NonNull Context context) {
        // Applicable on every device.
        return true;
    }

    class PixelEvalPresenter extends EvalPresenter<PixelEvalTest, Void> {

        class ColorSwatch {
            /**
             * The constructor takes the background, the label resource and the text colour in that
             * order, which differs from the order of this field list.
             */
            public int backgroundColor, textColor, labelRes;
            public ColorSwatch(int backgroundColor, int labelRes, int textColor) {
                this.backgroundColor = backgroundColor;
                this.labelRes = labelRes;
                this.textColor = textColor;
            }
        }

        class PixelCheckView extends ViewWrapper<View> {
            TextView questionText;
            TextMarker passBorder, failBorder;
            FullyRoundedButton passButton, failButton;
            ColorSwatch[] swatches;
            /**
             * Number of swatches already shown. Once the first has been shown, the swatch on
             * screen is index - 1.
             */
            int index;
            public PixelCheckView(Context context, ColorSwatch[] swatches) {
                this.swatches = swatches;
                index = 0;
                view = View.inflate(context, LayoutIds.view_eval_pixels, null);
                int btnTextColor = context.getResources().getColor(Colors.white);
                // A single RelativeRect instance is passed to the text layers of both buttons.
                RelativeRect textArea = new RelativeRect(0.2f, 0.35f, 0.8f, 0.65f);

                questionText = view.findViewById(IdRes2.question_text);
                passButton = view.findViewById(IdRes2.pass_button);
                passBorder = passButton.addTextLayer(
                        context.getString(StringRes2.yes).toUpperCase(), btnTextColor, textArea);
                passBorder.setHeightFlag((byte) 31);
                // These white insets of width 2 are replaced when showNextSwatch runs at the end
                // of the constructor.
                passButton.setBackgroundInsets(btnTextColor, 2);
                passButton.setAspectRatio(3);
                passButton.setOnClickListener(v -> onPass());

                failButton = view.findViewById(IdRes2.fail_button);
                failBorder = failButton.addTextLayer(
                        context.getString(StringRes2.no).toUpperCase(), btnTextColor, textArea);
                failBorder.setHeightFlag((byte) 31);
                failButton.setAspectRatio(3);
                failButton.setBackgroundInsets(btnTextColor, 2);
                failButton.setOnClickListener(v ->  onFail());
                // Shows the first swatch right away, so the view never appears without a colour.
                showNextSwatch();
            }

            boolean showNextSwatch() {
                // Returns false once index reaches the array length, or when there are no
                // swatches, leaving the screen as it was. onPass treats false as the end of the
                // sequence.
                if (swatches != null && index < swatches.length) {
                    view.setBackgroundColor(swatches[index].backgroundColor);
                    // String.format fills the question template with the colour's label, using the
                    // default locale.
                    String text = String.format(
                            PixelEvalPresenter.this.context.getString(StringRes2.pixel_eval_question),
                            PixelEvalPresenter.this.context.getString(swatches[index].labelRes));
                    questionText.setText(text);
                    int textColor = swatches[index].textColor;
                    questionText.setTextColor(textColor);

                    // The question text, button borders and insets are all recoloured with the
                    // swatch's text colour, and invalidate redraws each button with the new paint.
                    passBorder.getPaint().setColor(textColor);
                    passButton.setBackgroundInsets(textColor, 1);
                    passButton.invalidate();

                    failBorder.getPaint().setColor(textColor);
                    failButton.setBackgroundInsets(textColor, 1);
                    failButton.invalidate();
                    // Incremented after drawing, so onFail can recover the current swatch as index
                    // - 1.
                    index++;
                    return true;
                }
                return false;
            }

            public void onFail() {
                try {
                    // Example: after a yes on red, green is shown and index is 2, so swatches[1]
                    // names green in the message.
                    evaluation.completeWithStatus("2", "UnspecifiedError", "color check failed for " +
                            PixelEvalPresenter.this.context.getString(swatches[index - 1].labelRes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onPass() {
                // With four swatches, the fourth yes finds index at 4, showNextSwatch returns
                // false and the pass is reported.
                if (!showNextSwatch()) {
                    try {
                        if (evaluation != null) {
                            ThreadHelper.runOnMainThread(() -> onStatus("1"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Built once per presenter and handed to each PixelCheckView. Its order, red, green, blue
         * then white, is the order in which the colours are shown.
         */
        private ColorSwatch[] swatches;
        public PixelEvalPresenter(PixelEvalTest evaluation) {
            super(evaluation);
            started = false;
            // Colours are resolved from the Session context because the presenter is constructed
            // before attach supplies one.
            Resources res = Session.getContext().getResources();
            int buttonTextColor = res.getColor(Colors.white);
            // Green and white backgrounds get black text; red and blue get white text.
            int reverseButtonTextColor = res.getColor(Colors.black);
            swatches = new ColorSwatch[]{
                    new ColorSwatch(res.getColor(Colors.red), StringRes2.color_red, buttonTextColor),
                    new ColorSwatch(res.getColor(Colors.green), StringRes2.color_green, reverseButtonTextColor),
                    new ColorSwatch(res.getColor(Colors.blue), StringRes2.color_blue, buttonTextColor),
                    new ColorSwatch(res.getColor(Colors.white), StringRes2.color_white, reverseButtonTextColor)};
        }

        @Override
        protected void runCheck() {
            // Completes at once with "1" and no extra data.
            evaluation.completeWithMap("1", Collections.EMPTY_MAP);
        }

        void showColorCheck() {
            // Each tap on start builds a fresh view that begins at the first swatch, and calls
            // startTimer again.
            ViewWrapper<View> checkView = new PixelCheckView(context, swatches);
            resultSink.accept(new KeyValue<>("display", new ViewSlot<>(checkView.getView(), null)));
            startTimer();
        }

        @Override
        public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
            super.attach(context, activityHolder);
            publishStatus();
            publish("prsTitle", this.context.getString(StringRes2.pixel_eval_title));
            publish("prsDescription", this.context.getString(StringRes2.pixel_eval_instruction));
            resultSink.accept(new KeyValue<>("prsEnableStartBtn", (View.OnClickListener) v -> {
                showColorCheck();
            }));
        }
    }
}
