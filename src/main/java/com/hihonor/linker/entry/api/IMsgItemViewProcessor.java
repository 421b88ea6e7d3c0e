package com.hihonor.linker.entry.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;

/**
 * 消息item处理接口
 */
public interface IMsgItemViewProcessor {
    /**
     * 初始化消息项数据
     *
     * @param context 上下文
     * @param folderType 文件夹类型
     * @param msgType 消息类型
     * @param message 消息内容
     * @param date 消息时间
     * @param simIndex 卡槽值
     * @param centerNo 中心号码
     * @param extendMap 扩展参数
     */
    void init(Context context, String folderType, String msgType, String message, long date, int simIndex, String centerNo, Map<String, String> extendMap);

    /**
     * 更新识别结果
     *
     * @param autoPageInfo 页面信息
     * @param isPdu 是否pdu
     * @param messageId 消息id
     * @param primaryKey 主键
     * @param remoteViews 识别数据
     */
    void updateRecogniseValue(String autoPageInfo, String isPdu, String messageId, long primaryKey, JSONObject remoteViews);

    /**
     * 绑定智能卡片
     */
    void bindCard(ViewGroup view, boolean isSim, boolean isImContenHandler, IBindMsgItemViewEvent iLinkerEvent);

    /**
     * 绑定文字捕捉和保密模式
     */
    void bindTextAction(ViewGroup textView, boolean isNewLayoutMsg, boolean isSim, IBindMsgItemViewEvent iLinkerEvent);

    /**
     * 运行智能短信的UI动画
     */
    void runCardAnim();

    /**
     * 绑定URL预览
     */
    void bindUrlPreview(ViewGroup textView, boolean isNewLayoutMsg, IBindMsgItemViewEvent iLinkerEvent);

    /**
     * 绑定特色数据
     */
    int bindFeatureData(TextView heightWrapTitleView, CharSequence tvSubFromName, Map<String, String> extendMap);

    /**
     * 解析服务号短信特色数据
     */
    void parseFeatureData(IBindMsgItemViewEvent iBindMsgItemViewEvent);

    /**
     * 绑定姓名和短信来源
     *
     * @param tvPerson 联系人控件
     * @param tvfrom 来源控件
     */
    void bindCardWithFromName(TextView tvPerson, TextView tvfrom);

    /**
     * 调用管控定义的消息项处理器方法
     *
     * @param context 上下文
     * @param method 请求命令
     * @param param 参数
     * @return Object
     */
    Object callChannelAction(Context context, String method, JSONObject param);
}
