/*
 * Transformer that ignores the previous text and returns the input unchanged.
 */
package app.text;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ✅ 默认实现：原样返回
 */
public class IdentityTransformer implements Transformer {

    @NonNull
    @Override
    public CharSequence transform(@Nullable String previous, @NonNull String input) {
        return input;
    }
}
