/*
 * Implements the NotifDB Room database over a single NotifChat table. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and checks that table, then passes the callback to
 * the configured SQLite helper factory. When the database opens, the delegate stores it in
 * mDatabase and starts the invalidation tracker, which is given only NotifChat. clearAllTables
 * empties that table inside a transaction and then compacts the file. db_notif lazily builds one
 * shared ChatNotifAccess_Impl bound to this database.
 */
package com.prineria.chato.sdk.data.DAO.Chat;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class NotifDB_Impl extends NotifDB {
  /**
   * Cached access object, declared volatile so the unlocked read in db_notif sees an instance that
   * is fully built inside the synchronized block.
   */
  private volatile ChatNotifAccess _chatNotifAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 5, and the two strings after it are the identity hashes
    // RoomOpenHelper checks against room_master_table when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // chatId is the only key and uses AUTOINCREMENT. Every INTEGER column is NOT NULL and
        // every TEXT column accepts null. validateMigration repeats each of these choices, so a
        // change here must also be made there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotifChat` (`from_username` TEXT, `user_name` TEXT, `user_username` TEXT, `from_username_photo` TEXT, `to_user_id` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `to_username` TEXT, `to_username_photo` TEXT, `message_text` TEXT, `message` TEXT, `message_type` TEXT, `message_attachment` TEXT, `message_file` TEXT, `message_status` TEXT, `message_date` TEXT, `message_file_type` TEXT, `message_time` TEXT, `message_is_forward` INTEGER NOT NULL, `message_is_broadcast` INTEGER NOT NULL, `payload` TEXT, `message_star` INTEGER NOT NULL, `message_is_replay` INTEGER NOT NULL, `message_replay_id` TEXT, `message_replay_text` TEXT, `message_replay_username` TEXT, `message_replay_type` TEXT, `message_attachment_name` TEXT, `message_attachment_thumbnail` TEXT, `message_file_name` TEXT, `message_file_thumbnail` TEXT, `message_attachment_duration` INTEGER NOT NULL, `room_id` TEXT, `room_code` TEXT, `room_type` TEXT, `chatId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_id` INTEGER NOT NULL, `from_user_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity under the fixed id 42; INSERT OR REPLACE keeps a single row
        // there however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2fc98f01186001a3c7bc1c502a98c3ad\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only NotifChat is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `NotifChat`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so it is checked before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle is stored first and invalidation tracking is set up on it before any
        // user callback runs, so those callbacks see a fully prepared database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected NotifChat shape, with 37 columns and no foreign keys or indices, to
        // compare with what SQLite reports after a migration.
        final HashMap<String, TableInfo.Column> _columnsNotifChat = new HashMap<String, TableInfo.Column>(37);
        _columnsNotifChat.put("from_username", new TableInfo.Column("from_username", "TEXT", false, 0));
        _columnsNotifChat.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsNotifChat.put("user_username", new TableInfo.Column("user_username", "TEXT", false, 0));
        _columnsNotifChat.put("from_username_photo", new TableInfo.Column("from_username_photo", "TEXT", false, 0));
        _columnsNotifChat.put("to_user_id", new TableInfo.Column("to_user_id", "INTEGER", true, 0));
        _columnsNotifChat.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0));
        _columnsNotifChat.put("to_username", new TableInfo.Column("to_username", "TEXT", false, 0));
        _columnsNotifChat.put("to_username_photo", new TableInfo.Column("to_username_photo", "TEXT", false, 0));
        _columnsNotifChat.put("message_text", new TableInfo.Column("message_text", "TEXT", false, 0));
        _columnsNotifChat.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsNotifChat.put("message_type", new TableInfo.Column("message_type", "TEXT", false, 0));
        _columnsNotifChat.put("message_attachment", new TableInfo.Column("message_attachment", "TEXT", false, 0));
        _columnsNotifChat.put("message_file", new TableInfo.Column("message_file", "TEXT", false, 0));
        _columnsNotifChat.put("message_status", new TableInfo.Column("message_status", "TEXT", false, 0));
        _columnsNotifChat.put("message_date", new TableInfo.Column("message_date", "TEXT", false, 0));
        _columnsNotifChat.put("message_file_type", new TableInfo.Column("message_file_type", "TEXT", false, 0));
        _columnsNotifChat.put("message_time", new TableInfo.Column("message_time", "TEXT", false, 0));
        _columnsNotifChat.put("message_is_forward", new TableInfo.Column("message_is_forward", "INTEGER", true, 0));
        _columnsNotifChat.put("message_is_broadcast", new TableInfo.Column("message_is_broadcast", "INTEGER", true, 0));
        _columnsNotifChat.put("payload", new TableInfo.Column("payload", "TEXT", false, 0));
        _columnsNotifChat.put("message_star", new TableInfo.Column("message_star", "INTEGER", true, 0));
        _columnsNotifChat.put("message_is_replay", new TableInfo.Column("message_is_replay", "INTEGER", true, 0));
        _columnsNotifChat.put("message_replay_id", new TableInfo.Column("message_replay_id", "TEXT", false, 0));
        _columnsNotifChat.put("message_replay_text", new TableInfo.Column("message_replay_text", "TEXT", false, 0));
        _columnsNotifChat.put("message_replay_username", new TableInfo.Column("message_replay_username", "TEXT", false, 0));
        _columnsNotifChat.put("message_replay_type", new TableInfo.Column("message_replay_type", "TEXT", false, 0));
        _columnsNotifChat.put("message_attachment_name", new TableInfo.Column("message_attachment_name", "TEXT", false, 0));
        _columnsNotifChat.put("message_attachment_thumbnail", new TableInfo.Column("message_attachment_thumbnail", "TEXT", false, 0));
        _columnsNotifChat.put("message_file_name", new TableInfo.Column("message_file_name", "TEXT", false, 0));
        _columnsNotifChat.put("message_file_thumbnail", new TableInfo.Column("message_file_thumbnail", "TEXT", false, 0));
        _columnsNotifChat.put("message_attachment_duration", new TableInfo.Column("message_attachment_duration", "INTEGER", true, 0));
        _columnsNotifChat.put("room_id", new TableInfo.Column("room_id", "TEXT", false, 0));
        _columnsNotifChat.put("room_code", new TableInfo.Column("room_code", "TEXT", false, 0));
        _columnsNotifChat.put("room_type", new TableInfo.Column("room_type", "TEXT", false, 0));
        // Primary-key position 1 marks chatId as the sole key column; all other columns use 0.
        _columnsNotifChat.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 1));
        _columnsNotifChat.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 0));
        _columnsNotifChat.put("from_user_id", new TableInfo.Column("from_user_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotifChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotifChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotifChat = new TableInfo("NotifChat", _columnsNotifChat, _foreignKeysNotifChat, _indicesNotifChat);
        final TableInfo _existingNotifChat = TableInfo.read(_db, "NotifChat");
        // Any difference in column name, type, nullability or key position fails the open and
        // prints both shapes, so the app does not run on a mismatched table.
        if (! _infoNotifChat.equals(_existingNotifChat)) {
          throw new IllegalStateException("Migration didn't properly handle NotifChat(com.prineria.chato.sdk.data.DAO.Chat.NotifChat).\n"
                  + " Expected:\n" + _infoNotifChat + "\n"
                  + " Found:\n" + _existingNotifChat);
        }
      }
    }, "2fc98f01186001a3c7bc1c502a98c3ad", "6e148507e891d79ce83a53b55cf38412");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the real helper, and the RoomOpenHelper callback passes
    // create, upgrade and open events to the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only NotifChat is registered, so observers hear only about writes to that table.
    return new InvalidationTracker(this, "NotifChat");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `NotifChat`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even if the delete failed, checkpointing the write-ahead log fully before
      // compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChatNotifAccess db_notif() {
    // Double-checked locking: once the instance exists, the fast path returns without locking, and
    // the second null check stops two threads from each creating one.
    if (_chatNotifAccess != null) {
      return _chatNotifAccess;
    } else {
      synchronized(this) {
        if(_chatNotifAccess == null) {
          _chatNotifAccess = new ChatNotifAccess_Impl(this);
        }
        return _chatNotifAccess;
      }
    }
  }
}
