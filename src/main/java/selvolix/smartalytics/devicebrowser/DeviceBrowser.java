/*
 * Builds a swipeable screen that shows one device lineup at a time: its image, price, match-score
 * bubble, favorite heart, buy button and a grid of property rows. The constructor stores sizes and
 * callbacks and runs setupViews, which inflates the layout, measures widths, wires arrows, layers,
 * sort bar and buy button in an order where each step uses fields set by the one before. Lineups
 * enter through updateLineups (on becoming visible, on sort change, or via applyMatchingLineups
 * when favorites mode flips), which sorts them, picks a start index, counts matches and calls
 * showCurrentLineup. Arrows, flings and the search panel only move lineupIndex and call
 * showCurrentLineup again, while scrolling the properties list shrinks the image header through
 * onScrolled.
 */
package selvolix.smartalytics.devicebrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.caverock.androidsvg.SVG;
import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import com.bumptech.glide.Glide;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.RefreshScheduler;
import selvolix.smartalytics.cards2.TopBarView;
import selvolix.smartalytics.app.gesture.FlingListener;
import selvolix.smartalytics.math.Stepper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.market.model.net.sell.DeviceListing;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;
import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.helpdesk.StringIds;
import selvolix.smartalytics.listings.sort.ListingFormatter;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.SmartScrollView;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.DrawableRenderer;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Extends RefreshScheduler over a ViewGroup root; the inherited view field holds the inflated
 * layout, and the inherited addTasks queues the property-row steppers built in showProperties.
 */
public class DeviceBrowser extends RefreshScheduler<ViewGroup>
{
	//
	//	data
	//
	protected Consumer<Collection<DeviceListing>> selectionCallback;
	
	/**
	 * Sorted list set only by updateLineups and null before its first call; lineupIndex indexes it
	 * and wraps around in scrollLeft and scrollRight.
	 */
	protected List<ListingLineup> lineups;
	
	/**
	 * Set in setupArrows to 76% of contentWidth; onScrolled never narrows the flexible group below
	 * it.
	 */
	protected int minFlexWidth;
	/**
	 * Set in setupViews to contentWidth, the width of the flexible group when the header is fully
	 * expanded.
	 */
	protected int maxFlexWidth;
	/**
	 * Half the screen width, the tallest the image header may be; setFlexibleHeight clamps to it.
	 */
	protected int maxFlexHeight;
	/**
	 * Current header height, always kept between 0 and maxFlexHeight by setFlexibleHeight.
	 */
	protected int flexHeight;
	
	/**
	 * Handed to each PropertyComparisonRow built in showProperties.
	 */
	protected float sliderRatio = 0.47f;
	protected int lineupIndex;
	/**
	 * Number of lineups whose matching score is at least 1.0, recounted in each updateLineups
	 * call.
	 */
	protected int matchingCount;
	
	protected int totalWidth;
	protected int totalHeight;
	/**
	 * Screen width minus the browser group's left and right padding, e.g. 1080 with 40 + 40
	 * padding gives 1000.
	 */
	protected int contentWidth;
	/**
	 * Arrow icon side length, 12% of contentWidth, e.g. 120 for a contentWidth of 1000.
	 */
	protected int indicatorSize;
	
	/**
	 * A third of the total width, e.g. 360 for 1080; onFling ignores horizontal values whose
	 * magnitude does not exceed it.
	 */
	protected int swipeThreshold;
	
	/**
	 * Chooses the source list: favorite lineups when true, all lineups when false.
	 */
	protected boolean showingFavorites;
	
	//
	//	view
	//
	protected View browserGroup;
	
	protected TopBarView topBar;
	protected CompositeView compositeView;
	public ListingSearchView lineupPanel;
	
	public FullyRoundedButton buyButton;
	public TextMarker buyLabel;
	
	protected View animatedGroup;
	protected View flexibleGroup;
	
	protected ImageView searchButton;
	protected ImageView favoriteButton;
	protected ImageView filterButton;
	protected ImageView leftArrow;
	protected ImageView rightArrow;
	
	protected Drawable favoriteIcon;
	protected  Drawable phoneIcon;
	
	protected ViewGroup.MarginLayoutParams leftArrowParams;
	protected ViewGroup.MarginLayoutParams rightArrowParams;
	protected ViewGroup.MarginLayoutParams flexibleParams;
	
	protected GestureDetector gestureDetector;
	
	/**
	 * The Glide target of the latest image load, kept so it can be cleared before the next load
	 * starts.
	 */
	private com.bumptech.glide.request.target.CustomTarget<Drawable> imageTarget;
	
	/**
	 * Run by the filter button in the top bar.
	 */
	protected Runnable closeAction;
	
	protected TextView titleText;
	
	protected TextView specsText;
	protected TextView priceText;
	
	protected SmartScrollView scrollView;
	protected ScrollListener scrollListener;
	
	protected GridLayout propertiesGrid;
	
