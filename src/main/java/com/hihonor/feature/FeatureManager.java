/*
 * Hands out RCS feature implementations loaded through AppFeatureLoader from one feature entry
 * class, keyed by the canonical name of the requested interface, and substitutes a fallback
 * protector object when loading yields nothing. Each getter holds its own lock, so different
 * features load independently while concurrent callers of one getter share one cached result. Six
 * getters cache the loaded feature and retry loading while that cache is null; the register helper
 * loads anew on every call. The two chatbot getters keep the loaded feature and the fallback in
 * one field, so once either is set they stop loading.
 */
package com.hihonor.feature;

import app.rcs.api.ChatbotFeature;
import app.rcs.api.ChatbotListFeature;
import app.rcs.api.GroupChatService;
import app.rcs.api.RcsReceiverFeature;
import app.rcs.api.RcsMessageFeature;
import app.rcs.api.RcsRegistrationService;
import app.rcs.api.RcsServiceFeature;
import app.rcs.api.SendModeFeature;
import app.rcs.api.SmsInterceptionService;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.featurelayer.AppFeatureLoader;
import com.hihonor.featurelayer.IFeature;

public class FeatureManager
{
    private static final String TAG = "FeatureManager";
    
    /**
     * One lock per getter; sharing a lock would let a slow load of one feature block callers of
     * every other feature.
     */
    private static final Object LOCK_IRCS_REGISTER = new Object();
    private static final Object LOCK_IRCS_VERIFICATION_MANAGER = new Object();
    private static final Object LOCK_IRCS_EVENT_REGISTER = new Object();
    private static final Object LOCK_IRCS_TRANSACTION = new Object();
    private static final Object LOCK_IRCS_PROFILE = new Object();
    private static final Object LOCK_IRCS_EMMSEXT = new Object();
    private static final Object LOCK_IRCS_CONTACT = new Object();

    /**
     * Guard the two chatbot getters, which, unlike the others, store the loaded feature and the
     * fallback in the same field.
     */
    private static final Object LOCK_IRCS_MAAP_DATABASE = new Object();
    private static final Object LOCK_IRCS_MAAP_REQUEST = new Object();

    /**
     * For most features the loaded object and its fallback live in separate fields, so a later
     * successful load replaces the fallback being returned.
     */
    private static SmsInterceptionService sVerificationSmsManager;
    private static RcsRegistrationService sRcsRegisterHelperProtector;
    private static SmsInterceptionService sVerificationSmsManagerProtector;
    private static RcsReceiverFeature sEventRegister;
    private static RcsReceiverFeature sEventRegisterProtector;
    private static RcsMessageFeature sBackgroundRcsTransaction;
    private static RcsMessageFeature sRcsTransactionProtector;
    private static RcsServiceFeature sBackgroundRcsProfile;
    private static RcsServiceFeature sRcsProfileProtector;
    private static SendModeFeature sBackgroundRcseMmsExt;
    private static SendModeFeature sRcseMmsExtProtector;
    private static GroupChatService sRcsContact;
    private static GroupChatService sRcsContactProtector;
    /**
     * These two fields hold whichever was set first, loaded feature or fallback, and any non-null
     * value ends further loading.
     */
    private static ChatbotFeature sMaapDatabaseProtector;
    private static ChatbotListFeature sMaapRequestProtector;

    private FeatureManager() {}

