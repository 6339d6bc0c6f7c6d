package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse

/**
 * Entrada del listado de ventas: cabecera de separación por fecha o fila de venta.
 */
sealed interface EntradaTabla {
    data class Separador(val fecha: String, val primero: Boolean) : EntradaTabla
    /**
     * indice is part of data-class equality, so one sale at two positions gives unequal rows.
     */
    data class Fila(val item: VentaResumenResponse, val indice: Int) : EntradaTabla
}
