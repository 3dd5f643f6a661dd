package app.text;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ✅ Text Transformer 抽象接口
 * 用于对文本进行变换
 */
public interface Transformer {

    /**
     * 对输入文本进行变换
     *
     * @param previous 可能为 null 的字符串
     * @param input 输入文本
     * @return 处理后的结果字符序列
     */
    @NonNull
    CharSequence transform(@Nullable String previous, @NonNull String input);
}
