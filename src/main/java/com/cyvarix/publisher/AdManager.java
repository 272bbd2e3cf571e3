/*
 * Routes the app's ad requests to ad providers, chosen by each channel's placement source, and
 * falls back from a channel's first placement to a second one. init must run once before anything
 * else: it sets up the placement store and the AdMob and Batmobi providers, then registers with
 * the EventBus. Until then every public call except releaseNativeAd returns early. Show, readiness
 * and load calls look up the first placement, get a provider from AdProviderFactory by its source,
 * and consult the backup placement that findPlacement returns for the same channel. Native load
 * failures posted by providers arrive in onMessageEvent, which retries with the next placement or
 * posts AdNoPlacementEvent.
 */
package com.cyvarix.publisher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.cyvarix.publisher.admob.AdmobProvider;
import com.cyvarix.publisher.batmobi.BatmobiProvider;
import com.cyvarix.publisher.e.AdInfo;
import com.cyvarix.publisher.e.AdProvider;
import com.cyvarix.publisher.e.AdProviderFactory;
import com.cyvarix.publisher.c.AdLoadErrorEvent;
import com.cyvarix.publisher.c.AdNoPlacementEvent;
import com.cyvarix.publisher.d.FbAdManager;
import com.cyvarix.publisher.rest.AdChannelManager;
import com.cyvarix.publisher.rest.model.Placement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdManager {

    /**
     * Created eagerly when the class loads and not reassigned, so getInstance does not return
     * null.
     */
    private static AdManager instance = new AdManager();

    private Context context;
    /**
     * Set last in init and checked by every show, load and readiness method.
     */
    private boolean initialized = false;
    private AdInfo config;
    private AdChannelManager placements;
    private AdManager(){

    }

    public static AdManager getInstance(){
        return instance;
    }

    public void init(Application application, AdInfo config){
        context = application.getApplicationContext();
        this.config = config;
        // AdChannelManager must be initialised with the context before its getInstance is used.
        AdChannelManager.init(context);
        placements = AdChannelManager.getInstance();
        placements.loadChannel();

        FbAdManager.init();
        AdmobProvider.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        BatmobiProvider.initialize(context, config);
        // Registration is what lets onMessageEvent receive the AdLoadErrorEvent posts from the
        // providers.
        EventBus.getDefault().register(this);
        // Set only after all providers exist, so the guarded methods cannot run against missing
        // providers.
        initialized = true;
    }

    public void showAd(Context context, String channel){
        if(!initialized){
            return;
        }
        Placement placement = placements.getFirstPlacement(channel);
        if(placement == null){
            return;
        }
        // Readiness is checked by channel name, so providers must key their caches by the same
        // channel that loadAds passed them.
        AdProvider provider = AdProviderFactory.getProvider(placement.source);
        if( provider != null && provider.isReady(channel)){
            provider.showFullScreen(context, channel);
        }else{
            //try backup
            Placement backup = placements.findPlacement(channel, placement.placement_id);
            // The backup provider is also asked about the same channel. If neither provider is
            // ready, nothing is shown and no load is started.
            if(backup != null){
                provider = AdProviderFactory.getProvider(backup.source);
                if( provider != null && provider.isReady(channel)) {
                    provider.showFullScreen(context, channel);
                }
            }
        }
    }

    public void showBanner(ViewGroup group, String channel){
        if(!initialized){
            return;
        }
        Placement placement = placements.getFirstPlacement(channel);
        if(placement == null){
            return;
        }
        // Style 1, which BatmobiProvider maps to its button-bottom layout.
        showNative(group, channel, placement, 1);
    }

    public void showBannerWithLayout(ViewGroup group, String channel, int style){
        if(!initialized){
            return;
        }
        Placement placement = placements.getFirstPlacement(channel);
        if(placement == null){
            return;
        }
        showNative(group, channel, placement, style);

    }

    /**
     * True if either the first or the backup placement's provider reports the channel ready. False
     * before init or when the channel has no placement.
     */
    public boolean isAdReady(String channel){
        if( !initialized){
            return false;
        }
        boolean ready1 = false;
        boolean ready2 = false;
        Placement placement = placements.getFirstPlacement(channel);
        if(placement != null){
            AdProvider provider = AdProviderFactory.getProvider(placement.source);
            if( provider != null){
                ready1 =  provider.isReady(channel);
            }
            Placement backup = placements.findPlacement(channel, placement.placement_id);
            if(backup != null){
                provider = AdProviderFactory.getProvider(backup.source);
                if(provider != null){
                    ready2 = provider.isReady(channel);
                }
            }
        }

        return ready1 || ready2;
    }

    /**
     * Preloads only the first placement, through loadInterstitial; for BatmobiProvider this
     * fetches a 50-ad batch only when none is held.
     */
    public void preloadAd(Activity context, String channel){
        if(!initialized){
            return;
        }
        Placement placement = placements.getFirstPlacement(channel);
        if(placement == null){
            return;
        }
        AdProvider provider = AdProviderFactory.getProvider(placement.source);
        if( provider != null){
            provider.loadInterstitial(context, channel, placement.placement_id);
        }
    }

    /**
     * Loads both placements, each with its own placement id, so showAd's fallback can find a ready
     * ad.
     */
    public void loadAds(Context context, String channel){
        if(!initialized){
            return;
        }
        Placement placement = placements.getFirstPlacement(channel);
        if(placement == null){
            return;
        }
        AdProvider provider = AdProviderFactory.getProvider(placement.source);
        if( provider != null){
            provider.loadAd(context, channel, placement.placement_id);
        }
        Placement backup = placements.findPlacement(channel, placement.placement_id);
        if(backup != null){
            provider = AdProviderFactory.getProvider(backup.source);
            if( provider != null) {
                provider.loadAd(context, channel, backup.placement_id);
            }
        }
    }

    /**
     * Frees Batmobi's shared native ad; it needs no init check because it only tests the provider
     * singleton for null.
     */
    public void releaseNativeAd(){
        if(BatmobiProvider.getInstance() != null){
            BatmobiProvider.getInstance().release();
        }
    }

    private void showNative(ViewGroup group, String channel, Placement placement, int style){

        AdProvider provider = AdProviderFactory.getProvider(placement.source);
        if( provider != null) {
            provider.showNative(group, channel, placement, style);
        }

    }

    /**
     * Runs on the main thread because showNative adds views. It handles failures from either
     * provider's showNative: findPlacement is given the failed placement id, and its result is
     * tried next with the same group and style. With no such placement, the weak group reference
     * is cleared and AdNoPlacementEvent tells listeners that the channel has nothing more to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdLoadErrorEvent event) {
        Log.d("AdManager", "Ad Load error" + event.adName);
        Placement placement = placements.findPlacement(event.adName, event.placementId);
        if( placement == null){
            event.group.clear();
            event.group = null;
            EventBus.getDefault().post(new AdNoPlacementEvent(event.adName));
            return;
        }
        ViewGroup group = event.group.get();
        // The group may have been collected since the failure; then the retry is skipped.
        if (group != null) {
            Log.d("AdManager", "Load next Ad bean " + placement.source);
            showNative(group, event.adName, placement, event.style);
        }
    }

}
