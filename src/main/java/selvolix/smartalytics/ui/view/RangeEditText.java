/*
 * Lays out a horizontal row of an image button, a text field and a second image button. The first
 * button steps the field's integer down and the second steps it up, each wrapping around the range
 * minValue to maxValue and rewriting the text. Every constructor builds the child views through
 * setupViews, so the getters return views that exist.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RangeEditText extends LinearLayout implements View.OnClickListener {

    protected ImageView endButton;
    protected ImageView startButton;
    protected EditText editText;
    protected int minValue;
    protected int maxValue;


    public RangeEditText(Context context) {
        super(context);
        setupViews();
    }

    public RangeEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }


    public RangeEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Adds 1 while the value is below maxValue, otherwise wraps to minValue; with min 1 and max 5,
     * "3" becomes "4" and "5" becomes "1". Empty or non-integer text makes parseInt throw, and the
     * exception is swallowed, leaving the text unchanged.
     */
    protected void increment() {
        try {
            int currentValue = Integer.parseInt(editText.getText().toString());
            int newValue;
            if (currentValue < maxValue) {
                newValue = currentValue + 1;
            } else {
                newValue = minValue;
            }

            editText.setText("" + newValue);
        } catch (Exception ignored) {
            // TODO show integer check exception
        }
    }

    /**
     * Mirror of increment: subtracts 1 while the value is above minValue, otherwise wraps to
     * maxValue, so with min 1 and max 5, "1" becomes "5". Unparsable text is left as it is.
     */
    protected void decrement() {
        try {
            int currentValue = Integer.parseInt(editText.getText().toString());
            int newValue;
            if (currentValue > minValue) {
                newValue = currentValue - 1;
            } else {
                newValue = maxValue;
            }

            editText.setText("" + newValue);
        } catch (Exception ignored) {
            // TODO show integer check exception
        }
    }

    /**
     * Children are added in display order: start button, field, end button. Both buttons share
     * this view as their click listener, so onClick tells them apart by identity. No images are
     * set here.
     */
    protected void setupViews() {
        RelativeLayout.LayoutParams layoutParams;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Context context = getContext();

        // Start button
        startButton = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(startButton, layoutParams);
        startButton.setOnClickListener(this);

        // EditText
        editText = new EditText(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(editText, layoutParams);

        // End button
        endButton = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(endButton, layoutParams);
        endButton.setOnClickListener(this);
    }

    public EditText getEdit() {
        return editText;
    }

    public ImageView getEndButton() {
        return endButton;
    }

    public ImageView getStartButton() {
        return startButton;
    }

    @Override
    public void onClick(final View view) {
        // A click from any other view is ignored.
        if (view == startButton)
            decrement();
        else if (view == endButton)
            increment();
    }
}
