/*
 * Defines the storage contract for text records of type Embedded, keyed by long indexes, with
 * single and batch reads, text-only reads and batch inserts tied to a document id and segment
 * type.
 */
package com.alnovia.ai.edge.component.data.textDb;

import java.util.List;

public abstract class TextDb<Embedded> {
    public abstract Embedded getRecord(long entryIndex);

    public abstract Embedded[] getRecords(List<Long> entryIndexList);

    public abstract String[] getRecordsText(List<Long> entryIndexList);

    public abstract String getCurrentId();

    public abstract List<Long> insert(List<String> textList, int documentId, Integer segmentType);

    public abstract void insertOrUpdate(String id, String text);
}
