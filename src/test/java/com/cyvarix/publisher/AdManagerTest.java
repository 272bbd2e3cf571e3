/*
 * Robolectric tests of AdManager and its ad sources. Each test works on a plain activity and the
 * AdManager instance and loads or shows a placement. It idles the main looper so the sources
 * deliver their test ads, then checks the views filled, the activities started, the log lines
 * written or the EventBus events posted. The sources show up as fb_, admob_ and batmobi_ prefixes
 * on the test ads' texts. A load error is posted as an AdLoadErrorEvent naming the failed source,
 * and the manager then moves to the next one.
 */
package com.cyvarix.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.batmobi.BatNativeAd;
import com.cyvarix.publisher.batmobi.BatmobiProvider;
import com.cyvarix.publisher.c.AdLoadErrorEvent;
import com.cyvarix.publisher.c.AdNoPlacementEvent;
import com.cyvarix.publisher.rest.AdChannelManager;
import com.cyvarix.publisher.ui.BatAppWallActivity;
import com.cyvarix.publisher.ui.FullScreenAdActivity;
import com.cyvarix.publisher.ui.ShimmerTextView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.valdevo.battery.core.CoreTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends CoreTestBase {
    private static final String EXIT = "battery_exit_fullscreen";

    /**
     * getInstance is called per test object, so every test drives the same AdManager.
     */
    private final AdManager ads = AdManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        // A plain, fully set-up activity gives the loads and banners a context and a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call makes a new GONE FrameLayout the content view, so a test can check that filling a
     * banner makes its group visible.
     */
    private FrameLayout group() {
        FrameLayout group = new FrameLayout(activity);
        group.setVisibility(View.GONE);
        activity.setContentView(group);
        return group;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sources log shows and clicks under their own tags; ShadowLog keeps those lines, so a
     * placement in a message proves the call happened.
     */
    private static boolean logged(String tag, String placement) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(placement)) return true;
        }
        return false;
    }

    @Test
    public void exitAdOpensFbFullScreenAndCloseReturns() {
        ads.loadAds(activity, EXIT);
        idle();
        // Ready turns true only after idle lets the load finish.
        assertTrue(ads.isAdReady(EXIT));

        ads.showAd(activity, EXIT);
        Intent intent = nextStarted();
        // The exit placement's first source, fb_, opens FullScreenAdActivity instead of showing
        // inline.
        assertEquals(FullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FullScreenAdActivity> screen = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup();
        View root = screen.get().findViewById(AppResources.ViewIds.fl_ad_container);
        assertEquals("Test ad fb_battery_exit_fullscreen", text(root, AppResources.ViewIds.tv_ad_title));
        assertTrue(text(root, AppResources.ViewIds.tv_ad_desc).contains("fb_battery_exit_fullscreen"));
        ShimmerTextView action = (ShimmerTextView) root.findViewById(AppResources.ViewIds.tv_ad_action);
        assertEquals("Test action", action.getText().toString());

        screen.get().findViewById(AppResources.ViewIds.iv_close_btn).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void exitAdFallsBackToAdmobInterstitialOnceFbAdIsUsed() {
        ads.loadAds(activity, EXIT);
        idle();
        // Building and destroying a FullScreenAdActivity for the exit id uses up the fb_ ad
        // without going through showAd.
        Robolectric.buildActivity(FullScreenAdActivity.class, new Intent().putExtra("ad_id", EXIT)).setup().destroy();

        assertTrue(ads.isAdReady(EXIT));
        ads.showAd(activity, EXIT);
        // No activity starts: the next source shows its own interstitial, which is seen only in
        // its log.
        assertNull(nextStarted());
        assertTrue(logged("AdMob", "interstitial shown admob_battery_exit_fullscreen"));
        // Ready drops to false while the interstitial is up.
        assertFalse(ads.isAdReady(EXIT));
        idle();
        // closed, so the provider loads the next one
        assertTrue(ads.isAdReady(EXIT));
    }

    @Test
    public void appWallListsBatmobiAdsOnceAndCloses() {
        ads.loadAds(activity, "battery_app_wall");
        idle();
        ads.showAd(activity, "battery_app_wall");
        Intent intent = nextStarted();
        assertEquals(BatAppWallActivity.class.getName(), intent.getComponent().getClassName());
        // Showing the wall hands over the loaded batch, so the placement is no longer ready.
        assertFalse(ads.isAdReady("battery_app_wall"));

        BatAppWallActivity wall = Robolectric.buildActivity(BatAppWallActivity.class, intent).setup().get();
        ListView list = (ListView) wall.findViewById(AppResources.ViewIds.list_appwall);
        assertEquals(1, list.getAdapter().getCount());
        // getView is called directly to get a bound row without relying on the list's layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Test ad batmobi_battery_app_wall #1", text(row, AppResources.ViewIds.tv_app_name));
        row.performClick();
        assertTrue(logged("Batmobi", "batmobi_battery_app_wall"));

        wall.findViewById(AppResources.ViewIds.iv_close_btn).performClick();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void nativeBannersFillTheGroupForStylesOneToThree() {
        FrameLayout save = group();
        // showBanner uses the default style, while showBannerWithLayout picks style 2, with the
        // media group first, or style 3, a large card with a shimmer action.
        ads.showBanner(save, "battery_save_native");
        FrameLayout home = new FrameLayout(activity);
        ads.showBannerWithLayout(home, "battery_home_native", 2);
        FrameLayout large = new FrameLayout(activity);
        ads.showBannerWithLayout(large, "battery_boost_large", 3);
        idle();

        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals("Test ad fb_battery_save_native", text(save, AppResources.ViewIds.tv_native_title));
        View media = home.findViewById(AppResources.ViewIds.media_group);
        // Style 2 puts the media group first among its siblings.
        assertEquals(0, ((ViewGroup) media.getParent()).indexOfChild(media));
        assertEquals("Test ad fb_battery_home_native", text(home, AppResources.ViewIds.tv_native_title));
        assertTrue(large.findViewById(AppResources.ViewIds.tv_ad_action) instanceof ShimmerTextView);
        assertEquals("Test ad fb_battery_boost_large", text(large, AppResources.ViewIds.tv_ad_title));

        Button action = (Button) save.findViewById(AppResources.ViewIds.btn_native_call_to_action);
        assertEquals("Test action", action.getText().toString());
        // The click goes to the fb_ source, which logs it under FacebookAds.
        action.performClick();
        assertTrue(logged("FacebookAds", "fb_battery_save_native"));
    }

    @Test
    public void loadErrorMovesToAdmobThenBatmobiThenWraps() {
        FrameLayout home = group();
        WeakReference<ViewGroup> ref = new WeakReference<ViewGroup>(home);
        // Reporting fb_ as failed for style 2 makes the manager fill the group with the admob_
        // source, a NativeExpressAdView as the first child.
        EventBus.getDefault().post(new AdLoadErrorEvent(ref, "battery_home_native", "fb_battery_home_native", 2));
        idle();
        assertTrue(home.getChildAt(0) instanceof NativeExpressAdView);
        assertEquals(View.VISIBLE, home.getVisibility());

        FrameLayout next = group();
        // A failed admob_ moves on to batmobi_, whose row carries an Install button.
        EventBus.getDefault().post(new AdLoadErrorEvent(new WeakReference<ViewGroup>(next), "battery_home_native", "admob_battery_home_native", 2));
        idle();
        assertEquals("Test ad batmobi_battery_home_native #1", text(next, AppResources.ViewIds.tv_native_title));
        Button install = (Button) next.findViewById(AppResources.ViewIds.btn_native_call_to_action);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        assertTrue(logged("Batmobi", "batmobi_battery_home_native"));

        FrameLayout last = group();
        // A failed batmobi_, the last source, wraps round to fb_ again.
        EventBus.getDefault().post(new AdLoadErrorEvent(new WeakReference<ViewGroup>(last), "battery_home_native", "batmobi_battery_home_native", 2));
        idle();
        assertEquals("Test ad fb_battery_home_native", text(last, AppResources.ViewIds.tv_native_title));
    }

    @Test
    public void networkErrorOnEmptyPlacementGoesToNextSource() {
        // The shuffle placement's first entry gets an empty id in the shared AdChannelManager, so
        // its load fails and the group gets the next source's express view.
        AdChannelManager.getInstance().getFirstPlacement("battery_shuffle").placement_id = "";
        FrameLayout group = group();
        ads.showBanner(group, "battery_shuffle");
        idle();
        assertTrue(group.getChildAt(0) instanceof NativeExpressAdView);
    }

    public static class NoPlacementSubscriber {
        final List<String> ids = new ArrayList<>();

        @Subscribe
        public void on(AdNoPlacementEvent event) {
            ids.add(event.adId);
        }
    }

    @Test
    public void errorWithNoPlacementLeftPostsNoPlacementEvent() {
        NoPlacementSubscriber subscriber = new NoPlacementSubscriber();
        EventBus.getDefault().register(subscriber);
        // retired_placement matches no source of battery_boost_large, so there is nothing left to
        // fall back to.
        AdLoadErrorEvent event = new AdLoadErrorEvent(new WeakReference<ViewGroup>(group()), "battery_boost_large", "retired_placement", 3);
        // With EventBus's default posting mode the handlers run on this thread, so the event is
        // seen before unregister.
        EventBus.getDefault().post(event);
        EventBus.getDefault().unregister(subscriber);
        assertEquals("[battery_boost_large]", subscriber.ids.toString());
        // The handler also clears the event's group reference.
        assertNull(event.group);
    }

    @Test
    public void releaseNativeAdCleansTheBatmobiBatch() {
        ads.preloadAd(activity, "battery_app_wall");
        idle();
        BatNativeAd batch = BatmobiProvider.getInstance().getNativeAd();
        // Preloading the app-wall placement fills a batmobi_ batch of 50 test ads.
        assertEquals(50, batch.getAds().size());
        ads.releaseNativeAd();
        assertNull(BatmobiProvider.getInstance().getNativeAd());
        // The batch object the test kept is emptied as well, not only dropped by the provider.
        assertTrue(batch.getAds().isEmpty());
    }
}
