/*
 * Room database of the saved Product rows, at schema version 1, reached through productDao.
 */
package it.talderix.rfid.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Product.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract ProductDao productDao();
}
