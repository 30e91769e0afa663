/*
 * Holds one Room database named homiladorlikdavri.db, built on the first init call and reused
 * afterwards. Queries may run on the main thread. With no migration path between versions, the
 * database is recreated and stored data is lost. instanceDatabase throws IllegalStateException
 * before init.
 */
package uz.untec.homiladorlikdavri.core

import android.content.Context
import androidx.room.Room
import uz.untec.homiladorlikdavri.data.local.HomiladorlikDavriDatabase

object LocalDatabase {
    var database: HomiladorlikDavriDatabase? = null

    fun init(context: Context) {
        if (database == null) {
            database = Room.databaseBuilder(
                context = context,
                klass = HomiladorlikDavriDatabase::class.java,
                name = "homiladorlikdavri.db"
            ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
        }
    }

    val instanceDatabase: HomiladorlikDavriDatabase
        get() = database ?: throw IllegalStateException()
}