    /**
     * return RcsRegistrationService
     */
    public static RcsRegistrationService createRcsRegisterHelper() {
        // The loaded helper is not cached: every call asks AppFeatureLoader again, and only the
        // fallback is kept, so it is built at most once.
        synchronized (LOCK_IRCS_REGISTER) {
            // The result is cast directly, so an object not implementing RcsRegistrationService
            // would throw ClassCastException here instead of reaching the fallback.
            RcsRegistrationService rcsRegisterHelper = (RcsRegistrationService) AppFeatureLoader.loadFeature(
                    "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                    RcsRegistrationService.class.getCanonicalName());
            if (rcsRegisterHelper == null) {
                CspLog.d(TAG, "load RcsRegisterHelper returned null");
                if (sRcsRegisterHelperProtector == null) {
                    sRcsRegisterHelperProtector = new RcsRegisterHelperProtector();
                }
                return sRcsRegisterHelperProtector;
            }
            return rcsRegisterHelper;
        }

    }

    /**
     * return SmsInterceptionService
     */
    public static SmsInterceptionService getCaasVerificationSmsManager() {
        synchronized (LOCK_IRCS_VERIFICATION_MANAGER) {
            // Loading is tried again on each call until it succeeds; after that the cached manager
            // is returned without touching the loader.
            if (sVerificationSmsManager == null) {
                sVerificationSmsManager = (SmsInterceptionService) AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        SmsInterceptionService.class.getCanonicalName());
            }
            // The fallback is created lazily under the same lock, so all callers share one
            // instance while loading keeps failing.
            if (sVerificationSmsManager == null) {
                CspLog.d(TAG, "load ICaasVerificationSmsManager returned null");
                if (sVerificationSmsManagerProtector == null) {
                    sVerificationSmsManagerProtector = new CaasVerificationSmsManagerProtector();
                }
                return sVerificationSmsManagerProtector;
            }
            return sVerificationSmsManager;
        }
    }

