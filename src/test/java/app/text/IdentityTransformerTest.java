/*
 * Checks that transform returns its second argument itself, whatever the first argument is.
 */
package app.text;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class IdentityTransformerTest {

    @Test
    public void transformReturnsTheInput() {
        String input = "text";

        assertSame(input, new IdentityTransformer().transform("before", input));
    }
}
