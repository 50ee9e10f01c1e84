package selvolix.smartalytics.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.market.model.view.ProviderViewItem;
import selvolix.smartalytics.theme3.AppTheme;

import java.util.List;

/**
 * One row per provider: its logo, its name and, for buyback, the price it pays. Each row carries
 * its {@link ViewHolder} as tag.
 */
public class ProvidersAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<ProviderViewItem> providers;
    protected final boolean isBuyback;
    protected int logoWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int logoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ProvidersAdapter(Context context, List<ProviderViewItem> providers, boolean isBuyback) {
        this.context = context;
        this.providers = providers;
        this.isBuyback = isBuyback;
    }

    public void setLogoSize(int width, int height) {
        logoWidth = width;
        logoHeight = height;
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public ProviderViewItem getItem(int position) {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getServiceProviderItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView != null ? (ViewHolder) convertView.getTag() : createHolder();
        holder.bind(getItem(position));
        return holder.row;
    }

    ViewHolder createHolder() {
        ViewHolder holder = new ViewHolder();
        int margin = AppTheme.getMarginMedium();
        holder.row = new LinearLayout(context);
        holder.row.setOrientation(LinearLayout.HORIZONTAL);
        holder.row.setGravity(Gravity.CENTER_VERTICAL);
        holder.row.setPadding(margin, margin, margin, margin);

        holder.logoImage = new ImageView(context);
        holder.logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.row.addView(holder.logoImage, new LinearLayout.LayoutParams(logoWidth, logoHeight));

        holder.nameText = new TextView(context);
        holder.nameText.setTextColor(AppTheme.getTextColor());
        holder.nameText.setPadding(margin, 0, margin, 0);
        holder.row.addView(holder.nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        holder.priceText = new TextView(context);
        holder.priceText.setTextColor(AppTheme.getActionColor());
        holder.priceText.setVisibility(isBuyback ? View.VISIBLE : View.GONE);
        holder.row.addView(holder.priceText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.row.setTag(holder);
        return holder;
    }

    public class ViewHolder {
        LinearLayout row;
        ImageView logoImage;
        TextView nameText;
        TextView priceText;
        ProviderViewItem item;

        public ProviderViewItem getItem() {
            return item;
        }

        void bind(ProviderViewItem item) {
            this.item = item;
            nameText.setText(item.getName());
            if (isBuyback && item.getPrice() != null) {
                priceText.setText(ProviderCache.formatPrice(item.getPrice()));
            } else {
                priceText.setText(null);
            }
            logoImage.setImageDrawable(null);
            if (item.getImageUrl() != null) {
                // A logo that fails to load leaves the row without one.
                try {
                    Glide.with(context).load(item.getImageUrl()).override(logoWidth, logoHeight).fitCenter().into(logoImage);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
