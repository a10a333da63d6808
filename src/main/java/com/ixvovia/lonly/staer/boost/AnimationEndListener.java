package com.ixvovia.lonly.staer.boost;

import android.animation.AnimatorListenerAdapter;

/** Animator listener whose users override only onAnimationEnd. */
public class AnimationEndListener extends AnimatorListenerAdapter {
}