	/**
	 * Canvas layers drawn by compositeView: the loaded image, a smaller placeholder phone icon,
	 * and the favorite heart; scoreBubble carries scoreText and matchLabel as annotations.
	 */
	DrawableRenderer selectedLayer;
	DrawableRenderer secondaryLayer;
	DrawableRenderer favoriteLayer;
	PathShape<?> scoreBubble;
	TextMarker scoreText;
	TextMarker matchLabel;
	
	protected SortOrderBar sortPicker;
	
	
	//
	//	init
	//
	
	public DeviceBrowser(int width, int height, TopBarView topBar, Runnable closeCallback,
			Consumer<Collection<DeviceListing>> selectionCallback)
	{
		// Sizes, top bar and callbacks are stored before setupViews because it reads totalWidth
		// and topBar right away.
		this.totalWidth = width;
		this.totalHeight = height;
		// E.g. a width of 1080 gives a header of at most 540 px.
		maxFlexHeight = width / 2;
		this.topBar = topBar;
		this.closeAction = closeCallback;
		this.selectionCallback = selectionCallback;
		
		setupViews();
	}
	
	/**
	 * Reached by tapping the price text; the view intent is passed to startActivitySafely.
	 */
	void openPlayStore()
	{
		Uri webPage = Uri.parse("https://play.google.com/store/apps");
		Intent webIntent = new Intent(Intent.ACTION_VIEW, webPage);
		startActivitySafely(webIntent);
	}
	
	void setupArrows()
	{
		// Arrow size is derived from contentWidth, so setupViews must compute contentWidth before
		// calling this method.
		indicatorSize = ObjectUtils.floor(contentWidth * 0.12f);
		
		final Bitmap leftIcon, rightIcon;
		
		// If the SVG cannot be loaded or rendered the arrows are left without images, but sizes,
		// margins and click handlers below are still set.
		try
		{
			SVG svg = selvolix.smartalytics.app2.ViewFactory.loadSvg("v_slider_indicator.svg");
			
			// One SVG rotated by 90 and 270 degrees yields the left and right arrows.
			leftIcon = selvolix.smartalytics.app2.ViewFactory.renderSvgBitmap(svg, indicatorSize, indicatorSize, 90);
			leftArrow.setImageBitmap(leftIcon);
			rightIcon = selvolix.smartalytics.app2.ViewFactory.renderSvgBitmap(svg, indicatorSize, indicatorSize, 270);
			rightArrow.setImageBitmap(rightIcon);
		}
		catch(Exception e) {}
		
		minFlexWidth = ObjectUtils.floor(contentWidth * 0.76f);
		
		leftArrowParams = (ViewGroup.MarginLayoutParams)UiUtils.getLayoutParams(leftArrow);
		// Centres the arrow on the fully expanded header, e.g. (540 - 120) / 2 = 210; onScrolled
		// recomputes this as the header shrinks.
		leftArrowParams.topMargin = (maxFlexHeight - indicatorSize) / 2;
		leftArrow.setOnClickListener(view -> scrollLeft());
		
		rightArrowParams = (ViewGroup.MarginLayoutParams)UiUtils.getLayoutParams(rightArrow);
		rightArrowParams.topMargin = (maxFlexHeight - indicatorSize) / 2;
		rightArrow.setOnClickListener(view -> scrollRight());
	}
	
	void setupLayers()
	{
		// Starts the image canvas at full header height before any layers are added.
		setFlexibleHeight(maxFlexHeight);
		
		// Relative bounds covering the middle half of the width and 5% to 95% of the height.
		final RelativeRect mainPhoneRect = new RelativeRect(0.25f, 0.05f, 0.75f, 0.95f);
		selectedLayer = new DrawableRenderer(UiUtils.getDrawable2(DrawableIds.bk_rect_rounded4_lt_gray));
		selectedLayer.setAllowEnlarge(true);
		selectedLayer.setHeightFlag((byte)31);
		selectedLayer.setWidthFlag((byte)11);
		selectedLayer.setRelativeBounds(mainPhoneRect);
		compositeView.addLayer(selectedLayer);
		
		// Smaller centred layer that shows the placeholder phone icon while an image loads or
		// after it fails.
		secondaryLayer = new DrawableRenderer(UiUtils.getDrawable2(DrawableIds.bk_rect_rounded4_lt_gray));
		secondaryLayer.setAllowEnlarge(true);
		secondaryLayer.setHeightFlag((byte)31);
		secondaryLayer.setWidthFlag((byte)11);
		secondaryLayer.setRelativeBounds(new RelativeRect(0.4f, 0.2f, 0.6f, 0.8f));
		compositeView.addLayer(secondaryLayer);
		
		installLayerTouchListener();
	}
	
	void refreshOverlays()
	{
		// Clearing the shared end group first makes each add method below find its button missing
		// and create a fresh one, in search, favorite, filter order.
		final ViewGroup endGroup = topBar.getEndGroup();
		endGroup.removeAllViews();
		
		// search
		addSearchButton(endGroup);
		addFavoriteButton(endGroup);
		
		// filter
		addFilterButton(endGroup);
	}
	
