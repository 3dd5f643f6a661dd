/*
 * Listener that keeps the source it was created with and does nothing with any result, because
 * onResult is empty.
 */
package engine;

import app.pipeline.ProcessorSource;
import app.pipeline.ResultListener;
import model.Result;

/**
 * 默认结果监听器：持有创建它的数据源，收到结果时不做额外处理。
 */
public class DefaultResultListener implements ResultListener {

    private final ProcessorSource source;

    public DefaultResultListener(ProcessorSource source) {
        this.source = source;
    }

    @Override
    public void onResult(String scheme, Result result) {
    }
}
