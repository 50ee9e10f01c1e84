/*
 * A self-building item that shows a match score. The constructor wires a click that broadcasts an
 * action to open DeviceSelectActivity, findHost builds the tile (score text, label, arrow, rounded
 * background), and runUpdater registers with TestStats so each delivered success percentage is
 * written into the score view. The score view is found again by id 1389 through scoreView, so the
 * holder passed to runUpdater needs the layout that findHost builds.
 */
package selvolix.smartalytics.card;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.card.render.TitleCardRenderer;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.data.stats.TestStats;
import selvolix.smartalytics.market.activity.DeviceSelectActivity;

import io.selvolix.zinny.R;

public class PhoneMatchingCard extends BaseItem<Double> {

    /**
     * Text, colors and the arrow drawable are read from resources and the theme when the card is
     * constructed; labelStyle is not assigned in this class and is handed to the label as it is.
     */
    protected String matchingScoreText = UiUtils.getString2(R.string.phone_matching_score);
    protected int textColor = AppTheme.getSecondaryTextColor();
    protected int paintColor = AppTheme.getPassColor();
    protected Drawable arrowIcon = UiUtils.getDrawable2(R.drawable.ic_arrow_right_white_v);
    protected TextStyle labelStyle;

    public PhoneMatchingCard() {
        // The ActivityAction keeps the current activity open (setFinish(false)) and goes out
        // through ActivityLauncher.broadcastAction.
        super(-1, -2, null, view -> {

            ActivityAction actionIntent = new ActivityAction(DeviceSelectActivity.class);
            actionIntent.setFinish(false);
            ActivityLauncher.broadcastAction(actionIntent);
        });

    }

    @Override
    @Nullable
    public TileContainer findHost() {
        // Example sizes for a 1000x300 tile: arrow 300 / 4 = 75 px square, score box 200x200,
        // label 600 px wide, background corner depth 300 / 8 = 37.
        int width = getWidth();
        int height = getHeight();
        int margin = UiUtils.getDimensionPixelSize2(R.dimen.margin_medium);
        int largeMargin = UiUtils.getDimensionPixelSize2(R.dimen.margin_large);
        int rightItemSize = height / 4;
        int childWidth  = width / 5;
        int childHeight = height * 2 / 3;
        int textViewWidth = width * 3 / 5;

        int resultTextColor = textColor;
        TileContainer tileContainer = new TileContainer(width, height);
        // The filter predicate accepts items whose updater is a TitleCardRenderer.
        tileContainer.filter(item -> ((BaseItem) item).getUpdater() instanceof TitleCardRenderer);

        RelativeLayout tCardLayout = tileContainer.getView();
        // The arrow gets id 4351 and sits at the right, vertically centered; the row's LEFT_OF
        // rule refers to this id, so the row ends where the arrow starts.
        RelativeLayout.LayoutParams arrowParams = LayoutParamsFactory.relativeLayoutParams(rightItemSize, rightItemSize, margin / 2, 0, 0, 0);
        ViewFactory.applyProperty(arrowParams, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        ImageView arrowView = ViewFactory.imageView(arrowParams,
                ViewProps.withId(4351),
                arrowIcon, ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams rowParams = LayoutParamsFactory.relativeLayoutParams(-1, -2);
        ViewFactory.applyProperty(rowParams, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rp.addRule(RelativeLayout.LEFT_OF, 4351);
            rp.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        // Score text starts empty and is filled later by setScore; its id 1389 is the one
        // scoreView looks up.
        TextView scoreView = ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(childWidth, childHeight),
                ViewProps.withId(1389),
                resultTextColor,
                ViewProps.textGravity(Gravity.CENTER),
                ViewProps.textSize(32f),
                FontCache.getBoldTypefaceOrLoad()
        );
        LinearLayout row = ViewFactory.horizontalLinearLayout(rowParams,
                scoreView,
                ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(textViewWidth, -2),
                        ViewProps.withId(2415),
                        resultTextColor,
                        ViewProps.textSize(17f),
                        ViewProps.textGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL),
                        matchingScoreText,
                        FontCache.getRegularTypeface(),
                        labelStyle
                )
        );
        // Wrapper holds both arrow and row with margin_large right padding; it, not the tile,
        // receives the rounded background.
        View contentView = ViewFactory.relativeLayout(LayoutParamsFactory.marginLayoutParams(-1, -2),
                ViewProps.padding(0, 0, largeMargin, 0),
                arrowView,
                row
        );

        tCardLayout.addView(contentView, LayoutParamsFactory.marginLayoutParams(-1, -2));
        // Single line keeps a long score from wrapping inside its fixed-size box.
        scoreView.setSingleLine();

        row.setGravity(Gravity.CENTER);
        Drawable background = createBackground(width, height, height / 8);
        contentView.setBackground(background);

        // Clicks on the whole tile go to the listener given to the constructor, read back through
        // getClickListener.
        tCardLayout.setOnClickListener(v -> getClickListener().accept(v));

        return tileContainer;
    }

    /**
     * Fills a rounded rectangle of the given size in paintColor; depth is the corner argument,
     * height / 8 when called from findHost.
     */
    public Drawable createBackground(int width, int heigth, int depth) {

        Paint barPaint = new Paint();
        barPaint.setColor(paintColor);

        return selvolix.smartalytics.app2.ViewFactory.createRoundRectDrawable(width, heigth, depth, barPaint);
    }


    @Override
    public <M extends BaseItem<Double>> void runUpdater(TileContainer holder, M item) {

        // The callback runs whenever TestStats delivers a success percentage and looks the score
        // view up in this holder on each call.
        TestStats.addTestStats((successPercentage) -> {

            setScore(scoreView(holder), successPercentage);
        });
    }

    /**
     * A null score leaves the previous text; otherwise e.g. 87.0 is formatted with zero decimals
     * and gets a percent sign, giving "87%".
     */
    void setScore(TextView scoreView, @Nullable Double score) {

        if (score != null)
            scoreView.setText(Formats.formatFloat(score.floatValue(), 0) + "%");
    }

    /**
     * The cast assumes the content view with id 1389 is the TextView built in findHost.
     */
    public TextView scoreView(TileContainer holder) {
        return (TextView)holder.findContentView(1389);
    }
}
