/*
 * Builds a card with a cropped image, a title and a Markdown-rendered description, then fills it
 * from either an article or a story. bindArticle sets the title and description and hides the
 * image. bindStory hides the title, renders the story content, and loads the large image with
 * Glide at the given size with rounded corners; when there is no URL, it hides the image instead.
 * A failed image load broadcasts an overlay action carrying the URL and error details, and both
 * bind methods return the same card for chaining.
 */
package selvolix.smartalytics.charging;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.action.OverlayAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.eval.model.net.Story;
import selvolix.smartalytics.evaluation.Dimens;

import io.noties.markwon.Markwon;

public class StoryCardView extends ViewWrapper<ViewGroup> {

    ImageView thumbnailView;
    TextView titleText;
    TextView descriptionText;

    public StoryCardView() {
        // The fields are assigned inside the argument list, so all three children exist when the
        // constructor ends; -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT values.
        view = ViewFactory.verticalLinearLayout(LayoutParamsFactory.layoutParams(-1, -2),
                ViewProps.background(AppTheme.getCardDrawable()),
                thumbnailView = ViewFactory.imageView(LayoutParamsFactory.layoutParams(-1, -2), ImageView.ScaleType.CENTER_CROP),
                titleText = ViewFactory.textView(LayoutParamsFactory.layoutParams(-1, -2),
                        AppTheme.getTextColor(), ViewProps.textSize(18f), AppTheme.getRegularTypeface(),
                        ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_medium), UiUtils.getDimensionPixelSize2(Dimens.margin_large))),
                descriptionText = ViewFactory.textView(LayoutParamsFactory.layoutParams(-1, -2), AppTheme.getTextColor(), ViewProps.textSize(14f), AppTheme.getBoldTypeface(),
                        ViewProps.padding(UiUtils.getDimensionPixelSize2(Dimens.margin_medium)))
                );
        // Caps the thumbnail at 400 pixels high.
        thumbnailView.setMaxHeight(400);
    }

    /** Assign the basic details */
    public StoryCardView bindArticle(InsightArticle article) {
        titleText.setText(article.getTitle());
        String description = article.getDescription();
        if (description != null) {
            // Each call creates a Markwon instance and renders the Markdown into descriptionText;
            // a null description leaves the text as it was.
            Markwon.create(view.getContext()).setMarkdown(descriptionText, description);
        }
        thumbnailView.setVisibility(View.GONE);
        return this;
    }

    /**
     * mw and mh are the pixel size Glide resizes the image to through override.
     */
    public StoryCardView bindStory(Story story, int mw, int mh) {
        titleText.setVisibility(View.GONE);
        if (story.content != null) {
            Markwon.create(view.getContext()).setMarkdown(descriptionText, story.content);
        }
        if (story.largeImageUrl != null) {
            Logger2.logObjects(">str hld large image ", story.largeImageUrl);
            RequestBuilder<Drawable> br = Glide.with(thumbnailView)
                    .load(story.largeImageUrl)
            .override(mw, mh);
            // apply returns the builder to keep using, hence the reassignment; corners are rounded
            // with a 15 pixel radius.
            br = br.apply(RequestOptions.bitmapTransform(new RoundedCorners(15)));
            br.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException loadException, Object model,
                        com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    StringBuilder message = new StringBuilder("from ").append(story.largeImageUrl).append("\n\n").append(Formats.stackTraceToString(loadException));
                    if (loadException != null) {
                        // Each root cause is appended with its string form and its message.
                        for (Throwable cause : loadException.getRootCauses()) {
                            message.append("\n\n").append(cause.toString()).append("/\n").append(cause.getMessage());
                        }
                    }
                    ActivityLauncher.broadcastAction(new OverlayAction("Image load failed", message.toString()));
                    // Returning false lets Glide go on with its usual failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false leaves Glide to set the drawable into thumbnailView as
                    // usual.
                    return false;
                }
            });
            br.into(thumbnailView);
        }
        else {
            thumbnailView.setVisibility(View.GONE);
        }
        return this;
    }

}
