package com.hihonor.linker.entry.api;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知处理接口
 */
public interface INotificationProcessor {
    /**
     * 加载通知数据
     *
     * @param orgContext 上下文
     * @param callFrom 调用来源
     * @param orgPhone 发送号码
     * @param content 短信内容
     * @param msgTime 短信时间
     * @param subscription 卡槽
     * @param referenceData 参考数据
     * @param resourceMap 资源参数
     * @return 是否加载成功
     */
    boolean load(Context orgContext, String callFrom, String orgPhone, String content,
            long msgTime, int subscription, String referenceData,
            Map<String, String> resourceMap);

    /**
     * 获取通知的标题
     *
     * @return 标题
     */
    String getTitle();

    /**
     * 获取通知的内容
     *
     * @return 内容
     */
    String getContent();

    /**
     * 获取通知的图标
     *
     * @return bitmap 图标
     */
    Bitmap getLogo();

    /**
     * 获取验证码
     *
     * @return 验证码
     */
    String getVerifyCode();

    /**
     * 检测该通知是否需要添加一个快速回复的Action
     *
     * @return 是否需要
     */
    boolean needAddQuickReplyAction();

    /**
     * 获取通知的动作
     *
     * @param resourceMap 资源参数
     * @return Notification.Action List
     */
    List<Notification.Action> getActionList(Map<String, String> resourceMap);

    /**
     * 获取通知的兼容动作
     *
     * @param resourceMap 资源参数
     * @return NotificationCompat.Action List
     */
    List<Object> getCompatActionList(Map<String, String> resourceMap);

    /**
     * 调用不同的业务方法
     *
     * @param context 上下文
     * @param method 方法
     * @param param 参数
     * @return Object
     */
    Object callChannelAction(Context context, String method, JSONObject param);

    /**
     * 获取sceneId
     *
     * @return String
     */
    String getNotifySmsSceneId();
}
