/*
 * Reads the stored sessions synchronously, but writing them back suspends.
 */
package com.gartadex.TiendaAppSaaS.core.session

interface TokenStorage {
    fun read(): LecturaAlmacen
    suspend fun write(almacen: AlmacenSesiones?)
}
