/*
 * Room DAO that inserts one or several Chat rows and deletes a single Chat by its primary key.
 */
package com.prineria.chato.sdk.data.DAO.Chat;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;

import java.util.List;

@Dao
public interface ChatAccess {

    @Insert
    void insertRoomChat(Chat chat);

    @Insert
    void insertMultiple(List<Chat> chat);

    @Delete
    void deleteRoomChat(Chat chat);
}
