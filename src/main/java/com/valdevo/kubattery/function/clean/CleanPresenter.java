/*
 * Runs the junk-cleaning screen. It binds the screen's views, shows live scan progress and the
 * running cleanable total from scanner events, and on a tap hands the selected entries to the
 * shared ScanController and plays the cleaning animation. init must run first, because it looks up
 * every view, registers with EventBus and creates both adapters. onResume and the CleanDoneEvent
 * handler then reload the junk groups through startScan, which also sets up the progress bar as
 * the clean button. A tap on that bar runs collectIcons, which sets junkTotalSize, displaySize and
 * the icon list that the later animations read; every animation path ends in showCompleteState and
 * showResultList, which swap the list over to the result card adapter.
 */
package com.valdevo.kubattery.function.clean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cleaner.event.CleanDoneEvent;
import com.valdevo.battery.core.cleaner.event.ProgressEvent;
import com.valdevo.battery.core.cleaner.event.PathProgressEvent;
import com.valdevo.battery.core.cache.model.CacheItem;
import com.valdevo.battery.core.cache.model.MemCache;
import com.valdevo.battery.core.cache.model.SystemCache;
import com.valdevo.battery.core.cleaner.util.AppInfoUtils;
import com.valdevo.battery.core.cleaner.util.SizeFormatter;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.clean.data.PlaceholderItem;
import com.valdevo.kubattery.function.clean.model.CleanItem;
import com.valdevo.kubattery.function.clean.util.CleanUtils;
import com.valdevo.kubattery.function.clean.view.ScanProgressBar;
import com.valdevo.kubattery.function.clean.view.ScanProgressView;
import com.valdevo.kubattery.function.clean.view.WaveView;
import com.valdevo.kubattery.function.home.AniRecycleView;
import com.valdevo.kubattery.function.home.CleanItemAnimator;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.util.ToastHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks only on the scan progress bar; onClick acts on the scan_view id alone. Most
 * fields are view references filled once in init, and the rest carry state from the scan step to
 * the click step to the animation step.
 */
public class CleanPresenter implements View.OnClickListener {
    /**
     * Display size in pixels, read in init. Top-panel animations use screenHeight as full, 60
     * percent and 25 percent heights, and screenWidth is the off-screen start point of the
     * completion slide.
     */
    private float screenWidth;
    private float screenHeight;
    /**
     * Measured height of the top scan panel, captured in a post() after the first layout pass and
     * 0 until then; every collapse animation returns the panel to this height.
     */
    private float scanTopHeight;
    /**
     * X position of the completion container after layout, used as the end point of its slide-in
     * from the right edge.
     */
    private float completeX;
    private AniRecycleView cleanRecyclerView;
    private FrameLayout noCleanContainer;
    private RelativeLayout topFinishLayout;
    private ImageView completeIcon;
    private TextView cleanedText;
    private TextView junkSizeText;
    /**
     * Groups loaded by startScan. The click path (entry collection and totalSize) and the
     * PlaceholderItem handler both read it, so a scan must have loaded it before the first tap.
     */
    private List<CleanItem> junkGroups;
    private TextView junkUnitText;
    private RelativeLayout bottomLayout;
    private RelativeLayout completeContainer;
    private RelativeLayout topContainer;
    private TextView autoStartKillText;
    private CleanListAdapter cleanAdapter;
    private RelativeLayout topScanLayout;
    private TextView totalJunkText;
    private TextView sizeUnitText;
    /**
     * Shared number format with at most one decimal digit, e.g. 12.34 formats as "12.3" and 7.0 as
     * "7".
     */
    private static DecimalFormat sizeFormat;
    private CleanActivity activity;
    private WaveView waveView1;
    private WaveView waveView2;
    /**
     * Icons passed to scanProgressView for the cleaning animation. collectIcons appends to this
     * list and only onDestroy clears it, so its count carries over from one tap to the next.
     */
    private List<Drawable> iconDrawables = new ArrayList(10);
    private TextView scanFilePathText;
    /**
     * Last percent shown by the path progress handler; it limits redraws to steps of at least one
     * whole point and is never reset here.
     */
    private float lastProgressValue = 0;
    private CleanCardAdapter resultAdapter;
    /**
     * Tracks which warning colour updateBackground has applied (0 none, 1 mid, 2 red), so each
     * colour change is made once.
     */
    private int backgroundLevel = 0;
    private ScanController cleanManager;
    /**
     * Total size of the groups at the time of the last collectIcons call; zero selects the
     * nothing-to-clean branches in onClick and showCompleteState.
     */
    private long junkTotalSize;
    /**
     * Entries that collectIcons gathers and that onClick passes to the scanner as item lists 0 and
     * 1 when cleaning starts.
     */
    private List<CacheItem> selectedItems;
    private List<CacheItem> selectedFiles;
    private TextView cleanDescText;
    /**
     * Written by ScanCountTask on a background thread and read by showResultList. Being static, it
     * keeps its value across presenter instances and is 0 until the first count finishes.
     */
    private static int savedItemCount;
    /**
     * Number last written by setSizeText, already divided into its unit; startCleanAnimation
     * counts down from it, so the most recent setSizeText call decides where the countdown starts.
     */
    private float displaySize;
    private ScanProgressView scanProgressView;
    private TextView cleanSizeText;
    private LinearLayout cleanSizeContainer;
    private RelativeLayout topLayout;
    private ScanProgressBar scanProgressBar;
    private TextView cleanStepText;
    private TextView scanPercentText;
    private LinearLayout descContainer;
    private ImageView autoStartKillCover;
    private ImageView autoStartKillHalo;
    private ImageView autoStartKillOk;
    private ViewGroup autoStartKillTextGroup;
    /**
     * Once set, refreshTotalSize stops changing the background colour, which keeps the auto-start
     * result screen's colours intact.
     */
    private boolean showingAutoStartKill;
    /**
     * Kept in a field so onDestroy can cancel the auto-start animation; it stays null if
     * showAutoStartKill never ran.
     */
    private AnimatorSet mainAnimator;
    private TextView cleanUnitText;

