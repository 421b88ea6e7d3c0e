package app.rcs2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.feature.FeatureManager;
import com.hihonor.rcs.commonInterface.IfMsgplus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import rcs.RcsFeatureEnabler;
import start.Host;

/** The calls to the bound RCS service. */
@RunWith(RobolectricTestRunner.class)
public class RcsServiceCallerTest {
    /** The app lets this test's service go, so that later tests bind their own. */
    @After
    public void tearDown() {
        FeatureManager.getBackgroundRcsProfile().deInit();
    }

    /**
     * The binding is lost while a call is under way and another caller then takes the service anew: the call
     * goes on with the service it started on.
     */
    @Test
    public void callGoesOnWhenTheBindingIsLostMeanwhile() {
        Application app = RuntimeEnvironment.getApplication();
        Host.turnOnRcs(app);
        ReflectionHelpers.setStaticField(RcsFeatureEnabler.class, "instance", null);
        Settings.Secure.putString(app.getContentResolver(), "rcs_capability_provider", "0");
        ComponentName name = new ComponentName("com.hihonor.rcsserviceapplication", "com.hihonor.rcs.service.RcsService");
        Binder binder = new Binder();
        AtomicBoolean losing = new AtomicBoolean();
        IfMsgplus service = (IfMsgplus) Proxy.newProxyInstance(IfMsgplus.class.getClassLoader(),
                new Class<?>[] {IfMsgplus.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "getLoginState":
                            // While the call runs, the binding is lost and another caller takes the service anew.
                            if (losing.getAndSet(false)) {
                                for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                                    connection.onServiceDisconnected(name);
                                }
                                RcsServiceCaller.getInstance();
                            }
                            return true;
                        case "getCurrentLoginUserNumber":
                            return "+15550100";
                        default:
                            Class<?> type = method.getReturnType();
                            return type.isPrimitive() && type != void.class
                                    ? Array.get(Array.newInstance(type, 1), 0) : null;
                    }
                });
        binder.attachInterface(service, IfMsgplus.DESCRIPTOR);
        Intent intent = new Intent("com.hihonor.msgplus.IfMsgplus").setComponent(name)
                .setPackage(name.getPackageName()).setType("vnd.android.cursor.item/rcs");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        FeatureManager.getBackgroundRcsProfile().deInit();
        FeatureManager.getBackgroundRcsProfile().init(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        losing.set(true);
        assertEquals("+15550100", RcsServiceCaller.getInstance().getLoggedInUserNumber());
    }
}
