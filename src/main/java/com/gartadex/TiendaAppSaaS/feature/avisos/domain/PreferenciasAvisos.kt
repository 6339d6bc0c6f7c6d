/*
 * Keeps the set of read aviso ids for each usuarioEmpresaId.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.domain

interface PreferenciasAvisos {
    fun leidos(usuarioEmpresaId: Long): Set<Long>
    suspend fun guardarLeidos(usuarioEmpresaId: Long, ids: Set<Long>)
}
