/*
 * A ScrollView that fades the bound activity's toolbar in as the content scrolls and wakes the
 * cost graph once the scroll passes a threshold. bindActivity must run first. It finds the toolbar
 * and graph, registers the graph with GraphController, and sets the threshold at twice the
 * toolbar's measured height at that moment. onScrollChanged then maps scroll position to toolbar
 * alpha and, on the first crossing, marks the controller active and pushes all data.
 */
package com.valdevo.kubattery.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.homegraph.CostGraphView;
import com.valdevo.kubattery.function.home.homegraph.GraphController;

public class StatusScrollView extends ScrollView {
    private Toolbar toolbar;
    private int toolbarColor;
    private Activity activity;

    private boolean hasCostGraph;
    private int scrollThreshold;

    public StatusScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusScrollView(Context context) {
        super(context);
    }

    /**
     * Marks the controller active without pushing data. onScrollChanged pushes only while active
     * is still false, so after this call a later crossing pushes nothing.
     */
    public void markGraphScrolled(){
        if(getScrollY() > scrollThreshold && hasCostGraph) {
            GraphController.getInstance().active = true;
        }
    }

    public void bindActivity(Activity activity){
       if(activity != null) {
           this.activity = activity;

           toolbar = (Toolbar) this.activity.findViewById(R.id.toolbar_main);
           CostGraphView graph = (CostGraphView) this.activity.findViewById(R.id.save_cost_graph);
           if (graph != null) {
               GraphController.getInstance().setGraphView(graph);
               hasCostGraph = true;
           } else {
               hasCostGraph = false;
           }

           // Read at bind time, so the toolbar should already be measured.
           this.scrollThreshold = toolbar.getMeasuredHeight() * 2;

           this.toolbarColor = this.activity.getResources().getColor(R.color.colorPrimary);
       }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(toolbar != null) {
            // Leaves the toolbar fully transparent when this view is detached.
            toolbar.setBackgroundColor(0x00ffffff);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(activity != null) {

            // Alpha grows linearly to full at the threshold: with a threshold of 200, a scroll of
            // 100 gives 127.
            int alpha = (int)(((float) t / scrollThreshold) * 255);

            if(alpha > 255) {
                alpha = 255;
            }

            if(alpha < 0) {
                alpha = 0;
            }

            if(toolbar != null) {
                int color = 0x00ffffff | alpha << 24;
                // The OR puts the alpha byte over white RGB. The AND then keeps toolbarColor's RGB
                // and the bitwise AND of the two alphas, so an opaque primary color at alpha 127
                // ends with alpha 0x7F.
                toolbar.setBackgroundColor(color & toolbarColor);
            }

            if (t > scrollThreshold) {
                if (!GraphController.getInstance().active && hasCostGraph) {
                    GraphController.getInstance().active = true;
                    GraphController.getInstance().pushAllData();
                }
            }
        }
    }
}
