package app.pipeline;

/**
 * 结果监听器构造工厂接口。
 */
public interface ListenerFactory {

    /**
     * 创建结果监听器。
     *
     * @param source 数据源
     * @return 对应的 ResultListener 实例
     */
    ResultListener create(ProcessorSource source);
}
