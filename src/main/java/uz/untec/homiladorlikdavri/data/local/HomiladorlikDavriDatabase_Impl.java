/*
 * Implements the app's Room database on top of SQLite. createOpenHelper builds the open helper,
 * and its delegate creates, drops and validates the five tables and reacts to each open;
 * createInvalidationTracker names the tables whose writes can be observed. The DAO getters each
 * create one DAO object on first use and pass this database to it, so every DAO runs its
 * statements and transactions through this instance. onOpen must run before DAO queries can reach
 * the file, because it stores the live connection and starts change tracking.
 */
package uz.untec.homiladorlikdavri.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uz.untec.homiladorlikdavri.data.local.dao.WeekInfoDao;
import uz.untec.homiladorlikdavri.data.local.dao.WeekInfoDao_Impl;
import uz.untec.homiladorlikdavri.data.local.dao.ArticleDao;
import uz.untec.homiladorlikdavri.data.local.dao.ArticleDao_Impl;
import uz.untec.homiladorlikdavri.data.local.dao.QuestionCountDao;
import uz.untec.homiladorlikdavri.data.local.dao.QuestionCountDao_Impl;
import uz.untec.homiladorlikdavri.data.local.dao.AnswerLikeDao;
import uz.untec.homiladorlikdavri.data.local.dao.AnswerLikeDao_Impl;
import uz.untec.homiladorlikdavri.data.local.dao.HotlineDao;
import uz.untec.homiladorlikdavri.data.local.dao.HotlineDao_Impl;

