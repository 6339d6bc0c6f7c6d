package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

/**
 * Tarjeta de la tabla y, a su derecha, el panel de detalle cuando hay una venta abierta.
 * El ancho del panel no se cablea fijo: se calcula como un porcentaje del ancho real
 * (`maxWidth * 0.45f`), acotado por un minimo y un maximo (Dimens).
 */
@Composable
private fun BoxWithConstraintsScope.PanelesTracking(
    state: TrackingUiState,
    detalle: @Composable (Modifier) -> Unit,
    acciones: TrackingAcciones,
) {
    // A sale counts as open whenever ventaAbiertaId is non-null. Example: at 1000.dp wide the
    // panel asks for 450.dp, which is then clamped to the Dimens bounds.
    val abierta = state.ventaAbiertaId != null
    // 45% del ancho real, acotado entre el minimo y el maximo del panel de detalle.
    val anchoPanel = (maxWidth * 0.45f)
        .coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // La tarjeta de la tabla ocupa todo el ancho que deja libre el panel (weight(1)).
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            ContenidoTarjetaTracking(state, acciones, abierta)
        }
        // Panel al ancho calculado cuando hay una venta abierta.
        if (abierta) {
            // Only a fixed-width panel is laid out, so the weighted card shrinks by exactly that
            // width plus the spacing.
            detalle(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

private fun onFechaElegida(
    acciones: TrackingAcciones,
    eligiendoFecha: MutableState<Boolean>,
    fecha: LocalDate,
) {
    // The picker is closed before the date is reported, so it is already dismissed even if onFecha
    // fails.
    eligiendoFecha.value = false
    acciones.onFecha(fecha)
}

private fun etiquetaAmbito(miUsuario: Boolean): String = if (miUsuario) "Mi usuario" else "Todos"

/** Contenido del contenedor recargable: la tabla a tamaño completo. */
@Composable
private fun BoxScope.TablaRecargable(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    compacta: Boolean,
) {
    TablaTracking(state, acciones, compacta, Modifier.fillMaxSize())
}

/** Clave estable por identidad de venta. */
private fun claveVenta(index: Int, v: VentaTrackingResponse): Any = v.id

private fun LazyListScope.filasTracking(
    items: List<VentaTrackingResponse>,
    col: ColumnasTracking,
    state: TrackingUiState,
    acciones: TrackingAcciones,
    foco: MutableState<Any?>,
    focoTabla: FocusRequester,
) {
    // Rows are keyed by the sale id alone and the index is ignored, so a row keeps its state when
    // the list reorders. Compose lazy lists need unique keys, and two sales with the same id would
    // throw.
    itemsIndexed(items, key = { index, v -> claveVenta(index, v) }) { _, v ->
        FilaTrackingItem(v, col, state, acciones, foco, focoTabla)
    }
}

/** Impide que el elemento reciba el foco. */
private fun FocusProperties.sinFoco() {
    // The element is skipped by keyboard focus traversal.
    canFocus = false
}

/** Texto del boton Avanzar, en una sola linea. */
@Composable
private fun RowScope.TextoAvanzar(siguiente: EstadoLogistico) {
    // A single line keeps long state labels from making the button taller.
    AppText("Avanzar a ${etiquetaEstadoTracking(siguiente)}", maxLines = 1)
}
