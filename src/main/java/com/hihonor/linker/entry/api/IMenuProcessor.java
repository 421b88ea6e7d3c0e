package com.hihonor.linker.entry.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.Map;

import org.json.JSONObject;

/**
 * 弹出菜单处理器
 */
public interface IMenuProcessor {
    /**
     * 初始化菜单
     *
     * @param orgContext 上下文
     * @param number 电话号码
     * @param callFrom 发起来源
     * @param targetView 点击弹出的视图
     * @param popMenuLayout 弹出菜单视图
     * @param contentBackgroundView 显示内容的根view
     * @param systemCallBackParam 扩展参数
     * @return 结果码
     */
    int init(Context orgContext, String number, String callFrom, View targetView,
            ViewGroup popMenuLayout, ViewGroup contentBackgroundView,
            Map<String, String> systemCallBackParam);

    /**
     * 显示气泡菜单
     */
    void showMenu();

    /**
     * 隐藏气泡菜单
     */
    void hideMenu();

    /**
     * 气泡菜单是否正在显示中
     *
     * @return 是否显示
     */
    boolean isPopMenuShow();

    /**
     * 带动画隐藏气泡菜单
     */
    void hideMenuWithAnim();

    /**
     * 带动画显示气泡菜单
     */
    void showMenuWithAnim();

    /**
     * 初始化菜单动画
     *
     * @param showAnims 显示动画
     * @param hideAnims 隐藏动画
     */
    void initMenuAnimation(Animation showAnims, Animation hideAnims);

    /**
     * 重新显示气泡菜单
     */
    void reShowMenu();

    /**
     * 设置菜单事件监听器
     *
     * @param listener 监听器
     */
    void setMenuEventListener(IMenuEvent listener);

    /**
     * 调用管控通道
     *
     * @param context 上下文
     * @param method 方法
     * @param jSONObject 参数
     * @return Object
     */
    Object callChannelAction(Context context, String method, JSONObject jSONObject);

    /**
     * 菜单事件监听器
     */
    interface IMenuEvent {
        /**
         * 监听事件
         *
         * @param eventId 事件id
         * @param info 事件参数
         */
        void onMenuEvent(int eventId, Object info);
    }
}
