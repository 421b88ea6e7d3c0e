/*
 * Binds company information (logo, name, purpose, VIP and A2P flags) to contacts and views by
 * delegating to the IComInfoProcessor from DortaViaProcessorFactory. The processor is fetched anew
 * on each call, so every method handles a null processor. Lookup results are written back into
 * Contact objects through updateContact. Two capped lists, shared across threads and each guarded
 * by its own lock, hold contacts to refresh: addNeedLoadContact queues them and setScrollStatus
 * drains that queue once scrolling stops, while updateLastShowContact re-binds recently shown
 * contacts. Cache preloading runs on a two-thread pool, and immediate queries are posted to the
 * main handler.
 */
package com.dortavia.hwcontroller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;

import com.android.mms.data.Contact;
import com.android.mms.MmsConfig;
import com.android.mms.util.ErrorCallback;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.IBindComInfoEvent;
import com.hihonor.linker.entry.api.IComInfoProcessor;
import com.hihonor.linker.entry.model.ComInfoData;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.proxy.LinkerAssistantProxy;
import com.dortavia.util.LoadPublicNumUtil;
import com.dortavia.util.DortaViaConstant;
import com.dortavia.util.DortaViaSwitcher;
import com.dortavia.util.DortaViaUtils;
import localsearch.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComInfoController {
    private final static String TAG = "ComInfoController";
    /**
     * Caps the checkAndUpdateContact calls made when no processor exists. The counter below is
     * only ever incremented, so at most 30 such calls happen while the class is loaded.
     */
    private static final int UPDATE_CONTACT_MAX_TIMES = 30;
    private static int updateContactCount = 0;


    private final static String THREAD_NAME_LOAD_COMINFO_TO_CACHE = "xiaoyuan-pool-loadCominfoToCache";

    private static final int MAX_LAST_SHOW_CONTACT_SIZE = 15;

    private static final int THREAD_COUNT = 2;

    /**
     * Minimum gap before the same contact may be queued again: 10 000 ms while the list is
     * scrolling, 900 000 ms (15 minutes) otherwise.
     */
    private static final long ADD_TO_QUERY_QUEUE_INTERVAL_HIGH_PRIORITY = 10 * 1000;
    private static final long ADD_TO_QUERY_QUEUE_INTERVAL_LOW_PRIORITY = 15 * 60 * 1000;

    // 缓存loadCominfoToCache接口使用的线程池
    private static ExecutorService sLoadCominfoToCachePool = Executors.
            newFixedThreadPool(THREAD_COUNT);

    /**
     * Contacts waiting for a name and purpose reload once scrolling stops; guarded by
     * NEED_LOAD_CONTACT_LOCK and capped at MAX_LAST_SHOW_CONTACT_SIZE.
     */
    private static ArrayList<Contact> sNeedLoadContact = new ArrayList<>();

    /**
     * Recently shown contacts, oldest first; guarded by LAST_SHOW_CONTACT_LOCK and drained by
     * updateLastShowContact.
     */
    private static ArrayList<Contact> sLastShowContact = new ArrayList<>();

    private static final Object NEED_LOAD_CONTACT_LOCK = new Object();

    private static final Object LAST_SHOW_CONTACT_LOCK = new Object();

    /**
     * 添加需要查询商号信息的号码
     */
    public static void addNeedLoadContact(Contact contact, boolean isScrollState) {
        // Records the contact as recently shown regardless of timing, then queues it for reload
        // only if its last load time is far enough away. Each list holds a contact once, and
        // adding a 16th entry drops the oldest one at index 0.
        if (contact == null) {
            return;
        }
        long notRepeatRefreshTime;
        synchronized (LAST_SHOW_CONTACT_LOCK) {
            if (!sLastShowContact.contains(contact)) {
                sLastShowContact.add(contact);
                if (sLastShowContact.size() > MAX_LAST_SHOW_CONTACT_SIZE) {
                    sLastShowContact.remove(0);
                }
            }

            if (isScrollState) {
                notRepeatRefreshTime = ADD_TO_QUERY_QUEUE_INTERVAL_HIGH_PRIORITY;
            } else {
                notRepeatRefreshTime = ADD_TO_QUERY_QUEUE_INTERVAL_LOW_PRIORITY;
            }
        }

        long currentTime = System.currentTimeMillis();
        // Example: while scrolling, a last load 4 s ago gives 4 000 < 10 000, so the contact is
        // skipped, while a last load 20 s ago passes. Math.abs also blocks stamps that lie ahead
        // of the current clock.
        if (Math.abs(currentTime - contact.getLoadXyPubInfoTime()) < notRepeatRefreshTime) {
            return;
        }

        // The stamp is set before queuing, so repeated calls inside the window stop above even
        // before the reload has run.
        contact.setLoadXyPubInfoTime(currentTime);
        synchronized (NEED_LOAD_CONTACT_LOCK) {
            if (!sNeedLoadContact.contains(contact)) {
                sNeedLoadContact.add(contact);
                if (sNeedLoadContact.size() > MAX_LAST_SHOW_CONTACT_SIZE) {
                    sNeedLoadContact.remove(0);
                }
            }
        }
    }

    /**
     * 控制器中只负责控制去获取ComInfoProcessor实例并在该实例中设置logo，至于如何获取正确的
     * logo，由 ComInfoProcessor 内部自行处理，无需控制器感知
     */
    public static void bindComLogoForNotification(Context context, Contact currentContact,
                                                  ErrorCallback<Drawable, Contact> loadedCallback) {
        // A null contact is reported to the callback with a null drawable, and no lookup starts.
        if (currentContact == null) {
            if (loadedCallback != null) {
                loadedCallback.onError(null, 0, currentContact, null);
            }
            return;
        } else {
            Drawable drawable = null;
            // VIP contacts try the notification VIP logo first, and the cached logo is used if
            // that yields nothing. The callback receives whatever was found, possibly null, right
            // away.
            if (currentContact.isVipContact()) {
                drawable = getNotificationVipLogo(currentContact.getNumber()).orElse(null);
            }
            if (drawable == null) {
                drawable = getDrawableFromCache(context, currentContact).orElse(null);
            }
            if (loadedCallback != null) {
                loadedCallback.onError(drawable, 0, currentContact, null);
            }
            // Also starts a processor lookup in notification mode, with no view and no callback.
            bindComLogoToView(null, currentContact, false, null, true);
        }
    }

    public static void bindComLogoToView(final View view, final Contact contact,
                                         boolean isVip, ErrorCallback<Drawable, Contact> loadedCallback, boolean isNotification) {
        // Without a processor the callback gets a null drawable; a null contact, by contrast,
        // returns without any callback.
        final IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor == null) {
            CspLog.error(TAG, "bindComLogoToView error, comInfoProcessor = null");
            if (loadedCallback != null) {
                loadedCallback.onError(null, 0, contact, null);
            }
            return;
        }

        if (contact == null) {
            return;
        }

        // Hash code of the calling thread, compared later to tell whether the failure callback
        // runs on a thread with the same hash code.
        final int currentThreadHashCode = Thread.currentThread().hashCode();
        if (isNotification) {
            CspLog.info(TAG, "ComInfoController bindComLogoToView isNotification:true");
        }
        comInfoProcessor.bindComInfoLogo(contact.getNumber(), view, isVip,
                new IBindComInfoEvent() {

                    @Override
                    public void onBindSuccess(int subId, String number, ComInfoData comInfoData,
                                              int from) {
                        CspLog.info(TAG, "bindComLogoToView onBindSuccess");
                        handleOnBindSuccess(contact, isNotification, loadedCallback,
                                currentThreadHashCode, comInfoData);
                    }

                    @Override
                    public void onBindFail(int subId, String number, int errorType) {
                        CspLog.error(TAG, "bindComLogoToView onBindFail");
                        int t1 = Thread.currentThread().hashCode();
                        if (isNotification) {
                            CspLog.info(DortaViaConstant.TAG_A2P_MESSAGE, "ComInfoController bindComLogoToView "
                                    + "Notification onBindFail loadedCallback:"
                                    + (loadedCallback != null) + " t1:" + t1 + " t2:" + currentThreadHashCode);
                        }
                        if (loadedCallback == null) {
                            return;
                        }

                        // A2P contacts still get a name and purpose lookup with no views, so their
                        // contact data can be refreshed after a logo failure.
                        if (contact.isA2PData()) {
                            ComInfoController.bindComNameAndPusposeToView(
                                    null, null, number, false, contact);
                        }

                        // The failure callback fires only outside notification mode and only when
                        // onBindFail runs on a thread with the caller's hash code.
                        if (!isNotification && currentThreadHashCode == t1) {
                            loadedCallback.onError(null, 0, contact, null);
                        }
                    }
                });
    }

    /**
     * 查询数据失败会直接内部清除联系人数据
     */
    public static boolean bindComNameAndPusposeToView(final HwTextView comNameTexView,
                                                      final HwTextView comPurposeTextView, final String number, boolean isVip, final Contact contact) {
        // Returns false at once for a null contact, an empty number, or a number
        // DortaViaUtils.isPhoneNumber accepts; only other numbers are looked up.
        if (contact == null || DortaViaUtils.isStringNull(number) || DortaViaUtils.isPhoneNumber(number)) {
            return false;
        }

        final IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor == null) {
            CspLog.error(TAG, "bindNameAndPurpose, comInfoProcessor == null");
            // With no processor, locally stored public info is tried first. Then, under the
            // isHihonorDortaVia switch, the contact is asked to update itself, within the 30-call
            // cap.
            preLoadPubPort(number, contact);

            if (DortaViaSwitcher.isHihonorDortaVia()) {
                if (updateContactCount < UPDATE_CONTACT_MAX_TIMES) {
                    updateContactCount++;
                    contact.checkAndUpdateContact();
                }
            }
            return false;
        }

        // Single-element array that lets the callback set the return value. It becomes true only
        // if onBindSuccess updates the contact before bindNameAndPurpose returns, and stays false
        // otherwise.
        final boolean[] result = new boolean[1];
        comInfoProcessor.bindNameAndPurpose(number, comNameTexView, comPurposeTextView, isVip,
                new IBindComInfoEvent() {
                    // Cached Contact for the same number, read when the callback object is
                    // created.
                    private final Contact cacheContact = Contact.get(contact.getNumber(), false);

                    @Override
                    public void onBindSuccess(int subId, String numer, ComInfoData comInfoData,
                                              int from) {
                        CspLog.info(TAG, "bindNameAndPurpose onBindSuccess");

                        // Contacts already in the database keep their stored data, and only the
                        // others are overwritten. A forced refresh is requested only when the
                        // cached copy differs from the new data.
                        if (!contactIsExistsInDatabase(contact, cacheContact)) {

                            result[0] = updateContact(contact, cacheContact, comInfoData,
                                    cacheContact != null && isDataChange(cacheContact, comInfoData));
                        }
                    }

                    @Override
                    public void onBindFail(int subId, String number, int errorType) {
                        CspLog.error(TAG, "bindNameAndPurpose, onBindFail");

                        // 预加载公共号码相关信息
                        if (preLoadPubPort(number, contact)) {
                            return;
                        }

                        // Failure handling runs in order: a hit in local public info ends
                        // handling, error type -1 re-queues the contact with the 10 s scrolling
                        // window, and any other error may clear the contact's data.
                        if (errorType == -1) {
                            addNeedLoadContact(contact, true);
                            return;
                        }

                        // 如果加载信息失败，且number不是公共号段，再去清除相关数据
                        if (contact.isA2PData() || contact.isDortaViaContact()) {
                            if (!DortaViaUtilControl.isPubPort(number)) {
                                CspLog.error(TAG, "bindNameAndPurpose onBindFail goto clearDortaViaData");
                                // The contact is cleared, marked stale and refreshed against the
                                // cached copy with a forced refresh.
                                contact.clearDortaViaData();
                                contact.setIsStale(true);
                                contact.refreshContact(cacheContact, contact, true);
                            }
                        }
                    }
                });
        return result[0];
    }

    /**
     * 会话列表item绑定数据
     */
    public static void bindListItemData(final String number, final String body) {
        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor != null) {
            comInfoProcessor.bindListItemData(number, body);
        }
    }

    /**
     * 清除公共号码缓存
     * 如果没有对应处理器，则直接返回
     */
    public static void clearPublicInfo() {
        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor != null) {
            comInfoProcessor.clearComInfoCache();
        }
    }

    private static boolean contactIsExistsInDatabase(final Contact contact,
                                                     final Contact cacheContact) {
        // True if either the given contact or the cached copy for its number is stored in the
        // database.
        return contact.existsInDatabase()
                || (cacheContact != null && cacheContact.existsInDatabase());
    }

    public static Optional<Drawable> getDrawableFromCache(Context context, Contact contact) {
        // Returns empty when the feature is off or the contact is not marked as DortaVia. Numbers
        // flagged by isXyHwNumber come from the theme drawable cache, and all others come from the
        // processor's logo cache.
        if (contact == null || !MmsConfig.isDortaViaEnabled() || !contact.isDortaViaContact()) {
            return Optional.empty();
        } else if (contact.isXyHwNumber()) {
            return Optional.ofNullable(ThemeDrawableCache.getInstance()
                    .getContactDrawableBySize(contact, -4));
        } else {
            IComInfoProcessor comInfoProcessor =
                    DortaViaProcessorFactory.getComInfoProcessor();
            if (comInfoProcessor == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(
                    comInfoProcessor.getLogoByNumberFromCache(contact.getNumber()));
        }
    }

    /**
     * Both VIP logo getters wrap the processor result in an Optional, which is empty when there is
     * no processor or the processor returns null.
     */
    public static Optional<Drawable> getNotificationVipLogo(String number) {
        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor != null) {
            return Optional.ofNullable(comInfoProcessor.getNotificationVipLogo(number));
        }
        return Optional.empty();
    }

    public static Optional<Drawable> getVipLogo(final String number) {
        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor != null) {
            return Optional.ofNullable(comInfoProcessor.getVipLogo(number));
        }
        return Optional.empty();
    }

    /**
     * t2 is the caller's thread hash captured in bindComLogoToView and t1 is this thread's; here
     * they are only logged.
     */
    private static void handleOnBindSuccess(Contact contact,
                                            boolean isNotification, ErrorCallback<Drawable, Contact> loadedCallback,
                                            int t2, ComInfoData comInfoData) {
        int t1 = Thread.currentThread().hashCode();

        final Contact cacheContact = Contact.get(contact.getNumber(), false);
        boolean contactIsExistsInDatabase = contactIsExistsInDatabase(contact, cacheContact);
        if (isNotification) {
            CspLog.infoFormat(DortaViaConstant.TAG_A2P_MESSAGE, "ComInfoController bindComLogoToView Notification "
                            + "onBindSuccess loadedCallback: %{public}b "
                            + "t1:%{public}s t2:%{public}s contactIsExistsInDatabase=%{public}s",
                    loadedCallback != null, t1, t2, contactIsExistsInDatabase);
        }
        if (comInfoData == null) {
            CspLog.error(TAG, "handleOnBindSuccess comInfoData == null");
            return;
        }

        // Contacts in the database are left alone. Otherwise only A2P data that differs from the
        // contact is written back, with a forced refresh.
        if (!contact.existsInDatabase() && (cacheContact == null
                || !cacheContact.existsInDatabase())
                && comInfoData.isA2P()) {
            if (isDataChange(contact, comInfoData)) {
                updateContact(contact, cacheContact, comInfoData, true);
            }
        }

        // Outside notification mode, the callback receives the logo carried in the result.
        if (!isNotification && loadedCallback != null) {
            loadedCallback.onError(comInfoData.getLogo(), 0, contact, null);
        }
    }

    private static boolean isDataChange(Contact contact, ComInfoData comInfoData) {

        // An empty company name never counts as a change, so no update comes from it. Otherwise
        // any difference in VIP flag, name, purpose or subtitle counts, with DortaViaUtils.isSame
        // comparing the strings.
        if (TextUtils.isEmpty(comInfoData.getComName())) {
            return false;
        }

        return contact.isVipContact() != comInfoData.isVip()
                || !DortaViaUtils.isSame(contact.getName(), comInfoData.getComName())
                || !DortaViaUtils.isSame(contact.getPurpose(),
                comInfoData.getPurpose())
                || !DortaViaUtils.isSame(contact.getA2pSubTitle(),
                comInfoData.getSubTitle());
    }

    public static void loadComInfoToCache(final List<String> loadCominfoNumberList,
                                          final int total, final Context context) {
        // Nothing is queued for a null context, a null or empty list, or a missing processor.
        if (context == null || loadCominfoNumberList == null || loadCominfoNumberList.size() == 0) {
            return;
        }

        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor == null) {
            return;
        }

        sLoadCominfoToCachePool.execute(() -> {
            // Pool threads are reused, so the name is set on every task.
            Thread.currentThread().setName(THREAD_NAME_LOAD_COMINFO_TO_CACHE);
            // The processor is fetched again on the pool thread instead of reusing the one checked
            // on the caller's thread.
            IComInfoProcessor currentProcessor =
                    DortaViaProcessorFactory.getComInfoProcessor();
            if (currentProcessor == null) {
                return;
            }

            int result = currentProcessor.loadComInfoToCache(loadCominfoNumberList);
            // 如果有未查询完的商号，查询剩余的
            if (result == 0) {
                // The remaining numbers come from LoadPublicNumUtil.loadSurplus, using the
                // caller's total.
                currentProcessor.loadComInfoToCache(
                        LoadPublicNumUtil.loadSurplus(context, total));
            }
        });
    }

    public static void loadCominfoToCache(final String number) {
        if (DortaViaUtils.isStringNull(number)) {
            return;
        }
        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor == null) {
            return;
        }
        // Single-number variant: it uses the same pool and also fetches the processor again inside
        // the task.
        sLoadCominfoToCachePool.execute(new Runnable() {
            @Override
            public void run() {
                IComInfoProcessor currentProcessor =
                        DortaViaProcessorFactory.getComInfoProcessor();
                if (currentProcessor != null) {
                    currentProcessor.loadComInfoToCache(number);
                }
            }
        });
    }

    /**
     * Looks up stored public info for the port. On a hit for a contact that is not in the
     * database, it updates the contact and returns true, which callers treat as handled. It
     * returns false on a miss or when the contact is already stored.
     */
    private static boolean preLoadPubPort(String subPort, Contact contact) {
        final ComInfoData dbData = LinkerAssistantProxy.getInstance().getPubInfo(subPort);
        if (dbData != null) {
            final Contact cacheContact = Contact.get(contact.getNumber(), false);
            if (!contactIsExistsInDatabase(contact, cacheContact)) {
                updateContact(contact, cacheContact, dbData,
                        cacheContact != null && isDataChange(cacheContact, dbData));
                return true;
            }
        }
        return false;
    }

    private static void queryComInfoNow(Context context, String number) {
        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor != null) {
            comInfoProcessor.queryComInfoNow(context, number);
        }
    }

    private static void reLoadContact() {
        try {
            // Copies and clears the queue under the lock, then binds outside it, so
            // addNeedLoadContact is not blocked during lookups.
            ArrayList<Contact> needLoadList;
            synchronized (NEED_LOAD_CONTACT_LOCK) {
                if (sNeedLoadContact.size() == 0) {
                    return;
                }

                needLoadList = new ArrayList<>();
                needLoadList.addAll(sNeedLoadContact);
                sNeedLoadContact.clear();
            }
            reLoadContact(needLoadList);
        } catch (Throwable e) {
            CspLog.error("xiaoyuan", "ComInfoController reLoadContact error");
        }
    }

    public static void reflashPublicInfo(final Context context, final String number) {
        if (context == null || DortaViaUtils.isStringNull(number)) {
            return;
        }
        IComInfoProcessor comInfoProcessor = DortaViaProcessorFactory.getComInfoProcessor();
        if (comInfoProcessor == null) {
            return;
        }

        try {
            // The query runs on the main thread; errors inside it and errors while posting are
            // only logged.
            MainHandler.getHandler().post(() -> {
                try {
                    queryComInfoNow(context, number);
                } catch (Throwable e) {
                    CspLog.error("xiaoyuan",
                            "ComInfoController reflashPublicInfo run error when query info");
                }

            });
        } catch (Throwable e) {
            CspLog.error("xiaoyuan", "ComInfoController reflashPublicInfo error");
        }
    }

    /**
     * 会话列表滑动状态回调
     */
    public static void setScrollStatus(int scrollState) {
        // 0: 列表停止滑动
        if (scrollState == 0) {
            // The emptiness check under the lock avoids scheduling a background task when nothing
            // is queued. Other scroll states do nothing.
            synchronized (NEED_LOAD_CONTACT_LOCK) {
                if (sNeedLoadContact.size() == 0) {
                    return;
                }
            }
            BackgroundExecutor.execute(() -> reLoadContact());
        }
    }

    /**
     * 更新联系人信息
     */
    private static boolean updateContact(Contact contact,
                                         Contact cacheContact, ComInfoData comInfoData, boolean needRefresh) {
        // Requires a non-empty company name. All fields are then copied, the contact is marked as
        // DortaVia, and the cached copy is refreshed when present. Returns true only on this path.
        if (comInfoData != null && !TextUtils.isEmpty(comInfoData.getComName())) {
            contact.setIsA2PData(comInfoData.isA2P());
            contact.setIsVipContact(comInfoData.isVip());
            contact.setA2pSubTitle(comInfoData.getSubTitle());
            contact.setName(comInfoData.getComName());
            contact.setPurpose(comInfoData.getPurpose());
            contact.setClassifyCode(comInfoData.getClassifyCode());
            contact.setIsDortaViaContact(true);
            if (cacheContact != null) {
                contact.refreshContact(cacheContact, contact, needRefresh);
            }
            return true;
        }

        // Without usable data, only a cached contact already marked as DortaVia is cleared; the
        // given contact is untouched and false is returned.
        if (cacheContact != null && cacheContact.isDortaViaContact()) {
            CspLog.error(TAG, "updateContact comInfoData is null or ComName empty, goto clearDortaViaData");
            cacheContact.clearDortaViaData();
        }
        return false;
    }

    public static boolean updateContactName(String numberOfSubPort, String newName) {
        if (TextUtils.isEmpty(numberOfSubPort)
                || TextUtils.isEmpty(newName)) {
            CspLog.error(TAG, "updateContactName, but number or name empty");
            return false;
        }

        // Returns true once both inputs are non-empty, whether or not a cached contact exists to
        // rename.
        Contact contact = Contact.get(numberOfSubPort, false);
        if (contact != null) {
            contact.setName(newName);
        }
        return true;
    }

    /**
     * 更新最后显示数据
     */
    public static void updateLastShowContact() {
        // Drains the recently shown list under its lock on a background thread, then re-binds each
        // contact outside the lock.
        BackgroundExecutor.execute(() -> {
            ArrayList<Contact> loadList = new ArrayList<>();
            synchronized (LAST_SHOW_CONTACT_LOCK) {
                loadList.addAll(sLastShowContact);
                sLastShowContact.clear();
            }
            if (loadList.size() > 0) {
                reLoadContact(loadList);
            }
        });
    }

    private static void reLoadContact(ArrayList<Contact> needLoadList) {
        int count = needLoadList.size();
        for (int i = 0; i < count; i++) {
            final Contact contact = needLoadList.get(i);
            if (contact != null) {
                // Separators are stripped from the number before the lookup, and the null views
                // mean only contact data is updated.
                ComInfoController.bindComNameAndPusposeToView(
                        null, null, PhoneNumberUtils.stripSeparators(contact.getNumber()), false,
                        contact);
            }
        }
        // The list passed in is emptied after use.
        needLoadList.clear();
    }

}
