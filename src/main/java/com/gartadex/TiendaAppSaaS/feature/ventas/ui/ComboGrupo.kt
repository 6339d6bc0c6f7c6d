package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse

/** Una ocurrencia de un combo con sus componentes.
 *  `uid` identifica esta ocurrencia. */
internal data class ComboGrupo(
    val uid: String,
    val nombre: String,
    val cantidad: Decimal,
    val componentes: List<VentaDetalleLineaResponse>,
) {
    /**
     * A getter, so it is re-summed from the component subtotals on every read; with no components
     * it is Decimal.ZERO.
     */
    val subtotal: Decimal get() = componentes.fold(Decimal.ZERO) { acc, l -> acc.mas(l.subtotal) }
}
