/*
 * Declares the two Room operations on the muted_user table: an insert keyed by userId and a delete
 * by userId.
 */
package com.evtaza.connectworld.roomdb.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.evtaza.connectworld.roomdb.entitymodel.MutedUserEntity;

@Dao
public interface AppDao {
    /** Muting again replaces the stored name. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMutedUser(MutedUserEntity mutedUser);

    /**
     * Deleting an id that isn't stored matches no row and changes nothing.
     */
    @Query("DELETE FROM muted_user WHERE userId = :userId")
    void deleteUserById(String userId);
}
