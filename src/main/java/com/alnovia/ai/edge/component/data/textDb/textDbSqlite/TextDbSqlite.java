/*
 * Implements TextDb over the segment table through SegmentDao. Reads turn SegmentEntity rows into
 * TextSegments whose metadata holds only the documentId as a string, and inserts pass text lists
 * straight to the DAO, which returns the new ids. Batch reads return null instead of an empty
 * array when nothing matches, so callers must check for null.
 */
package com.alnovia.ai.edge.component.data.textDb.textDbSqlite;

import android.content.Context;
import android.util.Log;

import com.alnovia.ai.edge.component.data.textDb.TextDb;
import com.alnovia.ai.edge.component.knowledgebase.bean.SegmentEntity;
import com.alnovia.ai.edge.component.knowledgebase.dao.SegmentDao;
import com.alnovia.ai.edge.langchain4j.core.data.document.Metadata;
import com.alnovia.ai.edge.langchain4j.core.data.segment.TextSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TextDbSqlite extends TextDb<TextSegment> {
    private final String TAG = "TextDbSqlite";

    private final Context mContext;
    private final SegmentDao segmentDao;

    public TextDbSqlite(Context context) {
        mContext = context;
        segmentDao = SegmentDao.getInstance(context);
    }

    @Override
    public TextSegment getRecord(long entryIndex) {
        SegmentEntity segmentEntity = segmentDao.getSegmentById(entryIndex);

        Map<String, String> metadataMap = new HashMap<>();
        // Only documentId is carried over; the segment type and id are not copied into the
        // metadata.
        metadataMap.put("documentId", String.valueOf(segmentEntity.getDocumentId()));
        Metadata metadata = Metadata.from(metadataMap);
        return TextSegment.from(segmentEntity.getContent(), metadata);
    }

    @Override
    public TextSegment[] getRecords(List<Long> entryIndexList) {
        List<SegmentEntity> segmentEntityList = segmentDao.getSegmentListByIds(entryIndexList);
        // Returns null, not an empty array, when none of the ids are found.
        if (segmentEntityList.isEmpty()) {
            return null;
        }
        // The result keeps the order of the rows returned by the DAO.
        java.util.List<TextSegment> textSegmentList =
                segmentEntityList.stream()
                        .map(
                                segmentEntity -> {
                                    Map<String, String> metadataMap = new HashMap<>();
                                    metadataMap.put(
                                            "documentId", String.valueOf(segmentEntity.getDocumentId()));
                                    Metadata metadata = Metadata.from(metadataMap);
                                    return TextSegment.from(segmentEntity.getContent(), metadata);
                                })
                        .collect(Collectors.toList());

        TextSegment[] array = textSegmentList.toArray(new TextSegment[0]);
        return array;
    }

    @Override
    @Deprecated
    public String getCurrentId() {
        Log.e(TAG, "getCurrentId: should not call this method!!!!");
        return String.valueOf(segmentDao.getMaxId());
    }

    @Override
    public String[] getRecordsText(List<Long> entryIndexList) {
        List<String> reslutList = segmentDao.getSegmentsByIds(entryIndexList);
        // Same null-on-empty rule as getRecords.
        if (reslutList.isEmpty()) {
            return null;
        }
        String[] array = reslutList.toArray(new String[0]);
        return array;
    }

    @Override
    public List<Long> insert(List<String> textList, int documentId, Integer segmentType) {
        return segmentDao.insertSegmentMany(textList, documentId, segmentType);
    }

    @Override
    @Deprecated
    public void insertOrUpdate(String id, String text) {
        Log.e(TAG, "insertOrUpdate: should not call this method!!!!");
        segmentDao.insertSegment(text, 0, 0);
    }

    public void updateDocs() {}
}
