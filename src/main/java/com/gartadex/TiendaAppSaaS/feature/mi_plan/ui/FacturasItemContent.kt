/*
 * Draws one lazy-list entry per invoice: a clickable row that opens that invoice's detail in the
 * view model, followed by a horizontally padded divider. The lazy list calls it with an index into
 * items.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiFactura
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

/**
 * Fila de factura seguida de un divisor; al pulsarla abre su detalle en [vm].
 */
private class FacturasItemContent(
    private val items: List<Any?>,
    private val vm: MiFacturasViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(receiver: LazyItemScope, index: Int) {
        // The unchecked cast assumes every element of items is a MiFactura; any other element
        // fails here.
        val f = items[index] as MiFactura
        FacturaFila(
            factura = f,
            onClick = { vm.abrirDetalle(f.id) },
        )
        AppDivider(modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge))
    }
}
