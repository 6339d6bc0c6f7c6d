/*
 * Renders one payment row of a lazy list from a row index, shown as an AbonoCard followed by an
 * optional divider. The scope parameter is accepted but not used.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

class AbonoItemContent(
    private val items: List<VentaPagoDetalleItemResponse>,
    private val onEditarPago: (VentaPagoDetalleItemResponse) -> Unit,
    private val abonos: List<VentaPagoDetalleItemResponse>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be valid for items, or the lookup throws.
        val abono = items[index]
        val tipoPagoAbono = TipoPagoVenta.from(abono.tipoPago)
        AbonoCard(
            abono = abono,
            // Only active card or transfer payments can be edited
            onEditarInfo = if (
                !abono.eliminado &&
                (tipoPagoAbono == TipoPagoVenta.TARJETA || tipoPagoAbono == TipoPagoVenta.TRANSFERENCIA)
            ) {
                { onEditarPago(abono) }
            } else {
                null
            }
        )
        // The divider check uses abonos, not items: with three abonos, rows 0 and 1 get a divider
        // and row 2 does not.
        if (index < abonos.lastIndex) {
            AppDivider(modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge))
        }
    }
}
