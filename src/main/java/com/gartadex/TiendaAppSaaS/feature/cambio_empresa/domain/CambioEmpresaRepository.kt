/*
 * Declares a suspending call that returns the companies, as MiEmpresaResponse items, for the
 * company-switching feature.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.response.MiEmpresaResponse

interface CambioEmpresaRepository {
    suspend fun listarEmpresas(): List<MiEmpresaResponse>
}
