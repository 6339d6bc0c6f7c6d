package com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain

import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse

/**
 * Datos de la empresa para los documentos (logo, contacto); [invalidar] vacía la caché.
 */
interface InfoDocumentoEmpresaRepository {
    suspend fun obtener(): InfoDocumentoEmpresaResponse
    fun invalidar()
}
