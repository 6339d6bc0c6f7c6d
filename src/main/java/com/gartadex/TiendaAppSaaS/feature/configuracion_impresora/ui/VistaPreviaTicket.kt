package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Datos para dibujar la vista previa del ticket (columnas, ancho en puntos y elementos). */
data class VistaPreviaTicket(
    val columnas: Int,
    val anchoPuntos: Int,
    val elementos: List<ElementoTicket>
)
