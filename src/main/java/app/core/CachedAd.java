/*
 * Base of every loaded ad held in the cache: it keeps the slot key, the network's loaded object as
 * data, and show bookkeeping. Subclasses supply only createBuilder; render() and renderData() call
 * createView and then bindData on that builder, in that order, and either add the result to a
 * container with a crossfade or hand it back to the caller.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;

public abstract class CachedAd {
    public static final Comparator<CachedAd> TIME_ORDER = new Comparator<CachedAd>() {
        @Override
        public int compare(CachedAd lhs, CachedAd rhs) {
            // Compares instead of subtracting, since a long difference cast to int could flip its
            // sign; ascending order puts never-shown ads (time 0) first.
            return lhs.getLastShownTime() == rhs.getLastShownTime() ? 0 :
                    (lhs.getLastShownTime() > rhs.getLastShownTime() ? 1 : -1);
        }
    };
    protected AdSlotKey key;
    protected long lastShownTime;
    protected long createdTime;
    /**
     * Raised by render only when bindData returned a view, and by renderData on every call.
     */
    public int showCount;
    /**
     * The network's loaded object, e.g. an AdView or an InterstitialAd, which is passed to
     * bindData.
     */
    protected Object data;
    protected int position;

    protected abstract AdViewBuilder createBuilder(Context context);

    public CachedAd(AdSlotKey key) {
        this.key = key;
    }

    public View render(final int pos, final ViewGroup parent) {
        AdViewBuilder builder = prepareBuilder(parent.getContext(), pos);
        builder.createView(parent);
        View view = builder.bindData(data);
        if (view != null) {
            parent.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            showCount++;
            // With an earlier child still present, the two crossfade over 1000 ms: e.g. children
            // [A, B] fade A from 1 to 0 and B from 0 to 1.
            if (parent.getChildCount() > 1) {
                final View old = parent.getChildAt(parent.getChildCount() - 2);
                final View newView = view;
                if (old != newView) {
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            old.setAlpha(1 - value);
                            newView.setAlpha(value);
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Once the fade ends, children are removed from index 0 until only the
                            // newest is left.
                            while (parent.getChildCount() > 1) {
                                parent.removeViewAt(0);
                            }
                        }
                    });
                    animator.setDuration(1000);
                    animator.start();
                }
            }
        }
        // Returns the container, not the ad view.
        return parent;
    }

    public AdViewBuilder prepareBuilder(Context context, int pos) {
        // The position is set before the builder is made, so a builder created with this ad can
        // read it.
        setPosition(pos);
        return createBuilder(context);
    }

    public Object renderData(int pos, Context ctx) {
        AdViewBuilder builder = prepareBuilder(ctx, pos);
        // There is no container here, so createView gets null.
        builder.createView(null);
        showCount++;
        return builder.bindData(data);
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setData(Object data) {
        this.data = data;
    }

    //whether this item can be dropped from the cache
    public boolean isRemovable() {
        // Subclasses may override this; the base keeps every ad.
        return false;
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    public boolean isNeverShown() {
        // A last shown time of 0 means never shown, so setLastShownTime(0) marks an ad as unshown
        // again.
        return lastShownTime == 0;
    }

    public AdSlotKey getKey() {
        return key;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public int getPosition() {
        return position;
    }
}
