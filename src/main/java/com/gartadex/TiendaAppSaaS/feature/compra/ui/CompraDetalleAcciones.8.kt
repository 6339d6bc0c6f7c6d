package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun ColumnScope.textoEditarCompra(state: ConfirmarEditarDialogState) {
    TextoDialogo(
        "Vas a editar la compra ${state.correlativo}. Podrás modificar los datos del documento " +
            "y las condiciones de pago."
    )
}

@Composable
private fun ColumnScope.textoAplicarCompra(correlativo: String) {
    TextoDialogo(
        "Esta acción aplicará la compra $correlativo definitivamente. Se actualizará el " +
            "inventario y no podrás revertir los cambios."
    )
}

// Body of the apply-with-difference dialog: totals summary, warning about marked items
// and the "reviewed items" confirmation checkbox.
@Composable
private fun ColumnScope.aplicarConDiferenciaContenido(
    marcadas: Int,
    state: AplicarCompraDialogState,
    callbacks: AccionesCompraCallbacks,
    total: Long,
    dif: Long,
    colorScheme: ColorScheme
) {
    TextoDialogo(
        "La diferencia se repartirá en los costos de los ítems y quedará registrada en la compra."
    )
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        FilaRotuloValor("Total del documento", qCentavos(total))
        // The item sum is derived as total minus dif, so dif is the document total minus the item
        // sum. For example, total 10000 and dif 250 show 9750, and a positive dif means the
        // document exceeds its items.
        FilaRotuloValor("Suma de ítems", qCentavos(total - dif))
        FilaRotuloValor(
            "Diferencia",
            qConSigno(dif),
            valorColor = colorScheme.warningAccent
        )
    }
    // The warning box appears only when at least one item is marked. Zero or a negative count
    // shows nothing.
    if (marcadas > 0) {
        // Exactly one marked item gets the singular wording.
        val mensaje = if (marcadas == 1) {
            "Hay un ítem marcado que podría explicar la diferencia. Revísalo antes de aplicar."
        } else {
            "Hay $marcadas ítems marcados que podrían explicar la diferencia. " +
                "Revísalos antes de aplicar."
        }
        CajaAvisoCuadre(mensaje = mensaje)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .clickable(enabled = !state.isSubmitting) {
                // The whole row toggles, so tapping the label works too. It sends the negation of
                // the current state value, and it is disabled while submitting, like the checkbox.
                callbacks.toggleRevisoItemsAlAplicar(!state.revisoItems)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppCheckbox(
            checked = state.revisoItems,
            onCheckedChange = { callbacks.toggleRevisoItemsAlAplicar(it) },
            enabled = !state.isSubmitting
        )
        AppText(
            text = "Revisé cada ítem contra la factura",
            style = AppTheme.typography.bodyMedium,
            color = colorScheme.onSurface
        )
    }
}
