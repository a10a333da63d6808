/*
 * Moves the cleaned rows off screen one after another: on each animated value, row i shifts left
 * by value minus 200 times i once that is positive. When the value reaches endValue, it stops the
 * animator and reports the finish through ResultAnimTask.
 */
package com.ixvovia.lonly.staer.junk;

import android.view.View;

import base.core.ValueAnimation;

import java.util.ArrayList;

class AnimUpdateListener implements ValueAnimation.AnimatorUpdateListener {
  final ResultAnimTask resultTask;
  final ArrayList views;
  final int endValue;
  final ValueAnimation animator;

  AnimUpdateListener(ResultAnimTask task, ArrayList views, int endValue, ValueAnimation animation) {
    this.resultTask = task;
    this.views = views;
    this.endValue = endValue;
    this.animator = animation;
  }

  @Override
  public void onAnimationUpdate(ValueAnimation animation) {
    int value = ((Integer) animation.getAnimatedValue()).intValue();
    for (int i = 0; i < this.views.size(); i++) {
      // For value 500, row 2 moves 100 px left while row 3 (offset -100) stays put.
      int offset = value - i * 200;
      if (offset > 0) {
        View view = (View) this.views.get(i);
        if (view != null) {
          view.setTranslationX(-offset);
        }
      }
    }
    // Cancels before finishClean so no further updates move the views after the finish event.
    if (value >= endValue) {
      this.animator.cancel();
      // finish
      this.resultTask.finishClean();
    }
  }
}
