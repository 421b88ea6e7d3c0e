/*
 * Default slideshow hook whose toast method does nothing; HwCustSlideshowFragmentImpl supplies the
 * behaviour.
 */
package com.android.mms.ui;

import android.content.Context;

import model.Slideshow;

public class HwCustSlideshowFragment {

  public HwCustSlideshowFragment(Context context){
  }

  public void showToastInSlideshowWithVcardOrVcal(Slideshow model){
      return;
  }

}
