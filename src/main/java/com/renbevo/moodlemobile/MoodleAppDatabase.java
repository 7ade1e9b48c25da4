/*
 * Abstract Room database whose single accessor hands out a SiteDAO.
 */
package com.renbevo.moodlemobile;

import androidx.room.RoomDatabase;

public abstract class MoodleAppDatabase extends RoomDatabase {

    public abstract SiteDAO siteDAO();
}
