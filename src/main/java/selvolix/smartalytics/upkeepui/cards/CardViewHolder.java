/*
 * Wraps an inflated card layout and resolves its icon, title, description, action button and
 * groups by id, so callers fill a card without view lookups. Every constructor ends in the
 * ViewGroup one, which the no-argument form reaches through the default card layout. bind sets the
 * three content views, and setAction draws a label on the button and wires its click. Both return
 * this for chaining.
 */
package selvolix.smartalytics.upkeepui.cards;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;
import selvolix.smartalytics.modules.ColorRes2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.IdRes2;
import selvolix.smartalytics.modules.LayoutRes2;

public class CardViewHolder extends ViewWrapper<ViewGroup> {
    public ImageView cardImage;
    public TextView titleText, descriptionText;
    public LinearLayout titleGroup, detailsGroup;
    public FullyRoundedButton actionButton;
    /**
     * Label layer drawn on the action button; null until setAction.
     */
    public TextMarker actionRow;

    public CardViewHolder(@LayoutRes int layoutRes) {
        this((ViewGroup) UiUtils.inflateView(layoutRes));
    }
    public CardViewHolder() {
        this(LayoutRes2.view_card);
    }

    public CardViewHolder bind(@Nullable Drawable icon, @Nullable String title, @Nullable String message ){
        cardImage.setImageDrawable(icon);
        titleText.setText(title);
        descriptionText.setText(message);
        return this;
    }

    /**
     * The layout must contain an action_button view, because it is styled here straight after
     * lookup. The card background is tinted with the theme's card colour.
     */
    public CardViewHolder(ViewGroup view) {
        this.view = (ViewGroup) view;
        this.cardImage = this.view.findViewById(IdRes2.card_image);
        this.titleText = this.view.findViewById(IdRes2.card_title_text);
        this.descriptionText = this.view.findViewById(IdRes2.card_description_text);
        this.actionButton = this.view.findViewById(IdRes2.action_button);
        this.actionButton.setBackgroundInsets(UiUtils.getColor(ColorRes2.purple),
                UiUtils.getDimensionPixelSize2(DimenRes2.margin_tiny));
        this.titleGroup = this.view.findViewById(IdRes2.title_group);
        this.detailsGroup = this.view.findViewById(IdRes2.details_group);
        view.setBackgroundTintList(ColorStateList.valueOf(AppTheme.getCardBkColor()));
    }

    /**
     * The label fills the middle of the button, from 15% to 85% of its width and from 35% to 65%
     * of its height. Each call adds another text layer and replaces the click listener.
     */
    public CardViewHolder setAction(String text, Runnable callback) {
        actionRow = actionButton.addTextLayer(text, Color.WHITE,
            new RelativeRect(0.15f ,0.35f ,0.85f, 0.65f ));
        actionRow.setGravity(Gravity.CENTER);
        actionButton.setOnClickListener(v->callback.run());
        return this;
    }
}
