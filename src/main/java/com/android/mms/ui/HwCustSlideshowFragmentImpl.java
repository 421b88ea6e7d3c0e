/*
 * Warns about vcard or vcalendar content in a slideshow by showing a short toast, using the
 * context kept from construction. The check runs only when the configuration flag for this toast
 * is enabled.
 */
package com.android.mms.ui;

import android.content.Context;
import android.widget.Toast;

import com.android.mms.HwCustMmsConfigImpl;
import com.hihonor.mms.R;

import model.ConversationEntry;
import model.Slideshow;

public class HwCustSlideshowFragmentImpl extends HwCustSlideshowFragment {

  private Context mContext;

  public HwCustSlideshowFragmentImpl(Context context){
    super(context);
    mContext = context;
  }

  @Override
  public void showToastInSlideshowWithVcardOrVcal(Slideshow model){
    if (model == null){
      return;
    }

    if (HwCustMmsConfigImpl.getEnableToastInSlideshowWithVcardOrVcal()) {
      // One toast is shown per matching entry, so two such entries queue two toasts.
      for (int i = 0; i < model.size(); i++) {
        ConversationEntry mSlide = model.get(i);
        if (mSlide.getVcardPart() != null || mSlide.getVcalPart() != null){
          Toast.makeText(mContext, R.string.unsupported_mediatype_slideshow,
            Toast.LENGTH_SHORT).show();
        }
      }
    }

  }

}
