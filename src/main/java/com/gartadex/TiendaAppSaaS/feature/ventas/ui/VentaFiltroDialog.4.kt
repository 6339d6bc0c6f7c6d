package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Composable pieces of the filter dialog's sections (clear button, product section,
// payment state, returns and logistics chips) and the small handlers that update the draft.
// It relies on these members declared elsewhere:
// private fun Chip(selected: Boolean, label: String, enabled: Boolean, onClick: () -> Unit)
// SeccionProductoFiltro

@Composable
private fun RowScope.LimpiarButtonContent(cs: ColorScheme) {
    // The icon has no content description because the "Limpiar" text next to it already labels the
    // button.
    AppIcon(AppIcons.close, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
    AppText("Limpiar", color = cs.onSurfaceVariant)
}

@Composable
private fun ColumnScope.ProductoSeccionContent(
    draft: VentaFiltroDraft,
    productoQuery: String,
    productoSugerencias: List<com.gartadex.TiendaAppSaaS.feature.productos.data.local.entity.ProductoEntity>,
    onProductoQueryChange: (String) -> Unit,
    onProductoElegido: (com.gartadex.TiendaAppSaaS.feature.productos.data.local.entity.ProductoEntity?) -> Unit
) {
    // Without a stored name, a chosen product is shown by its id.
    val productoNombre = draft.productoId?.let { draft.productoNombre ?: "Producto #$it" }
    // productoNombre is null whenever productoId is null, even if a name is still stored in the
    // draft.
    SeccionProductoFiltro(
        productoNombre,
        productoQuery,
        productoSugerencias,
        onProductoQueryChange,
        onProductoElegido
    )
}

private fun onEstadoVentaSelected(onUpdateDraft: (VentaFiltroDraft) -> Unit, draft: VentaFiltroDraft, it: EstadoVenta?) {
    onUpdateDraft(draft.copy(estado = it))
}

/**
 * Only DIRECTA drops the logistics state; choosing another type or null keeps whatever was
 * selected.
 */
private fun onTipoVentaSelected(onUpdateDraft: (VentaFiltroDraft) -> Unit, draft: VentaFiltroDraft, nuevo: TipoVenta?) {
    // Direct sales have no logistics state, so that filter is dropped.
    onUpdateDraft(
        draft.copy(
            tipoVenta = nuevo,
            estadoLogistico = if (nuevo == TipoVenta.DIRECTA) null else draft.estadoLogistico
        )
    )
}

private fun onModalidadPagoSelected(onUpdateDraft: (VentaFiltroDraft) -> Unit, draft: VentaFiltroDraft, it: ModalidadPago?) {
    onUpdateDraft(draft.copy(modalidadPago = it))
}

@Composable
private fun ColumnScope.EstadoPagoSeccionContent(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
    ) {
        EstadoPagoChips(draft, onUpdateDraft)
    }
}

/**
 * Each click builds the new draft from the draft passed to this composition, so a stale draft
 * would overwrite newer changes.
 */
@Composable
private fun FlowRowScope.EstadoPagoChips(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit) {
    // "Pendientes de cobro" and a concrete payment state exclude each other.
    Chip(
        selected = draft.pendientesCobro,
        label = "Pendientes de cobro",
        onClick = {
            onUpdateDraft(
                if (draft.pendientesCobro) draft.copy(pendientesCobro = false)
                else draft.copy(estadoPago = null, pendientesCobro = true)
            )
        }
    )
    // Tapping the active chip clears the payment state rather than keeping it; choosing the other
    // one replaces it and also turns off "Pendientes de cobro".
    listOf(
        EstadoPagoVenta.PAGADO to "Pagado",
        EstadoPagoVenta.INCOBRABLE to "Incobrable"
    ).forEach { (ep, label) ->
        Chip(
            selected = draft.estadoPago == ep,
            label = label,
            onClick = {
                onUpdateDraft(
                    if (draft.estadoPago == ep) draft.copy(estadoPago = null)
                    else draft.copy(estadoPago = ep, pendientesCobro = false)
                )
            }
        )
    }
}

@Composable
private fun ColumnScope.DevolucionSeccionContent(draft: VentaFiltroDraft, onUpdateDraft: (VentaFiltroDraft) -> Unit) {
    // Tapping flips conDevolucion; there is no third "only without returns" state.
    Chip(
        selected = draft.conDevolucion,
        label = "Con devolución",
        onClick = { onUpdateDraft(draft.copy(conDevolucion = !draft.conDevolucion)) }
    )
}

@Composable
private fun FlowRowScope.EstadoLogisticoChips(
    draft: VentaFiltroDraft,
    logisticoHabilitado: Boolean,
    onUpdateDraft: (VentaFiltroDraft) -> Unit
) {
    // When logisticoHabilitado is false the chips are disabled, but the one matching
    // draft.estadoLogistico still shows as selected; the value itself is cleared only by
    // onTipoVentaSelected. Tapping the selected chip sets the state back to null.
    listOf(
        EstadoLogistico.PENDIENTE to "Pendiente",
        EstadoLogistico.EN_PREPARACION to "En preparación",
        EstadoLogistico.LISTO to "Listo",
        EstadoLogistico.EN_ENTREGA to "En entrega",
        EstadoLogistico.ENTREGADO to "Entregado",
        EstadoLogistico.NO_ENTREGADO to "No entregado"
    ).forEach { (el, label) ->
        Chip(
            draft.estadoLogistico == el,
            label,
            logisticoHabilitado,
            onClick = {
                onUpdateDraft(draft.copy(estadoLogistico = if (draft.estadoLogistico == el) null else el))
            }
        )
    }
}
