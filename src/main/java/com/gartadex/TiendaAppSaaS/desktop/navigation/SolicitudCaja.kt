package com.gartadex.TiendaAppSaaS.desktop.navigation

/** Solicitud local en memoria para que Caja regrese al checkout de una venta BORRADOR. */
data class SolicitudCaja(
    val ventaBorradorId: Long,
)