	void scrollRight()
	{
		// Wraps past the end, e.g. with 5 lineups index 4 becomes 0.
		lineupIndex++;
		if(lineupIndex >= lineups.size()) lineupIndex = 0;
		
		showCurrentLineup();
		
		Analytics2.trackName("click_cyns_scroll_right");
	}
	
	void scrollLeft()
	{
		// Wraps before the start, e.g. with 5 lineups index 0 becomes 4.
		lineupIndex--;
		if(lineupIndex < 0) lineupIndex = lineups.size() - 1;
		
		showCurrentLineup();
		
		Analytics2.trackName("click_cyns_scroll_left");
	}
	
	void showSearch()
	{
		// Leaves favorites mode first, so the panel receives the full lineup list that
		// applyMatchingLineups loads.
		if(showingFavorites) toggleFavorites();
		
		// The panel is created once and added full size to the root view (-1 is match-parent);
		// later calls only hand it the current list.
		if(lineupPanel == null)
		{
			lineupPanel = new ListingSearchView(lineups, this::selectLineup);
			ViewGroup.LayoutParams params = selvolix.smartalytics.app2.ViewFactory.createLayoutParams(-1, -1);
			view.addView(lineupPanel.getView(), params);
		}
		else lineupPanel.setLineups(lineups);
		
		lineupPanel.setVisibility2(View.VISIBLE);
		lineupPanel.searchEdit.requestFocus();
		
		// Forces the soft keyboard up so the focused search field can be typed into at once.
		InputMethodManager imm = (InputMethodManager)Session.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	void toggleFavorites()
	{
		// Flips the mode, then flips it back when the new source list is null or empty, so the
		// mode only changes when there is something to show.
		showingFavorites = !showingFavorites;
		
		if(!applyMatchingLineups())
		{
			showingFavorites = !showingFavorites;
		}
	}
	
	void onSearchClick()
	{
		// Acts as a toggle: closes the search panel if it is showing, otherwise opens it.
		if(isSearchShown())
		{
			hideBrowser();
		}
		else
		{
			showSearch();
		}
	}
	
	void updateSelectionIcon()
	{
		// Holds whichever source list is active, not only favorites.
		Collection<ListingLineup> favorites = showingFavorites ? DeviceSelector.getFavoriteLineups() :
																	DeviceSelector.getLineups();
		
		// With nothing in the source list the button shows no image.
		if(favorites == null || favorites.isEmpty())
		{
			favoriteButton.setImageDrawable(null);
		}
		else
		{
			// In favorites mode the button shows the matching-devices icon, otherwise the favorite
			// icon.
			favoriteButton.setImageDrawable(showingFavorites ? AppTheme.getTintedDrawable(DrawableIds.ic_matching_devices_v) : favoriteIcon);
		}
		
		// also update the title
		String listingsHeader = showingFavorites ? Formats.format2(UiUtils.getString2(StringIds.favorites_template),
														favorites.size()) :
													Formats.format2(UiUtils.getString2(StringIds.selection_matching_template),
														matchingCount, lineups.size());
		
		// The header shows the favorites count in favorites mode, otherwise matchingCount out of
		// the total lineups.
		titleText.setText(listingsHeader);
	}
	
	void addFavoriteButton(ViewGroup container)
	{
		// A button is only built when none exists or the container no longer holds it, which
		// refreshOverlays guarantees by clearing the group.
		if(favoriteButton == null || container.indexOfChild(favoriteButton) < 0)
		{
			// -2 is wrap-content for both width and height; a tap toggles favorites mode.
			favoriteButton = ViewFactory.imageView(LayoutParamsFactory.layoutParams(new int[]{-2, -2}),
					ViewProps.padding(UiUtils.spToPx(8.0f), UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny)),
					favoriteIcon, ViewProps.viewAction(view -> toggleFavorites()));
			container.addView(favoriteButton);
		}
	}
	
