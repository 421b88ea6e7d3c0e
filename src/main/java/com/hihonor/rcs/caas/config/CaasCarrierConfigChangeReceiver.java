/*
 * Watches carrier-config broadcasts and keeps a local snapshot of selected carrier-config string
 * values for the SIM in the default 4G slot. A carrier-config broadcast only leads to a parse when
 * that slot's SIM counts as present. A default-data-subscription broadcast parses with no SIM
 * check. Each parse runs on its own named thread, and the shared lock makes parses run one at a
 * time. A parse reads the carrier config and compares it with the "caas_config" preferences. If
 * anything differs, it writes the enabler flag to Settings.Secure, works out whether the
 * capability provider changed, rewrites the snapshot and notifies the listener.
 */
package com.hihonor.rcs.caas.config;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.android.telephony.MSimTelephonyManager;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;

import carrierconfig.CarrierConfigDefaults;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rcs.RcsLog;
import rcs.ConfigReader;
import rcs.SafeBundleAccessor;

/**
 * manage caas carrier config change
 *
 */
public class CaasCarrierConfigChangeReceiver extends BroadcastReceiver {
    private static final String TAG = CaasCarrierConfigChangeReceiver.class.getSimpleName();

    /**
     * Held for the whole of parseConfigImpl, so parse threads started by back-to-back broadcasts
     * cannot interleave their read-compare-rewrite of the shared preferences.
     */
    private final Object lock = new Object();

    /**
     * Set through setListener and may be null, in which case a parse reports nothing; when set, it
     * is called on the parse thread while the lock is held.
     */
    private CaasConfigChangeListener listener;

    /**
     * Keys to compare and persist. It stays null until setConfigKeys is called; then comparison
     * falls back to collectConfiguredKeys and saveConfigToLocal writes nothing.
     */
    private Set<String> configKeys = null;

    /**
     * config change callback
     */
    public interface CaasConfigChangeListener {

        /**
         * when caas carrier config changed
         *
         * @param isRcsCapabilityProviderChanged identify whether the RCS capability provider changed
         */
        void onRcsCapabilityProviderChanged(boolean isRcsCapabilityProviderChanged);
    }

