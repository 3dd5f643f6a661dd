/*
 * Exercises the knowledge base from start to finish. A test creates a base named notes, adds dated
 * documents, reads them back, and searches by similarity, by score floor and by time window. It
 * then updates a document and deletes by id, by attributes, all documents and all bases. Each test
 * calls initAll first, because documents are embedded with the loaded embedding model. vectors
 * opens the base's index file directly to show that updates and deletes change the stored vectors,
 * not only the document rows.
 */
package com.alnovia.ai.edge

import com.alnovia.ai.edge.component.AIEdge
import com.alnovia.ai.edge.component.embedding.FlymeEmbeddingStore
import com.alnovia.ai.edge.component.knowledgebase.constants.OperationStatus
import com.alnovia.ai.edge.component.model.ModelManager
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KnowledgeBaseTest : EdgeTestBase() {
    private val kb get() = AIEdge.knowledgeBase

    /**
     * Every document goes into notes with its title as the URI suffix, so a title alone is enough
     * to address it later; the returned value is used as the document id.
     */
    private fun add(text: String, title: String, time: Long) =
        kb.addDocumentToKnowledgeBase(text, title, "file:///$title", "txt", time, "notes", null)

    /**
     * Asks for at most 3 hits and keeps only their titles; the searches that leave start and end
     * at 0 still find documents of any time.
     */
    private fun search(query: String, minScore: Float = 0f, start: Long = 0, end: Long = 0) =
        kb.searchFromKnowledgeBase("notes", query, 3, minScore, start, end).map { it.docTitle }

    /** The keys of the vectors in the knowledge base's index nearest to the text. */
    private fun vectors(text: String): List<Long?> {
        // The index file is named by the base's kbId under the app's external files directory, so
        // this path has to follow the library's own layout.
        val file = File(app.getExternalFilesDir(null), "retriever/embeddingStore/index_${kb.queryKnowledgeBaseByName("notes")!!.kbId}.raw")
        val embedding = ModelManager.instance.embeddingModel!!.embed(TextSegment.from(text)).content()
        @Suppress("UNCHECKED_CAST")
        val store = FlymeEmbeddingStore.getEmbeddingStore(file.path) as FlymeEmbeddingStore<Long>
        // With a 0.9 floor, only a vector of nearly the same text comes back, so an empty list
        // means the text's vector is gone.
        return store.findRelevant(embedding, 10, 0.9).map { it.embedded() }
    }

    @Test
    fun documentsAreStoredSearchedUpdatedAndDeleted() {
        initAll()
        assertEquals(OperationStatus.SUCCESS.code, kb.createKnowledgeBase("notes", "my notes"))
        assertEquals(listOf("my notes"), kb.queryAllKnowledgeBase().map { it.description })
        val house = add("The red house stands by the river.", "house", 1000)
        val car = add("The blue car is parked in the city.", "car", 2000)
        val garden = add("Green trees grow in the quiet garden.", "garden", 3000)
        assertEquals(listOf("house", "car", "garden"), kb.queryAllDocuments("notes").map { it.docTitle })
        assertEquals(listOf(car), kb.queryDocument("car").map { it.documentId })
        assertEquals("garden", kb.queryDocument(garden)!!.docTitle)

        // Only the first hit is checked, since the other documents may also pass a zero floor.
        assertEquals("car", search("where is the blue car parked").first())
        assertEquals(listOf("house"), search("the red house by the river", minScore = 0.5f))
        // Only car, added at time 2000, lies between 1500 and 2500; house at 1000 and garden at
        // 3000 fall outside the window.
        assertEquals(listOf("car"), search("the car", start = 1500, end = 2500))

        // The update returns a count, 1 here, rather than an OperationStatus code.
        assertEquals(1, kb.updateDocumentToKnowledgeBase("The red boat floats on the lake.", "house", "file:///house", "txt", 1000, "notes", house, null))
        assertEquals(listOf("house"), search("red boat on the lake", minScore = 0.5f))
        // The update replaces the document's vectors, and the delete removes them.
        assertTrue(vectors("The red house stands by the river.").isEmpty())
        assertEquals(1, vectors("The red boat floats on the lake.").size)
        assertEquals(OperationStatus.SUCCESS.code, kb.deleteDocument(house))
        assertNull(kb.queryDocument(house))
        assertTrue(vectors("The red boat floats on the lake.").isEmpty())
        // After house is deleted, two document files are left, one for car and one for garden.
        assertEquals(2, File(app.getExternalFilesDir(null), "retriever/kb_documents").list()!!.size)
        // This delete addresses the document by base, title, URI and type instead of by id.
        assertEquals(OperationStatus.SUCCESS.code, kb.deleteDocument("notes", "car", "file:///car", "txt"))
        assertEquals(listOf("garden"), kb.queryAllDocuments("notes").map { it.docTitle })
        assertEquals(OperationStatus.SUCCESS.code, kb.deleteAllDocument("notes"))
        assertTrue(kb.queryAllDocuments("notes").isEmpty())
        assertEquals(OperationStatus.SUCCESS.code, kb.deleteAllKnowledgeBase())
        assertTrue(kb.queryAllKnowledgeBase().isEmpty())
    }

    @Test
    fun documentWithoutATitleIsReadBackAndNotAddedTwice() {
        initAll()
        kb.createKnowledgeBase("notes", "my notes")
        val text = "The red house stands by the river."
        val house = kb.addDocumentToKnowledgeBase(text, null, "file:///house", "txt", 1000, "notes", null)
        // A null title is read back as an empty string.
        assertEquals("", kb.queryDocument(house)!!.docTitle)
        assertEquals(listOf(house), kb.queryAllDocuments("notes").map { it.documentId })
        val again = kb.addDocumentToKnowledgeBase(text, null, "file:///house", "txt", 1000, "notes", null)
        // Adding the same text, URI and time a second time returns a status code, read through
        // getByCode, instead of a new id.
        assertEquals(OperationStatus.DATA_NOT_EXIST, OperationStatus.getByCode(again.toInt()))
    }
}
