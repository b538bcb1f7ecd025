/*
 * Rebuilds SlidingMenu.SavedState objects from a Parcel and allocates typed arrays of them, as the
 * Parcelable creator contract requires.
 */
package com.welrovan.os14.slidingmenu.lib;

import android.os.Parcel;
import android.os.Parcelable;

 final class SavedStateCreator implements Parcelable.Creator {
  SavedStateCreator() {
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return new SlidingMenu.SavedState(parcel);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new SlidingMenu.SavedState[size];
  }
}
