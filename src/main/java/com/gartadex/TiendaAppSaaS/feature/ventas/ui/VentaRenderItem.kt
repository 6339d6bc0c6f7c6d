package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse

/** Entrada ya procesada para renderizar: línea suelta o combo agrupado. */
internal sealed interface VentaRenderItem {
    /**
     * Being sealed, a when over these needs only Normal and Combo branches.
     */
    data class Normal(val linea: VentaDetalleLineaResponse) : VentaRenderItem
    data class Combo(val grupo: ComboGrupo) : VentaRenderItem
}
