package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Third column: shows the panel that matches the current view (photos, presentation form,
// selected presentation, performance or an empty placeholder).
@Composable
private fun TerceraColumna(
    state: ProductoUiState,
    data: ProductoDetailCompleteFull?,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    rendimiento: @Composable (Modifier) -> Unit
) {
    val cs = AppTheme.colorScheme
    val form = state.presentacionForm
    when (vistaTerceraColumna(state, data, permisos)) {
        // Throws if data is null when the photos view is chosen.
        VistaTerceraColumna.FOTOS -> FotosPanel(data!!, state, callbacks.fotos, callbacks.presentaciones.onVolver)
        VistaTerceraColumna.NUEVA_PRESENTACION -> {
            // Both form and data are asserted non-null, so this view must only be chosen once both
            // are present; otherwise it throws.
            val formulario = form!!
            // The cost reaches the form only when permisos.verCostos is true; null is passed
            // otherwise.
            val precioCosto = data!!.producto.precioCosto
            PresentacionFormPanel(
                null,
                formulario,
                state,
                permisos,
                if (permisos.verCostos) precioCosto else null,
                callbacks.presentaciones.onVolver,
                callbacks.presentaciones.edicion
            )
        }
        VistaTerceraColumna.PRESENTACION -> {
            // Throws if data or its presentation list is null, and first throws
            // NoSuchElementException when no presentation matches state.presentacionId.
            val presentacion = data!!.presentaciones!!.first { it.id == state.presentacionId }
            val precioCosto = data.producto.precioCosto
            PanelPresentacion(
                p = presentacion,
                state = state,
                costoProveedor = if (permisos.verCostos) precioCosto else null,
                permisos = permisos,
                callbacks = callbacks.presentaciones
            )
        }
        VistaTerceraColumna.RENDIMIENTO -> Column(modifier = Modifier.fillMaxSize()) {
            // Unlike the other panels this one tolerates missing data: the title falls back to the
            // selected row's name, then to an empty string.
            EncabezadoPanel("Rendimiento", data?.producto?.nombre ?: state.filaSeleccionada?.nombre ?: "", null, 0.dp)
            // weight(1f) gives the performance content all the height left below the header.
            rendimiento(Modifier.weight(1f).fillMaxWidth().padding(top = Dimens.spaceMedium))
        }
        VistaTerceraColumna.VACIA -> Column(
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppIcon(AppIcons.Inventory2, null, Modifier.size(40.dp), cs.onSurfaceVariant)
            Spacer(Modifier.height(Dimens.spaceMedium))
            AppText(
                "Elige una presentación para ver su información",
                color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}
