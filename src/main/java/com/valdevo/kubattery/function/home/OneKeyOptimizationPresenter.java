/*
 * Drives the one-key optimization screen: initViews finds the views, registers the broadcast
 * receivers and wires the animator and scroll-text listeners, and startExitAnimation then slides
 * the scroll text in, starts the dark-eye scan animations and launches a background scan of
 * running apps. The scan result feeds app icons to the animator and kills the listed apps. Two
 * flags gate finishOptimization so it runs only after both the scroll text's clear listener and
 * the animator's finish listener have fired, in either order. The animator's complete listener
 * then shows the result panel and tears down the animation views. The Wi-Fi, Bluetooth and
 * location receivers sync shared HomeState flags and refresh the panel, and release undoes the
 * registrations.
 */
package com.valdevo.kubattery.function.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.valdevo.battery.core.process.AsyncLoader;
import com.valdevo.battery.core.process.ProcessManager;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.darkeyeview.DarkAniBean;
import com.valdevo.kubattery.function.home.darkeyeview.DarkEyeAnimator;
import com.valdevo.kubattery.function.home.darkeyeview.DarkEyeView;
import com.valdevo.kubattery.ui.view.ScrollTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OneKeyOptimizationPresenter implements View.OnClickListener {

  private OneKeyOptimizationActivity activity;
  private ViewGroup floatContainer;
  private ScrollTextView scrollText;
  /**
   * Item count from setupScanItems; the scan task calls startScroll one fewer time than this, so
   * it is 0 until setupScanItems has run.
   */
  private int itemCount;
  private DarkEyeView darkEyeView;
  private View resultHolder;
  /**
   * Created in registerReceivers before either receiver is registered, so broadcast handlers never
   * find it null.
   */
  public ResultPanel optimizeProcessor;
  private View toolbar;
  private ViewGroup topContainer;
  private WifiBluetoothReceiver wifiBluetoothReceiver;
  private LocationStateReceiver locationReceiver;
  private RunningAppScanTask scanTask;
  /**
   * Set by the scroll text's clear listener; together with darkAnimFinished it makes
   * finishOptimization wait for whichever of the two callbacks arrives last.
   */
  private boolean scrollFinished = false;
  private boolean darkAnimFinished = false;

  public OneKeyOptimizationPresenter(OneKeyOptimizationActivity activity) {
    this.activity = activity;
  }

  /**
   * Picks minutes only, hours plus minutes, or whole hours, with a leading minus for negatives;
   * e.g. 45 gives "45"+minute, 125 gives "2"+hour+"5"+minute, 120 gives "2"+hour, and -30 gives
   * "-30"+minute.
   */
  private String formatDuration(int minutes) {
    String mText = activity.getString(R.string.time_minute);
    String hText = activity.getString(R.string.time_hour);
    String result = "";
    if (minutes < 0) {
      result = "-";
    }
    int abs = Math.abs(minutes);
    if (abs < 60) {
      result = result + String.format(Locale.getDefault(), "%d" + mText, abs);
    } else if (abs % 60 != 0) {
      result =
          result + String.format(Locale.getDefault(), "%d" + hText + "%d" + mText, abs / 60, abs % 60);
    } else {
      result = result + String.format(Locale.getDefault(), "%d" + hText, abs / 60);
    }
    return result;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    }
  }

  /**
   * Refreshes HomeState before registering so the receivers compare incoming states against
   * current values. The Wi-Fi state broadcast is sticky, so that receiver can fire right after
   * registration.
   */
  private void registerReceivers() {
    optimizeProcessor = new ResultPanel(activity);
    optimizeProcessor.initViews();
    HomeState.getInstance().refresh(activity);
    wifiBluetoothReceiver = new WifiBluetoothReceiver();
    IntentFilter wifiStateFilter = new IntentFilter();
    wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    wifiStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    activity.registerReceiver(wifiBluetoothReceiver, wifiStateFilter);

    locationReceiver = new LocationStateReceiver();
    IntentFilter locationFilter = new IntentFilter();
    locationFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
    activity.registerReceiver(locationReceiver, locationFilter);
  }

  // Runs once both the scroll text and the dark-eye animation have finished.
  private void finishOptimization() {
    // Clearing both flags first keeps a stale true from triggering a second finish when only one
    // callback fires again.
    scrollFinished = false;
    darkAnimFinished = false;
    darkEyeView.animator.cancelRunning();
    darkEyeView.animator.playCleanComplete();
    String resultText = buildResultText();
    darkEyeView.animator.showOkResult(resultText);
    slideScrollText();
    // Result code handed back to whichever activity started this one.
    activity.setResult(1000);
  }

  /**
   * Extra time is reported only when apps were pending and not already killed: 1 pending gives 2
   * minutes, 2 gives 1, 5 gives 7, and 40 gives 77, formatted as 1 hour 17 minutes; otherwise the
   * plain optimized string is used.
   */
  private String buildResultText() {
    int pendingCount = HomeState.getInstance().pendingAppCount;
    boolean wasPending = HomeState.getInstance().appsKilled;
    if (!wasPending && pendingCount != 0) {
      int totalTime;
      if (pendingCount < 2) {
        totalTime = pendingCount * 2;
      } else {
        totalTime = (pendingCount * 2 - 3);
      }
      return activity.getResources().getString(R.string.opt_result_extend)
          + " "
          + formatDuration(totalTime);
    } else {
      return activity.getResources().getString(R.string.optimized);
    }
  }

  /**
   * Starts the holder one own-height down and slides it to sit just below the toolbar plus the top
   * container over 1300 ms, while the top container fades in over 1000 ms.
   */
  private void animateResultIn() {
    int holderHeight = resultHolder.getMeasuredHeight();
    resultHolder.setY(holderHeight);
    resultHolder.setVisibility(View.VISIBLE);
    final float targetY = toolbar.getMeasuredHeight() + topContainer.getMeasuredHeight();
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(topContainer, "alpha", 0.0F, 1.0F);
    fadeIn.setDuration(1000);
    fadeIn.start();
    final ObjectAnimator slideUp = ObjectAnimator.ofFloat(resultHolder, "y", holderHeight, targetY);
    slideUp.setDuration(1300).setInterpolator(new DecelerateInterpolator(2.0F));
    slideUp.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Teardown happens as the slide begins: animations are stopped, both views are removed,
        // and the fields are nulled, which is why release null-checks them.
        if (darkEyeView.animator != null) {
          darkEyeView.animator.cancelRunning();
          darkEyeView.animator.reset();
        }
        if (scrollText != null) {
          scrollText.clearQueue();
        }
        floatContainer.removeView(darkEyeView);
        floatContainer.removeView(scrollText);
        darkEyeView = null;
        scrollText = null;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Pinning the final y on both end and cancel leaves the holder in place even if the
        // animation is cut short.
        resultHolder.setY(targetY);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        resultHolder.setY(targetY);
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    slideUp.start();
  }

  /**
   * Moves the scroll text down by its own height from its current y over 350 ms; e.g. y 500 and
   * height 80 end at 580. Does nothing once the view has been removed.
   */
  private void slideScrollText() {
    if (scrollText != null) {
      final float topMargin = scrollText.getY();
      final float slideDistance = scrollText.getMeasuredHeight();
      ValueAnimator slideDown = ValueAnimator.ofFloat(0.0F, 1.0F);
      slideDown.setDuration(350);
      slideDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float progress = (float) animation.getAnimatedValue();
          scrollText.setY((int) (topMargin + slideDistance * progress));
        }
      });
      slideDown.start();
    }
  }

  private void startScanTask() {
    scanTask = new RunningAppScanTask(activity);
    scanTask.execute();
  }

  public void initViews() {
    // HomeState is reset before registerReceivers refreshes it, so no flags carry over from an
    // earlier run.
    HomeState.getInstance().reset();
    registerReceivers();
    floatContainer = (ViewGroup) activity.findViewById(R.id.fl_one_key_optimization);
    scrollText = (ScrollTextView) activity.findViewById(R.id.one_key_scroll_text);
    darkEyeView = (DarkEyeView) activity.findViewById(R.id.dark_eye);
    resultHolder = activity.findViewById(R.id.result_holder);
    toolbar = activity.findViewById(R.id.toolbar_main);
    topContainer = (ViewGroup) activity.findViewById(R.id.optimize_top);

    Intent intent = activity.getIntent();
    DarkAniBean aniBean = intent.getParcelableExtra("dark_instance");
    String fromSource = intent.getStringExtra("from_notification");

    // A passed animator state is restored and the tracker init and intro animations are skipped;
    // otherwise tracking uses the notification source extra, or "noti_opt" when it is absent.
    if (aniBean != null) {
      darkEyeView.animator.restoreState(aniBean);
    } else {
      if (fromSource == null) {
        Tracker.getInstance().init(activity, "noti_opt");
      } else {
        Tracker.getInstance().init(activity, fromSource);
      }
      darkEyeView.animator.playBounce();
      darkEyeView.animator.showWaveText();
    }
    darkEyeView.setOnClickListener(this);
    // The two listeners each set their own flag and finish only if the other has already fired.
    scrollText.setClearCompleteListener(new ScrollTextView.ClearCompleteListener() {
      @Override
      public void onClearComplete() {
        scrollFinished = true;
        if (darkAnimFinished) {
          finishOptimization();
        }
      }
    });
    darkEyeView.animator.setFinishListener(new DarkEyeAnimator.FinishListener() {
      @Override
      public void onFinished() {
        darkAnimFinished = true;
        if (scrollFinished) {
          finishOptimization();
        }
      }
    });
    darkEyeView.animator.setCompleteListener(new DarkEyeAnimator.CompleteListener() {
      @Override
      public void onComplete() {
        // Runs when the animator reports completion, rebuilding and showing the panel list before
        // sliding it into view.
        optimizeProcessor.resetList();
        optimizeProcessor.showList();
        animateResultIn();
      }
    });
    darkEyeView.animator.setOkText(activity.getString(R.string.optimize_complete_ok));
  }

  /**
   * Must run after initViews, since it writes to the scroll text found there.
   */
  public void setupScanItems() {
    String[] items = activity.getResources().getStringArray(R.array.save_scan_items);
    itemCount = items.length;
    scrollText.setContent(items);
  }

  /**
   * Each receiver field is nulled after unregistering, so a second call skips unregisterReceiver,
   * which throws for a receiver that is not registered.
   */
  public void release() {
    // fully transparent white
    toolbar.setBackgroundColor(0x00FFFFFF);
    if (darkEyeView != null && darkEyeView.animator != null) {
      darkEyeView.animator.cancelRunning();
      darkEyeView.animator.reset();
    }
    if (scrollText != null) {
      scrollText.clearQueue();
    }
    if (scanTask != null) {
      // Cancels with interruption allowed and drops the reference, so onPostExecute should not act
      // on an activity that is going away.
      scanTask.cancel(true);
      scanTask = null;
    }
    if (wifiBluetoothReceiver != null) {
      activity.unregisterReceiver(wifiBluetoothReceiver);
      wifiBluetoothReceiver = null;
    }
    if (locationReceiver != null) {
      activity.unregisterReceiver(locationReceiver);
      locationReceiver = null;
    }
  }

  /**
   * Posted to the decor view so the measured size and top of the scroll text are available after
   * layout.
   */
  public void startExitAnimation() {
    activity.getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        final float topMargin = scrollText.getTop();
        final float slideDistance = scrollText.getMeasuredHeight();
        // The view is first placed one own-height below its top, then animated with progress
        // falling from 1 to 0 back up to its top over 300 ms after a 100 ms delay.
        scrollText.setY((int) (topMargin + slideDistance));
        ValueAnimator slideDown = ValueAnimator.ofFloat(1.0F, 0.0F);
        slideDown.setDuration(300);
        slideDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            scrollText.setY((int) (topMargin + slideDistance * progress));
          }
        });
        slideDown.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            scrollText.setAlpha(1.0F);
          }

          @Override
          public void onAnimationEnd(Animator animation) {

          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
        slideDown.setStartDelay(100);
        slideDown.start();
        // Scan animations start at the same time as the text slide, and the background scan is
        // launched straight after.
        darkEyeView.animator.startWave();
        darkEyeView.animator.playZoomOut();
        darkEyeView.animator.playScanIn();
        startScanTask();
      }
    });
  }

  /**
   * Holds the activity only weakly so a pending scan does not keep it alive, and reads presenter
   * state through the activity's optimizer field.
   */
  private static class RunningAppScanTask
      extends AsyncLoader<Void, Void, List<RunningAppInfo>> {
    private WeakReference<OneKeyOptimizationActivity> activityRef;

    public RunningAppScanTask(OneKeyOptimizationActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected List<RunningAppInfo> doInBackground(Void... params) {
      ProcessManager pm = ProcessManager.getInstance();
      List<RunningAppInfo> resultList = pm.getRunningApps(false);
      return resultList;
    }

    @Override
    protected void onPostExecute(List<RunningAppInfo> result) {
      OneKeyOptimizationActivity target = activityRef.get();
      if (target != null) {
        // With 6 scan items this calls startScroll 5 times.
        for (int i = 0; i < target.optimizer.itemCount - 1; i++) {
          target.optimizer.scrollText.startScroll();
        }

        // With no result there are no icons to animate, so the animation side is marked finished
        // directly.
        if (result == null) {
          target.optimizer.darkAnimFinished = true;
        } else {
          ArrayList<Drawable> drawables = new ArrayList<>();
          List<String> killList = new ArrayList<>();
          for (RunningAppInfo appInfo : result) {
            // Every scanned package goes into the kill list, but only launchable apps contribute
            // an icon.
            killList.add(appInfo.packageName);
            if (appInfo.isLaunchable) {
              Drawable icon = appInfo.applicationInfo.loadIcon(target.getPackageManager());
              drawables.add(icon);
            }
          }
          target.optimizer.darkEyeView.animator.showIcons(drawables);
          // An empty icon list, including an empty result, also marks the animation side finished.
          if (drawables.size() == 0) {
            target.optimizer.darkAnimFinished = true;
          }
          HomeState.getInstance().updateKillList(killList);
          ProcessManager.getInstance().killAllApps(false);
        }
      }
    }
  }

  /**
   * Flips HomeState.pending on Wi-Fi disable or enable and inactive on Bluetooth off or on,
   * refreshing the panel only when a flag actually changes. Intermediate states such as enabling
   * or turning off are ignored.
   */
  private class WifiBluetoothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      HomeState state = HomeState.getInstance();
      String action = intent.getAction();
      if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
        if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            == WifiManager.WIFI_STATE_DISABLED
            && state.pending) {
          state.pending = false;
          // Refreshes the panel item for mode 4 after Wi-Fi turns off while pending was set.
          optimizeProcessor.refreshItemByMode(4);
        } else if (
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_ENABLED) {
          if (!state.pending) {
            state.pending = true;
            optimizeProcessor.refreshItemByMode(4);
          }
        }
      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            == BluetoothAdapter.STATE_OFF && state.inactive) {
          state.inactive = false;
          optimizeProcessor.refreshVisibleHolders();
        } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            == BluetoothAdapter.STATE_ON) {
          if (!state.inactive) {
            state.inactive = true;
            optimizeProcessor.refreshVisibleHolders();
          }
        }
      }
    }
  }

  /**
   * Treats location as on when the allowed-providers setting is non-null and non-empty, stores
   * that in HomeState.muted, and refreshes the power item only when the value changes.
   */
  private class LocationStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
        String result = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        boolean locationOn = (result != null && !result.equals(""));
        HomeState state = HomeState.getInstance();
        if (state.muted != locationOn) {
          state.muted = locationOn;
          optimizeProcessor.refreshPowerItem();
        }
      }
    }
  }
}
