package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.request

import kotlinx.serialization.Serializable

// Request body to certify a batch of sales.
@Serializable data class CertificarLoteRequest(val ventaIds: List<Long>, val aperturaCajaId: Long?)
