/*
 * Builds a card row that shows an icon, two text lines and a looping Lottie animation in the
 * top-right corner, as a variant of the ImageTextCard layout. Only createHolder is overridden, and
 * it builds its own view tree. The icon sits inside a vertical wrapper with id 368741, the text
 * column is placed to the right of that wrapper, and the animation view is sized from a 28sp
 * height. The tree keeps the ids 10101, 10105, 10106 and 21401 that ImageTextCard.bindHolder looks
 * up. Binding is inherited from ImageTextCard.
 */
package selvolix.smartalytics.card.render;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.marginLayoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.relativeLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.applyProperty;
import static selvolix.smartalytics.ui.builder.ViewFactory.imageView;
import static selvolix.smartalytics.ui.builder.ViewFactory.lottieAnimationView;
import static selvolix.smartalytics.ui.builder.ViewFactory.relativeLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewProps.linearGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.withId;
import static selvolix.smartalytics.config2.TextThemes.groteskBoldTheme;
import static selvolix.smartalytics.theme3.AppTheme.getTextColor;
import static selvolix.smartalytics.app.wallet.InAppStore.applyToStore;

import android.view.Gravity;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.StaticItem;

public class AnimatedImageTextCard extends ImageTextCard {

    @SuppressWarnings("unchecked")
    @Override
    public TileContainer createHolder(StaticItem item) {
        TileContainer holder = newHolder(item);
        // The predicate registered with filter accepts only StaticItem values.
        holder.filter(v-> v instanceof StaticItem);
        RelativeLayout rootView = holder.getView();
        // The animation box has a 3:2 ratio. For example, if 28sp converts to 84px, w is 84 * 3 /
        // 2 = 126px. Integer division drops any half pixel, so 85px gives 127.
        int h = UiUtils.spToPx(28);
        int w = h * 3 / 2;
        RelativeLayout.LayoutParams iconParams = relativeLayoutParams(WRAP_CONTENT,
                WRAP_CONTENT,
                UiUtils.getDimensionPixelSize2(DimenIds.margin_default),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_default),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small));
        applyProperty(iconParams, p ->{
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        RelativeLayout.LayoutParams textParams = relativeLayoutParams(WRAP_CONTENT,
                MATCH_PARENT,
                UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny));
        // The text column is anchored to the icon wrapper through the literal id 368741, which
        // must stay equal to the withId value on that wrapper. Unlike the text column in
        // ImageTextCard, it has no LEFT_OF rule.
        applyProperty(textParams, p ->{
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.RIGHT_OF, 368741);
        });
        // The Lottie view gets the fixed w by h size and two small-margin values. Its rules pin it
        // to the top-right of the inner RelativeLayout.
        RelativeLayout.LayoutParams animationParams = relativeLayoutParams(w, h,
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small),
                UiUtils.getDimensionPixelSize2(DimenIds.margin_small));
        applyProperty(animationParams, p ->{
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        });
        // The variable is declared here and assigned inside the addView argument list, so the same
        // instance that goes into the layout can be configured after the tree is built.
        LottieAnimationView lottieAnimationView;
        // The inner RelativeLayout with id 21401 fills the width and takes the item's height. Its
        // three children are the icon wrapper, the text column and the animation view.
        rootView.addView(relativeLayout(
                withId(21401),
                verticalLinearLayout(
                          withId(368741),
                          marginLayoutParams(WRAP_CONTENT, MATCH_PARENT,
                                  UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
                                  UiUtils.getDimensionPixelSize2(DimenIds.margin_small),
                                  UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
                                  UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny)
                          ),
                          linearGravity(Gravity.CENTER),
                          imageView(
                                  withId(10101),
                                  iconParams,
                                  item.getIcon()
                          )
                ),
                verticalLinearLayout(
                        textParams,
                        linearGravity(Gravity.CENTER_VERTICAL),
                        textView(
                                layoutParams(WRAP_CONTENT, WRAP_CONTENT),
                                withId(10105),
                                textGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL),
                                item.getSubtitle(),
                                groteskBoldTheme(),
                                textSize(17f),
                                textColor(getTextColor())
                        ),
                        textView(
                                layoutParams(WRAP_CONTENT, WRAP_CONTENT),
                                withId(10106),
                                textSize(17f),
                                textGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL),
                                item.getTitle(),
                                item.getStyle(),
                                textColor(getTextColor())
                        )
                ),
                lottieAnimationView = lottieAnimationView(animationParams)
        ), layoutParams(MATCH_PARENT, item.getHeight()));
        // Restart mode with an infinite repeat count makes the animation loop from its first frame
        // without end once playAnimation starts it.
        lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);

        // The asset name comes from the store's name through callOrDefaultLogged, with
        // "ani_pro_feature.json" passed as the fallback. Any Throwable from loading or playing is
        // caught and dropped, so the holder is still returned when the animation cannot be set up.
        try {
            lottieAnimationView.setAnimation(
                    ObjectUtils.callOrDefaultLogged(()-> applyToStore(s-> s.getStoreName()), "ani_pro_feature.json")
                    );
            lottieAnimationView.playAnimation();
        } catch (Throwable e) {}

        // The listener is attached only when the item has one at creation time. The lambda
        // re-reads item.getClickListener() on each click instead of capturing it once.
        if (item.getClickListener() != null) {
            rootView.setOnClickListener(v2 -> item.getClickListener().accept(v2));
        }

        return holder;
    }

}
