/*
 * Model of a card shown in a tile grid, carrying its size, background, gravity, padding, click
 * handler, tags, a text key and an optional Callable that produces the card's data. A CardRenderer
 * does the view work: findHost asks it to create a TileContainer holder, and runUpdater asks it to
 * bind an item into one. createView uses the renderer's holder and, if anything goes wrong, builds
 * a plain TileContainer of the item's width and height instead. bindToView finds the holder stored
 * as a tag on the view and rebinds into it. Most setters return this so calls can be chained.
 */
package selvolix.smartalytics.app2.items.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.card.render.CardRenderer;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.concurrent.Callable;

/**
 * Warning : The hashCode() and equals() is not implemented.
 */
public class BaseItem<D> {

    /**
     * Renderer that creates and binds this item's holder; when it is null, runUpdater does
     * nothing.
     */
    protected CardRenderer<BaseItem> updater;

    protected Drawable background;

    protected int gravity;

    protected int padding;

    protected int width;

    protected int height;

    /**
     * Volatile, so a write from one thread is visible to reads on other threads.
     */
    public volatile boolean refreshing;

    protected Consumer<View> clickListener;

    protected Callable<D> supplier;

    protected String text;

    /**
     * Starts as an empty array rather than null, so getTags can be iterated without a check unless
     * setTags is later given null.
     */
    protected String[] tags = new String[]{};

    public BaseItem(CardRenderer<BaseItem> updater) {
        // Defaults to wrap-content width and height, with no supplier and no click listener.
        this(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, updater, null);
    }

    public BaseItem(int width, int height, Callable<D> supplier, CardRenderer<BaseItem> updater, Consumer<View> onClick) {
        this.width = width;
        this.height = height;
        this.supplier = supplier;
        this.updater = updater;
        this.clickListener = onClick;
    }

    public BaseItem(int width, int height, CardRenderer<BaseItem> updater, Consumer<View> onClick) {
        this(width, height, null, updater, onClick);
    }

    @Nullable
    public TileContainer findHost() {
        return ObjectUtils.callOrDefaultLogged(()
                -> this.updater.createHolder(this), null);
    }

    public <M extends BaseItem<D>> void runUpdater(TileContainer holder, M item) {
        // Any Throwable from binding is logged and swallowed, so a failing renderer does not
        // propagate to the caller.
        if (updater != null) try {
            updater.bindHolder(holder, item);
        } catch (Throwable t) {
            Logger2.logError(">rmcrdmdl updateui threw ", t);
        }
    }

    public void bindToView(View view) {
        // Finds the TileContainer kept among the view's tags and rebinds this item into it.
        runUpdater(UiUtils.getTagOfType(view, TileContainer.class), this);
    }

    public View createView() {
        View view;
        try {
            // findHost may return null or throw; either way, the catch builds a bare TileContainer
            // sized from width and height.
            view = this.findHost().getView();
        } catch (Throwable t) {
            view = new TileContainer(this.width, this.height).getView();
        }
        return view;
    }

    public Drawable getBackground() {
        return this.background;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPadding() {
        return this.padding;
    }

    public int getWidth() {
        return this.width;
    }

    @Nullable
    public Consumer<View> getClickListener() {
        return this.clickListener;
    }

    @Nullable
    public Callable<D> getSupplier() {
        return this.supplier;
    }

    public String getText() {
        return this.text;
    }

    public String[] getTags() {
        return this.tags;
    }

    @Nullable
    public CardRenderer<BaseItem> getUpdater() {
        return this.updater;
    }

    /**
     * The key a card is known by (favourites, history) is its text.
     */
    public BaseItem<D> setKey(String key) {
        return setText(key);
    }

    public BaseItem<D> setText(String text) {
        this.text = text;
        return this;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setValueFunction(Callable<D> supplier) {
        setSupplier(supplier);
    }

    public void setSupplier(Callable<D> supplier) {
        this.supplier = supplier;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public BaseItem<D> setClickListener(Consumer<View> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public BaseItem<D> setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    /**
     * Stores the array as given, without copying it.
     */
    public BaseItem setTags(String... tags) {
        this.tags = tags;
        return this;
    }
}