/**
 * Room's implementation of HomiladorlikDavriDatabase: it creates and checks the five tables and
 * hands out one instance of each DAO. Room.databaseBuilder finds it by the name of the database
 * class plus "_Impl".
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HomiladorlikDavriDatabase_Impl extends HomiladorlikDavriDatabase {
  // Created on the first call to weekInfoDao() and reused afterwards; volatile, so a thread that
  // sees a non-null value without taking the lock also sees a fully built DAO.
  private volatile WeekInfoDao _weekInfoDao;

  private volatile ArticleDao _articleDao;

  private volatile QuestionCountDao _questionCountDao;

  private volatile AnswerLikeDao _answerLikeDao;

  private volatile HotlineDao _hotlineDao;

  // RoomDatabase calls this during initialisation with the builder's configuration; the returned
  // helper opens the file and runs the delegate's callbacks on it.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate(1) ties the callbacks to schema version 1, the version declared on
    // HomiladorlikDavriDatabase; the two hash strings passed after the delegate are what
    // RoomOpenHelper checks against the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // Runs on a new, empty file: creates the five tables with IF NOT EXISTS and then records the
      // schema hash.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // All eight columns are NOT NULL; week_id, being INTEGER PRIMARY KEY AUTOINCREMENT, gets a
        // value from SQLite when an insert leaves it NULL, and SQLite does not reuse a value after
        // its row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `week_info_table` (`week_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `week_number` INTEGER NOT NULL, `week_length` TEXT NOT NULL, `week_weight` TEXT NOT NULL, `week_image` TEXT NOT NULL, `week_lang` TEXT NOT NULL, `qazo_time` TEXT NOT NULL, `week_text` TEXT NOT NULL)");
        // The key is the text id, so a second row with the same id replaces the first under INSERT
        // OR REPLACE; photoID, thumbnail and themeText are the only columns here that accept NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `article` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `articleText` TEXT NOT NULL, `comments` INTEGER NOT NULL, `views` INTEGER NOT NULL, `photoID` TEXT, `thumbnail` TEXT, `themeText` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `question_count` (`questionId` TEXT NOT NULL, `questionCount` INTEGER NOT NULL, PRIMARY KEY(`questionId`))");
        // The key is answerId alone, so each answer can be stored against one questionId only.
        db.execSQL("CREATE TABLE IF NOT EXISTS `answers_like` (`answerId` TEXT NOT NULL, `questionId` TEXT NOT NULL, PRIMARY KEY(`answerId`))");
        // telTwo is the only hotline column that accepts NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hotline` (`id` TEXT NOT NULL, `country` TEXT NOT NULL, `discription` TEXT NOT NULL, `language` TEXT NOT NULL, `telOne` TEXT NOT NULL, `telTwo` TEXT, `title` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // This table holds the single row whose identity_hash Room reads back when the file is
        // opened again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this hash with the one it is given each time the file is opened, so a
        // schema change needs a new hash and a new version.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a4f7bf2e38db5dd989f6c9add31148e')");
      }

      // Drops the five app tables but leaves room_master_table, then notifies each registered
      // callback through onDestructiveMigration; RoomOpenHelper calls createAllTables afterwards
      // to rebuild the schema.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `week_info_table`");
        db.execSQL("DROP TABLE IF EXISTS `article`");
        db.execSQL("DROP TABLE IF EXISTS `question_count`");
        db.execSQL("DROP TABLE IF EXISTS `answers_like`");
        db.execSQL("DROP TABLE IF EXISTS `hotline`");
        // mCallbacks is read once into a local and can be null, so it is checked before the loop.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Called after createAllTables on a new file; it only forwards onCreate to the builder's
      // callbacks.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stores the open connection in the base class before the tracker and the callbacks use
        // it.
        mDatabase = db;
        // Prepares the invalidation tracker on this connection, so writes to the tables listed in
        // createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Removes FTS sync triggers before a migration; this schema declares no FTS tables.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing to restore after a migration, because no FTS tables or views are declared.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Each table as the entities describe it is compared with the one in the file.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // The capacity of 8 matches the eight columns; each Column gives its name, SQL type, NOT
        // NULL flag, position in the primary key (1 for the key, 0 otherwise), default value and
        // where the description came from.
        final HashMap<String, TableInfo.Column> _columnsWeekInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsWeekInfo.put("week_id", new TableInfo.Column("week_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("week_number", new TableInfo.Column("week_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("week_length", new TableInfo.Column("week_length", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("week_weight", new TableInfo.Column("week_weight", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("week_image", new TableInfo.Column("week_image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("week_lang", new TableInfo.Column("week_lang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("qazo_time", new TableInfo.Column("qazo_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("week_text", new TableInfo.Column("week_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeekInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeekInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeekInfo = new TableInfo("week_info_table", _columnsWeekInfo, _foreignKeysWeekInfo, _indicesWeekInfo);
        // Reads the real columns, keys and indices of week_info_table from the open file.
        final TableInfo _existingWeekInfo = TableInfo.read(db, "week_info_table");
        // Any difference, such as a missing column, another type, a changed nullability or a
        // different key, makes the result invalid, and the message names the entity class and
        // prints both layouts.
        if (!_infoWeekInfo.equals(_existingWeekInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "week_info_table(uz.untec.homiladorlikdavri.data.local.entity.WeekInfo).\n"
                  + " Expected:\n" + _infoWeekInfo + "\n"
                  + " Found:\n" + _existingWeekInfo);
        }

        // The same check for article; the three columns with a false NOT NULL flag match the
        // nullable photoID, thumbnail and themeText in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsArticle = new HashMap<String, TableInfo.Column>(8);
        _columnsArticle.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("articleText", new TableInfo.Column("articleText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("comments", new TableInfo.Column("comments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("photoID", new TableInfo.Column("photoID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsArticle.put("themeText", new TableInfo.Column("themeText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticle = new TableInfo("article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
        final TableInfo _existingArticle = TableInfo.read(db, "article");
        if (!_infoArticle.equals(_existingArticle)) {
          return new RoomOpenHelper.ValidationResult(false, "article(uz.untec.homiladorlikdavri.data.local.entity.Article).\n"
                  + " Expected:\n" + _infoArticle + "\n"
                  + " Found:\n" + _existingArticle);
        }

        // Two columns, so the capacity is 2; questionId is the key.
        final HashMap<String, TableInfo.Column> _columnsQuestionCount = new HashMap<String, TableInfo.Column>(2);
        _columnsQuestionCount.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionCount.put("questionCount", new TableInfo.Column("questionCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionCount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionCount = new TableInfo("question_count", _columnsQuestionCount, _foreignKeysQuestionCount, _indicesQuestionCount);
        final TableInfo _existingQuestionCount = TableInfo.read(db, "question_count");
        if (!_infoQuestionCount.equals(_existingQuestionCount)) {
          return new RoomOpenHelper.ValidationResult(false, "question_count(uz.untec.homiladorlikdavri.data.local.entity.QuestionCount).\n"
                  + " Expected:\n" + _infoQuestionCount + "\n"
                  + " Found:\n" + _existingQuestionCount);
        }

        // answerId is the key and questionId a plain NOT NULL text column, as created in
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsAnswersLike = new HashMap<String, TableInfo.Column>(2);
        _columnsAnswersLike.put("answerId", new TableInfo.Column("answerId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswersLike.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswersLike = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswersLike = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswersLike = new TableInfo("answers_like", _columnsAnswersLike, _foreignKeysAnswersLike, _indicesAnswersLike);
        final TableInfo _existingAnswersLike = TableInfo.read(db, "answers_like");
        if (!_infoAnswersLike.equals(_existingAnswersLike)) {
          return new RoomOpenHelper.ValidationResult(false, "answers_like(uz.untec.homiladorlikdavri.data.local.entity.AnswersLike).\n"
                  + " Expected:\n" + _infoAnswersLike + "\n"
                  + " Found:\n" + _existingAnswersLike);
        }

        // Capacity 7 for the seven hotline columns; telTwo is the one column with a false NOT NULL
        // flag.
        final HashMap<String, TableInfo.Column> _columnsHotline = new HashMap<String, TableInfo.Column>(7);
        _columnsHotline.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHotline.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHotline.put("discription", new TableInfo.Column("discription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHotline.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHotline.put("telOne", new TableInfo.Column("telOne", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHotline.put("telTwo", new TableInfo.Column("telTwo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHotline.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHotline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHotline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHotline = new TableInfo("hotline", _columnsHotline, _foreignKeysHotline, _indicesHotline);
        final TableInfo _existingHotline = TableInfo.read(db, "hotline");
        if (!_infoHotline.equals(_existingHotline)) {
          return new RoomOpenHelper.ValidationResult(false, "hotline(uz.untec.homiladorlikdavri.data.local.entity.HotlineLocal).\n"
                  + " Expected:\n" + _infoHotline + "\n"
                  + " Found:\n" + _existingHotline);
        }
        // Reached only when all five tables have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9a4f7bf2e38db5dd989f6c9add31148e", "2dcdb39b67a57f127212bae7b88fb7ff");
    // Passes the builder's file name and the callback above to the helper; a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from whichever factory the builder was given, so every open of the file
    // goes through the callbacks above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the five tables whose writes observers can follow; the empty maps mean there are no FTS
  // shadow tables or views to map.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "week_info_table","article","question_count","answers_like","hotline");
  }

  // Empties every table but keeps the schema; assertNotMainThread throws on the main thread unless
  // the builder allowed queries there.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five DELETEs share one transaction, so if one throws, endTransaction rolls back all of
      // them and no table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `week_info_table`");
      _db.execSQL("DELETE FROM `article`");
      _db.execSQL("DELETE FROM `question_count`");
      _db.execSQL("DELETE FROM `answers_like`");
      _db.execSQL("DELETE FROM `hotline`");
      super.setTransactionSuccessful();
    } finally {
      // Once the transaction has ended, a full WAL checkpoint writes the deletions into the main
      // file and VACUUM then shrinks it; VACUUM cannot run inside a transaction, so it is skipped
      // while an outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation needs, so Room can
  // check that the builder supplied them.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WeekInfoDao.class, WeekInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ArticleDao.class, ArticleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuestionCountDao.class, QuestionCountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnswerLikeDao.class, AnswerLikeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HotlineDao.class, HotlineDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set: no auto-migration spec classes are declared.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto migrations, so a version change needs migrations given to the builder or a
  // destructive fallback.
  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking: the unlocked read returns an existing DAO at once, and the second
  // check inside synchronized(this) stops two threads that both saw null from creating two
  // instances.
  @Override
  public WeekInfoDao weekInfoDao() {
    if (_weekInfoDao != null) {
      return _weekInfoDao;
    } else {
      synchronized(this) {
        if(_weekInfoDao == null) {
          _weekInfoDao = new WeekInfoDao_Impl(this);
        }
        return _weekInfoDao;
      }
    }
  }

  // articleDao() and the three getters after it create their DAOs the same way, each guarding its
  // own field with the same lock.
  @Override
  public ArticleDao articleDao() {
    if (_articleDao != null) {
      return _articleDao;
    } else {
      synchronized(this) {
        if(_articleDao == null) {
          _articleDao = new ArticleDao_Impl(this);
        }
        return _articleDao;
      }
    }
  }

  @Override
  public QuestionCountDao questionCountDao() {
    if (_questionCountDao != null) {
      return _questionCountDao;
    } else {
      synchronized(this) {
        if(_questionCountDao == null) {
          _questionCountDao = new QuestionCountDao_Impl(this);
        }
        return _questionCountDao;
      }
    }
  }

  @Override
  public AnswerLikeDao answerLikeDao() {
    if (_answerLikeDao != null) {
      return _answerLikeDao;
    } else {
      synchronized(this) {
        if(_answerLikeDao == null) {
          _answerLikeDao = new AnswerLikeDao_Impl(this);
        }
        return _answerLikeDao;
      }
    }
  }

  @Override
  public HotlineDao hotlineDao() {
    if (_hotlineDao != null) {
      return _hotlineDao;
    } else {
      synchronized(this) {
        if(_hotlineDao == null) {
          _hotlineDao = new HotlineDao_Impl(this);
        }
        return _hotlineDao;
      }
    }
  }
}