    /**
     * A SIM that is locked (PIN, PUK or network) counts as present, as does a ready one; absent,
     * unknown and every other state return false, so the caller skips parsing.
     */
    private boolean isSimCardPresent(int slotId, Context context) {
        int simState = getSimState(slotId, context);
        RcsLog.infoFormatted(TAG, "isSIMCardPresent: %{public}d for slotId: %{public}d", simState, slotId);
        if (simState != TelephonyManager.SIM_STATE_PIN_REQUIRED
                && simState != TelephonyManager.SIM_STATE_PUK_REQUIRED
                && simState != TelephonyManager.SIM_STATE_NETWORK_LOCKED
                && simState != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        return true;
    }

    /**
     * get default sim card carrier config
     *
     * @param context context
     * @return carrier config
     */
    private PersistableBundle getDefaultCarrierConfig(Context context) {
        // Returns the shared EMPTY instance rather than null; parseConfigImpl tests for it by
        // identity.
        if (context == null || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            RcsLog.warn(TAG, "getDefaultSimCardCarrierConfig context is null or can not read phone state");
            return PersistableBundle.EMPTY;
        }
        Context dpContext = context.createDeviceProtectedStorageContext();
        CarrierConfigManager cfgMgr = dpContext.getSystemService(CarrierConfigManager.class);
        if (cfgMgr == null) {
            RcsLog.error(TAG, "parseConfigImpl cfgMgr null");
            return PersistableBundle.EMPTY;
        }
        // The config is always read for the subscription in the default 4G slot, whatever slot the
        // broadcast named; the slot is mapped to a subscription id through ConfigReader.
        HwTelephonyManager telephonyManager = HwTelephonyManager.getDefault();
        int default4GSlotId = telephonyManager.getDefault4GSlotId();
        int subId = ConfigReader.getSubIdForSlot(default4GSlotId);
        return cfgMgr.getConfigForSubId(subId);
    }

    /**
     * Returns SIM_STATE_UNKNOWN when the context or service is missing, which isSimCardPresent
     * treats as not present. On single-SIM devices slotId is ignored.
     */
    private int getSimState(int slotId, Context context) {
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        if (context == null) {
            return simState;
        }
        TelephonyManager telephonyManager = context.getApplicationContext().getSystemService(
                TelephonyManager.class);
        if (telephonyManager != null) {
            if (MSimTelephonyManager.getDefault().isMultiSimEnabled()) {
                simState = telephonyManager.getSimState(slotId);
            } else {
                simState = telephonyManager.getSimState();
            }
            RcsLog.infoFormatted(TAG,
                    "Get SIM state from SIM factory manager: %{public}d For slotId: %{public}d",
                    simState, slotId);
        }
        return simState;
    }

    /**
     * Both sides pass through String.valueOf, so a missing value becomes the text "null". Missing
     * on both sides counts as equal, while "true" in the config against nothing stored compares
     * "true" with "null" and counts as changed. The loop stops at the first difference.
     */
    private boolean isCaasConfigChanged(SharedPreferences sp, PersistableBundle config) {
        boolean isChanged = false;
        // With no keys set, only keys from CarrierConfigDefaults that the carrier config actually
        // holds are compared.
        Set<String> keys = configKeys == null ? collectConfiguredKeys(config) : configKeys;
        Map<String, ?> localSpConfig = sp.getAll();
        for (String key : keys) {
            RcsLog.debugFormatted(TAG,
                    "isCaasConfigChanged config %{public}s : carrierconfig value = %{public}s",
                    key, config.getString(key));
            RcsLog.debugFormatted(TAG,
                    "isCaasConfigChanged config %{public}s : local sp value = %{public}s",
                    key, localSpConfig.get(key));
            if (!TextUtils.equals(String.valueOf(config.getString(key)),
                    String.valueOf(localSpConfig.get(key)))) {
                isChanged = true;
                break;
            }
        }
        RcsLog.debugFormatted(TAG, "caas carrier config changed %{public}b", isChanged);
        return isChanged;
    }

    /**
     * Keys of DEFAULT_CONFIGS with a non-null string in the given config; keys the carrier leaves
     * unset are never compared.
     */
    private Set<String> collectConfiguredKeys(PersistableBundle config) {
        Set<String> keys = new HashSet<>();
        for (String key : CarrierConfigDefaults.DEFAULT_CONFIGS.keySet()) {
            if (config.getString(key) != null) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Uses null-aware equality with no "null" text conversion: unset in both counts as unchanged,
     * unset in one counts as changed. It must run before saveConfigToLocal, which replaces the
     * stored value.
     */
    private boolean isRcsCapabilityProviderChanged(SharedPreferences sp, PersistableBundle config) {
        boolean isChanged = false;
        String rcsCapabilityProiderConfig = "rcs_capability_provider";
        RcsLog.debugFormatted(TAG,
                "isRcsCapabilityProviderConfigChanged config %{public}s : carrierconfig value = %{public}s",
                rcsCapabilityProiderConfig, config.getString(rcsCapabilityProiderConfig));
        RcsLog.debugFormatted(TAG,
                "isRcsCapabilityProviderConfigChanged config %{public}s : local sp value = %{public}s",
                rcsCapabilityProiderConfig,
                null);
        if (!TextUtils.equals(config.getString(rcsCapabilityProiderConfig),
                sp.getString(rcsCapabilityProiderConfig, null))) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * The stored value defaults to "false", so a config of "false" with nothing stored is
     * unchanged. A config that lacks the key (null) against that default counts as changed.
     */
    private boolean isRcsEnableChanged(SharedPreferences sp, PersistableBundle config) {
        boolean isChanged = false;
        String rcsEnablerConfig = "hn_rcs_enabler";
        if (!TextUtils.equals(config.getString(rcsEnablerConfig),
                sp.getString(rcsEnablerConfig, "false"))) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Runs the parse on a fresh thread per broadcast so onReceive returns quickly; an exception
     * there is only logged and that thread ends.
     */
    private void startParseThread(Context context) {
        Thread parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    parseConfigImpl(context);
                }
            }
        });
        parseThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                RcsLog.error(TAG, "uncaughtException while parsing");
            }
        });
        parseThread.setName("parseCaasCarrierConfigThread");
        parseThread.start();
    }

    private void parseConfigImpl(Context context) {
        PersistableBundle config = getDefaultCarrierConfig(context);
        // The identity check matches the EMPTY instance returned by getDefaultCarrierConfig when
        // permission or the service is missing.
        if (config == null || config == PersistableBundle.EMPTY) {
            RcsLog.error(TAG, "parse config, carrier config is null");
            return;
        }
        Context dpContext = context.createDeviceProtectedStorageContext();
        // Holds the values written by the last saveConfigToLocal; it is cleared and rewritten as a
        // whole.
        SharedPreferences sp = dpContext.getSharedPreferences("caas_config", Context.MODE_PRIVATE);
        boolean isChanged = isCaasConfigChanged(sp, config);
        RcsLog.infoFormatted(TAG, "parseConfigImpl isCaasConfigChanged, %{public}b ", isChanged);
        if (isChanged) {
            // Both change flags are computed before saveConfigToLocal, because after the snapshot
            // is rewritten every comparison would see no difference.
            boolean isRcsEnableChanged = isRcsEnableChanged(sp, config);
            // Only the exact text "true" enables; null or any other value writes 0.
            Boolean isRcsEnabled = "true".equals(config.getString("hn_rcs_enabler"));

            // Written whenever any compared key changed, even if the enabler value itself did not.
            Settings.Secure.putInt(context.getContentResolver(), "hn_rcs_enabler",
                    isRcsEnabled ? 1 : 0);
            boolean isRcsCapabilityProviderChanged = isRcsCapabilityProviderChanged(sp, config);
            RcsLog.infoFormatted(TAG, "parseConfigImpl isRcsEnableChanged, %{public}b ",
                    isRcsEnableChanged);
            saveConfigToLocal(sp, config);
            // Passes the enabler-changed flag, and only when the provider value changed.
            if (isRcsCapabilityProviderChanged) {
                CarrierConfigChangeBroadcastReceiver.setRcsEnabled(isRcsEnableChanged);
            }
            if (listener != null) {
                RcsLog.infoFormatted(TAG,
                        "call on caas carrier config change listener isRcsCapabilityProviderChanged = %{public}b ",
                        isRcsCapabilityProviderChanged);
                listener.onRcsCapabilityProviderChanged(isRcsCapabilityProviderChanged);
            }
        }
    }

    /**
     * Clears the whole file, then stores each key from configKeys whose config value is non-null.
     * Null values stay absent, which isCaasConfigChanged reads back as "null". commit writes
     * synchronously on the parse thread.
     */
    private void saveConfigToLocal(SharedPreferences sp, PersistableBundle config) {
        if (configKeys == null) {
            RcsLog.error(TAG, "saveConfigToLocal but configs is null, please check.");
            return;
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        String value;
        for (String key : configKeys) {
            value = config.getString(key);
            if (value != null) {
                edit.putString(key, value);
                RcsLog.infoFormatted(TAG,
                        "save local sp caas config, key = %{public}s, value = %{public}s", key,
                        value);
            }
        }
        edit.commit();
        RcsLog.info(TAG, "reset local sp caas config");
    }

    /**
     * set listener
     *
     * @param listener config change listener
     */
    public void setListener(CaasConfigChangeListener listener) {
        this.listener = listener;
    }

    /**
     * set config keys
     *
     * @param implConfigKeys rcse implement config keys
     */
    public void setConfigKeys(Set<String> implConfigKeys) {
        this.configKeys = implConfigKeys;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            RcsLog.error(TAG, "null action received");
            return;
        }
        RcsLog.debugFormatted(TAG, "on receive, %{public}s", action);
        switch (intent.getAction()) {
            case CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED:
                // The slot comes from the "phone" extra, defaulting to INVALID_SIM_SLOT_INDEX when
                // it is absent.
                int slotIdInIntent = SafeBundleAccessor.getIntentIntExtra(intent,
                        "phone",
                        SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                RcsLog.infoFormatted(TAG,
                        "ACTION_CARRIER_CONFIG_CHANGED slotIdInIntent: %{public}d",
                        slotIdInIntent);
                if (slotIdInIntent == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                    RcsLog.info(TAG,
                            "ACTION_CARRIER_CONFIG_CHANGED the sub is INVALID_SUBSCRIPTION_ID");
                    return;
                }
                HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
                int default4GSlotId = hwTelephonyManager.getDefault4GSlotId();
                // Presence is checked for the default 4G slot, the same slot whose config the
                // parse reads, not the slot from the intent.
                boolean isPresent = isSimCardPresent(default4GSlotId, context);
                if (!isPresent) {
                    RcsLog.infoFormatted(TAG,
                            "The default data slotId = %{public}d, it is not present!",
                            default4GSlotId);
                    return;
                }
                startParseThread(context);
                break;
            // The default data subscription may have moved to another slot, so the parse runs
            // again without a SIM presence check.
            case "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED":
                startParseThread(context);
                break;
            default:
                break;
        }
    }
}
