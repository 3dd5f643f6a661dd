package app.pipeline;

import model.Result;

/**
 * Pipeline 阶段接口，表示一个处理节点
 */
public interface Stage {

    /**
     * 对结果执行处理
     *
     * @param result 输入结果
     * @return 处理后的输出结果
     */
    Result apply(Result result);
}
