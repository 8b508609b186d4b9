package com.arialyy.aria.core.event.annotations;

/**
 * Aria注解相关常量
 */
public interface AriaConstance {

    // 没有地址
    String NO_URL = "";

    // 下载事件
    int DOWNLOAD = 0xA1;
    // 下载组合事件
    int DOWNLOAD_GROUP = 0xA2;
    // 上传事件
    int UPLOAD = 0xB1;
    // 上传组合事件
    int UPLOAD_GROUP = 0xB2;

}
