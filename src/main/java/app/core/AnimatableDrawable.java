/*
 * Adds no members to Animatable; implementers provide start, stop and isRunning.
 */
package app.core;

import android.graphics.drawable.Animatable;

public interface AnimatableDrawable extends Animatable {
}
