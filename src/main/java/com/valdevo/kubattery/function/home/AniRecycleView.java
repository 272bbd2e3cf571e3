/*
 * A RecyclerView that gives each child grid-style layout-animation parameters, so a
 * GridLayoutAnimationController can stagger children by row and column rather than by list index.
 * It only accepts a GridLayoutManager. When an adapter is set, it works out each child's grid cell
 * from that manager's span count. Otherwise it falls back to RecyclerView's default per-index
 * parameters.
 */
package com.valdevo.kubattery.function.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class AniRecycleView extends RecyclerView {

    public AniRecycleView(Context context) {
        super(context);
    }

    public AniRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AniRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params,
                                                   int index, int count) {
        // Both conditions must hold. Before an adapter or a grid manager is set, the default
        // list-style parameters are attached instead.
        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            // Parameters already attached to the child's layout params are reused, and new ones
            // are only allocated when none exist.
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();

            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            animationParams.rowsCount = count / columns;

            // Grid position is computed counting from the last item
            final int invertedIndex = count - 1 - index;
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Any other manager, null included, fails this instanceof check and throws before the
        // superclass is reached.
        if (!(layout instanceof GridLayoutManager)) {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
        super.setLayoutManager(layout);
    }

}
