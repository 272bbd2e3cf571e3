/*
 * Base fragment that runs the Batmobi native load and is its listener: loadAd starts it,
 * onAdSuccess hands the first ad to the subclass's showAd, and a failure, an error or an unusable
 * result finishes the activity. The loaded BatNativeAd is the only state; onActivityDestroy
 * detaches its listener and drops it, and is left for the host to call.
 */
package com.business.tools.ad.interstitial.fragment;

import android.app.Fragment;

import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdListener;
import com.batmobi.BatAdType;
import com.batmobi.BatNativeAd;
import com.batmobi.BatmobiLib;
import com.business.scene.utils.SpHelper;

import java.util.List;

/**
 * Loads the full-screen ad for the unlock placement and closes the page once the ad is clicked or
 * none can be had; the page that extends it shows the ad.
 */
public abstract class InterstitialPresenter extends Fragment implements BatAdListener {
    private BatNativeAd nativeAd;

    protected abstract void showAd(BatNativeAd nativeAd, Ad ad);

    protected void loadAd() {
        // The placement id is read from SpHelper on each load, so a changed setting takes effect
        // on the next load.
        String placementId = (String) SpHelper.get(getActivity(), "sp_key_placement_id_unlock", "");
        // Only one ad is requested, and onAdSuccess uses just the first object it gets.
        BatmobiLib.load(new BatAdBuild.Builder(getActivity().getApplicationContext(), placementId,
                BatAdType.NATIVE.getType(), this).setAdsNum(1).setCreatives("1200x627").build());
    }

    private void close() {
        // If the fragment no longer has an activity, there is nothing to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAdSuccess(List<Ad> ads, List<Object> adObjects) {
        // Any of these means no ad can be shown: no activity, no ad objects, or a first object
        // that is not a BatNativeAd; each ends the page.
        if (getActivity() == null || adObjects == null || adObjects.isEmpty() || !(adObjects.get(0) instanceof BatNativeAd)) {
            close();
            return;
        }
        nativeAd = (BatNativeAd) adObjects.get(0);
        // The Ad shown is the native ad's own first entry, not one from the ads list passed in.
        showAd(nativeAd, nativeAd.getAds().get(0));
    }

    @Override
    public void onAdFail() {
        close();
    }

    @Override
    public void onAdClick() {
        close();
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdError(AdError adError) {
        close();
    }

    /**
     * The ad stays until the page goes; a stopped page keeps it for its return.
     */
    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        // Detaching the listener keeps a late callback from reaching this fragment after the page
        // is gone.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd = null;
        }
    }
}
