package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

// ─── Pagos ───────────────────────────────────────────────────────────────────

data class PagoLocal(
    val tipoPago:     String,
    val monto:        Long,
    val montoRecibido: Long? = null,
    val referencia:   String? = null
)
