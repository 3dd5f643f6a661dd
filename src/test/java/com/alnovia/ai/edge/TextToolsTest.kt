/*
 * Checks the text splitters, the embedding helper and the intent classifier with all models
 * loaded. split builds a splitter of the given type with size, overlap and threshold, then returns
 * the chunk texts. The first test checks chunk lengths, overlap, recursive cut points and
 * token-based chunks. The second checks similarity ordering, embedding-based grouping of sentences
 * and intent classification.
 */
package com.alnovia.ai.edge

import com.alnovia.ai.edge.component.chat.FlymeIntentClassifier
import com.alnovia.ai.edge.component.chat.FlymeIntentClassifier.IntentCategory
import com.alnovia.ai.edge.component.data.splitter.TextSplitterHelper
import com.alnovia.ai.edge.component.embedding.TextEmbedderHelper
import com.alnovia.ai.edge.langchain4j.core.data.document.Document
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextToolsTest : EdgeTestBase() {

    private fun split(type: Int, text: String, size: Int = 100, overlap: Int = 10, threshold: Double = 0.4) =
        TextSplitterHelper.getDocumentSplitter(type, size, overlap, threshold).split(Document.from(text)).map { it.text() }

    @Test
    fun splittersKeepTheirChunkBounds() {
        initAll()
        // The passage is 32 characters, repeated 12 times for 384 characters, enough for several
        // chunks of 100.
        val text = "春天来了，花园里的花都开了。小鸟在树上唱歌，孩子们在草地上奔跑。".repeat(12)
        val fixed = split(TextSplitterHelper.FIXED_CHARACTER_SPLIT, text)
        // Every chunk except the last is exactly 100 characters, and each one begins with the last
        // 10 characters of the chunk before it, which is the overlap.
        assertTrue(fixed.dropLast(1).all { it.length == 100 })
        for (i in 1 until fixed.size) {
            assertEquals(fixed[i - 1].takeLast(10), fixed[i].take(10))
        }
        for (type in listOf(TextSplitterHelper.FIXED_CHARACTER_SPLIT_RECURSIVE, TextSplitterHelper.RECURSIVE_CHARACTER_SPLIT)) {
            val chunks = split(type, text)
            assertTrue(chunks.size > 3 && chunks.all { it.length <= 100 })
        }
        // The recursive splitter cuts after a full stop while pieces fit, after a comma within a
        // longer sentence, and every size characters when nothing else is left.
        assertEquals(listOf("一二三四。", "五六七，", "八九十一二", "三四五六"), split(TextSplitterHelper.RECURSIVE_CHARACTER_SPLIT,
            "一二三四。五六七，八九十一二三四五六", size = 5, overlap = 0))
        // Token chunks stay under the limit, counted by the chat model.
        val tokens = split(TextSplitterHelper.FIXED_TOKEN_NUM_SPLIT, text, size = 50)
        // Counting only CJK ideographs gives a lower bound that the chunks must stay under.
        // Joining the chunks with no separator must give back the original text, so this splitter
        // repeats no overlap.
        assertTrue(tokens.size > 3 && tokens.all { it.count { c -> c.code in 0x4E00..0x9FFF } < 50 })
        assertEquals(text, tokens.joinToString(""))
    }

    @Test
    fun embeddingsCompareTextsAndGroupSentences() {
        initAll()
        val house = TextEmbedderHelper.embed("the red house by the river")
        // A change of case alone leaves the similarity at 1 within 1e-6.
        assertEquals(1.0, TextEmbedderHelper.compare(house, TextEmbedderHelper.embed("The red house by the river")), 1e-6)
        assertTrue(TextEmbedderHelper.compare(house, TextEmbedderHelper.embed("a red house")) >
            TextEmbedderHelper.compare(house, TextEmbedderHelper.embed("green trees in a garden")))

        // Sentences on the same topic are grouped, a new chunk starts where the topic changes, and
        // the sentences are rejoined without the space between them.
        assertEquals(listOf("The red house stands by the river.The red house has a river view.",
            "Green trees grow in the quiet garden.The quiet garden has green trees."),
            split(TextSplitterHelper.EMBEDDING_BASED_SPLIT, "The red house stands by the river. The red house has a river view. " +
                "Green trees grow in the quiet garden. The quiet garden has green trees."))

        // Runs classification on the calling thread, so each result is ready when the call
        // returns.
        val classifier = FlymeIntentClassifier(Executor { it.run() })
        assertTrue(classifier.isSummaryIntent("总结一下"))
        assertEquals(IntentCategory.INTENT_TRANSLATE, classifier.classify("翻译成英文"))
        // A query that matches no intent gives null.
        assertEquals(null, classifier.classify("what time is it"))
    }
}
