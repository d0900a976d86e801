package com.ixtavan.tianxiao.dev.lib.threadLocalClear;

/**
 * Two-argument callback that returns nothing, so it acts through side effects only.
 */
public interface BiConsumer<T, U> {

  /**
   * Performs this operation on the given arguments.
   *
   * @param t the first input argument
   * @param u the second input argument
   */
  void accept(T t, U u);
}
