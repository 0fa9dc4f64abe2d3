/*
 * Room DAO for NotifChat rows: inserts one row or a list, deletes one row by key, every row of one
 * room or the whole table, and lists one room's rows.
 */
package com.prineria.chato.sdk.data.DAO.Chat;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ChatNotifAccess {

    @Insert
    void insertChatNotif(NotifChat chat);

    @Insert
    void insertMultiple(List<NotifChat> chat);

    @Delete(entity = NotifChat.class)
    void deleteChatNotif(NotifChat chat);

    /**
     * A null rm_id matches no row, because SQL equality with NULL is never true.
     */
    @Query("DELETE FROM NotifChat WHERE room_id = :rm_id")
    void deleteRoomChatNotif(String rm_id);

    @Query("DELETE FROM NotifChat")
    void deleteAllRoomChatNotif();

    @Query("SELECT * FROM NotifChat WHERE room_id = :rm_id")
    List<NotifChat> getChatNotifs(String rm_id);

}
