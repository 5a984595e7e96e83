/*
 * Binds car-service product entities to rows showing a car icon, the project name and two price
 * lines, reusing rows through a view holder stored in the row's tag. Each price line is built as a
 * SpannableString from a string resource filled with the formatted price, and styling is applied
 * only from a fixed character offset to the end. The market price is enlarged, turned red and
 * struck through; the city-token price is enlarged and red only.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.CarServeProductEntity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {

    private Context context;

    private Resources resources;

    /**
     * Reassigned on every getView call, so it is only meaningful while that call binds a row.
     */
    private ProductViewHolder holder;

    private LayoutInflater inflater;

    private ArrayList<CarServeProductEntity> entities;

    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.me_unhead)
            .showImageOnFail(R.mipmap.me_unhead)
            .showImageForEmptyUri(R.mipmap.me_unhead)
            .cacheInMemory(true).cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .build();

    public ProductAdapter(Context context, ArrayList<CarServeProductEntity> entities) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.resources = this.context.getResources();
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entities != null ? entities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the row layout's own layout
            // params while leaving attachment to the list.
            convertView = inflater.inflate(R.layout.adapter_car_serve_product, parent, false);
            holder = new ProductViewHolder();
            holder.productImage = (ImageView) convertView.findViewById(R.id.product_image_view);
            holder.projectName = (TextView) convertView.findViewById(R.id.project_name_tv);
            holder.marketPrice = (TextView) convertView.findViewById(R.id.market_price_tv);
            holder.cityTokenPrice = (TextView) convertView.findViewById(R.id.cityToken_price_tv);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        CarServeProductEntity entity = entities.get(position);
        // A null entry skips all binding, so a reused row keeps the values of the item it last
        // showed.
        if (entity != null) {
            // Every bound row gets the same bundled car icon, whatever the entity holds.
            holder.productImage.setImageResource(R.mipmap.car_icon);
            holder.projectName.setText(entity.getProjectName());

            String marketPriceString = resources.getString(R.string.market_price_hint,
                    ViewUtil.formatNumber(entity.getMarketPrice(), 2));
            SpannableString mSpannableString = new SpannableString(marketPriceString);
            // The spans cover index 4 to the end, so the first four characters of the filled
            // resource stay plain; setSpan needs the text to be at least four characters long. For
            // a 10-character string, characters 4 through 9 get 1.3x size, red colour and
            // strikethrough.
            int marketEnd = marketPriceString.length();
            mSpannableString.setSpan(new RelativeSizeSpan(1.3f), 4, marketEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.red_text_color)),
                    4, marketEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Strikethrough is applied only to the market price, which sets it apart from the
            // city-token price below.
            mSpannableString.setSpan(new StrikethroughSpan(), 4, marketEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.marketPrice.setText(mSpannableString);

            String cityTokenPriceString = resources.getString(R.string.cityToken_price_hint,
                    ViewUtil.formatNumber(entity.getCityTokenPrice(), 2));
            SpannableString cityTokenSpannableString = new SpannableString(cityTokenPriceString);
            int cityTokenPriceEnd = cityTokenPriceString.length();
            // The styling starts at index 5 here rather than 4, so the offset has to match the
            // leading text of this resource. For a 12-character string, characters 5 through 11
            // are enlarged and red, with no strikethrough.
            cityTokenSpannableString.setSpan(new RelativeSizeSpan(1.3f), 5, cityTokenPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cityTokenSpannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.red_text_color)),
                    5, cityTokenPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.cityTokenPrice.setText(cityTokenSpannableString);
        }
        return convertView;
    }

    static class ProductViewHolder {
        ImageView productImage;
        TextView projectName;
        TextView marketPrice;
        TextView cityTokenPrice;
    }

}
