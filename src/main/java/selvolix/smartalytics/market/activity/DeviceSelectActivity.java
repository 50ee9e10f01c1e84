/*
 * Runs a three-step device chooser: step 0 shows a rating panel for the user's phone, step 1 a
 * browser of device lineups, and step 2 a property filter panel, with an offers view added above
 * them on demand. goToStep swaps the single panel held in currentPanel inside contentContainer,
 * and showStep builds that panel and records currentStep. Background work goes through
 * DeviceSelector and DeviceProperties on the thread pool, and results come back as events
 * registered in onCreate. A listings result moves to step 1, a count result updates the filter
 * panel, and rating events refresh devicePanel. The filter panel is built once and reused, while
 * the rating and browser panels are rebuilt on each visit.
 */
package selvolix.smartalytics.market.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.app.LayoutIds;
import selvolix.smartalytics.app.StringIds;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DevicePropertyLoader;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import selvolix.smartalytics.listings.sort.SortFactory;
import selvolix.smartalytics.devicebrowser.ChooserSlider;
import selvolix.smartalytics.devicebrowser.DeviceBrowser;
import selvolix.smartalytics.devicebrowser.DeviceListingsView;
import selvolix.smartalytics.devicebrowser.DeviceRatingView;
import selvolix.smartalytics.devicebrowser.PropertyFilterPanel;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.market.model.net.sell.DeviceListing;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ThemeRegistry;

import java.util.Collection;
import java.util.List;

public class DeviceSelectActivity extends BaseActivity
{
    public DeviceBrowser           deviceListPanel;
    public DeviceRatingView        devicePanel;
    public PropertyFilterPanel     filterPanel;
    public DeviceListingsView      offersPanel;
    /**
     * Step indicator in the top bar; its item count bounds the steps goToStep accepts, and redraw
     * marks the current one.
     */
    private ChooserSlider          stepper;
    /**
     * Index of the last step showStep finished. It also selects the analytics name in onResume and
     * decides what back does.
     */
    private int                    currentStep;
    /**
     * Panel whose view currently sits in contentContainer; it is null before the first step and
     * just after goToStep removes it.
     */
    private ViewWrapper            currentPanel;

    /**
     * Analytics event names indexed by step number: entry 0 is tracked for the rating step, 1 for
     * the lineup browser and 2 for the filters.
     */
    private static String[] viewEventNames =
        new String[]{
            "view_phone_score",
            "view_CYNS_filters",
            "view_CYNS_rec"
        };

    /**
     * Submits two separate pool tasks, so nothing here orders the listener registration against
     * the property load. It is called from onStart and after the permission result.
     */
    void reloadDevices()
    {
        ThreadHelper.executeOnThreadPool(()->
        {
            try
            {
                // Properties are initialised before loadDeviceDetails reads them. If devicePanel
                // is still null because step 0 was never shown, the call throws and the catch
                // below only logs it.
                DeviceProperties.initProperties();
                devicePanel.loadDeviceDetails();
            }
            catch (Throwable error)
            {
                Logger2.logException("@devsel delini threw ", error);
            }
        });

        ThreadHelper.executeOnThreadPool(DeviceSelector::registerEvalStatsListener);
    }

    public void showFilters()
    {
        goToStep(2);
    }

