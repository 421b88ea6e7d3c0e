/*
 * Loads feature objects by reflection. init stores a Context, and loadFeature builds an
 * IFeatureEntry from a class name through that Context's class loader, then asks it for a feature
 * by id. init must run before loadFeature, because the entry lookup returns null while the stored
 * Context is null. Failures are logged and yield null instead of throwing.
 */
package com.hihonor.featurelayer;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class AppFeatureLoader {
  public static final int SUCCESS = 0;
  private static final String TAG = "FLTAG.AFL";
  /**
   * Set only by init and read by every later loadFeature call.
   */
  private static Context sContext;

  public static int init(Context context) {
    sContext = context;
    return SUCCESS;
  }
  
  public static IFeature loadFeature(String featureEntryClazz, String featureId) {
    Log.i(TAG, "loadFeature entryClazz " + featureEntryClazz + " clazz " + featureId);
    if (featureEntryClazz == null || featureId == null) {
      return null;
    }
    // Any of these ends in null: a null argument, a failed entry load, or an entry that returns
    // null for the id.
    IFeatureEntry iFeatureEntry = loadFeatureEntry(featureEntryClazz);
    IFeature iFeature = null;
    if (iFeatureEntry != null) {
      iFeature = iFeatureEntry.loadFeature(featureId);
    }
    if (iFeature == null) {
      Log.i(TAG, "loadFeature fail, iFeature is null");
    } else {
      return iFeature;
    }
    return null;
  }

  private static IFeatureEntry loadFeatureEntry(String featureEntryClazz) {
    try {
      if (sContext == null) {
        Log.e(TAG, "loadFeatureEntry sContext is null");
        return null;
      }
      Class<?> cls = sContext.getClassLoader().loadClass(featureEntryClazz);
      // The entry class needs a constructor that takes exactly one Context; without it,
      // NoSuchMethodException is logged and null is returned.
      Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
      Object instance = constructor.newInstance(sContext);
      // An object whose class does not extend IFeatureEntry is dropped, and null is returned.
      if (instance instanceof IFeatureEntry) {
        return (IFeatureEntry) constructor.newInstance(sContext);
      }
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "loadFeatureEntry ClassNotFoundException " + e.toString());
    } catch (NoSuchMethodException e) {
      Log.e(TAG, "loadFeatureEntry NoSuchMethodException " + e.toString());
    } catch (InvocationTargetException e) {
      Log.e(TAG, "loadFeatureEntry InvocationTargetException " + e.toString());
    } catch (IllegalAccessException e) {
      Log.e(TAG, "loadFeatureEntry IllegalAccessException " + e.toString());
    } catch (InstantiationException e) {
      Log.e(TAG, "loadFeatureEntry InstantiationException " + e.toString());
    }
    return null;
  }
  
  /**
   * Always returns SUCCESS; the feature is not passed on to any entry.
   */
  public static int releaseFeature(IFeature iFeature) {
    return SUCCESS;
  }
}
