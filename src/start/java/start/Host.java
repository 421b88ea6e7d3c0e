package start;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.internal.telephony.ISms;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SatelliteProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.hihonor.caas.common.CaasMsgServiceWrapper;
import com.hihonor.rcs.commonInterface.IfMsgplus;
import com.hihonor.rcs.service.RcsServiceApp;
import com.hihonor.smartsearch.dev.MessageIndex;
import com.hihonor.systemmanager.BlockCheckProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Plays the host's part: on a phone the telephony and contacts providers, the SMS service and the
 * CaaS messaging service (or the RCS service app) are other programs; under Robolectric this installs their
 * stand-ins (in stubs/). The start and the tests call it; nothing else installs them.
 */
public final class Host {
    private Host() {
    }

    /** Installs the telephony provider (sms, mms, mms-sms), the satellite message store and the contacts provider stand-ins. */
    public static void installProviders() {
        ProviderInfo telephony = new ProviderInfo();
        telephony.authority = String.join(";", TelephonyProvider.AUTHORITIES);
        telephony.exported = true;
        Robolectric.buildContentProvider(TelephonyProvider.class).create(telephony);
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsProvider.AUTHORITY;
        contacts.exported = true;
        Robolectric.buildContentProvider(ContactsProvider.class).create(contacts);
        ProviderInfo satellite = new ProviderInfo();
        satellite.authority = SatelliteProvider.AUTHORITY;
        satellite.exported = true;
        Robolectric.buildContentProvider(SatelliteProvider.class).create(satellite);
        // The system manager's number-mark provider, which the compose screen asks before a message goes out.
        ProviderInfo numberMarks = new ProviderInfo();
        numberMarks.authority = BlockCheckProvider.AUTHORITY;
        numberMarks.exported = true;
        Robolectric.buildContentProvider(BlockCheckProvider.class).create(numberMarks);
    }

    /** The phone's storage: StatFs tells the free space of this machine's disk (a test may register less for a folder). */
    public static void installStorage() {
        File root = new File("/");
        int blocks = (int) Math.min(Integer.MAX_VALUE, root.getTotalSpace() / 4096);
        int free = (int) Math.min(Integer.MAX_VALUE, root.getUsableSpace() / 4096);
        ShadowStatFs.registerStats(root, blocks, free, free);
    }

    /**
     * Lets the app bind the CaaS messaging service, as the phone would, and hands back the service
     * stand-in that the bind reaches.
     */
    public static CaasMsgServiceWrapper installRcsService(Application application) {
        CaasMsgServiceWrapper service = new CaasMsgServiceWrapper(application.getContentResolver());
        ComponentName name = new ComponentName("com.hihonor.hnvoipservice", "com.hihonor.hicaas.rcs.CaasMsgService");
        Intent intent = new Intent("com.hihonor.hnvoipservice.CAAS_SERVICE");
        intent.setPackage(name.getPackageName());
        intent.setComponent(name);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
        return service;
    }

    /**
     * The phone runs the separate RCS service app ("rcs_capability_provider" 0) and lets the app bind it, as the
     * phone would; the carrier provisioned it with the chatbot directory and chatbot information addresses given.
     * Returns the service, on which the user signs in (login).
     */
    public static IfMsgplus installRcsServiceApp(Application application, String chatbotDirectory, String botinfoFqdnRoot) {
        Settings.Secure.putString(application.getContentResolver(), "rcs_capability_provider", "0");
        ComponentName name = new ComponentName("com.hihonor.rcsserviceapplication", "com.hihonor.rcs.service.RcsService");
        Intent intent = new Intent("com.hihonor.msgplus.IfMsgplus");
        intent.setPackage(name.getPackageName());
        intent.setComponent(name);
        intent.setType("vnd.android.cursor.item/rcs");
        RcsServiceApp service = new RcsServiceApp(Map.of("ChatbotDirectory", chatbotDirectory, "BotinfoFQDNRoot",
                botinfoFqdnRoot));
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
        return (IfMsgplus) service.queryLocalInterface(IfMsgplus.DESCRIPTOR);
    }

    /**
     * The phone's SMS service, which SmsManager asks for the subscription before it divides a text:
     * it answers with its defaults (the sending itself is Robolectric's SmsManager).
     */
    public static void installSmsService() {
        ISms service = (ISms) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> {
                    if ("asBinder".equals(method.getName())) {
                        return new Binder();
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? -1 : type == boolean.class ? Boolean.FALSE : null;
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }

    /** The phone has RCS (its product and vendor properties) and the user has switched it on, as a phone with RCS does. */
    public static void turnOnRcs(Application application) {
        SystemProperties.set("msc.config.rcs_product", "true");
        SystemProperties.set("msc.config.rcs_vendor", "true");
        Settings.Secure.putString(application.getContentResolver(), "hn_rcs_enabler", "true");
        Settings.Secure.putInt(application.getContentResolver(), "hn_rcs_switcher", 1);
        Settings.Secure.putString(application.getContentResolver(), "rcs_capability_provider", "1");
    }

    /**
     * A phone of the China region with the phone's search service installed, which keeps the app's index and
     * gathers the messages into it from the telephony provider itself; to be done before the app starts.
     */
    public static void installSearchService(Application application) {
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.hihonor.searchservice";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        service.applicationInfo.enabled = true;
        Shadows.shadowOf(application.getPackageManager()).installPackage(service);
        MessageIndex.install(application.getContentResolver(), application.getPackageName());
    }
}
