/*
 * Inflates the ad page, wires its close button and starts the load in InterstitialPresenter; when
 * the presenter's onAdSuccess calls showAd, the views found through root are filled from the Ad.
 * root is the only state this class keeps.
 */
package com.business.tools.ad.interstitial.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.business.image.Picasso;
import com.business.res.R;
import com.business.tools.ad.interstitial.RatingBar;

/**
 * The full-screen ad: icon, title, rating, body and the action button that opens it; the close
 * button leaves.
 */
public class InterstitialFragment extends InterstitialPresenter {
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is assigned before loadAd runs, so showAd, which finds every view through root, has
        // it however soon the ad arrives.
        root = inflater.inflate(R.layout.fragment_interstitial, container, false);
        root.findViewById(R.id.interstitial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity ends the page whether or not an ad has loaded.
                getActivity().finish();
            }
        });
        loadAd();
        return root;
    }

    @Override
    protected void showAd(BatNativeAd nativeAd, Ad ad) {
        // Picasso fetches the icon in the background and sets it on the ImageView when done; the
        // text fields below are set at once.
        Picasso.with(getActivity()).load(ad.getIcon()).into((ImageView) root.findViewById(R.id.interstitial_icon));
        ((TextView) root.findViewById(R.id.interstitial_title)).setText(ad.getName());
        ((TextView) root.findViewById(R.id.interstitial_body)).setText(ad.getDescription());
        ((RatingBar) root.findViewById(R.id.interstitial_rating)).setRating(ad.getRate());
        TextView action = (TextView) root.findViewById(R.id.interstitial_action);
        action.setText(ad.getRecommendMessage());
        // Only the action view is passed to registerView; the icon, title, rating and body are not
        // registered.
        nativeAd.registerView(action, ad);
    }
}
