/*
 * Implements ChatNotifAccess on top of a RoomDatabase, turning each call into SQL against the
 * NotifChat table. The constructor builds five objects over the same database: an insert adapter,
 * a delete-by-chatId adapter, two reusable delete statements, and the database handle itself. Each
 * write runs inside a transaction that is marked successful only after the statement finishes, so
 * an exception rolls back the whole call. The read method binds the room id, walks a cursor, and
 * rebuilds NotifChat objects from a constructor plus setters and direct field writes. Statement
 * positions, column names and NotifChat accessors must stay in step with each other.
 */
package com.prineria.chato.sdk.data.DAO.Chat;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatNotifAccess_Impl implements ChatNotifAccess {
  // Database that every adapter and statement here is bound to; it also supplies the transactions
  // and the cursor query.
  private final RoomDatabase __db;

  // Builds and binds the 37-column INSERT; used by both insertChatNotif and insertMultiple.
  private final EntityInsertionAdapter __insertionAdapterOfNotifChat;

  // Deletes by chatId alone, so the other fields of the object passed in do not affect which row
  // is removed.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotifChat;

  // Compiled once and reused across calls through acquire and release, not rebuilt per call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteRoomChatNotif;

  // Same reuse pattern as the per-room delete, but with no parameter to bind.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRoomChatNotif;

  public ChatNotifAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter pairs a fixed SQL string with a bind method; each placeholder position in
    // the string must match the index used in bind.
    this.__insertionAdapterOfNotifChat = new EntityInsertionAdapter<NotifChat>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, and the surrounding transaction then rolls
        // back. Placeholder 35 is chatId wrapped in nullif, so a chatId of 0 is written as NULL
        // while any other value is written as given.
        return "INSERT OR ABORT INTO `NotifChat`(`from_username`,`user_name`,`user_username`,`from_username_photo`,`to_user_id`,`is_deleted`,`to_username`,`to_username_photo`,`message_text`,`message`,`message_type`,`message_attachment`,`message_file`,`message_status`,`message_date`,`message_file_type`,`message_time`,`message_is_forward`,`message_is_broadcast`,`payload`,`message_star`,`message_is_replay`,`message_replay_id`,`message_replay_text`,`message_replay_username`,`message_replay_type`,`message_attachment_name`,`message_attachment_thumbnail`,`message_file_name`,`message_file_thumbnail`,`message_attachment_duration`,`room_id`,`room_code`,`room_type`,`chatId`,`message_id`,`from_user_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?)";
      }

      // String values are bound as NULL when the getter or field is null; int values are always
      // bound as numbers, so they have no null case here.
      @Override
      public void bind(SupportSQLiteStatement stmt, NotifChat value) {
        if (value.getFrom_username() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFrom_username());
        }
        if (value.user_name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.user_name);
        }
        if (value.user_username == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.user_username);
        }
        if (value.getFrom_username_photo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrom_username_photo());
        }
        // Positions 5 and 6 are ints, so bindLong is used without a null check.
        stmt.bindLong(5, value.getTo_user_id());
        stmt.bindLong(6, value.getIs_deleted());
        if (value.getTo_username() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTo_username());
        }
        if (value.getTo_username_photo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTo_username_photo());
        }
        if (value.getMessage_text() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMessage_text());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMessage());
        }
        if (value.getMessage_type() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMessage_type());
        }
        if (value.getMessage_attachment() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMessage_attachment());
        }
        if (value.getMessage_file() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMessage_file());
        }
        if (value.getMessage_status() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMessage_status());
        }
        if (value.getMessage_date() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessage_date());
        }
        if (value.getMessage_file_type() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMessage_file_type());
        }
        if (value.getMessage_time() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMessage_time());
        }
        stmt.bindLong(18, value.getMessage_is_forward());
        stmt.bindLong(19, value.getMessage_is_broadcast());
        if (value.getPayload() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPayload());
        }
        stmt.bindLong(21, value.getMessage_star());
        stmt.bindLong(22, value.getMessage_is_replay());
        if (value.message_replay_id == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.message_replay_id);
        }
        if (value.message_replay_text == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.message_replay_text);
        }
        if (value.message_replay_username == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.message_replay_username);
        }
        if (value.message_replay_type == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.message_replay_type);
        }
        if (value.getMessage_attachment_name() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getMessage_attachment_name());
        }
        if (value.message_attachment_thumbnail == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.message_attachment_thumbnail);
        }
        if (value.getMessage_file_name() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getMessage_file_name());
        }
        if (value.getMessage_file_thumbnail() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getMessage_file_thumbnail());
        }
        stmt.bindLong(31, value.getMessage_attachment_duration());
        if (value.getRoom_id() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getRoom_id());
        }
        if (value.getRoom_code() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getRoom_code());
        }
        if (value.getRoom_type() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getRoom_type());
        }
        // Index 35 is the slot inside nullif in the SQL, so a chatId of 0 reaches the table as
        // NULL.
        stmt.bindLong(35, value.getChatId());
        stmt.bindLong(36, value.getMessage_id());
        stmt.bindLong(37, value.getFrom_user_id());
      }
    };
    // Only chatId is bound, so two objects with the same chatId delete the same row.
    this.__deletionAdapterOfNotifChat = new EntityDeletionOrUpdateAdapter<NotifChat>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `NotifChat` WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotifChat value) {
        stmt.bindLong(1, value.getChatId());
      }
    };
    // Statement behind deleteRoomChatNotif; its single parameter is bound on every call.
    this.__preparedStmtOfDeleteRoomChatNotif = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NotifChat WHERE room_id = ?";
        return _query;
      }
    };
    // Statement behind deleteAllRoomChatNotif; it removes every row in the table.
    this.__preparedStmtOfDeleteAllRoomChatNotif = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NotifChat";
        return _query;
      }
    };
  }

  // A failing insert, for example a conflict under OR ABORT, throws before
  // setTransactionSuccessful, so endTransaction rolls the write back.
  @Override
  public void insertChatNotif(NotifChat chat) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotifChat.insert(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list is inserted in one transaction, so it is all or nothing: if the third of five
  // rows conflicts, the first two are rolled back too.
  @Override
  public void insertMultiple(List<NotifChat> chat) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotifChat.insert(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The handle result, the number of rows deleted, is dropped; deleting a NotifChat whose chatId
  // is in no row does nothing and does not throw.
  @Override
  public void deleteChatNotif(NotifChat chat) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotifChat.handle(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The shared statement is acquired before the transaction starts and released only after the
  // transaction ends.
  @Override
  public void deleteRoomChatNotif(String rm_id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoomChatNotif.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null room id binds NULL, and room_id = NULL matches nothing, so the call deletes no
      // rows.
      if (rm_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, rm_id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens in finally so the shared statement is handed back even when execution
      // throws; without it later calls could not reuse it.
      __preparedStmtOfDeleteRoomChatNotif.release(_stmt);
    }
  }

  // Empties the whole table in one transaction, using the same acquire, execute, release order as
  // the per-room delete.
  @Override
  public void deleteAllRoomChatNotif() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRoomChatNotif.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRoomChatNotif.release(_stmt);
    }
  }

  // Runs without a transaction; returns an empty list when no row has that room id, including when
  // rm_id is null.
  @Override
  public List<NotifChat> getChatNotifs(String rm_id) {
    final String _sql = "SELECT * FROM NotifChat WHERE room_id = ?";
    // Borrows a pooled query sized for one argument; it is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rm_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rm_id);
    }
    // Column positions are looked up by name once, before the loop, and then reused for every row.
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column named here is not in the result, so renaming a
      // column requires changing these strings.
      final int _cursorIndexOffrom_username = _cursor.getColumnIndexOrThrow("from_username");
      final int _cursorIndexOfuser_name = _cursor.getColumnIndexOrThrow("user_name");
      final int _cursorIndexOfuser_username = _cursor.getColumnIndexOrThrow("user_username");
      final int _cursorIndexOffrom_username_photo = _cursor.getColumnIndexOrThrow("from_username_photo");
      final int _cursorIndexOfto_user_id = _cursor.getColumnIndexOrThrow("to_user_id");
      final int _cursorIndexOfis_deleted = _cursor.getColumnIndexOrThrow("is_deleted");
      final int _cursorIndexOfto_username = _cursor.getColumnIndexOrThrow("to_username");
      final int _cursorIndexOfto_username_photo = _cursor.getColumnIndexOrThrow("to_username_photo");
      final int _cursorIndexOfmessage_text = _cursor.getColumnIndexOrThrow("message_text");
      final int _cursorIndexOfmessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfmessage_type = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfmessage_attachment = _cursor.getColumnIndexOrThrow("message_attachment");
      final int _cursorIndexOfmessage_file = _cursor.getColumnIndexOrThrow("message_file");
      final int _cursorIndexOfmessage_status = _cursor.getColumnIndexOrThrow("message_status");
      final int _cursorIndexOfmessage_date = _cursor.getColumnIndexOrThrow("message_date");
      final int _cursorIndexOfmessage_file_type = _cursor.getColumnIndexOrThrow("message_file_type");
      final int _cursorIndexOfmessage_time = _cursor.getColumnIndexOrThrow("message_time");
      final int _cursorIndexOfmessage_is_forward = _cursor.getColumnIndexOrThrow("message_is_forward");
      final int _cursorIndexOfmessage_is_broadcast = _cursor.getColumnIndexOrThrow("message_is_broadcast");
      final int _cursorIndexOfpayload = _cursor.getColumnIndexOrThrow("payload");
      final int _cursorIndexOfmessage_star = _cursor.getColumnIndexOrThrow("message_star");
      final int _cursorIndexOfmessage_is_replay = _cursor.getColumnIndexOrThrow("message_is_replay");
      final int _cursorIndexOfmessage_replay_id = _cursor.getColumnIndexOrThrow("message_replay_id");
      final int _cursorIndexOfmessage_replay_text = _cursor.getColumnIndexOrThrow("message_replay_text");
      final int _cursorIndexOfmessage_replay_username = _cursor.getColumnIndexOrThrow("message_replay_username");
      final int _cursorIndexOfmessage_replay_type = _cursor.getColumnIndexOrThrow("message_replay_type");
      final int _cursorIndexOfmessage_attachment_name = _cursor.getColumnIndexOrThrow("message_attachment_name");
      final int _cursorIndexOfmessage_attachment_thumbnail = _cursor.getColumnIndexOrThrow("message_attachment_thumbnail");
      final int _cursorIndexOfmessage_file_name = _cursor.getColumnIndexOrThrow("message_file_name");
      final int _cursorIndexOfmessage_file_thumbnail = _cursor.getColumnIndexOrThrow("message_file_thumbnail");
      final int _cursorIndexOfmessage_attachment_duration = _cursor.getColumnIndexOrThrow("message_attachment_duration");
      final int _cursorIndexOfRoomId = _cursor.getColumnIndexOrThrow("room_id");
      final int _cursorIndexOfRoomCode = _cursor.getColumnIndexOrThrow("room_code");
      final int _cursorIndexOfRoomType = _cursor.getColumnIndexOrThrow("room_type");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
      final int _cursorIndexOfFromUserId = _cursor.getColumnIndexOrThrow("from_user_id");
      // Sized from the row count so the list does not grow while rows are added.
      final List<NotifChat> _result = new ArrayList<NotifChat>(_cursor.getCount());
      // Each pass turns one cursor row into one NotifChat; moveToNext returns false after the last
      // row, so zero rows gives an empty list.
      while(_cursor.moveToNext()) {
        final NotifChat _item;
        final String _tmpFrom_username;
        _tmpFrom_username = _cursor.getString(_cursorIndexOffrom_username);
        final String _tmpFrom_username_photo;
        _tmpFrom_username_photo = _cursor.getString(_cursorIndexOffrom_username_photo);
        final int _tmpTo_user_id;
        _tmpTo_user_id = _cursor.getInt(_cursorIndexOfto_user_id);
        final String _tmpTo_username;
        _tmpTo_username = _cursor.getString(_cursorIndexOfto_username);
        final String _tmpTo_username_photo;
        _tmpTo_username_photo = _cursor.getString(_cursorIndexOfto_username_photo);
        final String _tmpMessage_text;
        _tmpMessage_text = _cursor.getString(_cursorIndexOfmessage_text);
        final String _tmpMessage_type;
        _tmpMessage_type = _cursor.getString(_cursorIndexOfmessage_type);
        final String _tmpMessage_attachment;
        _tmpMessage_attachment = _cursor.getString(_cursorIndexOfmessage_attachment);
        final String _tmpMessage_status;
        _tmpMessage_status = _cursor.getString(_cursorIndexOfmessage_status);
        final String _tmpMessage_date;
        _tmpMessage_date = _cursor.getString(_cursorIndexOfmessage_date);
        final String _tmpMessage_time;
        _tmpMessage_time = _cursor.getString(_cursorIndexOfmessage_time);
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfpayload);
        final int _tmpMessage_id;
        _tmpMessage_id = _cursor.getInt(_cursorIndexOfMessageId);
        final int _tmpFrom_user_id;
        _tmpFrom_user_id = _cursor.getInt(_cursorIndexOfFromUserId);
        // The constructor takes 14 values in its own order, starting with message_id and
        // from_user_id, which differs from the column order; all remaining columns are filled in
        // after construction.
        _item = new NotifChat(_tmpMessage_id,_tmpFrom_user_id,_tmpFrom_username,_tmpFrom_username_photo,_tmpTo_user_id,_tmpTo_username,_tmpTo_username_photo,_tmpMessage_text,_tmpMessage_type,_tmpMessage_attachment,_tmpMessage_status,_tmpMessage_date,_tmpMessage_time,_tmpPayload);
        // Columns not taken by the constructor are set either by direct field assignment or
        // through setters, depending on the member.
        final String _tmpUser_name;
        _tmpUser_name = _cursor.getString(_cursorIndexOfuser_name);
        _item.user_name = _tmpUser_name;
        final String _tmpUser_username;
        _tmpUser_username = _cursor.getString(_cursorIndexOfuser_username);
        _item.user_username = _tmpUser_username;
        final int _tmpIs_deleted;
        _tmpIs_deleted = _cursor.getInt(_cursorIndexOfis_deleted);
        _item.setIs_deleted(_tmpIs_deleted);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfmessage);
        _item.setMessage(_tmpMessage);
        final String _tmpMessage_file;
        _tmpMessage_file = _cursor.getString(_cursorIndexOfmessage_file);
        _item.setMessage_file(_tmpMessage_file);
        final String _tmpMessage_file_type;
        _tmpMessage_file_type = _cursor.getString(_cursorIndexOfmessage_file_type);
        _item.setMessage_file_type(_tmpMessage_file_type);
        final int _tmpMessage_is_forward;
        _tmpMessage_is_forward = _cursor.getInt(_cursorIndexOfmessage_is_forward);
        _item.setMessage_is_forward(_tmpMessage_is_forward);
        final int _tmpMessage_is_broadcast;
        _tmpMessage_is_broadcast = _cursor.getInt(_cursorIndexOfmessage_is_broadcast);
        _item.setMessage_is_broadcast(_tmpMessage_is_broadcast);
        final int _tmpMessage_star;
        _tmpMessage_star = _cursor.getInt(_cursorIndexOfmessage_star);
        _item.setMessage_star(_tmpMessage_star);
        final int _tmpMessage_is_replay;
        _tmpMessage_is_replay = _cursor.getInt(_cursorIndexOfmessage_is_replay);
        _item.setMessage_is_replay(_tmpMessage_is_replay);
        final String _tmpMessage_replay_id;
        _tmpMessage_replay_id = _cursor.getString(_cursorIndexOfmessage_replay_id);
        _item.message_replay_id = _tmpMessage_replay_id;
        final String _tmpMessage_replay_text;
        _tmpMessage_replay_text = _cursor.getString(_cursorIndexOfmessage_replay_text);
        _item.message_replay_text = _tmpMessage_replay_text;
        final String _tmpMessage_replay_username;
        _tmpMessage_replay_username = _cursor.getString(_cursorIndexOfmessage_replay_username);
        _item.message_replay_username = _tmpMessage_replay_username;
        final String _tmpMessage_replay_type;
        _tmpMessage_replay_type = _cursor.getString(_cursorIndexOfmessage_replay_type);
        _item.message_replay_type = _tmpMessage_replay_type;
        final String _tmpMessage_attachment_name;
        _tmpMessage_attachment_name = _cursor.getString(_cursorIndexOfmessage_attachment_name);
        _item.setMessage_attachment_name(_tmpMessage_attachment_name);
        final String _tmpMessage_attachment_thumbnail;
        _tmpMessage_attachment_thumbnail = _cursor.getString(_cursorIndexOfmessage_attachment_thumbnail);
        _item.message_attachment_thumbnail = _tmpMessage_attachment_thumbnail;
        final String _tmpMessage_file_name;
        _tmpMessage_file_name = _cursor.getString(_cursorIndexOfmessage_file_name);
        _item.setMessage_file_name(_tmpMessage_file_name);
        final String _tmpMessage_file_thumbnail;
        _tmpMessage_file_thumbnail = _cursor.getString(_cursorIndexOfmessage_file_thumbnail);
        _item.setMessage_file_thumbnail(_tmpMessage_file_thumbnail);
        final int _tmpMessage_attachment_duration;
        _tmpMessage_attachment_duration = _cursor.getInt(_cursorIndexOfmessage_attachment_duration);
        _item.setMessage_attachment_duration(_tmpMessage_attachment_duration);
        final String _tmpRoomId;
        _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        _item.setRoom_id(_tmpRoomId);
        final String _tmpRoomCode;
        _tmpRoomCode = _cursor.getString(_cursorIndexOfRoomCode);
        _item.setRoom_code(_tmpRoomCode);
        final String _tmpRoomType;
        _tmpRoomType = _cursor.getString(_cursorIndexOfRoomType);
        _item.setRoom_type(_tmpRoomType);
        final int _tmpChatId;
        // chatId is read back as an int into the same key that the delete adapter matches on.
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        _item.setChatId(_tmpChatId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool in finally, so both happen even if
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
