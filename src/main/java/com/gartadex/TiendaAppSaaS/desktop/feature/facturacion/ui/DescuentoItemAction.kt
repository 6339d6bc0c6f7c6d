package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.isSecondaryPressed

// Secondary (right) button press on a line requests a discount for it
internal class DescuentoItemAction(private val onDescuentoItem: (String) -> Unit, private val item: ItemPedidoUiModel): (AwaitPointerEventScope, PointerEvent) -> Unit {
    override fun invoke(pointerEventScope: AwaitPointerEventScope, e: PointerEvent) {
        // Only the secondary button counts. Any other press reaches no callback.
        if (e.buttons.isSecondaryPressed) onDescuentoItem(item.lineaId)
    }
}
