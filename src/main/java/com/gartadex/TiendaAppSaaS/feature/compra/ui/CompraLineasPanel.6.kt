package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Body of the delete-line confirmation dialog.
@Composable
private fun ColumnScope.textoEliminarLinea(
    state: EliminarLineaDialogState,
    typography: Typography,
    colors: ColorScheme
) {
    val texto = if (state.conjunto)
        "Este es un conjunto de bonificación. Se eliminarán todas sus líneas juntas y los totales de la compra se recalcularán."
    else
        "¿Confirmas que deseas eliminar esta línea? Los totales de la compra se recalcularán."
    AppText(texto, color = colors.onSurfaceVariant, style = typography.bodyMedium)
}

private fun onCantidadChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    // Any quantity edit clears errorCosto's counterpart errorCantidad, so a stale message goes
    // away as soon as the user types.
    update { it.copy(cantidad = soloDecimal(v, 4), errorCantidad = null) }
}

@Composable
private fun IconoCantidad(cs: ColorScheme) {
    AppIcon(AppIcons.Tag, null, tint = cs.onSurfaceVariant)
}

private fun onSubtotalManualChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    activado: Boolean
) {
    // Turning the manual subtotal on copies the calculated value, or keeps the current one when
    // none is calculated. Turning it off keeps subtotalCents as it was.
    update {
        if (activado) {
            // The manual subtotal starts from the calculated one when available.
            it.copy(
                subtotalManual = true,
                subtotalCents = it.subtotalCalculadoCents ?: it.subtotalCents,
                errorCosto = null
            )
        } else {
            it.copy(subtotalManual = false, errorCosto = null)
        }
    }
}

private fun onSubtotalChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    c: Long?
) {
    // Subtotal and unit cost share errorCosto, so an edit to either clears the cost error.
    update { it.copy(subtotalCents = c, errorCosto = null) }
}

private fun onCostoUnitarioChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    // Unit cost is filtered with 6 where quantity and margin use 4.
    update { it.copy(costoUnitario = soloDecimal(v, 6), errorCosto = null) }
}

private fun onActualizarPrecioVentaChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: Boolean
) {
    update { it.copy(actualizarPrecioVenta = v) }
}

private fun onLoteChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    update { it.copy(lote = v) }
}

private fun onPrecioVentaChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    c: Long?
) {
    update { it.copy(precioVentaCents = c) }
}

private fun onPrecioSugeridoChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    c: Long?
) {
    update { it.copy(precioSugeridoCents = c) }
}

private fun onMargenChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    // Margin edits change only margen. The suggested and sale prices stay as they are, and no
    // error is cleared.
    update { it.copy(margen = soloDecimal(v, 4)) }
}

@Composable
private fun IconoMargen(cs: ColorScheme) {
    AppIcon(AppIcons.Sell, null, tint = cs.onSurfaceVariant)
}

// Notes are capped at 300 characters.
private fun onNotasChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    // Longer input, such as pasted text, is cut to 300 characters rather than rejected.
    update { it.copy(notas = v.take(300), errorNotas = null) }
}

@Composable
private fun IconoNotas(cs: ColorScheme) {
    AppIcon(AppIcons.Notes, null, tint = cs.onSurfaceVariant)
}
