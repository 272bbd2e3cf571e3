/*
 * Binds app entries to checkable list rows and finishes the swipe gestures that SlideLeftListView
 * starts. animateSwipe slides a released row either back to rest or out by its full width, and
 * keeps each running animator in a map keyed by row view. When that animator ends or is cancelled,
 * the row's final offset decides whether the item is removed and the listener told. Tapping a
 * row's check area flips that item's checked flag in place, and getCheckedApps and
 * isPackageChecked read those flags back.
 */
package com.valdevo.kubattery.function.save.swipelistview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.battery.core.database.AppEntry;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SwipeAppAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private List<AppItem> items;
    /**
     * Running swipe animator per row view; entries are dropped when their animation ends or is
     * cancelled.
     */
    private HashMap<View, Animator> animators;
    private OnItemRemovedListener listener;
    public interface OnItemRemovedListener {
        /**
         * listSize is the item count after the removal being reported.
         */
        void onItemRemoved(String packageName, int listSize);
    }
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView checkBox;
    }

    public SwipeAppAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.animators = new HashMap();
    }

    private View findViewByAnimator( Animator animator) {
        if (this.animators == null || this.animators.size() == 0) {
            return null;
        }
        for (View view : this.animators.keySet()) {
            if (animator == this.animators.get(view)) {
                return view;
            }
        }
        return null;
    }

    private void cancelAnimation( View view) {
        Animator animator = (Animator) this.animators.get(view);
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Sets the checked or unchecked drawable as a background. When given the row's clickable group
     * instead of the icon, it styles the group's first child, so the icon must stay first in that
     * group.
     */
    private void updateCheckIcon( View view, boolean status) {
        int iconRight = R.drawable.img_auto_start_checked;
        int iconWrong = R.drawable.img_auto_start_unchecked;
        if (view instanceof ImageView) {
            ImageView imageView =  (ImageView) view;
            if (status) {
                iconWrong = iconRight;
            }
            imageView.setBackgroundResource(iconWrong);
        } else if (view instanceof ViewGroup) {
            View child = ((ViewGroup) view).getChildAt(0);
            if (status) {
                iconWrong = iconRight;
            }
            child.setBackgroundResource(iconWrong);
        }
    }

    /**
     * The row is held weakly; if it is gone nothing happens. Otherwise the same width / 2.4
     * threshold as animateSwipe decides removal of the item at the position captured on release,
     * and translation is reset to 0 either way. Because cancel() reports onAnimationCancel and
     * then onAnimationEnd, this can run twice for one swipe; the first run's reset keeps the
     * second from removing anything.
     */
    private void removeItemIfSwiped(WeakReference<View> weakRef, int position) {
        View target = (View) weakRef.get();
        if (target != null) {
            float width = (float) target.getMeasuredWidth();
            if (target.getTranslationX() > width / 2.4f) {
                if (this.listener != null) {
                    // Size is given as it will be after the removal below, so the listener sees 0
                    // when the last item goes.
                    this.listener.onItemRemoved(((AppItem) this.items.get(position)).packageName, this.items.size() - 1);
                }
                this.items.remove(position);
                notifyDataSetChanged();
            }
            target.setTranslationX(0.0f);
        }
    }

    public List<RunningAppInfo> getCheckedApps() {
        List<RunningAppInfo> list = new ArrayList();
        if (this.items != null) {
            for ( AppItem item : this.items) {
                if (item.checked) {
                    list.add(item.runningInfo);
                }
            }
        }
        return list;
    }

    /**
     * A release short of width / 2.4 springs back to 0; otherwise the row animates to its full
     * width. A 720 px row gives a 300 px threshold: released at 350 it leaves, at 200 it returns.
     * Removal is settled by the listener when the 275 ms animation stops.
     */
    public void animateSwipe( View target, int position) {
        float width = (float) target.getMeasuredWidth();
        float currentTranslationX = target.getTranslationX();
        ObjectAnimator swipeAnimation;
        if (currentTranslationX < width / 2.4f) {
            swipeAnimation = ObjectAnimator.ofFloat(target, "translationX", new float[]{currentTranslationX, 0.0f});
        } else {
            swipeAnimation = ObjectAnimator.ofFloat(target, "translationX", new float[]{currentTranslationX, width});
        }
        swipeAnimation.setDuration(275);
        swipeAnimation.setInterpolator(new DecelerateInterpolator());
        final WeakReference<View> viewRef = new WeakReference(target);
        final int currentPosition = position;
        swipeAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart( Animator animator) {
            }

            @Override
            public void onAnimationEnd( Animator animator) {
                animators.remove(findViewByAnimator(animator));
                removeItemIfSwiped(viewRef, currentPosition);
            }

            @Override
            public void onAnimationRepeat( Animator animator) {
            }

            @Override
            public void onAnimationCancel( Animator animator) {
                animators.remove(findViewByAnimator(animator));
                removeItemIfSwiped(viewRef, currentPosition);
            }
        });
        swipeAnimation.start();
        this.animators.put(target, swipeAnimation);
    }

    public void setListener( OnItemRemovedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list rather than a copy, so swipe removals and check toggles act on that
     * same list.
     */
    public void setItems(ArrayList<AppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * True if the package is present and checked; before any list is set it answers true.
     */
    public boolean isPackageChecked( String pkg) {
        if (this.items != null) {
            for ( AppItem item : this.items) {
                if (item.packageName.equals(pkg) && item.checked) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public List<AppItem> getItems() {
        return this.items;
    }

    public void cancelAllAnimations() {
        if (this.animators != null && this.animators.size() != 0) {
            for ( View view : this.animators.keySet()) {
                Animator animator = (Animator) this.animators.get(view);
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_auto_start_opt, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.auto_start_item_icon);
            holder.title = (TextView) view.findViewById(R.id.auto_start_item_title);
            holder.subtitle = (TextView) view.findViewById(R.id.auto_start_item_sub);
            holder.checkBox = (ImageView) view.findViewById(R.id.auto_start_item_check);
            view.setTag(holder);
        } else {
            view = convertView;
            // Cancelling runs the listener above, which settles any swipe still animating on this
            // recycled row before it is bound to another item.
            cancelAnimation(convertView);
            holder = (ViewHolder) view.getTag();
        }
        AppItem item = (AppItem) this.items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.summary);
        // The click target is the check icon's parent, tagged with the current position so onClick
        // can find the item; re-tagging on every bind keeps the tag right after recycling.
        ViewGroup vg = (ViewGroup) holder.checkBox.getParent();
        vg.setTag(Integer.valueOf(position));
        vg.setOnClickListener(this);
        updateCheckIcon(holder.checkBox, item.checked);
        return view;
    }

    @Override
    public void onClick( View view) {
        int position = ((Integer) view.getTag()).intValue();
        // Out-of-range positions, such as a stale tag after the list shrank, are ignored.
        if (!(this.items == null || position < 0 || position >= this.items.size())) {
            AppItem item = (AppItem) this.items.get(position);
            item.checked = !item.checked;
            updateCheckIcon(view, item.checked);
            this.items.set(position, item);
        }

    }

    /**
     * A list entry that copies the fields of an AppEntry and adds display data and the checked
     * flag.
     */
    public static class AppItem extends AppEntry {
        Drawable icon;
        boolean checked;
        String title;
        String summary;

        public AppItem(Drawable icon, String title, String summary, boolean checked, AppEntry appEntry) {
            this.icon = icon;
            this.title = title;
            this.summary = summary;
            this.checked = checked;
            this.packageName = appEntry.packageName;
            this.label = appEntry.label;
            this.flags = appEntry.flags;
            this.appInfo = appEntry.appInfo;
            this.runningInfo = appEntry.runningInfo;
        }
    }
}
