/*
 * Holds statistics key and value strings, channel, behavior-event, corner-menu and permission type
 * codes, two permission request key strings, and one passthrough check.
 */
package com.dortavia.linker.entry;

import com.hihonor.linker.entry.Constants;

/**
 * 常量集合类
 * 除了使用其他插件平台对外公共的常量Constants中的常量值，尽量新增在其他常量类中，避免集中在Constants
 *
 */
public class SmartConstants {

    /**
     * Private constructor: the class holds only constants and static helpers and is never
     * instantiated.
     */
    private SmartConstants() {

    }

    /**
     * Delegates to Constants.isA2PChannel, so the answer follows that class rather than
     * ChannelType here.
     */
    public static boolean isA2PChannel(int type) {
        return Constants.isA2PChannel(type);
    }

    public interface StatisticsKey {
        String PORT_NUM = "portNum"; // 号码
        String SOURCE = "source";
    }

    public interface StatisticsValue {
        String SOURCE_DEFAULT = "default";
    }

    public interface ChannelType {
        int TYPE_A2P_WITH_PORT = 11; // 有接入号
    }

    public interface BehaviorEventType {
        int ENTER_CONVERSATION_LIST = 10001;
        int PERMISSION_REQUEST_END = 10004;
    }

    public interface CornerMenuType {
        int JUMP_TO_HOMEPAGE = 0; // 服务跳转
        int COMPLAINT = 1; // 投诉
        int REJECT_OR_RECEIVE_IP_MSG = 2; // 拒收回收
    }

    public interface PermissionType {
        int PERMISSION_SMS = 1001;
        int PERMISSION_EXTERNAL_STORAGE = 1002;
        int PERMISSION_CONTACT = 1003;
        int PERMISSION_PHONE_STATE = 1004;
    }

    public static final String REQUEST_PERMISSION_TYPE = "permission_type";
    public static final String REQUEST_PERMISSION_RESULT = "permission_result";

    /**服务跳转打开方式*/
    public static final String OPEN_TYPE_HW_BROWSER = "hw.open.type_browser";
}
