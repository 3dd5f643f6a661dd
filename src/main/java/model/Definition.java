package model;

/**
 * 按名称加载的定义（见 ProcessorSource.load）。
 */
public interface Definition {
}
