/*
 * Stores and reads aviso lists under a string key; leer's result is nullable.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.domain

interface CopiaLocalAvisos {
    suspend fun leer(clave: String): List<Aviso>?
    suspend fun guardar(clave: String, avisos: List<Aviso>)
}
