/*
 * Popup overlay for choosing the AI persona. It shows a "Free" heading with the excluded personas,
 * then a looping store animation, then the other choices, and marks the current persona with a
 * green check and no click action. Tapping another row calls selectPersona. That method sets the
 * persona when it is in the excluded list or the store reports a pending state, and otherwise
 * opens the main activity; the popup is dismissed in both cases.
 */
package selvolix.smartalytics.charging;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.insights.InsightManager;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PersonaPickerPopup extends Overlay {

    LottieAnimationView proAnimation;
    Drawable checkIcon;

    public PersonaPickerPopup() {
        titleText.setTextSize(AppTheme.getTitleTextSize());
        checkIcon = UiUtils.getDrawable2(DrawableRes2.ic_green_check_in_circle);
        // Theme icon size scaled by 2, used as the animation's width and height.
        Pair imagePair = AppTheme.getIconSizePair(2f);
        setTitle("Select AI persona");
        LinearLayout contentItems = ViewFactory.verticalLinearLayout(
                LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT)
                , ViewProps.linearGravity(Gravity.CENTER_HORIZONTAL)
                , ViewFactory.textView(
                        LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                        ,ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)
                        ,"Free"
                        ,ViewProps.textColor(AppTheme.getTextColor())
                        ,ViewProps.textSize(AppTheme.getTitleTextSize())
                        ,AppTheme.getRegularTypeface()
                )
        );

        // Read once, so the rows are not updated if the persona changes while the popup is open.
        String currentPersona = InsightManager.currentPersona();
        // These rows go under the "Free" heading, and selectPersona accepts them without asking
        // the store.
        for(String persona : InsightManager.excludedPersonas) {
            contentItems.addView(buildPersonaRow(persona, persona.equals(currentPersona)));
        }

        RelativeLayout.LayoutParams animationParams = LayoutParamsFactory.relativeLayoutParams(
                (Integer) imagePair.first, (Integer) imagePair.second
                , UiUtils.getDimensionPixelSize2(DimenIds.margin_small)
                , UiUtils.getDimensionPixelSize2(DimenIds.margin_small));
        ViewFactory.apply(animationParams, lp -> {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        });
        contentItems.addView(ViewFactory.horizontalLinearLayout(
                LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0, AppTheme.getMarginLarge(), 0, 0)
                , ViewProps.linearGravity(Gravity.CENTER)
                , proAnimation = ViewFactory.lottieAnimationView(
                        animationParams
                )
        ));
        // Mode 1 is RESTART and count -1 is INFINITE, so the animation loops.
        proAnimation.setRepeatMode(1);
        proAnimation.setRepeatCount(-1);
        try {
            // The asset name is the store name from InAppStore, or "ani_pro_feature.json" if that
            // call throws. Any error while loading or starting the animation is dropped, and the
            // rest of the popup is still built.
            String animName = ObjectUtils.callOrDefaultLogged(
                    () -> InAppStore.applyToStore(InAppStore::getStoreName)
                    , "ani_pro_feature.json");
            proAnimation.setAnimation(animName);
            proAnimation.playAnimation();
        } catch (Throwable t) {
        }
        // The remaining choices follow the animation, each compared against the same current
        // persona.
        for(String persona : InsightManager.personaChoices()) {
            contentItems.addView(buildPersonaRow(persona, persona.equals(currentPersona)));
        }

        contentContainer.addView(contentItems);
    }

    /**
     * Builds one row with a centered label. Only an unselected row gets a click action, so tapping
     * the current persona does nothing; a selected row also gets the check icon.
     */
    View buildPersonaRow(String persona, boolean isSelected) {
        RelativeLayout.LayoutParams labelParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.apply(labelParams, lp -> lp.addRule(RelativeLayout.CENTER_IN_PARENT));
        Object checkView = "";
        if (isSelected) {
            RelativeLayout.LayoutParams checkParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            ViewFactory.apply(checkParams, lp -> {
                // 0x397E9 is the id of the label below, and the check sits to its right, so both
                // values must match.
                lp.addRule(RelativeLayout.RIGHT_OF, 0x397E9);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            });
            checkView = ViewFactory.imageView(
                    checkParams
                    ,checkIcon
            );
        }
        return ViewFactory.relativeLayout(
                LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT)
                , isSelected ? "" : ViewProps.viewAction(view -> selectPersona(persona))
                , ViewFactory.textView(
                        ViewProps.withId(0x397E9)
                        ,labelParams
                        ,ViewProps.padding(AppTheme.getMarginSmall())
                        ,ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)
                        ,persona
                        ,ViewProps.textColor(AppTheme.getTextColor())
                        ,ViewProps.textSize(AppTheme.getLargeTextSize())
                        ,AppTheme.getBoldTypeface()
                )
                , checkView
        );
    }

    /**
     * For example, a persona outside excludedPersonas, with isPending giving false, leaves the
     * persona unchanged and opens the main activity; isPending falls back to false when the store
     * call cannot answer.
     */
    void selectPersona(String persona) {
        boolean isExcluded = InsightManager.excludedPersonas.contains(persona);
        // The store is queried only for personas outside excludedPersonas, because || stops at the
        // first true.
        boolean isAccessible = isExcluded
                || (Boolean) InAppStore.applyToStoreOr(InAppStore::isPending, false);
        if(!isAccessible) {
            ActivityLauncher.broadcastAction(new ActivityAction(AppState.mainActivityClass));
        }
        else {
            InsightManager.setPersona(persona);
        }
        // The popup closes whichever branch ran.
        dismiss((View)null);
    }
}