    /**
     * Builds the offers view on first use and adds it full-size to contentContainer; later calls
     * only make it visible again, so one instance serves every lineup. onBackPressed undoes this
     * by hiding it and restoring the top bar centre view.
     */
    public void showOffers(Collection<DeviceListing> listings)
    {
        Analytics2.trackName("view_CYNS_offers");

        if (offersPanel == null)
        {
            offersPanel =
                new DeviceListingsView(
                    screenWidth,
                    screenHeight);

            contentContainer.addView(
                offersPanel.getView(),
                ViewFactory.createLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
        {
            offersPanel.getView().setVisibility(View.VISIBLE);
        }

        // The stepper and title area stay hidden while the offers view covers the screen.
        stepper.setVisibility2(View.INVISIBLE);
        topBar.getCenterView().setVisibility(View.INVISIBLE);

        offersPanel.showListings(listings);
    }

    /**
     * The button argument is not read, so the rating panel passes null. A request is refused while
     * the filter progress bar is visible, because that bar marks a request still pending.
     * onFilterListingsCounted and onListingsRetrieved hide it again.
     */
    public void applyFilters(View button)
    {
        List<PropertyFilter> filters = null;

        if (filterPanel != null)
        {
            if (filterPanel.progressBar.getVisibility() == View.VISIBLE)
            {
                return;
            }

            filters = filterPanel.collectFilters();
        }

        // The list returned by getCapacityProperties is changed in place, so its contents are
        // replaced with the panel's selection instead of being swapped for a new list.
        List capacityProperties = DeviceProperties.getCapacityProperties();
        capacityProperties.clear();
        capacityProperties.addAll(filterPanel.selectedProperties);

        // The progress bar is shown only when requestListings returns true and the filter step is
        // on screen.
        if (DeviceSelector.requestListings(filters))
        {
            if (filterPanel != null && filterPanel.getView().getVisibility() == View.VISIBLE)
            {
                filterPanel.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Steps outside 0 up to the stepper's item count are ignored. Asking for the step already
     * shown only tracks its view event again. Otherwise the old panel's view is removed and
     * showStep builds the new one. Any error is logged, not thrown.
     */
    void goToStep(int nextStep)
    {
        try
        {
            if (nextStep >= 0 && nextStep < stepper.getItemCount())
            {
                Analytics2.trackName(viewEventNames[nextStep]);

                if (currentPanel == null || nextStep != currentStep)
                {
                    if (currentPanel != null)
                    {
                        contentContainer.removeView(currentPanel.getView());
                        currentPanel = null;
                    }
    
                    showStep(nextStep);
                }
            }
        }
        catch (Throwable error)
        {
            Logger2.logException("@devsel disp hld threw ", error);
        }
    }

    /**
     * Back is consumed in priority order: a visible offers view first, then an open browser
     * search, then the step rule below. Only when none of these applies does the activity close.
     */
    @Override
    public void onBackPressed()
    {
        if (offersPanel != null && offersPanel.isVisible())
        {
            offersPanel.setVisibility2(View.GONE);
            topBar.getCenterView().setVisibility(View.VISIBLE);
            return;
        }

        if (deviceListPanel != null && deviceListPanel.isVisible() && deviceListPanel.isSearchShown())
        {
            deviceListPanel.hideBrowser();
        }
        // Only the filters step goes back a step; the first two steps leave the screen
        else if (currentStep > 0 && currentStep != 1)
        {
            goToStep(currentStep - 1);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Handlers are registered before the layout is built and before DeviceSelector.init is
        // submitted at the end of onCreate.
        registerHandler(new EventAction("devsel_EvtAppUsageRetrieved"), this::performActivityAction);
        registerHandler(new EventAction("devsel_EvtEvalStatRetrieved"),this::onEvalStatRetrieved);
        registerHandler(
            new EventAction("devsel_EvtDeviceRecRetrieved"),this::onDeviceRecRetrieved);

        registerHandler(new GenericAction(
            "devsel_EvtFilterListingsCounted",null), this::onFilterListingsCounted);
        registerHandler(new GenericAction(
            "devSel_EvtListingsRetrieved",null),this::onListingsRetrieved);

        setContentLayout(UiUtils.inflateView(LayoutIds.activity_device_select));
        panel.selectSection("Toolbox");

        rootContainer.setBackgroundColor(AppTheme.getScreenBkColor());

        // Setup top bar

        setTopBarTitle("", DrawableIds.ic_arrow_back_black_v, 0);

        topBar.getBackButton().setOnClickListener((view) -> finish());
        ThemeRegistry.getTheme("market_TopBarTheme").apply(topBar);

        // Setup the stepper

        SliderView slider = new SliderView(this, null);

        // createSlider receives a third of the screen width, which is 360 pixels on a
        // 1080-pixel-wide screen; the slider view it wraps is then hidden.
        stepper =
            SortFactory.createSlider(
                slider,
                topBar.getSliderContainer(),
                screenWidth / 3,
                0);

        slider.setVisibility(View.GONE);

        // The filter panel is created once here, and the same instance, with whatever state it
        // holds, is re-added each time step 2 is shown.
        filterPanel =
            new PropertyFilterPanel(
                screenWidth,
                screenHeight);

        // Callers can open a given step through the stepIndexExtra intent extra; without it the
        // rating step 0 is shown.
        int initialStep = getIntent().getIntExtra("stepIndexExtra", 0);
        goToStep(initialStep);

        ThreadHelper.executeOnThreadPool(DeviceSelector::init);
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults)
    {
        // Request code 23591 is handled here by reloading device data; every other result goes to
        // the base class.
        if (requestCode == 23591)
        {
            reloadDevices();
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The current step's view event is tracked again each time the screen returns to the
        // foreground. The call runs through ThreadHelper.runSafely with Logger2::logObjects passed
        // alongside.
        ThreadHelper.runSafely(
            (ThrowingRunnable) () -> Analytics2.trackName(viewEventNames[currentStep]),
            Logger2::logObjects);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // onStart runs after onCreate has shown the initial step, so on a fresh launch at step 0,
        // devicePanel already exists when reloadDevices uses it.
        showDescriptor();
        reloadDevices();
    }

    void onDeviceRecRetrieved(EventAction event)
    {
        // The rating panel exists only once step 0 has been shown.
        if (devicePanel != null)
        {
            ThreadHelper.executeOnThreadPool(devicePanel::loadDeviceDetails);
        }
    }

    void performActivityAction(EventAction event)
    {
    }

    /**
     * Builds the panel for a step, adds it to contentContainer and records it in currentPanel,
     * then sets currentStep and redraws the stepper. The early returns in step 1 skip those last
     * updates, so currentStep keeps its previous value and no panel is shown.
     */
    void showStep(int step)
    {
        try
        {
            switch (step)
            {
                case 0: // définir votre téléphone
                {
                    // A new rating view is made on every visit. Its choose button runs
                    // applyFilters, and its auto button starts DevicePropertyLoader with this
                    // activity.
                    devicePanel = new DeviceRatingView(screenWidth, screenHeight);
                    contentContainer.addView(devicePanel.getView());
                    devicePanel.chooseButton.setOnClickListener((button) -> applyFilters(null));
                    devicePanel.autoButton.setOnClickListener((button) -> DevicePropertyLoader.start(this));
                    currentPanel = devicePanel;
    
                    break;
                }
    
                case 1: // liste de téléphones
                {
                    // Without listings this step cannot be shown. Instead it starts a request,
                    // whose retrieved event later calls goToStep(1) if results arrive.
                    if (DeviceSelector.getListings() == null)
                    {
                        applyFilters(null);
                        showToast(UiUtils.getString2(StringIds.no_devices));
                        return;
                    }
    
                    Collection<ListingLineup> models = DeviceSelector.getLineups();
    
                    if (models == null || models.isEmpty())
                    {
                        return;
                    }
    
                    // The browser receives showFilters and showOffers as callbacks, which is how
                    // step 1 leads on to step 2 or to the offers view.
                    deviceListPanel =
                        new DeviceBrowser(
                            screenWidth,
                            screenHeight,
                            topBar,
                            this::showFilters,
                            this::showOffers);
    
                    contentContainer.addView(
                        deviceListPanel.getView(),
                        ViewFactory.createLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
    
                    deviceListPanel.updateLineups(models);
                    currentPanel = deviceListPanel;
    
                    break;
                }
    
                case 2: // filters step
                {
                    // The shared filter panel is re-added and its apply button rebound on each
                    // visit.
                    contentContainer.addView(filterPanel.getView());
                    filterPanel.applyButton.setOnClickListener(this::applyFilters);
                    currentPanel = filterPanel;
    
                    break;
                }
            }

            currentStep = step;
            stepper.redraw(step);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the filter count arrives and does nothing unless the filter step is on screen.
     * Hiding the progress bar lets applyFilters send again. The count is read from the filterCount
     * extra as a String, and the panel is left unchanged when it is absent.
     */
    private void onFilterListingsCounted(GenericAction action)
    {
        if (filterPanel == null || filterPanel.getView().getVisibility() != View.VISIBLE)
        {
            return;
        }

        filterPanel.progressBar.setVisibility(View.GONE);

        String filterCount = (String)action.getExtras().get("filterCount");

        if(filterCount != null)
        {
            filterPanel.setResultCount(filterCount);
        }
    }

    /**
     * If devicePanel is still null, the resulting exception is caught and printed.
     */
    void onEvalStatRetrieved(EventAction action)
    {
        try
        {
            devicePanel.refreshEvalStatus();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Last step of a listings request: it hides the filter progress bar, then moves to step 1 when
     * DeviceSelector holds listings, or tracks a zero-count event when it holds none or null.
     */
    private void onListingsRetrieved(GenericAction result)
    {
        List<DeviceListing> topListings = DeviceSelector.getListings();

        if (filterPanel != null && filterPanel.getView().getVisibility() == View.VISIBLE)
        {
            filterPanel.progressBar.setVisibility(View.INVISIBLE);
        }

        if (topListings != null && !topListings.isEmpty())
        {
            goToStep(1);
        }
        else
        {
            Analytics2.trackName("CYNS_sc1_count_device_zero");
        }
    }
}