    public CleanPresenter(CleanActivity activity) {
        this.activity = activity;
    }

    /**
     * Called with the scanner's running byte count. It redraws the list sizes, may change the
     * warning colour, and rewrites the headline total and unit.
     */
    private void refreshTotalSize(float sizeBytes) {
        this.cleanAdapter.refreshSizes();
        if (!this.showingAutoStartKill) {
            this.updateBackground((int) sizeBytes);
        }

        this.setSizeText(sizeBytes, this.totalJunkText, this.sizeUnitText);
    }

    /**
     * Picks the largest binary unit that keeps the number at or above 1 and stores the scaled
     * value in displaySize. For example, 1536 bytes fails the 1024 test, passes the 1048576 test,
     * becomes 1.5 and shows "1.5" with "KB_SIZE"; 3221225472 bytes reaches the last branch and
     * shows "3" with "GB".
     */
    private void setSizeText(float sizeBytes, TextView sizeText, TextView unitText) {
        DecimalFormat sizeFormat = CleanPresenter.sizeFormat;
        if (sizeBytes < 1024.0F) {
            this.displaySize = sizeBytes;
            sizeText.setText(sizeFormat.format((double) this.displaySize));
            unitText.setText("B_SIZE");
        } else if (sizeBytes < 1048576.0F) {
            this.displaySize = sizeBytes / 1024.0F;
            sizeText.setText(sizeFormat.format((double) this.displaySize));
            unitText.setText("KB_SIZE");
        } else if (sizeBytes < 1.07374182E9F) {
            this.displaySize = sizeBytes / 1048576.0F;
            sizeText.setText(sizeFormat.format((double) this.displaySize));
            unitText.setText("MB");
        } else {
            this.displaySize = sizeBytes / 1.07374182E9F;
            sizeText.setText(sizeFormat.format((double) this.displaySize));
            unitText.setText("GB");
        }

    }

