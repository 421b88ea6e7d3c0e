/*
 * Binder interface through which a remote search service is asked to crawl an app's database,
 * either by type with ids to remove or with a batch of data items.
 */
package com.hihonor.nb.searchmanager.magicclient;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IMagicSearchServiceCall extends IInterface {
    void executeDBCrawl(String pkgName, List<String> needRemoveId, int type, String extrasJson) throws RemoteException;

    void executeDBCrawls(String pkgName, List<Object> dataList, String extraJson) throws RemoteException;
}
