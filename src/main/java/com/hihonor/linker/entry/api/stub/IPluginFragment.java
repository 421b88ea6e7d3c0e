package com.hihonor.linker.entry.api.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import org.json.JSONObject;

/**
 * 插件fragment接口
 *
 */
public interface IPluginFragment {
    /**
     * 返回插件所在的Activity
     * @return Activity
     */
    Activity getActivity();

    /**
     * 生命周期onCreate对应的接口
     *
     * @param savedInstanceState 以前保存状态的数据
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * 生命周期onAttach对应的接口
     *
     * @param activity Activity
     */
    void onAttach(Activity activity);

    /**
     * 生命周期onAttach对应的接口
     *
     * @param context Context
     */
    void onAttach(Context context);

    /**
     * 生命周期onDetach对应的接口
     */
    void onDetach();

    /**
     * 生命周期onCreateView对应的接口
     *
     * @param inflater           传入LayoutInflater
     * @param container          父视图
     * @param savedInstanceState 以前保存了的为视图构建相关联的状态数据
     * @return View
     */
    View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /**
     * 生命周期onCreateView之后的回调
     *
     * @param view               创建的view
     * @param savedInstanceState 以前保存了的为视图构建相关联的状态数据
     */
    void onViewCreated(View view, Bundle savedInstanceState);

    /**
     * 生命周期onActivityCreated对应的接口
     *
     * @param savedInstanceState 以前保存状态的数据
     */
    void onActivityCreated(Bundle savedInstanceState);

    /**
     * 生命周期onStart对应的接口
     */
    void onStart();

    /**
     * 生命周期onResume对应的接口
     */
    void onResume();

    /**
     * 生命周期onPause对应的接口
     */
    void onPause();

    /**
     * 生命周期onStop对应的接口
     */
    void onStop();

    /**
     * 生命周期onDestroyView对应的接口
     */
    void onDestroyView();

    /**
     * 生命周期onDestroy对应的接口
     */
    void onDestroy();

    /**
     * onActivityResult对应的接口
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * onConfigurationChanged事件
     *
     * @param newConfig 参数
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * onRequestPermissionsResult对应的接口
     *
     * @param requestCode  请求参数
     * @param permissions  请求的权限集合
     * @param grantResults 允许结果的集合
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults);

    /**
     * keyDown对应的接口
     *
     * @param keyCode 传入键值码
     * @param event   键盘事件
     * @return 按键事件是否已处理
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * 将宿主app的资源以idName的方式传给插件，key为资源的idName，value为宿主app中该资源的真实id
     *
     * @param resource 资源
     */
    void setResource(Map<String, Integer> resource);

    /**
     * 设置插件可能用到的数据
     *
     * @param params 参数
     */
    void setData(JSONObject params);
}
