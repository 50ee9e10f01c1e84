/*
 * Shows the provider, service item, price and product that ProviderCache holds as the current
 * selection. onCreate reads colours and sizes, binds the views and fills them through
 * loadProviderDetails. It also registers the activity as a global layout listener, so the first
 * layout pass sizes and decorates the list and map buttons from the scroll group's measured width.
 * The list button opens StoreListActivity.
 */
package selvolix.smartalytics.market.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app.DrawableIds;
import selvolix.smartalytics.app.LayoutIds;
import selvolix.smartalytics.app.StringIds;
import selvolix.smartalytics.helpdesk.ViewIds;
import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.core.money.Money;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.market.model.net.BaseProvider;
import selvolix.smartalytics.market.model.net.Product;
import selvolix.smartalytics.market.model.net.ServiceProvidersItem;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

/**
 * Implements OnGlobalLayoutListener to learn the scroll group's width, which is zero until the
 * first layout pass.
 */
public class ItemDetailsActivity extends MarketServiceActivity implements ViewTreeObserver.OnGlobalLayoutListener
{
    private TextView             termsText;
    private TextView             descriptionText;
    private TextView             instructionsText;
    private TextView             providerName;
    private TextView             titleText;
    private ImageView            providerLogo;
    private ImageView            medalImage;
    private FullyRoundedButton   viewListButton;
    private FullyRoundedButton   viewMapButton;
    private ViewGroup            scrollGroup;
    /**
     * Button colour, top margin and border width are read from resources in onCreate, before the
     * layout listener can use them.
     */
    private int                  buttonColor;
    private int                  buttonTopMargin;
    private int                  buttonBorderWidth;

    @Override
    public void onGlobalLayout()
    {
        // Usable width excludes horizontal padding; for example, a 1080-pixel group with 48 pixels
        // on each side leaves 984.
        int availableWidth =
            scrollGroup.getWidth() - scrollGroup.getPaddingLeft() - scrollGroup.getPaddingRight();

        // The listener removes itself before styling. styleButton sets layout params, which
        // triggers further layout passes that would otherwise restyle the buttons again.
        scrollGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Both button labels fill their template with the market_site_buyback string.
        styleButton(
            viewListButton,
            availableWidth,
            getResources().getDrawable(DrawableIds.ic_store_v),
            siteListLabel(getString(StringIds.market_site_buyback)));

        styleButton(
            viewMapButton,
            availableWidth,
            getResources().getDrawable(DrawableIds.ic_map_v),
            siteMapLabel(getString(StringIds.market_site_buyback)));
    }

    /**
     * Does nothing when no provider is selected. Otherwise each section is filled on its own: a
     * logo failure is printed and skipped, and the product description falls back to an empty
     * string.
     */
    void loadProviderDetails()
    {
        BaseProvider selectedProvider = ProviderCache.getSelectedProvider();

        if (selectedProvider != null)
        {
            try
            {
                String logoUrl = selectedProvider.getLogoUrl();

                if (logoUrl != null)
                {
                    // The logo is requested at a third by a sixth of the screen width, which is
                    // 360 by 180 on a 1080-pixel screen; fitCenter keeps its aspect ratio inside
                    // that box.
                    RequestBuilder requestBuilder =
                        (RequestBuilder) Glide.with(this)
                            .load(logoUrl).override(this.screenWidth / 3, this.screenWidth / 6);

                    requestBuilder = (RequestBuilder) requestBuilder.fitCenter();
                    requestBuilder.into((ImageView)providerLogo);
                }
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }

            Money price;
            int titlePattern;
            String serviceType = ProviderCache.getServiceType();

            ServiceProvidersItem selectedServiceItem = ProviderCache.getSelectedServiceItem();

            // Terms and instructions both need the service item's name, so both stay as laid out
            // when no item is selected.
            if (selectedServiceItem != null)
            {
                String serviceProviderName = selectedServiceItem.getName();

                String termsHtml =
                    String.format(
                        getString(StringIds.market_provider_terms_template),
                        serviceProviderName);

                termsText.setText(termsHtml);

                // Only srvBuyback picks the buyback instructions; any other service type, null
                // included, gets the repairs template.
                if ("srvBuyback".equals(serviceType))
                {
                    titlePattern = StringIds.market_buyback_instructions_template;
                }
                else
                {
                    titlePattern = StringIds.market_repairs_instructions_template;
                }

                String description =
                    String.format(
                        getString(titlePattern),
                        serviceProviderName);

                instructionsText.setText(description);
            }

            // A price is shown only for buyback, and it is written into the providerName view.
            if ("srvBuyback".equals(serviceType))
            {
                price = ProviderCache.getSelectedPrice();

                if (price != null)
                {
                    providerName.setText(ProviderCache.formatPrice(price));
                }
            }

            Product p = ProviderCache.getSelectedProduct();

            String desc = "";

            // Any failure on the way to the description, such as a null product or model, leaves
            // desc empty.
            try
            {
                desc = p.getModel().getDescription();
            }
            catch (Throwable ignore) { }

            descriptionText.setText(desc);
        }
    }

