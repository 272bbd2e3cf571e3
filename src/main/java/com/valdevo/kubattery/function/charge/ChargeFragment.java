/*
 * Charge tab that builds a ChargePanel over its inflated layout, refreshes it on resume and on
 * onRefresh, and stops it in onStop. It adds the charge menu, whose history item opens
 * BatteryChargeHistoryActivity, and slides the knot image when it is tapped.
 */
package com.valdevo.kubattery.function.charge;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvarix.publisher.f.DisplayUtil;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseFragment;

public class ChargeFragment extends BaseFragment {

    private ChargePanel presenter;
    private ImageView knotView;

    @Override
    public void onRefresh() {
        // presenter exists only after onViewCreated, so a refresh must not come before that.
        presenter.updateView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_charge, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_charge, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_charge_history) {
            Tracker.getInstance().init(getContext(), "charge_history");
            Intent intent = new Intent(getContext(), BatteryChargeHistoryActivity.class);
            startActivity(intent);
        }
        // Consumes every item, not only the history entry.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.updateView();
        // Moves the knot back to its starting place, undoing the tap slide.
        knotView.setTranslationX(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // ChargePanel is built from the fragment's root view, so it is created here, once the view
        // exists.
        presenter = new ChargePanel(view);
        presenter.bindViews();
        knotView = (ImageView) view.findViewById(R.id.btn_charge_knot);
        knotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                knotView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 300);

                // Slides the knot 9 dp to the left, converted to pixels, over 300 ms; onResume
                // sets it back to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(knotView, "translationX", -DisplayUtil.dpToPx(9.0F));
                animator.setDuration(300).start();
            }
        });
    }
}
