package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request

import kotlinx.serialization.Serializable

// ── Request de registro ────────────────────────────────────────────────────────

@Serializable
data class RegistrarConsumoInternoRequest(
    val motivo: String,
    val descripcion: String? = null,
    val observacion: String? = null,
    val aperturaCajaId: Long? = null,
    val items: List<ConsumoInternoItemRequest>
)
