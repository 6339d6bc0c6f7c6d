/*
 * Stands in for androidx.sqlite:sqlite-bundled-jvm (the `BundledSQLiteDriver` that ships its own
 * native SQLite), which is not served here. It implements the served androidx.sqlite driver
 * interfaces (SQLiteDriver / SQLiteConnection / SQLiteStatement) over org.xerial:sqlite-jdbc,
 * which also bundles SQLite. Only what the program calls is given: `BundledSQLiteDriver()` and
 * its use by Room.
 */
package androidx.sqlite.driver.bundled

import androidx.sqlite.SQLITE_DATA_BLOB
import androidx.sqlite.SQLITE_DATA_FLOAT
import androidx.sqlite.SQLITE_DATA_INTEGER
import androidx.sqlite.SQLITE_DATA_NULL
import androidx.sqlite.SQLITE_DATA_TEXT
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.SQLiteException
import androidx.sqlite.SQLiteStatement
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Types

/** Abre cada archivo de base (o `:memory:`) como una conexión JDBC de sqlite-jdbc. */
class BundledSQLiteDriver : SQLiteDriver {
    override fun open(fileName: String): SQLiteConnection =
        BundledSQLiteConnection(jdbc { DriverManager.getConnection("jdbc:sqlite:$fileName") })
}

private inline fun <T> jdbc(bloque: () -> T): T =
    try {
        bloque()
    } catch (e: SQLException) {
        throw SQLiteException("Error code: ${e.errorCode}, message: ${e.message}")
    }

private class BundledSQLiteConnection(private val conexion: Connection) : SQLiteConnection {
    // JDBC queda en autocommit: las transacciones las abre Room con BEGIN/COMMIT/ROLLBACK.
    var enTransaccion = false

    override fun inTransaction(): Boolean = enTransaccion

    override fun prepare(sql: String): SQLiteStatement =
        BundledSQLiteStatement(this, sql, jdbc { conexion.prepareStatement(sql) })

    override fun close() {
        jdbc { conexion.close() }
    }
}

private class BundledSQLiteStatement(
    private val conexion: BundledSQLiteConnection,
    private val sql: String,
    private val sentencia: PreparedStatement,
) : SQLiteStatement {
    private val nombres: List<String> = jdbc {
        val meta = sentencia.metaData
        // sqlite-jdbc responde con error, no con 0, cuando la sentencia no devuelve columnas.
        val cuenta = try { meta?.columnCount ?: 0 } catch (_: SQLException) { 0 }
        (1..cuenta).map { meta.getColumnName(it) }
    }
    private var filas: ResultSet? = null
    private var ejecutada = false

    override fun bindBlob(index: Int, value: ByteArray) = jdbc { sentencia.setBytes(index, value) }
    override fun bindDouble(index: Int, value: Double) = jdbc { sentencia.setDouble(index, value) }
    override fun bindLong(index: Int, value: Long) = jdbc { sentencia.setLong(index, value) }
    override fun bindText(index: Int, value: String) = jdbc { sentencia.setString(index, value) }
    override fun bindNull(index: Int) = jdbc { sentencia.setNull(index, Types.NULL) }

    // Las columnas se leen en base 0 (androidx.sqlite) y JDBC las cuenta desde 1.
    private fun fila(index: Int): ResultSet {
        if (index !in nombres.indices) throw SQLiteException("Error code: 25, message: column index out of range")
        return filas ?: throw SQLiteException("Error code: 21, message: no row")
    }

    private fun valor(index: Int): Any? = jdbc { fila(index).getObject(index + 1) }

    override fun getBlob(index: Int): ByteArray = jdbc { fila(index).getBytes(index + 1) } ?: ByteArray(0)
    override fun getDouble(index: Int): Double = jdbc { fila(index).getDouble(index + 1) }
    override fun getLong(index: Int): Long = jdbc { fila(index).getLong(index + 1) }
    override fun getText(index: Int): String = jdbc { fila(index).getString(index + 1) } ?: ""
    override fun isNull(index: Int): Boolean = valor(index) == null
    override fun getColumnCount(): Int = nombres.size
    override fun getColumnName(index: Int): String = nombres[index]

    override fun getColumnType(index: Int): Int = when (valor(index)) {
        null -> SQLITE_DATA_NULL
        is Int, is Long -> SQLITE_DATA_INTEGER
        is Float, is Double -> SQLITE_DATA_FLOAT
        is ByteArray -> SQLITE_DATA_BLOB
        else -> SQLITE_DATA_TEXT
    }

    /** Primer paso: ejecuta; las consultas dejan un cursor que avanza una fila por paso. */
    override fun step(): Boolean = jdbc {
        if (!ejecutada) {
            ejecutada = true
            if (nombres.isEmpty()) {
                sentencia.execute()
                seguirTransaccion()
                return@jdbc false
            }
            filas = sentencia.executeQuery()
        }
        filas?.next() ?: false
    }

    private fun seguirTransaccion() {
        val orden = sql.trimStart().uppercase()
        when {
            orden.startsWith("BEGIN") -> conexion.enTransaccion = true
            orden.startsWith("COMMIT") || orden.startsWith("END") -> conexion.enTransaccion = false
            orden.startsWith("ROLLBACK") && !orden.contains(" TO ") -> conexion.enTransaccion = false
        }
    }

    override fun reset() {
        jdbc { filas?.close() }
        filas = null
        ejecutada = false
    }

    override fun clearBindings() = jdbc { sentencia.clearParameters() }

    override fun close() {
        reset()
        jdbc { sentencia.close() }
    }
}
