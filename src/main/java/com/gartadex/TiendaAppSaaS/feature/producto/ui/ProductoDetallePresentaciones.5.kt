package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

@Composable
fun PanelPresentacion(
    p: PresentacionProductoResponse,
    state: ProductoUiState,
    costoReferencia: Decimal?,
    permisos: PermisosDetalleProducto,
    callbacks: PresentacionesCallbacks
) {
    val cs = AppTheme.colorScheme
    // Caso especial: edición viva. El form se pasa entero al PresentacionFormPanel
    if (state.panelDetalle == ProductoDetallePanel.EDITAR_PRESENTACION && state.presentacionForm?.presentacionId == p.id) {
        val form = state.presentacionForm
        // Checked again because a property read can't be smart-cast. If the form is null, the
        // panel shows the read-only view instead of returning.
        if (form != null) {
            PresentacionFormPanel(p, form, state, permisos, costoReferencia, callbacks.onVolver, callbacks.edicion)
            return
        }
    }

    // El botón "Precio y reventa" solo aplica a VENTA, si la configuración muestra costos y el costo es > 0
    val reventa = state.configuracionVentas.mostrarBotonCostos
            && (costoReferencia?.signum() ?: 0) > 0
            && p.tipoPresentacion.equals("VENTA", true)
    val vista = state.panelDetalle
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val titulo = when (vista) {
            ProductoDetallePanel.HISTORIAL_PRECIOS -> "Historial de precios"
            ProductoDetallePanel.PRECIO_REVENTA -> "Precio y reventa"
            else -> "Información"
        }
        EncabezadoPanel(titulo, p.nombrePresentacion, onVolver = callbacks.onVolver) {
            // Action buttons show only in the info view. The history and resale views keep just
            // the back action.
            if (vista == ProductoDetallePanel.PRESENTACION_INFO) {
                if (reventa) OutlinedButton(onClick = callbacks.edicion.onIniciarPrecioReventa) { Text("Precio y reventa") }
                if (permisos.puedeEditarProd) FilledTonalButton(onClick = callbacks.edicion.onIniciarEdicion) { Text("Editar") }
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            when (vista) {
                ProductoDetallePanel.HISTORIAL_PRECIOS -> BitacoraPrecios(state = state, onReintentar = callbacks.onReintentarBitacora)
                // A missing cost is passed as zero.
                ProductoDetallePanel.PRECIO_REVENTA -> PrecioReventa(p, costoReferencia ?: Decimal.ZERO, state.configuracionVentas)
                else -> PresentacionInfoContenido(p, costoReferencia)
            }
        }
    }
}
