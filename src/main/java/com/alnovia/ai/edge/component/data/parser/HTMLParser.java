/*
 * Turns HTML, read from a stream or fetched from a URL, into a document of its visible text. The
 * raw markup is first read as plain text and then passed through an HTML text extractor. Failures
 * are printed rather than thrown, so callers receive null when reading or extraction fails.
 */
package com.alnovia.ai.edge.component.data.parser;

import com.alnovia.ai.edge.langchain4j.core.data.document.Document;
import com.alnovia.ai.edge.langchain4j.core.data.document.DocumentParser;
import com.alnovia.ai.edge.langchain4j.main.data.document.loader.UrlDocumentLoader;
import com.alnovia.ai.edge.langchain4j.main.data.document.parser.TextDocumentParser;
import com.alnovia.ai.edge.langchain4j.main.data.document.transformer.HtmlTextExtractor;

import java.io.InputStream;

public class HTMLParser implements DocumentParser {

    @Override
    public Document parse(InputStream inputStream) {
        Document document = null;
        try {
            document = new TextDocumentParser().parse(inputStream);
            return extractHtmlText(document);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }

    public static Document parse(String url) {
        Document document = null;
        try {
            // UrlDocumentLoader fetches the page, and TextDocumentParser reads its raw HTML as
            // text before extraction.
            document =UrlDocumentLoader.load(url, new TextDocumentParser());
            return extractHtmlText(document);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }


    private static Document extractHtmlText(Document document){
        Document extractTextDocument = null;
        try {
            HtmlTextExtractor htmlTextExtractor = new HtmlTextExtractor(null, null, true);
            // Only the text goes into the fresh document, so metadata of the parsed or loaded
            // document is not carried over.
            extractTextDocument = htmlTextExtractor.transform(Document.from(document.text()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return extractTextDocument;
    }
}
