package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/**
 * Resumen del aviso de ítems sin costo: cuántos son y sus nombres.
 */
data class AvisoSinCosto(val cantidad: Int, val nombres: List<String>)
