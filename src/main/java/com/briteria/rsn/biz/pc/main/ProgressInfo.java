package com.briteria.rsn.biz.pc.main;

/**
 * Stored under a plugin map's "_extra" key and updated in place by ProgressReceiver.
 */
public class ProgressInfo {//进度信息，包含状态，百分比和文本
    public int status = -1;//状态信息，默认值为-1
    public int percent = -1;//百分比默认值为-1，表示没有进度
    public String text = "";//文本默认值为""，表示空字符串
}