	void addSearchButton(ViewGroup container)
	{
		if(searchButton == null || container.indexOfChild(searchButton) < 0)
		{
			searchButton = ViewFactory.imageView(LayoutParamsFactory.layoutParams(new int[]{-2, -2}),
					ViewProps.padding(UiUtils.spToPx(8.0f), UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny)),
					AppTheme.getTintedDrawable(DrawableIds.ic_search_v),
					ViewProps.viewAction(view -> onSearchClick()));
			container.addView(searchButton);
		}
	}
	
	public void onBuyClick(View view)
	{
		// Reads the current lineup's listings through callOrDefaultLogged with null as the
		// default; only a non-empty set is passed to selectionCallback.
		Set<DeviceListing> listings = ObjectUtils.callOrDefaultLogged(
											() -> getCurrentLineup().getListings(), null);
		
		if(listings != null && !listings.isEmpty())
		{
			selectionCallback.accept(listings);
		}
	}
	
	//
	//	business logic
	//
	
	void showCurrentLineup()
	{
		// Every refresh step runs inside one catch of Throwable, so an empty listing set or a bad
		// index is only logged and the screen keeps what it showed before.
		try
		{
			final ListingLineup lineup = lineups.get(lineupIndex);
			
			// Copied into a list so the first listing can be taken by index; that listing supplies
			// the name, favorite key, score and properties shown.
			final List<DeviceListing> listings = new ArrayList<>(lineup.getListings());
			Logger2.logObjects(">devbrw showing ", listings);
			
			final DeviceListing firstListing = listings.get(0);
			specsText.setText(ListingFormatter.formatListingName(firstListing));
			
			priceText.setText(formatPrice(lineup));
			
			// favorite
			updateFavoriteIcon(firstListing.getDeviceKey());
			
			//  image
			final List<String> imageUrls = DeviceSelector.imageUrls(lineup);
			// The first image URL, or the default null when the list is empty.
			String url = ObjectUtils.callOrDefaultLogged(
								() -> imageUrls.get(0), null);
			
			Logger2.logObjects(">devbrw img url ", url);
			
			final com.bumptech.glide.RequestBuilder<Drawable> drawableRequest = Glide.with(compositeView).asDrawable();
			drawableRequest.load(url);
			// While loading, and after a failure, the image layer is emptied and the placeholder
			// phone icon is shown; on success the image replaces the placeholder.
			final com.bumptech.glide.request.target.CustomTarget<Drawable> callback = new com.bumptech.glide.request.target.CustomTarget<Drawable>()
			{
				@Override
				public void onResourceReady(@NonNull Drawable image, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition)
				{
					selectedLayer.setTarget(image);
					secondaryLayer.setTarget((Drawable)null);
					
					compositeView.invalidate();
				}
				
				@Override
				public void onLoadCleared(@Nullable Drawable image) {}
				
				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable)
				{
					selectedLayer.setTarget((Drawable)null);
					secondaryLayer.setTarget(phoneIcon);
					
					compositeView.invalidate();
				}
				
				@Override
				public void onLoadStarted(@Nullable Drawable placeholder)
				{
					selectedLayer.setTarget((Drawable)null);
					secondaryLayer.setTarget(phoneIcon);
					
					compositeView.invalidate();
				}
			};
			
			Double matchingScore = firstListing.getMatchingScore();
			
			// The previous target is cleared before the new load starts, so a late result for an
			// earlier lineup cannot overwrite this one.
			if(imageTarget != null) Glide.with(compositeView).clear(imageTarget);
			imageTarget = callback;
			drawableRequest.into(callback);
			
			// The score bubble is rebuilt only when the first listing carries a score.
			if(matchingScore != null)
			{
				// show score
				showMatchScore(matchingScore);
			}
			
			showProperties(firstListing);
			
			// Called last so the buy button reflects the lineup just displayed.
			updateBuyButton(lineup);
		}
		catch(Throwable e)
		{
			Logger2.logObjects(e);
		}
	}
	
	//
	//	calc
	//
	
	boolean applyMatchingLineups()
	{
		// Returns false without touching lineups when the active source is null or empty;
		// toggleFavorites relies on this to undo its flip.
		Collection<ListingLineup> mainList = showingFavorites ? DeviceSelector.getFavoriteLineups() :
														DeviceSelector.getLineups();
		
		if(mainList == null || mainList.isEmpty()) return false;
		
		updateLineups(mainList);
		
		updateSelectionIcon();
		
		return true;
	}
	
	@Nullable
	public ListingLineup getCurrentLineup()
	{
		// Returns null when no list is loaded yet or lineupIndex is outside it.
		if(lineups != null)
		{
			int n = lineups.size();
			if(lineupIndex >= 0 && lineupIndex < n) return lineups.get(lineupIndex);
		}
		
		return null;
	}
	
	public void hideBrowser()
	{
		// Hides the search panel and the keyboard; callers only reach it once the panel exists.
		lineupPanel.setVisibility2(View.GONE);
		BaseActivity.toggleKeyboard(false, view, 0);
	}
	
	protected void setupViews()
	{
		// graphics
		favoriteIcon = UiUtils.getDrawable2(DrawableIds.ic_favorite_on_v);
		
		phoneIcon = UiUtils.getDrawable2(DrawableIds.ic_mobile_phone_v);
		// Alpha 136 of 255 draws the placeholder phone at about half opacity.
		phoneIcon.setAlpha(136);
		
		final int leftTop = UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny);
		favoriteIcon.getIntrinsicWidth();
		favoriteIcon.getIntrinsicHeight();
		
		Drawable searchIcon = UiUtils.getDrawable2(DrawableIds.ic_search_v);
		
		// device browser
		view = (ViewGroup)UiUtils.inflateView(LayoutIds.view_device_browser);
		view.setBackgroundColor(AppTheme.getScreenBkColor());
		// The touch listener feeds the gesture detector without consuming events; the empty click
		// listener makes the root clickable so touches stop at this screen.
		view.setOnTouchListener(this::onTouch);
		view.setOnClickListener(v -> {});
		
		// top bar for browser
		refreshOverlays();
		
		// Depends on totalWidth, which the constructor sets before calling this method.
		swipeThreshold = totalWidth / 3;
		gestureDetector = new GestureDetector(view.getContext(),
									new FlingListener(this::onFling));
		
		// browser sliding group
		browserGroup = view.findViewById(ResIds.browser_group);
		browserGroup.setBackgroundColor(AppTheme.getScreenBkColor());
		// Each layout change of the browser group repositions the top of the properties grid in
		// onLayoutChange.
		browserGroup.addOnLayoutChangeListener(this::onLayoutChange);
		
		int horizontalPadding = browserGroup.getPaddingLeft() + browserGroup.getPaddingRight();
		// contentWidth must be set here, before setupArrows and before the flexible group width
		// below.
		contentWidth = totalWidth - horizontalPadding;
		
		// sort picker
		sortPicker = new SortOrderBar(view.findViewById(ResIds.sort_picker));
		// A sort change re-sorts the lineups already loaded.
		sortPicker.onSortChanged = this::refreshLineupList;
		
		compositeView = (CompositeView)view.findViewById(ResIds.device_view);
		leftArrow = (ImageView)view.findViewById(ResIds.left_arrow_button);
		rightArrow = (ImageView)view.findViewById(ResIds.right_arrow_button);
		// Needs both arrow views found just above and contentWidth.
		setupArrows();
		
		animatedGroup = view.findViewById(ResIds.animated_group);
		animatedGroup.setBackgroundColor(AppTheme.getScreenBkColor());
		
		flexibleGroup = view.findViewById(ResIds.flexible_group);
		flexibleParams = (ViewGroup.MarginLayoutParams)UiUtils.getLayoutParams(flexibleGroup);
		// The flexible group starts below a fully expanded header and at full content width.
		flexibleParams.topMargin = maxFlexHeight;
		flexibleParams.width = maxFlexWidth = contentWidth;
		
		titleText = (TextView)view.findViewById(ResIds.title_text);
		titleText.setTypeface(AppTheme.getRegularTypeface());
		
		specsText = (TextView)view.findViewById(ResIds.specs_text);
		priceText = (TextView)view.findViewById(ResIds.price_text);
		
		final Typeface boldFont = FontCache.getBoldTypeface();
		specsText.setTypeface(AppTheme.getRegularTypeface());
		priceText.setTypeface(boldFont);
		
		priceText.setOnClickListener((view) -> openPlayStore());
		
		scrollView = (SmartScrollView)view.findViewById(ResIds.properties_scroll);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// View.OnScrollChangeListener needs API 23, so on older devices the header never shrinks
		// on scroll.
		if(Build.VERSION.SDK_INT >= 23)
		{
			scrollListener = new ScrollListener();
			scrollView.setOnScrollChangeListener(scrollListener);
		}
		
		propertiesGrid = (GridLayout)view.findViewById(ResIds.device_properties_grid);
		
		// buy button
		buyButton = (FullyRoundedButton)view.findViewById(ResIds.buy_button);
		
		// The label occupies the middle 40% of the button's width and 30% of its height.
		final RelativeRect buyRect = new RelativeRect(0.30f, 0.35f, 0.70f, 0.65f);
		buyLabel = buyButton.addTextLayer(UiUtils.getString2(StringIds.selection_buy_unavailable).toUpperCase(),
											UiUtils.getColor(ColorIds.white), buyRect);
		
		buyLabel.setAutoSize(false);
		ThemeRegistry.getTheme("market_RndButtonTheme").applyAll(buyButton);
		
		// Needs compositeView, found earlier in this method.
		setupLayers();
		
		try
		{
			// Applies the theme text colour to every TextView in the layout; a failure is logged
			// and leaves the remaining setup done.
			Collection<TextView> textViews = UiUtils.findChildrenOfType(view, TextView.class);
			for(TextView textView : textViews)
				textView.setTextColor(AppTheme.getTextColor());
		}
		catch(Throwable e)
		{
			Logger2.logObjects("|>devbrw text theming threw ", e);
		}
	}
	
	public boolean isSearchShown()
	{
		return lineupPanel != null && lineupPanel.isVisible();
	}
	
	void refreshLineupList()
	{
		// Re-sorts the current list with the new comparator, which also resets lineupIndex to the
		// sort picker's start index.
		updateLineups(lineups);
	}
	
	void refreshFavoriteIcon()
	{
		try
		{
			// Toggles the current lineup as favorite; when toggleFavorite returns true only the
			// top bar icon and title are refreshed, otherwise the lineups are rebuilt from the
			// active source.
			final ListingLineup lineup = lineups.get(lineupIndex);
			final String prevKey = lineup.getDeviceKey();
			
			if(DeviceSelector.toggleFavorite(lineup))
			{
				updateSelectionIcon();
			}
			else applyMatchingLineups();
			
			// Outside favorites mode the heart is redrawn for the key read before toggling.
			if(!showingFavorites) updateFavoriteIcon(prevKey);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	void addFilterButton(ViewGroup container)
	{
		if(filterButton == null || container.indexOfChild(filterButton) < 0)
		{
			// A tap runs closeAction.
			filterButton = ViewFactory.imageView(LayoutParamsFactory.layoutParams(new int[]{-2, -2}),
					ViewProps.padding(UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
							UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny),
							UiUtils.getDimensionPixelSize2(DimenIds.margin_small),
							UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny)),
					AppTheme.getTintedDrawable(DrawableIds.ic_filter_v),
					ViewProps.viewAction(view -> closeAction.run()));
			container.addView(filterButton);
		}
	}
	
	void setFlexibleHeight(int height)
	{
		// Clamps to the header range, e.g. -30 gives 0 and 700 with a maximum of 540 gives 540.
		flexHeight = height;
		
		if(flexHeight < 0) flexHeight = 0;
		else if(flexHeight > maxFlexHeight) flexHeight = maxFlexHeight;
		
		// The clamped height is written to the image canvas layout params.
		UiUtils.getLayoutParams(compositeView).height = flexHeight;
	}
	
	public void updateLineups(Collection<ListingLineup> list)
	{
		// Sorting uses the sort picker's comparator; lineupIndex then starts at the picker's start
		// index, or 0 when it returns null.
		lineups = DeviceSelector.sortLineups(list, sortPicker.getComparator());
		
		final Integer first = sortPicker.findBrowsingStartIndex(lineups);
		Logger2.logDebug("first index " + first);
		
		lineupIndex = first != null ? first.intValue() : 0;
		
		// find matching count
		matchingCount = 0;
		
		// E.g. scores 1.0, 0.8 and 1.2 give a matchingCount of 2.
		for(ListingLineup lineup : lineups)
		{
			if(lineup.getMatchingScore() >= 1.0) matchingCount++;
		}
		
		String headerString = Formats.format2(UiUtils.getString2(StringIds.selection_matching_template),
															matchingCount, lineups.size());
		
		titleText.setText(headerString);
		showCurrentLineup();
	}
	
	void selectLineup(ListingLineup listing)
	{
		// The panel is hidden first; a lineup not found in the list leaves the current index and
		// display unchanged.
		hideBrowser();
		final int index = lineups.indexOf(listing);
		
		if(index != -1)
		{
			lineupIndex = index;
			showCurrentLineup();
		}
	}
	
	@Override
	public boolean setVisibility2(int visibility)
	{
		// Becoming visible rebuilds the top bar buttons and reloads the full lineup list when it
		// is non-empty.
		if(visibility == View.VISIBLE)
		{
			refreshOverlays();
			
			final Collection<ListingLineup> list = DeviceSelector.getLineups();
			if(!list.isEmpty()) updateLineups(list);
		}
		else
		{
			// On hide the buttons are removed from the top bar, which is passed in from outside
			// this class.
			topBar.getEndGroup().removeAllViews();
		}
		
		return super.setVisibility2(visibility);
	}
	
	void onScrolled(int scrollY)
	{
		// The header height follows the scroll fraction: with a grid of 2000, a view of 1000 and
		// scrollY 250 the ratio is 0.25 and the wanted height is floor(540 × 0.75) = 405.
		final int viewH = scrollView.getHeight();
		final int contentH = propertiesGrid.getHeight();
		
		final float ratio = (scrollY * 1.0f) / (contentH - viewH);
		
		int flexWanted = ObjectUtils.floor(maxFlexHeight * (1.0f - ratio));
		Logger2.logObjects("[mrkt]  flex resize ", flexWanted, " <- %", ratio, " ", scrollY);
		setFlexibleHeight(flexWanted);
		
		// shrink it
		final int bh = Math.max(flexibleParams.topMargin = flexHeight, flexibleGroup.getHeight());
		final int bm = (bh - indicatorSize) / 2;
		rightArrowParams.topMargin = bm;
		leftArrowParams.topMargin = bm;
		
		// resize the width to match
		int widthDelta = maxFlexWidth - minFlexWidth;
		float mainDade = 1 - (flexHeight / (float)maxFlexHeight);
		int flexDade = ObjectUtils.floor(mainDade * widthDelta);
		
		flexibleParams.width = maxFlexWidth - flexDade;
		
		// The width never drops below minFlexWidth and returns to full width once the header is
		// fully expanded.
		if(flexibleParams.width < minFlexWidth) flexibleParams.width = minFlexWidth;
		else if(flexibleParams.topMargin >= maxFlexHeight) flexibleParams.width = maxFlexWidth;
		
		// resize
		flexibleGroup.requestLayout();
		compositeView.invalidate();
	}
	
	public void updateBuyButton(@NonNull ListingLineup lineup)
	{
		// Counts listings that have both a price and a target URL; only these make the lineup
		// buyable.
		final Set<DeviceListing> listings = lineup.getListings();
		
		final String naString = String.format(UiUtils.getString2(StringIds.selection_buy_unavailable));
		String buyString = naString;
		// Defaults to the unavailable text on grey, with no click handler.
		int bkColor = 0xffBBBBBB;
		
		int onlineN = ObjectUtils.callOrDefaultLogged(() ->
		{
			int n = 0;
			
			for(DeviceListing listing : listings)
			{
				if(listing.getPrice() != null && listing.getTargetUrl() != null) n++;
			}
			
			return n;
		}, 0);
		
		// if it has a price and target, allow purchase
		if(onlineN > 0)
		{
			// E.g. three buyable listings fill the online template with 3, use the action colour
			// and enable onBuyClick.
			buyButton.setOnClickListener(this::onBuyClick);
			buyString = String.format(UiUtils.getString2(StringIds.selection_buy_online_template), onlineN);
			bkColor = AppTheme.getActionColor();
		}
		else buyButton.setOnClickListener(null);
		
		// The label text is upper-cased before it is drawn.
		buyButton.getBackgroundLayer().setColor2(bkColor);
		((AbstractRenderer)buyLabel).setTarget((Object)buyString.toUpperCase());
		buyButton.invalidate();
	}
	
	void updateFavoriteIcon(String lineupKey)
	{
		// The heart is on when the key appears in DeviceSelector's favorite keys.
		Collection<String> favoriteKeys = DeviceSelector.getFavoriteKeys();
		
		Logger2.logDebug("fav icon " + lineupKey + " ?->" + Formats.joinCollection(favoriteKeys, ","));
		final Drawable icon = UiUtils.getDrawable2(favoriteKeys.contains(lineupKey) ? DrawableIds.ic_favorite_on_v :
																			DrawableIds.ic_favorite_off_v);
		// The layer is built and added on the first call only; later calls just swap its drawable
		// and redraw.
		if(favoriteLayer == null)
		{
			favoriteLayer = new DrawableRenderer(icon);
			favoriteLayer.setAllowEnlarge(true);
			
			// Places the heart near the canvas's top-right corner.
			final RelativeRect favRect = new RelativeRect(0.70f, 0.08f, 0.90f, 0.32f);
			favoriteLayer.setWidthFlag((byte)23);
			favoriteLayer.setWidthFlag((byte)0);
			favoriteLayer.setRelativeBounds(favRect);
			compositeView.addLayer(favoriteLayer);
		}
		else
		{
			((AbstractRenderer)favoriteLayer).setTarget(icon);
			compositeView.invalidate();
		}
	}
	
	void showMatchScore(Double score)
	{
		// E.g. a score of 0.87 becomes "87%".
		final String scoreString = Formats.formatDoubleFixed(score * 100.0, 0) + '%';
		final List<AbstractRenderer<?>> layers = compositeView.getLayers();
		
		// remove the score layer
		layers.remove(scoreBubble);
		layers.remove(scoreText);
		layers.remove(matchLabel);
		
		// add new score layer
		scoreBubble = new PathShape<>();
		scoreBubble.setPathProvider(PathShape::circlePath);
		scoreBubble.setHeightFlag((byte)0);
		
		scoreBubble.setPaintProvider(shape ->
		{
			Paint paint = new Paint();
			paint.setColor(AppTheme.getGreen2Color());
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(1);
			
			return paint;
		});
		
		final RelativeRect scoreRect = new RelativeRect(0.15f, 0.10f, 0.38f, 0.43f);
		scoreBubble.setRelativeBounds(scoreRect);
		compositeView.addLayer(scoreBubble);
		
		// The percentage and the label are annotations of the bubble, so they are placed relative
		// to it.
		scoreText = new TextMarker(scoreString, true);
		scoreText.getPaint().setColor(UiUtils.getColor(ColorIds.white));
		scoreText.getPaint().setTypeface(FontCache.getBoldTypefaceOrLoad());
		scoreText.setHeightFlag((byte)31);
		scoreText.setWidthFlag((byte)11);
		
		final RelativeRect scoreTextRect = new RelativeRect(0.19f, 0.18f, 0.82f, 0.48f);
		scoreText.setRelativeBounds(scoreTextRect);
		scoreBubble.getAnnotations().add(scoreText);
		
		matchLabel = new TextMarker(UiUtils.getString2(StringIds.selection_match), true);
		matchLabel.getPaint().setColor(UiUtils.getColor(ColorIds.white));
		matchLabel.setHeightFlag((byte)31);
		final RelativeRect labelRect = new RelativeRect(0.18f, 0.51f, 0.82f, 0.80f);
		matchLabel.setRelativeBounds(labelRect);
		scoreBubble.getAnnotations().add(matchLabel);
	}
	
	private void installLayerTouchListener()
	{
		compositeView.setLayerTouchListener(new CompositeView.LayerTouchListener()
		{
			@Override
			public void onLayersTouched(MotionEvent event, List<AbstractRenderer> layers)
			{
				// Only touch-down events are handled; each touched layer is checked, and touching
				// the heart toggles the current lineup's favorite state.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					for(AbstractRenderer layer : layers)
					{
						if(layer == favoriteLayer)
						{
							refreshFavoriteIcon();
						}
						else if(layer == scoreBubble)
						{
							Analytics2.trackName("CYNS_match_score_bubble");
						}
						else if(layer == selectedLayer)
						{
							Analytics2.trackName("");
						}
					}
				}
			}
		});
	}
	
	protected void showProperties(DeviceListing listing)
	{
		// Rows are rebuilt from scratch for each lineup; row height is totalHeight / 42, e.g. 50
		// px for 2100.
		propertiesGrid.removeAllViews();
		
		final List<DeviceProperty<?>> properties = DeviceProperties.getProperties();
		
		final int rowHeight = this.totalHeight / 42;
		final PropertyComparisonRow rowMaker = new PropertyComparisonRow(rowHeight, sliderRatio, AppTheme.getGreen2Color());
		rowMaker.comparisonEnabled = true; // enable comparisons
		rowMaker.recommendedLabel = UiUtils.getString2(StringIds.new_device);
		
		// Property values are looked up by property id and converted before a row is made;
		// addPropertyRows returns the next free grid row.
		final Map<String,?> properties2 = listing.comparableProperties();
		
		// collect the row rendering tasks
		List<Stepper> tasks = new Vector<>();
		
		int row = 0;
		
		for(final DeviceProperty property : properties)
		{
			Object value = properties2.get(property.getId());
			
			value = DeviceProperties.convertValue(property, value);
			row = rowMaker.addPropertyRows(tasks, propertiesGrid, row, property, value);
		}
		
		// Row rendering is queued as steppers through the inherited addTasks.
		if(!tasks.isEmpty())
		{
			addTasks(tasks.toArray(new Stepper[tasks.size()]));
		}
	}
	
	boolean onTouch(View view, MotionEvent event)
	{
		// Returns false so the touch is not consumed.
		gestureDetector.onTouchEvent(event);
		return false;
	}
	
	public boolean onFling(float x, float y)
	{
		// Beyond the threshold, a positive value moves to the next lineup and a negative one to
		// the previous; within it the fling is reported as unhandled.
		if(x > swipeThreshold) scrollRight();
		else if(x < -swipeThreshold) scrollLeft();
		else return false;
		
		return true;
	}
	
	String formatPrice(ListingLineup lineup)
	{
		final StringBuilder sb = new StringBuilder();
		// Both bounds must be present: 199 and 249 give "199 - 249" plus a space and the currency
		// symbol, equal bounds give one number, and a missing bound gives an empty string.
		final String currencySign = Formats.currencySymbol(lineup.getCurrency());
		
		final Double pMin2 = lineup.getMinPrice();
		final Double pMax2 = lineup.getMaxPrice();
		
		if(pMin2 != null && pMax2 != null)
		{
			if(!pMin2.equals(pMax2))
			{
				sb.append(Formats.formatDoubleFixed(pMin2, 0));
				sb.append(" - ");
				sb.append(Formats.formatDoubleFixed(pMax2, 0));
			}
			else sb.append(Formats.formatDoubleFixed(pMin2, 0));
			
			sb.append(' ').append(currencySign);
		}
		
		return sb.toString();
	}
	
	//
	//	event callbacks
	//
	
	void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		Logger2.logObjects("mrkt >devbrohld - fgh ", flexHeight);
		// Sets the grid's top padding to the browser group's bottom edge, keeping its existing
		// bottom padding.
		propertiesGrid.setPadding(0, bottom, 0, propertiesGrid.getPaddingBottom());
	}
	
	/**
	 * A null intent is ignored; any other is handed to ActivityLauncher.
	 */
	public static void startActivitySafely(Intent dataIntent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
		if(dataIntent == null) return;
		ActivityLauncher.startActivity(dataIntent);
	}
	
	//
	//	inner classes
	//
	
	@RequiresApi
	class ScrollListener implements View.OnScrollChangeListener
	{
		/**
		 * Each scroll resizes the header; the bottom event fires once per downward crossing of 90%
		 * of the scrollable range, e.g. 900 for a grid of 2000 in a view of 1000.
		 */
		@Override
		public void onScrollChange(View v, int pxX, int pxY, int oldX, int oldY)
		{
			// resize the flexible header
			onScrolled(pxY);
			
			final int criticalH = ((propertiesGrid.getHeight() - scrollView.getHeight()) * 9) / 10;
			boolean bottomReachedNow = pxY > oldY && pxY > criticalH && oldY < criticalH;
			
			if(bottomReachedNow)
			{
				Analytics2.trackName("CYNS_sc3_scroll_bottom");
			}
		}
	}
}
