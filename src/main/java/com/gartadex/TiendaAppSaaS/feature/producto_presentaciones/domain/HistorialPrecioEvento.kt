package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Un cambio puntual dentro de un evento del historial. */
data class HistorialPrecioEvento(
    val id: Long,
    val campo: CampoPrecio,
    val origen: OrigenCambio,
    val valorAnterior: Decimal?,
    val valorNuevo: Decimal?,
    val usuarioEmpresaId: Long?,
    val usuarioNombre: String?,
    val fechaIso: String?,
    val motivo: String?
)
