package com.ixvovia.lonly.staer.junk;

import android.view.View;

import base.core.ValueAnimation;

import java.util.ArrayList;

/**
 * Slides each collected view left in a staggered way. View i starts moving once the animated value
 * passes 200 * i.
 */
class AnimUpdateListener implements ValueAnimation.AnimatorUpdateListener {
  final ResultAnimTask resultTask;
  final ArrayList views;
  final int targetX;
  final ValueAnimation animator;

  AnimUpdateListener(ResultAnimTask task, ArrayList views, int itemWidth, ValueAnimation animation) {
    this.resultTask = task;
    this.views = views;
    this.targetX = itemWidth;
    this.animator = animation;
  }

  @Override
  public void onAnimationUpdate(ValueAnimation animation) {
    int fraction = ((Integer) animation.getAnimatedValue()).intValue();
    for (int i = 0; i < this.views.size(); i++) {
      int f = fraction - i * 200;
      if (f > 0) {
        View view = (View) this.views.get(i);
        if (view != null) {
          view.setTranslationX(-f);
        }
      }
    }
    // Cancels before finishScan so no further updates move the views after the finish event.
    if (fraction >= targetX) {
      this.animator.cancel();
      // finish
      this.resultTask.finishScan();
    }
  }
}
