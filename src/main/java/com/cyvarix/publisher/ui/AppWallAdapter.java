/*
 * Feeds the ads of a loaded BatNativeAd into a list view. Each row is inflated once and its child
 * views are cached in a ViewHolder stored as the view tag. Every bind loads the ad icon with
 * Glide, sets the name and description, and registers the row with the native ad. The row count
 * follows the ad list size, so an absent ad object or list gives an empty list.
 */
package com.cyvarix.publisher.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.bumptech.glide.Glide;
import com.cyvarix.publisher.AppResources;

public class AppWallAdapter extends BaseAdapter {

    private Context context;

    private BatNativeAd nativeAd;

    public AppWallAdapter(Context context, BatNativeAd nativeAd){
        // The application context outlives the hosting activity, so Glide requests made with it
        // are not tied to that activity's lifecycle.
        this.context = context.getApplicationContext();
        this.nativeAd = nativeAd;
    }

    @Override
    public int getCount() {
        return nativeAd != null && nativeAd.getAds() != null ? nativeAd.getAds().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Recycled rows reuse the ViewHolder saved in their tag, which avoids repeating the
        // findViewById lookups.
        if (convertView == null){
            convertView = View.inflate(parent.getContext(), AppResources.LayoutIds.item_app_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if (nativeAd.getAds() != null){
            Ad ad = (Ad) nativeAd.getAds().get(position);

            Glide.with(context)
                    .load(ad.getIcon())
                    .centerCrop()
                    .into(holder.iconView);
            holder.nameView.setText(ad.getName());
            holder.descView.setText(ad.getDescription());

            // Every bind, including one on a recycled row, hands the row root and the ad it now
            // shows to registerView.
            nativeAd.registerView(holder.itemView, ad);
        }

        return convertView;
    }

    class ViewHolder{
        TextView nameView;
        TextView descView;
        ImageView iconView;
        ImageView downloadView;
        View itemView;

        ViewHolder(View root){
            this.itemView = root;
            nameView = (TextView) root.findViewById(AppResources.ViewIds.tv_app_name);
            descView = (TextView) root.findViewById(AppResources.ViewIds.tv_app_summary);
            iconView = (ImageView) root.findViewById(AppResources.ViewIds.iv_app_icon);
            downloadView = (ImageView) root.findViewById(AppResources.ViewIds.iv_btn_app_download);
        }
    }
}
