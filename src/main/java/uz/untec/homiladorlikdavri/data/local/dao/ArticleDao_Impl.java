/*
 * Implements ArticleDao with suspend methods that run through CoroutinesRoom.execute on the
 * database passed in. clearAll and insertAll each run in their own transaction, so a caller that
 * uses both gets two separate commits, and a read between them sees an empty table. getAll maps
 * the stored columns straight into ArticleMinimalDto, so callers read back that type rather than
 * the Article rows that were written.
 */
package uz.untec.homiladorlikdavri.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import uz.untec.homiladorlikdavri.data.local.entity.Article;
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto;

/**
 * Room DAO for the article table, the offline copy of the article list. It writes Article rows and
 * reads them back as ArticleMinimalDto objects.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ArticleDao_Impl implements ArticleDao {
  private final RoomDatabase db;

  // Prepared INSERT OR REPLACE, reused for every row that insertAll writes.
  private final EntityInsertionAdapter<Article> insertionAdapter;

  // One compiled DELETE shared between calls through acquire and release, as in clearAll.
  private final SharedSQLiteStatement clearAllStatement;

  public ArticleDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Article>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `article` (`id`,`date`,`articleText`,`comments`,`views`,`photoID`,`thumbnail`,`themeText`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Article value) {
        // Bind positions follow the column order in createQuery, from id at 1 to themeText at 8.
        stmt.bindString(1, value.getId());
        stmt.bindLong(2, value.getDate());
        stmt.bindString(3, value.getArticleText());
        stmt.bindLong(4, value.getComments());
        stmt.bindLong(5, value.getViews());
        // The three optional columns get an explicit bindNull, because bindString does not accept
        // null.
        if (value.getPhotoID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhotoID());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnail());
        }
        if (value.getThemeText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getThemeText());
        }
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM article";
        return _query;
      }
    };
  }

  @Override
  public Object clearAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
        // The delete and its commit form one transaction; if executeUpdateDelete throws,
        // endTransaction rolls it back and the table keeps its rows.
        db.beginTransaction();
        try {
          // Clearing an empty table deletes zero rows and still succeeds.
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          clearAllStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<Article> articles, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list goes in within one transaction: with three articles where the second
          // fails, none of the three is committed. A row whose id is already stored is replaced,
          // and an empty list commits nothing.
          insertionAdapter.insert(articles);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<ArticleMinimalDto>> continuation) {
    final String _sql = "SELECT * FROM article";
    // Zero argument slots, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ArticleMinimalDto>>() {
      @Override
      public List<ArticleMinimalDto> call() throws Exception {
        // false means the cursor is read directly rather than copied into memory first; it is
        // closed in the finally block.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfArticleText = CursorUtil.getColumnIndexOrThrow(_cursor, "articleText");
          final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfPhotoID = CursorUtil.getColumnIndexOrThrow(_cursor, "photoID");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfThemeText = CursorUtil.getColumnIndexOrThrow(_cursor, "themeText");
          // The list is sized to the row count up front; an empty table yields an empty list.
          final List<ArticleMinimalDto> _result = new ArrayList<ArticleMinimalDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpArticleText = _cursor.getString(_cursorIndexOfArticleText);
            final int _tmpComments = _cursor.getInt(_cursorIndexOfComments);
            final int _tmpViews = _cursor.getInt(_cursorIndexOfViews);
            final String _tmpPhotoID;
            // photoID, thumbnail and themeText are the only columns checked with isNull, so only
            // these three can come back null.
            if (_cursor.isNull(_cursorIndexOfPhotoID)) {
              _tmpPhotoID = null;
            } else {
              _tmpPhotoID = _cursor.getString(_cursorIndexOfPhotoID);
            }
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            final String _tmpThemeText;
            if (_cursor.isNull(_cursorIndexOfThemeText)) {
              _tmpThemeText = null;
            } else {
              _tmpThemeText = _cursor.getString(_cursorIndexOfThemeText);
            }
            // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
            _result.add(new ArticleMinimalDto(_tmpId,_tmpDate,_tmpArticleText,_tmpComments,_tmpViews,_tmpPhotoID,_tmpThumbnail,_tmpThemeText));
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even if a row fails to map.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reported to the database class through getRequiredTypeConverters; no column here needs a
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
