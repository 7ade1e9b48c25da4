/*
 * Stand-in for net.zetetic.database.sqlcipher (SQLCipher for Android, net.zetetic:sqlcipher-android).
 * The real library needs its native "sqlcipher" library, which cannot be loaded on this JVM, so
 * this is a small working replacement over android.database.sqlite with only the members the app
 * calls. The password is taken and NOT used: the database file is a plain, unencrypted SQLite
 * file.
 */
package net.zetetic.database.sqlcipher;

/**
 * Type of the hook argument of the SQLiteOpenHelper constructor. There is no key step without
 * encryption, so a hook is never called.
 */
public interface SQLiteDatabaseHook {
}
