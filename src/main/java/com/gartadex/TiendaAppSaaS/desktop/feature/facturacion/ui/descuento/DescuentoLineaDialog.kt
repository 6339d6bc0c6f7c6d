/*
 * Shows a modal dialog for editing the discount of one line and hands its whole body to
 * DescuentoPanel, passing the edit data, permissions and callbacks straight through. The only
 * state it owns is whether the price-authorization view is open. Each change to that flag, whether
 * from the panel or from Escape, first calls onResetAutorizacion. Clicks outside the dialog and
 * the back action never dismiss it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.DescuentoLineaEnEdicion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

/**
 * onCancelar is both the dismiss request and the Escape action, while onCerrar is only handed to
 * the panel.
 */
@Composable
fun DescuentoLineaDialog(
    edicion: DescuentoLineaEnEdicion,
    puedeDescontar: Boolean,
    puedeExcederTope: Boolean,
    mostrarCostos: Boolean,
    utilidadRecordadaPct: Double?,
    estadoAutorizacion: EstadoAutorizacionPrecio,
    onDescuentoChange: (Double) -> Unit,
    onCerrar: () -> Unit,
    onCancelar: () -> Unit,
    onUtilidadAplicada: (Double) -> Unit,
    onSolicitarAutorizacion: (motivo: String, email: String, utilidadSolicitadaPct: Double) -> Unit,
    onResetAutorizacion: () -> Unit
) {
    // Held here so the Escape handler and the panel read the same flag; it returns to false
    // whenever the dialog leaves composition.
    var mostrandoAutorizacion by remember { mutableStateOf(false) }

    // Escape: si la autorización está abierta la cierra; si no, cancela el diálogo.
    AppDialog(
        onDismissRequest = onCancelar,
        modifier = Modifier.onPreviewKeyEvent { event ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                if (mostrandoAutorizacion) {
                    // The reset runs before the flag drops, the same order the panel path uses.
                    onResetAutorizacion()
                    mostrandoAutorizacion = false
                } else {
                    onCancelar()
                }
                // Consuming the KeyDown keeps Escape from also reaching the focused field in the
                // panel; KeyUp and every other key return false and pass on.
                true
            } else {
                false
            }
        },
        maxWidth = Dimens.posSelectorWidth,
        dismissOnClickOutside = false,
        dismissOnBackPress = false
    ) {
        // The fixed height means switching to the authorization view does not resize the dialog.
        DescuentoPanel(
            presSeleccionada = edicion.presentacion,
            precioCostoReferencia = edicion.precioCostoReferencia,
            descuentoPct = edicion.descuentoPct,
            onDescuentoChange = onDescuentoChange,
            onCerrar = onCerrar,
            onCancelar = onCancelar,
            puedeDescontar = puedeDescontar,
            puedeExcederTope = puedeExcederTope,
            mostrarCostos = mostrarCostos,
            utilidadRecordadaPct = utilidadRecordadaPct,
            onUtilidadAplicada = onUtilidadAplicada,
            nombreProducto = edicion.nombreProducto,
            mostrandoAutorizacion = mostrandoAutorizacion,
            onMostrarAutorizacion = { mostrar ->
                onResetAutorizacion()
                mostrandoAutorizacion = mostrar
            },
            estadoAutorizacion = estadoAutorizacion,
            onSolicitarAutorizacion = onSolicitarAutorizacion,
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.posDescuentoAlto)
        )
    }
}
