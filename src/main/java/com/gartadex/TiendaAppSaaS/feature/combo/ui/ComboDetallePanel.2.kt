package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

/* ── Panel principal ─────────────────────────────────────────── */

/**
 * Detalle de un combo: imagen + acciones (editar + progresión de estado) y el desglose
 * completo inline vía [ComboDetalleBody].
 *
 * No gestiona visibilidad: se muestra cuando hay un detalle que corresponde al combo seleccionado
 * (el caller decide). `state.cambioEstado` pinta además el [CambioEstadoDialog] encima.
 */
@Composable
fun ComboDetalleContent(
    state: CombosUiState,
    callbacks: ComboDetalleCallbacks,
    permisos: PermisosCombo,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Detalle cargado y vigente para el combo seleccionado (evita mostrar uno obsoleto).
    val combo = state.detalle?.takeIf { it.id == state.selectedId }

    AppElevatedCard(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            // Loading wins over any cached detail, so the spinner replaces a combo still in state
            // until the new fetch finishes.
            if (state.isLoadingDetalle) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight makes the progress bar take the full row width inside the
                    // padding.
                    LinearProgress(modifier = Modifier.weight(1f))
                }
            } else if (combo != null) {
                ComboImagen(combo)
                Spacer(Modifier.height(6.dp))
                ComboAcciones(
                    combo = combo,
                    puedeEditar = permisos.puedeEditar,
                    onEditar = callbacks.onAbrirEditar,
                    onCambiarEstado = { callbacks.onCambiarEstado(combo, it) },
                )
                Spacer(Modifier.height(6.dp))
                ComboDetalleBody(combo)
            } else {
                ErrorStateCard(
                    titulo = "Detalle no disponible",
                    mensaje = state.error,
                )
            }
        }
    }

    // Diálogo de confirmación de cambio de estado.
    state.cambioEstado?.let { c ->
        CambioEstadoDialog(
            cambio = c,
            enviando = state.isSubmittingEstado,
            onConfirmar = callbacks.onConfirmarCambio,
            onDismiss = callbacks.onCerrarCambio,
        )
    }
}

@Composable
private fun ComboImagen(combo: ComboDetalleResponse) {
    val cs = AppTheme.colorScheme
    // The fixed 180 dp height and surfaceContainerHigh background keep the frame the same size
    // with or without an image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        AppImagenRemota(
            url = combo.urlImagenFull,
            descripcion = combo.nombre,
            modifier = Modifier.fillMaxSize(),
            variante = VarianteImagen.THUMB,
        ) {
            Icon(
                Icons.Filled.Layers,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = cs.onSurfaceVariant,
            )
        }
        // Píldora de estado en la esquina de la imagen, más la etiqueta propia si la tiene.
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Drawn first so the status pill sits at the left, with the label after it at 6 dp
            // spacing.
            ComboEstadoPill(combo.estado)
            // A null or blank label draws no chip, leaving the status pill alone in the row.
            combo.etiqueta?.takeIf { it.isNotBlank() }?.let { EtiquetaComboChip(it) }
        }
    }
}
