// Stand-in for com.meizu.common.text.TypingStateCallback of the Flyme UI library (outside code, not
// served): what a DynamicTextView tells of its typing.
package com.meizu.common.text;

public interface TypingStateCallback {
    /**
     * A line break was typed at index of the whole text; false stops the typing there.
     */
    boolean onLineFeed(String whole, int index);

    void onTyperFinish(String whole);

    void onTyping();
}