    /**
     * Sizes the button to the full available width with a height one sixth of it, so a width of
     * 984 gives 984 by 164. It then adds an icon layer and a text layer when they are given, both
     * in buttonColor.
     */
    void styleButton(
        FullyRoundedButton button,
        int availableWidth,
        @Nullable Drawable drawable,
        @Nullable String label)
    {
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(
                availableWidth,
                availableWidth / 6);

        layoutParams.topMargin = buttonTopMargin;
        button.setLayoutParams(layoutParams);

        button.setBackgroundInsets(
            buttonColor,
            buttonBorderWidth);

        if (drawable != null)
        {
            button.addDrawableLayer(drawable, buttonColor, null);
        }

        if (label != null)
        {
            button.addTextLayer(label, buttonColor, null);
        }

    }

    /**
     * Formats the list label template with the given name and upper-cases the result in the
     * default locale; the pattern and name are logged first.
     */
    String siteListLabel(String providerName)
    {
        String pattern = getString(StringIds.market_site_list_template);

        Logger2.logDebug("#### sl formatting " + pattern + " " + providerName);

        return
            String.format(pattern, providerName)
                .toUpperCase();
    }

    /**
     * Works like siteListLabel but uses the map template and does no logging.
     */
    String siteMapLabel(String providerName)
    {
        return
            String.format(
                getString(StringIds.market_site_map_template),
                providerName)
                    .toUpperCase();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resource values are read before the layout listener is registered, since onGlobalLayout
        // relies on them.
        buttonColor = getResources().getColor(ColorIds.blue_dark);
        buttonBorderWidth = getResources().getDimensionPixelSize(DimenIds.button_border_thickness);
        buttonTopMargin = getResources().getDimensionPixelSize(DimenIds.margin_medium);
        setContentView(LayoutIds.activity_item_details);

        // The title comes from getServiceTitle, so it follows the service type in ProviderCache.
        setTopBarTitle(getServiceTitle(), DrawableIds.ic_arrow_back_black_v, 0);

        topBar.getBackButton().setOnClickListener((view)->finish());

        providerLogo = (ImageView)findViewById(ViewIds.provider_image);
        providerName = (TextView)findViewById(ViewIds.provider_text);
        medalImage = (ImageView)findViewById(ViewIds.medal_image);
        descriptionText = (TextView)findViewById(ViewIds.device_text);
        titleText = (TextView)findViewById(ViewIds.description_text);
        termsText = (TextView)findViewById(ViewIds.terms_button);
        instructionsText = (TextView)findViewById(ViewIds.instructions_text);

        viewListButton =
            (FullyRoundedButton)findViewById(ViewIds.view_list_button);

        viewMapButton =
            (FullyRoundedButton)findViewById(ViewIds.view_map_button);

        scrollGroup = (ViewGroup)findViewById(ViewIds.scrollable_group);
        // The listener is registered before loadProviderDetails runs: text and logo are filled
        // now, and the buttons are styled later on the first layout pass.
        scrollGroup.getViewTreeObserver().addOnGlobalLayoutListener(this);
        viewListButton.setOnClickListener((v) -> navigateTo(StoreListActivity.class, true));
        loadProviderDetails();
    }
}
