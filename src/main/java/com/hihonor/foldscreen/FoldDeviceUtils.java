/*
 * Shows a "not supported" tip through a bound remote service and records whether the device has a
 * vertical inward fold. bindNotSupportService binds with auto-create. Once connected, the
 * connection stores the service and calls show at once, with a timeOut of 4000, a button, and the
 * listener. The listener unbinds on button press, back gesture, phone out, display-mode change and
 * timeout, and the show path unbinds on any exception. The fold type is probed once by reflection
 * at class load, and the showing flag is set from outside through setShowing.
 */
package com.hihonor.foldscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FoldDeviceUtils {
   /**
    * Read only through isNotSupportShowing, which also requires verticalInwardFold.
    */
   private static boolean showing;
   private static IExtScreenNotSupportService service;
   /**
    * Computed once during class initialization; any reflection failure leaves it false.
    */
   public static final boolean verticalInwardFold = detectVerticalInwardFold();
   private static ServiceConnection connection = new ServiceConnection() {
       @Override
       public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
           // asInterface returns null for a null binder, and showNotSupportService then only logs.
           service = IExtScreenNotSupportService.Stub.asInterface(iBinder);
           showNotSupportService(service);
       }

       @Override
       public void onServiceDisconnected(ComponentName componentName) {
           service = null;
       }
   };
   /**
    * onError and onShowing only log, so the binding stays in place after them.
    */
   private static IExtScreenNotSupportListener listener = new IExtScreenNotSupportListener.Stub() {
       @Override
       public void onButtonPressed() {
           CspLog.i("FoldDeviceUtils", "onButtonPressed");
           MmsApp.getApplication().unbindService(connection);
       }

       @Override
       public void onError() {
           CspLog.i("FoldDeviceUtils", "onError");
       }

       @Override
       public void onGestureBack() {
           CspLog.i("FoldDeviceUtils", "onGestureBack");
           MmsApp.getApplication().unbindService(connection);
       }

       @Override
       public void onPhoneOut() {
           CspLog.i("FoldDeviceUtils", "onPhoneOut");
           MmsApp.getApplication().unbindService(connection);
       }

       @Override
       public void onScreenDisplayModeChange() {
           CspLog.i("FoldDeviceUtils", "onScreenDisplayModeChange");
           MmsApp.getApplication().unbindService(connection);
       }

       @Override
       public void onShowing(boolean isShowing) {
           CspLog.i("FoldDeviceUtils", "onShowing: " + isShowing);
       }

       @Override
       public void onTimeOut() {
           CspLog.i("FoldDeviceUtils", "onTimeOut");
           MmsApp.getApplication().unbindService(connection);
       }
   };

   public static void bindNotSupportService() {
       ComponentName componentName = new ComponentName("com.hihonor.systemserver",
               "com.hihonor.systemserver.foldscreen.uinifiedtips.ExtScreenNotSupportService");
       Intent intent = new Intent("com.hihonor.systemserver.foldscreen.uinifiedtips.ExtScreenNotSupportService");
       intent.setComponent(componentName);
       // Nothing is shown here; show is issued from onServiceConnected once the binding completes.
       MmsApp.getApplication().bindService(intent, connection, Context.BIND_AUTO_CREATE);
   }

   public static boolean detectVerticalInwardFold() {
       boolean isVertical = false;
       try {
           Class<?> classType = Class.forName("com.hihonor.android.fsm.HwFoldScreenManager");
           Method method = classType.getMethod("getFoldScreenType");
           // getFoldScreenType is static, so invoke gets a null receiver. A non-Integer result
           // leaves foldValue at -1, which is not 2, so the result stays false.
           Object type = method.invoke(null);
           int foldValue = -1;
           if (type instanceof Integer) {
               foldValue = (int) type;
           }

           // Only a type value of exactly 2 counts; for example, 1 or -1 gives false.
           if (foldValue == 2) {
               isVertical = true;
           }
       } catch (ClassNotFoundException e) {
           // Devices without the manager class end up here and report false.
           CspLog.d("FoldDeviceUtils", "isVerticalInwardFoldDevice ClassNotFoundException");
       } catch (InvocationTargetException e) {
           CspLog.d("FoldDeviceUtils", "isVerticalInwardFoldDevice InvocationTargetException");
       } catch (NoSuchMethodException e) {
           CspLog.d("FoldDeviceUtils", "isVerticalInwardFoldDevice NoSuchMethodException");
       } catch (IllegalAccessException e) {
           CspLog.d("FoldDeviceUtils", "isVerticalInwardFoldDevice IllegalAccessException");
       }

       return isVertical;
   }

   public static boolean isVerticalInwardFold() {
       return verticalInwardFold;
   }

   public static final boolean isNotSupportShowing() {
       boolean isShowing;
       // Both conditions are needed: if showing is true on a device where verticalInwardFold is
       // false, the result is still false.
       if (verticalInwardFold && showing) {
           isShowing = true;
       } else {
           isShowing = false;
       }

       return isShowing;
   }

    public static void setShowing(boolean isShowing) {
        showing = isShowing;
    }

   private static void showNotSupportService(IExtScreenNotSupportService service) {
       if (service != null) {
           try {
               Bundle bundle = new Bundle();
               bundle.putLong("timeOut", 4000L);
               bundle.putBoolean("isNeedButton", true);
               // The key is present but holds a null value.
               bundle.putString("newAssistText", null);
               service.show(bundle, listener);
           } catch (RemoteException e) {
               CspLog.r("FoldDeviceUtils", "show appNotSupportService RemoteException");
               MmsApp.getApplication().unbindService(connection);
           } catch (Exception e) {
               CspLog.r("FoldDeviceUtils", "show appNotSupportService Exception");
               MmsApp.getApplication().unbindService(connection);
           }
       } else {
           CspLog.r("FoldDeviceUtils", "showService appNotSupportService is null");
       }
   }
}
