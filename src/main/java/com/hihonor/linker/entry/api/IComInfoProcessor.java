package com.hihonor.linker.entry.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * 公共信息处理器
 */
public interface IComInfoProcessor {
    /**
     * 绑定公共信息logo
     *
     * @param orgPhone 发送号码
     * @param view 要设置logo的的view
     * @param isSim 是否是SIM
     * @param iBindComInfoEvent 回调对象
     */
    void bindComInfoLogo(String orgPhone, View view, boolean isSim,
            IBindComInfoEvent iBindComInfoEvent);

    /**
     * 绑定公共信息名称和用途
     *
     * @param orgPhone 发送号码
     * @param nameView 名称view
     * @param purposeView 用途view
     * @param isSim 是否是SIM
     * @param iBindComInfoEvent 回调对象
     */
    void bindNameAndPurpose(String orgPhone, TextView nameView, TextView purposeView, boolean isSim,
            IBindComInfoEvent iBindComInfoEvent);

    /**
     * 获取VipLogo
     *
     * @param orgPhone 发送号码
     * @return 图片
     */
    Drawable getVipLogo(String orgPhone);

    /**
     * 获取通知VipLogo
     *
     * @param orgPhone 发送号码
     * @return 图片
     */
    Drawable getNotificationVipLogo(String orgPhone);

    /**
     * 从缓存获取图片
     *
     * @param orgPhone 发送号码
     * @return 图片
     */
    Drawable getLogoByNumberFromCache(String orgPhone);

    /**
     * 清理公共信息缓存
     *
     * @return 清理个数
     */
    int clearComInfoCache();

    /**
     * 列表项数据处理
     *
     * @param number 号码
     * @param incomingJsonStr incoming 信息
     */
    void bindListItemData(String number, String incomingJsonStr);

    /**
     * 加载公共信息到缓存中
     *
     * @param callFrom callFrom，用来作为回调的依据
     * @return 加载个数
     */
    int loadComInfoToCache(String callFrom);

    /**
     * 加载多个公共信息到缓存中
     *
     * @param numbers 号码列表
     * @return 加载个数
     */
    int loadComInfoToCache(List<String> numbers);

    /**
     * 立即查询公共信息
     *
     * @param context 上下文
     * @param orgPhone 发送号码
     */
    void queryComInfoNow(Context context, String orgPhone);

    /**
     * 调用管控定义的公共信息处理器方法
     *
     * @param context 上下文
     * @param action 请求命令
     * @param param 参数
     * @return 结果
     */
    Object callChannelAction(Context context, String action, JSONObject param);
}
