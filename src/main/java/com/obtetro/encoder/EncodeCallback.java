package com.obtetro.encoder;

import android.graphics.Canvas;

/**
 * VideoEncoder.encode calls these synchronously on its own thread.
 */
public interface EncodeCallback {

    /**
     * 绘制画面
     * @param canvas
     */
    void onDraw(Canvas canvas);

    /**
     * 出现异常
     * @param error
     */
    void onError(String error);

    /**
     * 完成事件
     */
    void onComplete();
}