    /**
     * Converts bytes to whole megabytes by integer division, e.g. 78643200 becomes 75 and selects
     * the mid colour while still at level 0. Above 100 the red colour applies once; exactly 50 or
     * 100 changes nothing. The red branch does not require level 0, so a jump straight past 100
     * skips the mid colour. Float-to-int casting caps large sizes at Integer.MAX_VALUE, which is
     * still about 2047 MB and therefore red.
     */
    private void updateBackground(int sizeBytes) {
        sizeBytes /= 1048576;
        if (sizeBytes > 50 && sizeBytes < 100 && this.backgroundLevel == 0) {
            this.backgroundLevel = 1;
            this.activity.setContentLayout(R.color.bg_clean_mid);
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.bg_clean_mid));
        } else if (sizeBytes > 100 && this.backgroundLevel != 2) {
            this.backgroundLevel = 2;
            this.activity.setContentLayout(R.color.bg_clean_red);
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.bg_clean_red));
        }

    }

    /**
     * Plays four animations together on the auto-start result view (halo spin, text fade and rise,
     * check mark flip); the longest lasts 2000 ms. Only after they all end does the listener
     * collapse the top panel and bring in the result list.
     */
    private void startAutoStartKillAnimation() {
        this.mainAnimator = new AnimatorSet();
        ObjectAnimator haloRotation = ObjectAnimator.ofFloat(this.autoStartKillHalo, "rotation", new float[]{0.0F, 360.0F});
        haloRotation.setDuration(2000);
        haloRotation.setInterpolator(new LinearInterpolator());
        ObjectAnimator textFadeIn = ObjectAnimator.ofFloat(this.autoStartKillTextGroup, "alpha", new float[]{0.0F, 1.0F});
        textFadeIn.setDuration(1500);
        ObjectAnimator textMoveUp = ObjectAnimator.ofFloat(this.autoStartKillTextGroup, "translationY", new float[]{0.0F, -50.0F});
        textMoveUp.setDuration(1500);
        ObjectAnimator okFlip = ObjectAnimator.ofFloat(this.autoStartKillOk, "rotationY", new float[]{360.0F, 0.0F});
        okFlip.setInterpolator(new OvershootInterpolator());
        okFlip.setDuration(2000);
        this.mainAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            // Runs when the main set ends. It shrinks the top scan panel from full screen height
            // back to its measured height and slides the result container up off screen, both over
            // the set's 1000 ms.
            public void onAnimationEnd(Animator animation) {
                AnimatorSet collapseSet = new AnimatorSet();
                collapseSet.setDuration(1000);
                ValueAnimator heightAnimator = ValueAnimator.ofFloat(new float[]{CleanPresenter.this.screenHeight, CleanPresenter.this.scanTopHeight});
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float height = (Float) animator.getAnimatedValue();
                        CleanPresenter.this.topScanLayout.getLayoutParams().height = (int) height;
                        CleanPresenter.this.topScanLayout.requestLayout();
                    }
                });
                // The set's duration applies to both children, so the height change and the slide
                // finish together.
                collapseSet.playTogether(new Animator[]{heightAnimator, ObjectAnimator.ofFloat(CleanPresenter.this.noCleanContainer, "translationY", new float[]{0.0F, -CleanPresenter.this.screenHeight})});
                collapseSet.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                    }

                    // After the collapse the screen switches to the status colours and header,
                    // swaps the no-clean container for the list, rebuilds the toolbar, then shows
                    // the result cards and the completion header.
                    public void onAnimationEnd(Animator animation) {
                        CleanPresenter.this.activity.setContentLayout(R.color.bg_clean_status);
                        CleanPresenter.this.topLayout.setBackgroundResource(R.drawable.bg_header_clean);
                        CleanPresenter.this.cleanRecyclerView.setVisibility(View.VISIBLE);
                        CleanPresenter.this.noCleanContainer.setVisibility(View.GONE);
                        CleanPresenter.this.activity.initToolbar();
                        CleanPresenter.this.showResultList();
                        CleanPresenter.this.showCompleteState();
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationStart(Animator animation) {
                    }
                });
                collapseSet.start();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        this.mainAnimator.playTogether(new Animator[]{haloRotation, textFadeIn, textMoveUp, okFlip});
        this.mainAnimator.start();
    }

    /**
     * Puts the screen into the ready-to-clean state: the bar shows full and becomes the clean
     * button, and the step label is set to clean_junk, which onClick checks before starting a
     * clean. It then reloads the groups and gives them to the list adapter.
     */
    private void startScan() {
        this.scanFilePathText.setVisibility(View.GONE);
        this.scanProgressBar.setProgress(100.0F);
        this.scanProgressBar.setOnClickListener(this);
        this.cleanStepText.setText(R.string.clean_junk);
        // Copies the headline size and unit (already set by refreshTotalSize) into the percent
        // label, e.g. "12.3" and "MB" become "12.3MB".
        this.scanPercentText.setText(this.totalJunkText.getText().toString().trim() + this.sizeUnitText.getText().toString().trim());
        this.junkGroups = CleanUtils.loadAll(this.activity);
        this.cleanAdapter.setItems(this.junkGroups);
    }

    // Gathers the icons shown by the cleaning animation and the size to be cleaned.
    private void collectIcons() {
        int iconCount;
        Iterator iterator;
        int drawableCount;
        // Scanner list 4 being non-empty is the signal to take group 0's entries; each one is cast
        // to MemCache and its path is used to look up an app icon.
        if (this.cleanManager.getItems(4).size() != 0) {
            this.selectedItems = CleanUtils.collectEntries(this.junkGroups, 0);
            iconCount = this.iconDrawables.size();
            iterator = this.selectedItems.iterator();

            while (iterator.hasNext()) {
                MemCache memCache = (MemCache) iterator.next();
                // The counter starts at the list's current size and goes up even when no icon is
                // found, so at most 10 lookups are made counting icons already held; e.g. with 7
                // icons held, only 3 more entries are tried.
                if (iconCount++ < 10) {
                    Drawable icon = AppInfoUtils.getAppIcon(this.activity, memCache.getPath());
                    if (icon != null) {
                        this.iconDrawables.add(icon);
                    }
                } else {
                    break;
                }
            }
        }

        // Scanner list 0 being non-empty is the signal to take group 1's entries. Only SystemCache
        // entries give icons (by package name) and count toward the cap of 10; other entries are
        // kept in selectedFiles but skipped here.
        if (this.cleanManager.getItems(0).size() != 0) {
            this.selectedFiles = CleanUtils.collectEntries(this.junkGroups, 1);
            iconCount = this.iconDrawables.size();
            iterator = this.selectedFiles.iterator();

            while (iterator.hasNext()) {
                CacheItem item = (CacheItem) iterator.next();
                if (item instanceof SystemCache) {
                    SystemCache systemCache = (SystemCache) item;
                    if (iconCount++ < 10) {
                        Drawable icon = AppInfoUtils.getAppIcon(this.activity, systemCache.getPkgName());
                        if (icon != null) {
                            this.iconDrawables.add(icon);
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        // The count is taken once, so when it is under 10 all three generic icons are added; e.g.
        // 8 app icons become 11 in total.
        drawableCount = this.iconDrawables.size();
        Resources resources;
        if (drawableCount < 10) {
            resources = this.activity.getResources();
            this.iconDrawables.add(resources.getDrawable(R.drawable.img_ad));
        }

        if (drawableCount < 10) {
            resources = this.activity.getResources();
            this.iconDrawables.add(resources.getDrawable(R.drawable.img_apk));
        }

        if (drawableCount < 10) {
            resources = this.activity.getResources();
            this.iconDrawables.add(resources.getDrawable(R.drawable.img_file));
        }

        // The size is taken over all groups and shown in the cleaning-size label; this also sets
        // displaySize, which the countdown in startCleanAnimation starts from.
        this.junkTotalSize = CleanUtils.totalSize(this.junkGroups);
        this.setSizeText((float) this.junkTotalSize, this.cleanSizeText, this.cleanUnitText);
    }

    /**
     * Chains the cleaning animation. First, in 300 ms, the top panel grows to 60 percent of the
     * screen while the list squashes to zero height. Then wave views shrink toward 25 percent as
     * the header fades over 3000 ms. Then the icon progress view runs, and when it reports finish
     * the panel shrinks back and the results appear.
     */
    private void startCleanAnimation() {
        this.scanFilePathText.setVisibility(View.GONE);
        this.totalJunkText.setVisibility(View.GONE);
        this.sizeUnitText.setVisibility(View.GONE);
        this.cleanDescText.setVisibility(View.GONE);
        this.cleanSizeContainer.setVisibility(View.VISIBLE);
        this.bottomLayout.setVisibility(View.GONE);
        // Runs on its own, apart from the sets below: the shown size falls from displaySize to 0
        // over 5500 ms, formatted with the shared one-decimal format.
        ValueAnimator sizeCountdown = ValueAnimator.ofFloat(new float[]{this.displaySize, 0.0F});
        sizeCountdown.setDuration(5500);
        sizeCountdown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                CleanPresenter.this.cleanSizeText.setText("" + CleanPresenter.sizeFormat.format(animator.getAnimatedValue()));
            }
        });
        sizeCountdown.start();
        AnimatorSet expandSet = new AnimatorSet();
        // Starts from scanTopHeight, so it relies on init's post() having measured the panel
        // first.
        ValueAnimator heightAnimator = ValueAnimator.ofFloat(new float[]{this.scanTopHeight, this.screenHeight * 0.6F});
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                float height = (Float) animator.getAnimatedValue();
                CleanPresenter.this.topScanLayout.getLayoutParams().height = (int) height;
                CleanPresenter.this.topScanLayout.requestLayout();
            }
        });
        ObjectAnimator listShrink = ObjectAnimator.ofFloat(this.cleanRecyclerView, "scaleY", new float[]{1.0F, 0.0F});
        ObjectAnimator sizeFadeIn = ObjectAnimator.ofFloat(this.cleanSizeContainer, "alpha", new float[]{0.0F, 0.5F, 0.8F, 1.0F});
        sizeFadeIn.setDuration(300);
        expandSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            // Starts when the expand set ends: shows both wave views and animates their height
            // from 60 to 25 percent of the screen while the whole header fades out.
            public void onAnimationEnd(Animator animation) {
                CleanPresenter.this.waveView1.setVisibility(View.VISIBLE);
                CleanPresenter.this.waveView2.setVisibility(View.VISIBLE);
                AnimatorSet waveSet = new AnimatorSet();
                ObjectAnimator topFadeOut = ObjectAnimator.ofFloat(CleanPresenter.this.topLayout, "alpha", new float[]{1.0F, 0.0F});
                ValueAnimator waveHeightAnimator = ValueAnimator.ofFloat(new float[]{CleanPresenter.this.screenHeight * 0.6F, CleanPresenter.this.screenHeight * 0.25F});
                waveHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animator) {
                        float height = (Float) animator.getAnimatedValue();
                        CleanPresenter.this.waveView1.getLayoutParams().height = (int) height;
                        CleanPresenter.this.waveView2.getLayoutParams().height = (int) height;
                        CleanPresenter.this.waveView1.requestLayout();
                        CleanPresenter.this.waveView2.requestLayout();
                    }
                });
                waveSet.setDuration(3000);
                waveSet.playTogether(new Animator[]{waveHeightAnimator, topFadeOut});
                waveSet.addListener(new Animator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                    }

                    // Undoes the fade and swaps in the header background. It then hands the
                    // collected icons to the progress view, whose finish callback starts
                    // shrinkTopAndShowList.
                    public void onAnimationEnd(Animator animation) {
                        CleanPresenter.this.activity.setContentLayout(R.color.bg_clean_status);
                        CleanPresenter.this.topLayout.setBackgroundResource(R.drawable.bg_header_clean);
                        CleanPresenter.this.topLayout.setAlpha(1.0F);
                        CleanPresenter.this.scanProgressView.setVisibility(View.VISIBLE);
                        CleanPresenter.this.waveView1.setVisibility(View.GONE);
                        CleanPresenter.this.waveView2.setVisibility(View.GONE);
                        CleanPresenter.this.scanProgressView.setIcons(CleanPresenter.this.iconDrawables);
                        CleanPresenter.this.scanProgressView.finishProgress(new ScanProgressView.OnFinishListener() {
                            @Override
                            public void onFinish() {
                                Log.e("CleanActivityPresenter", "onFinished: ");
                                CleanPresenter.this.shrinkTopAndShowList();
                            }
                        });
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }

                    public void onAnimationStart(Animator animation) {
                    }
                });
                waveSet.start();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        // A duration set on an AnimatorSet overrides its children's own durations, so the
        // fade-in's 300 ms and every other step here take 300 ms.
        expandSet.setDuration(300);
        // The height change and the list squash run together, and the size fade-in starts only
        // after the squash ends.
        expandSet.play(heightAnimator).with(listShrink);
        expandSet.play(sizeFadeIn).after(listShrink);
        expandSet.start();
    }

    /**
     * Shrinks the top panel from 60 percent of the screen back to its measured height in 300 ms.
     * Both the cleaning animation and the zero-junk tap path end here.
     */
    private void shrinkTopAndShowList() {
        AnimatorSet shrinkSet = new AnimatorSet();
        ValueAnimator heightAnimator = ValueAnimator.ofFloat(new float[]{this.screenHeight * 0.6F, this.scanTopHeight});
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                float height = (Float) animator.getAnimatedValue();
                CleanPresenter.this.topScanLayout.getLayoutParams().height = (int) height;
                CleanPresenter.this.topScanLayout.requestLayout();
            }
        });
        shrinkSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                CleanPresenter.this.showResultList();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            // The completion header and status colour are applied as the shrink begins, and the
            // result list is swapped in only once it ends.
            public void onAnimationStart(Animator animation) {
                CleanPresenter.this.showCompleteState();
                CleanPresenter.this.activity.setContentLayout(R.color.bg_clean_status);
            }
        });
        shrinkSet.setDuration(300);
        shrinkSet.play(heightAnimator);
        shrinkSet.start();
    }

    /**
     * Replaces the scan header with the completion header. With nothing cleaned, the "cleaned"
     * label is hidden and the unit label shows junk_cleaned; otherwise the cleaned size is written
     * through setSizeText, which also overwrites displaySize.
     */
    private void showCompleteState() {
        this.topFinishLayout.setVisibility(View.VISIBLE);
        this.topScanLayout.setVisibility(View.GONE);
        this.completeIcon.setVisibility(View.VISIBLE);
        if (this.junkTotalSize == 0L) {
            this.cleanedText.setVisibility(View.GONE);
            this.junkUnitText.setText(R.string.junk_cleaned);
        } else {
            this.setSizeText((float) this.junkTotalSize, this.junkSizeText, this.junkUnitText);
        }

        // The icon overshoots to 1.6, dips to 0.5 and settles at 1, while the container slides in
        // from the right edge to its laid-out X; all take 300 ms.
        ObjectAnimator iconScaleX = ObjectAnimator.ofFloat(this.completeIcon, "scaleX", new float[]{1.0F, 1.6F, 0.5F, 1.0F});
        ObjectAnimator iconScaleY = ObjectAnimator.ofFloat(this.completeIcon, "scaleY", new float[]{1.0F, 1.6F, 0.5F, 1.0F});
        ObjectAnimator containerSlide = ObjectAnimator.ofFloat(this.completeContainer, "translationX", new float[]{this.screenWidth, this.completeX});
        ObjectAnimator containerFade = ObjectAnimator.ofFloat(this.completeContainer, "alpha", new float[]{0.5F, 1.0F});
        AnimatorSet completeSet = new AnimatorSet();
        completeSet.setDuration(300);
        completeSet.playTogether(new Animator[]{iconScaleX, iconScaleY, containerSlide, containerFade});
        completeSet.start();
    }

    /**
     * Hides the size counter and undoes any squash from the cleaning animation, then replaces the
     * junk adapter with the result card adapter. The layout animation slides items in from the
     * bottom, each row delayed by half the item animation.
     */
    private void showResultList() {
        this.cleanSizeContainer.setVisibility(View.GONE);
        this.cleanRecyclerView.setScaleY(1.0F);
        Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_bottom);
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation);
        controller.setRowDelay(0.5F);
        // Zero for both values means left-to-right and top-to-bottom, in normal order.
        controller.setDirection(0);
        controller.setOrder(0);
        this.cleanRecyclerView.setLayoutAnimation(controller);
        // Ad mode comes from the show_ad preference (default false) together with savedItemCount,
        // so the count is whatever ScanCountTask last stored when the list appears.
        this.resultAdapter.setAdMode(SharedPrefs.getInstance().getBoolean("show_ad", false), savedItemCount);
        this.cleanRecyclerView.setAdapter(this.resultAdapter);
    }

    /**
     * Must run before any other method: it reads the display size, registers for events, looks up
     * every view, and creates both adapters and the controller reference that the later steps use.
     */
    public void init() {
        Point point = new Point();
        this.activity.getWindowManager().getDefaultDisplay().getSize(point);
        this.screenWidth = (float) point.x;
        this.screenHeight = (float) point.y;
        // Registration is undone in onDestroy; the four @Subscribe methods receive nothing until
        // this call.
        EventBus.getDefault().register(this);
        this.cleanRecyclerView = (AniRecycleView) this.activity.findViewById(R.id.recycle_view_clean);
        GridLayoutManager manager = new GridLayoutManager(this.activity, 1);
        this.cleanRecyclerView.setLayoutManager(manager);
        this.cleanRecyclerView.setItemAnimator(new CleanItemAnimator());
        this.cleanAdapter = new CleanListAdapter(this.activity);
        this.cleanRecyclerView.setAdapter(this.cleanAdapter);
        this.noCleanContainer = this.activity.findViewById(R.id.no_clean_container);
        this.topContainer = this.activity.findViewById(R.id.top_container);
        this.topScanLayout = this.activity.findViewById(R.id.top_scan);
        // Measured height is only known after layout, so it is read in a posted runnable; an
        // animation that starts earlier would use 0.
        this.topScanLayout.post(new Runnable() {
            public void run() {
                CleanPresenter.this.scanTopHeight = (float) CleanPresenter.this.topScanLayout.getMeasuredHeight();
            }
        });
        this.totalJunkText = this.activity.findViewById(R.id.cleanable_total_junk);
        this.sizeUnitText = this.activity.findViewById(R.id.clean_size_unit);
        this.cleanDescText = this.activity.findViewById(R.id.clean_desc);
        this.scanFilePathText = this.activity.findViewById(R.id.scan_file_path);
        this.cleanSizeContainer = this.activity.findViewById(R.id.clean_size_container);
        this.cleanSizeText = this.activity.findViewById(R.id.clean_size);
        this.cleanUnitText = this.activity.findViewById(R.id.clean_unit);
        this.descContainer = this.activity.findViewById(R.id.desc_container);
        this.topFinishLayout = this.activity.findViewById(R.id.top_finish);
        this.completeIcon = this.activity.findViewById(R.id.iv_complete);
        this.completeContainer = this.activity.findViewById(R.id.complete_container);
        // X position is read after layout for the same reason, for the slide end point in
        // showCompleteState.
        this.completeContainer.post(new Runnable() {
            public void run() {
                CleanPresenter.this.completeX = CleanPresenter.this.completeContainer.getX();
            }
        });
        this.cleanedText = this.activity.findViewById(R.id.tv_cleaned);
        this.junkSizeText = this.activity.findViewById(R.id.tv_junk_size);
        this.junkUnitText = this.activity.findViewById(R.id.tv_junk_unit);
        this.waveView1 = this.activity.findViewById(R.id.wave_view1);
        this.waveView2 = this.activity.findViewById(R.id.wave_view2);
        this.waveView1.setWaveColor(553648127);
        this.waveView1.setProgressValue(Math.round(90.0F));
        // The two wave views share colour and level, and the second runs mirrored so their motion
        // crosses.
        this.waveView2.setRTL(true);
        this.waveView2.setWaveColor(553648127);
        this.waveView2.setProgressValue(Math.round(90.0F));
        this.topLayout = this.activity.findViewById(R.id.top);
        this.scanProgressBar = this.activity.findViewById(R.id.scan_view);
        this.cleanStepText = this.activity.findViewById(R.id.clean_step);
        this.scanPercentText = this.activity.findViewById(R.id.scan_percent);
        this.bottomLayout = this.activity.findViewById(R.id.bottom);
        this.resultAdapter = new CleanCardAdapter(this.activity);
        this.cleanManager = ScanController.getInstance();
        RelativeLayout cleanContainer = this.activity.findViewById(R.id.clean_container);
        this.scanProgressView = this.activity.findViewById(R.id.clean_scan_progress);
        // The progress view is given the outer container before any icons are set in
        // startCleanAnimation.
        this.scanProgressView.attachContainer(cleanContainer);
    }

    /**
     * Replaces the list area with the given view and plays the auto-start result animation. The
     * view must contain the five auto_start_kill ids, since each is looked up and used without a
     * null check.
     */
    public void showAutoStartKill(View view) {
        this.showingAutoStartKill = true;
        this.bottomLayout.setVisibility(View.GONE);
        this.cleanRecyclerView.setVisibility(View.GONE);
        this.totalJunkText.setVisibility(View.GONE);
        this.scanFilePathText.setVisibility(View.GONE);
        this.noCleanContainer.setVisibility(View.VISIBLE);
        this.descContainer.setVisibility(View.GONE);
        // The view is added as a child here, so it must not already have a parent.
        this.noCleanContainer.addView(view);
        this.autoStartKillText = view.findViewById(R.id.auto_start_kill_text);
        this.autoStartKillOk = view.findViewById(R.id.auto_start_kill_ok);
        this.autoStartKillTextGroup = view.findViewById(R.id.auto_start_kill_text_group);
        this.autoStartKillCover = view.findViewById(R.id.auto_start_kill_cover);
        this.autoStartKillHalo = view.findViewById(R.id.auto_start_kill_halo);
        this.autoStartKillText.setText(R.string.junk_cleaned);
        // Four is View.INVISIBLE: the cover keeps its space but is not drawn.
        this.autoStartKillCover.setVisibility(4);
        this.startAutoStartKillAnimation();
    }

    /**
     * Redraws the total from the scanner's current byte count, then reloads the groups and resets
     * the bar into the clean button.
     */
    public void onResume() {
        this.refreshTotalSize(this.cleanManager.getTotalBytes());
        this.scanFilePathText.setVisibility(View.GONE);
        this.startScan();
    }

    /**
     * Must pair with init: it removes the EventBus registration, resets the progress view, drops
     * held icons and stops the auto-start animation if one was started.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        this.scanProgressView.reset();
        this.iconDrawables.clear();
        if (this.mainAnimator != null) {
            this.mainAnimator.cancel();
        }

    }

    /**
     * Counts power-save entries off the main thread so showResultList can pass the count to the
     * result adapter.
     */
    public void loadSavedCount() {
        (new CleanPresenter.ScanCountTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * For scan_view, collectIcons first sets junkTotalSize. If that is zero and the scanner still
     * reports bytes, only a toast is shown; if the scanner reports nothing, an empty clean is run
     * and the screen goes straight to the completion state.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_view:
                this.collectIcons();
                if (this.junkTotalSize == 0L) {
                    if (this.cleanManager.getTotalBytes() != 0L) {
                        // Eighty is the Gravity.BOTTOM value, so the toast appears at the bottom.
                        ToastHelper.showToastAt(this.activity, this.activity.getString(R.string.no_clean_junk), 80);
                    } else {
                        // Records when the clean ran, then hands the scanner empty item lists for
                        // slots 0 and 1 before cleaning.
                        SharedPrefs.getInstance().putLong("clean_junk", System.currentTimeMillis());
                        this.cleanManager.addItems(new ArrayList(), 0);
                        this.cleanManager.addItems(new ArrayList(), 1);
                        this.cleanManager.clean(this.activity);
                        this.bottomLayout.setVisibility(View.GONE);
                        // The list is squashed here because showResultList restores scaleY to 1
                        // when the shrink animation ends.
                        this.cleanRecyclerView.setScaleY(0.0F);
                        this.shrinkTopAndShowList();
                    }
                } else if (TextUtils.equals(this.cleanStepText.getText().toString().trim(), this.activity.getResources().getString(R.string.clean_junk)) && this.junkTotalSize != 0L) {
                    SharedPrefs.getInstance().putLong("clean_junk", System.currentTimeMillis());
                    this.cleanManager.addItems(this.selectedItems, 0);
                    this.cleanManager.addItems(this.selectedFiles, 1);
                    this.cleanManager.clean(this.activity);
                    this.startCleanAnimation();
                }
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressEvent event) {
        if (this.cleanManager.isActive()) {
            this.cleanAdapter.showCleanFinished(event.progress);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CleanDoneEvent event) {
        this.refreshTotalSize(this.cleanManager.getTotalBytes());
        this.startScan();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PathProgressEvent event) {
        if (this.cleanManager.isActive()) {
            if (event.total == 0) {
                this.scanFilePathText.setText(String.format(this.activity.getString(R.string.scan), new Object[]{event.label}));
                this.scanPercentText.setText(this.activity.getString(R.string.scan_junk));
            } else {
                // For example, done 37 of 200 gives 18. If 18 was last shown nothing is redrawn
                // until done 38 gives 19, except that the final event (done equal to total) always
                // redraws.
                int percent = event.done * 100 / event.total;
                if (event.done == event.total || (float) percent - this.lastProgressValue >= 1.0F) {
                    this.lastProgressValue = (float) percent;
                    this.scanProgressBar.setProgress((float) percent);
                    this.scanFilePathText.setText(String.format(this.activity.getString(R.string.scan), new Object[]{event.label}));
                    this.scanPercentText.setText(String.format(this.activity.getString(R.string.scan_scanning), new Object[]{percent}));
                    this.refreshTotalSize(this.cleanManager.getTotalBytes());
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaceholderItem event) {
        this.scanPercentText.setText(SizeFormatter.formatSize(CleanUtils.totalSize(this.junkGroups), "#0.#"));
    }

    static {
        // Built once for the class; setSizeText and the countdown both use it on the main thread.
        sizeFormat = new DecimalFormat("#0.#");
    }

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute only cast and forward to the typed
     * helpers below.
     */
    private class ScanCountTask extends AsyncTask {
        private ScanCountTask() {
        }

        /**
         * Runs on a background thread: scans power-save entries and stores their count in the
         * static field before returning it.
         */
        protected Integer countSavedItems(Void... params) {
            CleanPresenter.savedItemCount = PowerSaveManager.getInstance().scan(CleanPresenter.this.activity).entries.size();
            return CleanPresenter.savedItemCount;
        }

        protected void showSavedCount(final Integer count) {
            // The AsyncTask base onPostExecute is called first; the adapter update follows.
            super.onPostExecute(count);
            // The count is applied after a 100 ms delay on the list's message queue, after any
            // work already queued there.
            CleanPresenter.this.cleanRecyclerView.postDelayed(new Runnable() {
                public void run() {
                    CleanPresenter.this.resultAdapter.setAdvancedCount(count);
                }
            }, 100L);
        }

        /**
         * Casts the parameters and forwards them, so the count is produced on the executor chosen
         * in loadSavedCount.
         */
        protected Object doInBackground(Object[] params) {
            return this.countSavedItems((Void[]) params);
        }

        /**
         * Runs on the main thread with the boxed count and forwards it to showSavedCount.
         */
        protected void onPostExecute(Object result) {
            this.showSavedCount((Integer) result);
        }
    }
}