    /**
     * return RcsReceiverFeature
     */
    public static RcsReceiverFeature getRcsEventRegister() {
        synchronized (LOCK_IRCS_EVENT_REGISTER) {
            // Same retry-until-loaded pattern as the verification manager, with a direct cast of
            // the loader's result.
            if (sEventRegister == null) {
                sEventRegister = (RcsReceiverFeature) AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        RcsReceiverFeature.class.getCanonicalName());
            }
            if (sEventRegister == null) {
                CspLog.d(TAG, "load EventRegister returned null");
                if (sEventRegisterProtector == null) {
                    sEventRegisterProtector = new EventRegisterProtector();
                }
                return sEventRegisterProtector;
            }
            return sEventRegister;
        }
    }

    /**
     * return RcsMessageFeature
     */
    public static RcsMessageFeature getBackgroundRcsTransaction() {
        synchronized (LOCK_IRCS_TRANSACTION) {
            if (sBackgroundRcsTransaction == null) {
                // Checking with instanceof means a null result and an object of another type both
                // leave the field null and lead to the fallback.
                IFeature objRcsTransaction = AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        RcsMessageFeature.class.getCanonicalName());
                if (objRcsTransaction instanceof RcsMessageFeature) {
                    sBackgroundRcsTransaction = (RcsMessageFeature) objRcsTransaction;
                }
            }
            // Logged at info level on every call that still finds no loaded transaction, since
            // loading is retried each time.
            if (sBackgroundRcsTransaction == null) {
                CspLog.info(TAG, "load RcsTransaction returned null");
                if (sRcsTransactionProtector == null) {
                    sRcsTransactionProtector = new RcsTransactionProtector();
                }
                return sRcsTransactionProtector;
            }
            return sBackgroundRcsTransaction;
        }
    }

    /**
     * return RcsServiceFeature
     */
    public static RcsServiceFeature getBackgroundRcsProfile() {
        synchronized (LOCK_IRCS_PROFILE) {
            // Same instanceof-guarded load as the transaction getter; a failed load leaves the
            // cache null so the next call retries.
            if (sBackgroundRcsProfile == null) {
                IFeature objRcsProfile = AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        RcsServiceFeature.class.getCanonicalName());
                if (objRcsProfile instanceof RcsServiceFeature) {
                    sBackgroundRcsProfile = (RcsServiceFeature) objRcsProfile;
                }
            }
            if (sBackgroundRcsProfile == null) {
                CspLog.info(TAG, "load RcsProfile returned null");
                if (sRcsProfileProtector == null) {
                    sRcsProfileProtector = new RcsProfileProtector();
                }
                return sRcsProfileProtector;
            }
            return sBackgroundRcsProfile;
        }
    }

    /**
     * return SendModeFeature
     */
    public static SendModeFeature getBackgroundRcseMmsExt() {
        synchronized (LOCK_IRCS_EMMSEXT) {
            // Same instanceof-guarded load; the loaded extension is cached only when it really
            // implements SendModeFeature.
            if (sBackgroundRcseMmsExt == null) {
                IFeature objRcseMmsExt = AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        SendModeFeature.class.getCanonicalName());
                if (objRcseMmsExt instanceof SendModeFeature) {
                    sBackgroundRcseMmsExt = (SendModeFeature) objRcseMmsExt;
                }
            }
            if (sBackgroundRcseMmsExt == null) {
                CspLog.info(TAG, "load RcseMmsExt returned null");
                if (sRcseMmsExtProtector == null) {
                    sRcseMmsExtProtector = new RcseMmsExtProtector();
                }
                return sRcseMmsExtProtector;
            }
            return sBackgroundRcseMmsExt;
        }
    }

    /**
     * return GroupChatService
     */
    public static GroupChatService getRcsContact() {
        synchronized (LOCK_IRCS_CONTACT) {
            // Same instanceof-guarded load; on failure the cache stays null and the contact
            // fallback below is returned.
            if (sRcsContact == null) {
                IFeature objRcsContact = AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        GroupChatService.class.getCanonicalName());
                if (objRcsContact instanceof GroupChatService) {
                    sRcsContact = (GroupChatService) objRcsContact;
                }
            }
            if (sRcsContact == null) {
                CspLog.d(TAG, "load RcsContact returned null");
                if (sRcsContactProtector == null) {
                    sRcsContactProtector = new RcsContactProtector();
                }
                return sRcsContactProtector;
            }
            return sRcsContact;
        }
    }

    /**
     * return ChatbotFeature
     */
    public static ChatbotFeature getBackgroundMaapDatabase() {
        synchronized (LOCK_IRCS_MAAP_DATABASE) {
            // Only the first call reaches the loader: after it the field holds either the loaded
            // feature or the fallback and is never null again.
            if (sMaapDatabaseProtector == null) {
                IFeature objMaapService = AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        ChatbotFeature.class.getCanonicalName());
                if (objMaapService instanceof ChatbotFeature) {
                    sMaapDatabaseProtector = (ChatbotFeature) objMaapService;
                }
            }
            // Reached only when the load above failed; the fallback stored here is what every
            // later call returns, with no further load attempt.
            if (sMaapDatabaseProtector == null) {
                CspLog.info(TAG, "load sMaapDatabaseProtector returned null");
                if (sMaapDatabaseProtector == null) {
                    sMaapDatabaseProtector = new MaapDatabaseProtector();
                }
                return sMaapDatabaseProtector;
            }
            return sMaapDatabaseProtector;
        }
    }

    /**
     * return ChatbotListFeature
     */
    public static ChatbotListFeature getBackgroundMaapRequest() {
        synchronized (LOCK_IRCS_MAAP_REQUEST) {
            // As with the database getter, the loader runs just once, because the field is
            // non-null after the first call either way.
            if (sMaapRequestProtector == null) {
                IFeature objMaapRequest = AppFeatureLoader.loadFeature(
                        "com.hihonor.featurelayer.feature.rcs.FeatureEntry",
                        ChatbotListFeature.class.getCanonicalName());
                if (objMaapRequest instanceof ChatbotListFeature) {
                    sMaapRequestProtector = (ChatbotListFeature) objMaapRequest;
                }
            }
            // Reached only on a failed first load; from then on callers get the same fallback
            // instance and loading is not tried again.
            if (sMaapRequestProtector == null) {
                CspLog.info(TAG, "load sMaapRequestProtector returned null");
                if (sMaapRequestProtector == null) {
                    sMaapRequestProtector = new MaapRequestProtector();
                }
                return sMaapRequestProtector;
            }
            return sMaapRequestProtector;
        }
    }
}
