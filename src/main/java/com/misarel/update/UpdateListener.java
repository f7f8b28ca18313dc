/*
 * Single-method callback receiving an update's result code and message.
 */
package com.misarel.update;

/**
 * 特征库更新结果回调
 */
public interface UpdateListener {
    void onResult(int code, String msg);
}
