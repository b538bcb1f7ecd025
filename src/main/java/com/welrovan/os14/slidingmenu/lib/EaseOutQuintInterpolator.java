/*
 * Eases animation progress out along a quintic curve: it moves fast at first and slows to rest at
 * 1.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator {
  @Override
  public final float getInterpolation(float input) {
    // At input 0.5 this gives 1 + (-0.5)^5 = 1 - 0.03125 = 0.96875.
    return 1.0F + (input - 1.0F) * (input - 1.0F) * (input - 1.0F) * (input - 1.0F) * (input - 1.0F);
  }
}
