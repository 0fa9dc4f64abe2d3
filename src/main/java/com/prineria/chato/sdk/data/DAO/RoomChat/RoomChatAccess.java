/*
 * Declares operations for inserting one or many RoomChat rows, listing them all, and deleting one.
 */
package com.prineria.chato.sdk.data.DAO.RoomChat;

import java.util.List;

public interface RoomChatAccess {
    void insertMultiple(List<RoomChat> list);

    void insertRoomChat(RoomChat roomChat);

    List<RoomChat> getAllRoomChat();

    void deleteRoomChat(RoomChat roomChat);
}
