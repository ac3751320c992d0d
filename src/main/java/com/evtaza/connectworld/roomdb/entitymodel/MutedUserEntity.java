package com.evtaza.connectworld.roomdb.entitymodel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A user the host muted in their live chat. */
@Entity(tableName = "muted_user")
public class MutedUserEntity {
    @PrimaryKey
    @NonNull
    public String userId;
    public String userName;

    public MutedUserEntity(@NonNull String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
