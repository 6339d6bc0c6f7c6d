package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain

/** Evento de la línea de tiempo: agrupa los cambios registrados juntos. */
data class EventoHistorial(
    val id: Long,
    val origen: OrigenCambio,
    val titulo: String,
    val usuarioNombre: String?,
    val fechaIso: String?,
    val cambios: List<HistorialPrecioEvento>
)
