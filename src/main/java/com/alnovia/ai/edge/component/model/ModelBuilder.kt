package com.alnovia.ai.edge.component.model

/**
 * 构造器接口
 */
fun interface ModelBuilder<out T> {
    /**
     * @return 构造目标类型，实例化目标类型
     */
    fun build(): T
}
