/*
 * Holds one Android view and offers null-tolerant visibility helpers plus recursive searches over
 * its hierarchy. findAllViewGroups gathers the root and every nested ViewGroup depth-first.
 * findChildrenOfType scans the direct children of each gathered group, so together they reach
 * every descendant. findChildrenOfTypeLogged then hands the matches to a style.
 */
package selvolix.smartalytics.cards2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ViewWrapper<V extends View> {

    protected V view;

    public ViewWrapper() {
        super();
    }

    /**
     * Returns false and does nothing while no view has been built yet, so callers can tell whether
     * the change took effect.
     */
    public boolean setVisibility2(int visibility) {
        if (view == null) {
            return false;
        }
        view.setVisibility(visibility);
        return true;
    }

    public V getView() {
        return view;
    }

    public boolean isVisible() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @NonNull
    public List<ViewGroup> findAllViewGroups(View parent) {
        List<ViewGroup> all = new ArrayList<>();
        if (!(parent instanceof ViewGroup)) {
            return all;
        }

        all.add((ViewGroup) parent);
        collectViewGroups((ViewGroup) parent, all);
        return all;
    }

    void collectViewGroups(@NonNull ViewGroup parent, @NonNull List<ViewGroup> all) {
        int cCount = parent.getChildCount();
        View current;
        for (int ix = 0; ix < cCount; ix++) {
            current = parent.getChildAt(ix);
            if (current instanceof ViewGroup) {
                all.add((ViewGroup) current);
                collectViewGroups((ViewGroup) current, all);
            }
        }
    }

    @NonNull
    public <VT extends View> List<VT> findChildrenOfType(Class<VT> type) {

        List<VT> matching = new ArrayList<>();
        List<ViewGroup> allGroups = findAllViewGroups(view);
        for (ViewGroup grp : allGroups) {
            if (grp == null) {
                continue;
            }

            for (int ix = 0; ix < grp.getChildCount(); ix++) {
                View child = grp.getChildAt(ix);
                if (type.isInstance(child)) {
                    matching.add(type.cast(child));
                }
            }
        }

        return matching;
    }

    /**
     * Styling runs through runSafely, so an exception from applyAll is passed to Logger2 and the
     * found list is still returned.
     */
    public <VT extends View> List<VT> findChildrenOfTypeLogged(Class<VT> type,
                                                               BaseStyle style) {
        List<VT> appList = findChildrenOfType(type);
        Logger2.logObjects(">vhld found ", appList.size(), " themables in ", this);
        ThreadHelper.runSafely(() -> style.applyAll(appList.toArray()),
                Logger2::logObjects);
        return appList;
    }
}
