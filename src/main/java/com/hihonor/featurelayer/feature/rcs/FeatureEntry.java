/*
 * Maps a feature id, which is the canonical class name of a feature interface, to an object that
 * implements it. loadFeature compares the id in turn with each supported interface name and
 * returns on the first match: a new instance in most branches, a getInstance result for two ids.
 * Common config init runs before any comparison. The reflective loader builds this class through
 * its Context constructor.
 */
package com.hihonor.featurelayer.feature.rcs;

import android.content.Context;
import android.text.TextUtils;

import app.media.LogUtils;
import app.media.RcsServiceFeatureImpl;
import app.media.FileSendFeatureImpl;
import app.media.SendModeFeatureImpl;

import app.rcs.api.AppContextHolder;
import app.rcs.api.ChatbotFeature;
import app.rcs.api.ChatbotListFeature;
import app.rcs.api.FileSendFeature;
import app.rcs.api.GroupChatService;
import app.rcs.api.RcsCommonConfig;
import app.rcs.api.RcsMessageFeature;
import app.rcs.api.RcsReceiverFeature;
import app.rcs.api.RcsRegistrationService;
import app.rcs.api.RcsServiceFeature;
import app.rcs.api.SendModeFeature;
import app.rcs.api.SmsInterceptionService;

import com.hihonor.featurelayer.IFeature;
import com.hihonor.featurelayer.IFeatureEntry;
import com.hihonor.mms.appfeature.rcs.chatbot.MaapDatabaseImpl;
import com.hihonor.mms.appfeature.rcs.chatbot.MaapRequestImpl;

import rcs.verification.RcsRegisterHelper;
import rcs.verification.VerificationSmsManager;

import groupchat.GroupChatServiceImpl;

import app.rcs2.LoginSession;

import rcs.event.RcsEventDispatcher;

public final class FeatureEntry extends IFeatureEntry {
  private static final String TAG = "EOSP_FeatureEntry";

  /**
   * The reflective loader looks up this exact constructor, which takes one Context.
   */
  public FeatureEntry(Context context) {
    super(context);
  }

  /**
   * An empty or unknown name returns null. RcsCommonConfig.init runs first, even for an empty
   * name.
   */
  @Override
  public IFeature loadFeature(String featureId) {
    LogUtils.logInfo(TAG, "init RcsCommonConfig before get features:" + featureId);
    RcsCommonConfig.init(AppContextHolder.getContext());
    if (TextUtils.isEmpty(featureId)) {
      return null;
    }
    // Ids must be canonical names, for example RcsMessageFeature.class.getCanonicalName(); a
    // simple name would not match.
    String rcsMessageFeatureClassName = RcsMessageFeature.class.getCanonicalName();
    if (featureId.equals(rcsMessageFeatureClassName)) {
      return new LoginSession();
    }
    String rcsServiceFeature = RcsServiceFeature.class.getCanonicalName();
    if (featureId.equals(rcsServiceFeature)) {
      return new RcsServiceFeatureImpl();
    }
    String groupChatFeature = GroupChatService.class.getCanonicalName();
    if (featureId.equals(groupChatFeature)) {
      return new GroupChatServiceImpl();
    }
    String fileSendFeature = FileSendFeature.class.getCanonicalName();
    if (featureId.equals(fileSendFeature)) {
      return new FileSendFeatureImpl();
    }
    String sendModeFeature = SendModeFeature.class.getCanonicalName();
    if (featureId.equals(sendModeFeature)) {
      return new SendModeFeatureImpl();
    }
    String rcsReceiverFeature = RcsReceiverFeature.class.getCanonicalName();
    // The comparisons from here are written constant-first, but TextUtils.isEmpty has already
    // ruled out a null featureId, so both forms behave alike.
    if (rcsReceiverFeature.equals(featureId)) {
      // Returns getInstance()'s result instead of a new object, as the SmsInterceptionService
      // branch also does.
      return RcsEventDispatcher.getInstance();
    }

    String smsInterceptionService = SmsInterceptionService.class.getCanonicalName();
    if(smsInterceptionService.equals(featureId)) {
        return VerificationSmsManager.getInstance();
    }

    String rcsRegistrationService = RcsRegistrationService.class.getCanonicalName();
    if (rcsRegistrationService.equals(featureId)) {
        return new RcsRegisterHelper();
    }

    String rcsChatbot = ChatbotFeature.class.getCanonicalName();
    if(featureId.equals(rcsChatbot)) {
      return new MaapDatabaseImpl();
    }

    String chatbotListFeature = ChatbotListFeature.class.getCanonicalName();
    if (featureId.equals(chatbotListFeature)) {
      return new MaapRequestImpl();
    }

    // Any id not listed above returns null, and so does the name of any other interface.
    return null;
  }
  
  @Override
  public int releaseFeature(IFeature iFeature) {
    LogUtils.logInfo(TAG, "releaseFeature");
    return 0;
  }
}
