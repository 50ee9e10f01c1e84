/*
 * Text field with a suggestion list that acts as a drop-down picker: filtering runs even for empty
 * text, and gaining focus filters the current text. Each touch-down opens or closes the list.
 * Closing the list hides the keyboard on API 17 and later, and emptying the text runs the optional
 * listener set with setComboClearedListener.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import selvolix.smartalytics.ui.activity.BaseActivity;

/**
 * {@link AutoCompleteTextView} which behaves like a spinner: it always filters, and a touch
 * toggles the drop-down list.
 */
public class ComboBoxView extends AutoCompleteTextView implements TextWatcher {

    private Runnable clearedListener;

    public ComboBoxView(Context context) {
        super(context);
        initialize();
    }

    public ComboBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ComboBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public void initialize() {
        // Every constructor calls this, so the view watches its own text; the dismiss listener
        // needs API 17.
        addTextChangedListener(this);

        if (Build.VERSION.SDK_INT >= 17) {
            setOnDismissListener(() -> onPopupDismissed());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Runs the cleared listener each time an edit leaves the text empty.
        if (s == null || s.length() == 0) {

            if (clearedListener != null) {
                clearedListener.run();
            }
        }
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so the list shows suggestions even with no text typed.
        return true;
    }

    public void onPopupDismissed() {
        BaseActivity.toggleKeyboard(false, this, 3);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused && getFilter() != null) {
            performFiltering(getText(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch-down is consumed here, so super.onTouchEvent never sees it; errors from showing or
        // hiding the list are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            try {
                if (!isPopupShowing()) {
                    showDropDown();
                }
                else {
                    dismissDropDown();
                }
            }
            catch (Throwable t) {}
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setComboClearedListener(Runnable runnable) {
        this.clearedListener = runnable;
    }
}
