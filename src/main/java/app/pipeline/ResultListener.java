package app.pipeline;

import model.Result;

/**
 * 结果监听器接口，用于接收处理结果。
 */
public interface ResultListener {

    /**
     * 当有结果返回时触发。
     *
     * @param scheme 输入字符串
     * @param result 结果对象
     */
    void onResult(String scheme, Result result);
}
