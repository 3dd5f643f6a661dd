/*
 * Opens the SQLite database that holds knowledge bases, their documents and the text segments of
 * each document. A single helper per process is created lazily, and onCreate builds three tables
 * linked by foreign keys: document rows point to knowledge_base, and segment rows point to
 * document.
 */
package com.alnovia.ai.edge.component.data.textDb.textDbSqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnovia.ai.edge.component.utils.LogUtils;

public class KnowledgeBaseDbHelpler extends SQLiteOpenHelper {

    private final String TAG = KnowledgeBaseDbHelpler.class.getSimpleName();

    private static final String DATABASE_NAME = "knowledge_base.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this; onUpgrade here
     * changes nothing, so tables in an existing database keep their earlier schema.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * volatile so that a thread reading it outside the lock sees a fully constructed helper in the
     * double-checked locking below.
     */
    private static volatile KnowledgeBaseDbHelpler instance;

    private KnowledgeBaseDbHelpler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static KnowledgeBaseDbHelpler getInstance(Context context) {
        if (instance == null) {
            synchronized (KnowledgeBaseDbHelpler.class) {
                if (instance == null) {
                    instance = new KnowledgeBaseDbHelpler(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE knowledge_base("
                        + "knowledgeBaseId TEXT PRIMARY KEY,"
                        + "name TEXT DEFAULT '',"
                        + "description TEXT DEFAULT ''"
                        + ")");

        // LONG is not a type SQLite recognises by name, so lastModifiedTime gets NUMERIC affinity
        // and integers stored there are kept as integers.
        db.execSQL(
                "CREATE TABLE document("
                        + "documentId INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docTitle TEXT,"
                        + "sourceUrl TEXT,"
                        + "docType TEXT,"
                        + "lastModifiedTime LONG,"
                        + "knowledgeBaseId TEXT,"
                        + "filePath TEXT,"
                        + "fileId TEXT,"
                        + "FOREIGN KEY(knowledgeBaseId) REFERENCES knowledge_base(knowledgeBaseId)"
                        + ")");

        // SQLite enforces these foreign keys only when foreign key support is switched on for the
        // connection, and this helper does not switch it on.
        db.execSQL(
                "CREATE TABLE segment("
                        + "segmentId INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "documentId INTEGER,"
                        + "content TEXT,"
                        + "segmentType INTEGER,"
                        + "FOREIGN KEY(documentId) REFERENCES document(documentId)"
                        + ")");

        LogUtils.i(TAG, "onCreate: knowledge_base,document,segment");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
