package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request

import kotlinx.serialization.Serializable

// ══════════════════════════════════════════════════════════════════════════════
// ─── EDITAR ──────────────────────────────────────────────────────────────────
// ══════════════════════════════════════════════════════════════════════════════

@Serializable
data class EditarGastoRequest(
    val descripcion: String,
    val observacion: String? = null,
    val proveedorDescripcion: String? = null,
    val referenciaExterna: String? = null,
    val cuentaContableId: Int? = null
)
