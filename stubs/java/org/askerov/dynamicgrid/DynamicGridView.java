/*
 * Stand-in for askerov's DynamicGrid grid (org.askerov.dynamicgrid.DynamicGridView), which no
 * registry serves: a GridView with an edit mode whose cells wobble; only the members this app calls.
 * setParentGroup is the app's own addition: the scrolling group that must not take the touches
 * while the grid is edited.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    private boolean editMode;
    private boolean wobbleInEditMode = true;
    private ViewGroup parentGroup;

    public DynamicGridView(Context context) {
        super(context);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode() {
        startEditMode(-1);
    }

    public void startEditMode(int position) {
        editMode = true;
        if (parentGroup != null) {
            parentGroup.requestDisallowInterceptTouchEvent(true);
        }
        if (wobbleInEditMode) {
            for (int i = 0; i < getChildCount(); i++) {
                wobble(getChildAt(i), i);
            }
        }
    }

    public void stopEditMode() {
        editMode = false;
        if (parentGroup != null) {
            parentGroup.requestDisallowInterceptTouchEvent(false);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        this.wobbleInEditMode = wobbleInEditMode;
    }

    public void setParentGroup(ViewGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode && parentGroup != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            parentGroup.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    private static void wobble(View child, int index) {
        float degrees = index % 2 == 0 ? 2f : -2f;
        RotateAnimation rotate = new RotateAnimation(-degrees, degrees, child.getWidth() / 2f, child.getHeight() / 2f);
        rotate.setDuration(180);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        child.startAnimation(rotate);
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
