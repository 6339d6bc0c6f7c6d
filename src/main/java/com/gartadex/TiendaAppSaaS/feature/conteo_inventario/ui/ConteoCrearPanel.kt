package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.confirmarConCtrlS
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.SeccionHeader
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// ── Panel principal ───────────────────────────────────────────────────────────

@Composable
fun ConteoCrearPanel(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks,
    modifier: Modifier = Modifier,
) {
    val form = state.form
    // While submitting, Ctrl+S is ignored and the inputs are disabled, so the same form cannot be
    // sent twice.
    val bloqueado = form.isSubmitting

    Row(
        // Ctrl+S crea el conteo, salvo mientras el formulario se está enviando
        modifier              = modifier.confirmarConCtrlS { if (!bloqueado) callbacks.onCrear() },
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment     = Alignment.Top,
    ) {
        // Weights 0.45 and 0.55 split the width left after the large spacing, about 45/55 between
        // the cards.
        AppElevatedCard(
            modifier = Modifier.weight(0.45f).fillMaxHeight(),
        ) {
            ConteoCrearPanelLeft(
                bloqueado  = bloqueado,
                callbacks  = callbacks,
                form       = form,
                state      = state,
            )
        }

        AppElevatedCard(
            modifier = Modifier.weight(0.55f).fillMaxHeight(),
        ) {
            ConteoCrearPanelRight(
                state     = state,
                callbacks = callbacks,
            )
        }
    }
}

// ── Sección: datos de la revisión ─────────────────────────────────────────────

@Composable
private fun SeccionDatos(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks,
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    val bloqueado = form.isSubmitting
    // Solo se ofrecen las bodegas activas
    val activas = state.bodegas.filter { it.activo }

    SeccionHeader(AppIcons.Warehouse, "Revisión", "Alcance y responsable")

    // A load error replaces the selector entirely, so no warehouse can be picked until the retry
    // succeeds; the retry is handed the loading flag as well.
    if (state.bodegasError != null) {
        ErrorSeccionView(state.bodegasError, callbacks.onReintentarBodegas, state.bodegasLoading)
    } else {
        // While loading, the progress bar sits above the selector rather than replacing it, so the
        // selector stays visible with whatever list is already held.
        if (state.bodegasLoading) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // Only active warehouses are offered, so a selected id whose warehouse is inactive has no
        // matching entry in this list. The selector is disabled while submitting.
        BodegaARevisar(activas, form.bodegaId, form.errorBodega, !bloqueado, callbacks.onBodega)
    }

    // Enabled only when not submitting; grows from 2 to 4 lines.
    AppTextField(
        value         = form.observacion,
        onValueChange = callbacks.onObservacion,
        modifier      = Modifier.fillMaxWidth(),
        label         = "Observación (opcional)",
        leadingIcon   = { Icon(AppIcons.Notes, contentDescription = null, tint = cs.onSurfaceVariant) },
        enabled       = !bloqueado,
        singleLine    = false,
        minLines      = 2,
        maxLines      = 4,
    )
}

// ── Datos de ejemplo ──────────────────────────────────────────────────────────

private val bodegasEjemplo = listOf(
    BodegaResumenResponse(1L, "BOD-01", "Tienda principal", "SALA_VENTAS", true, true),
    BodegaResumenResponse(2L, "BOD-02", "Almacén central",  "ALMACEN",     activo = true),
)

private val productosEjemplo = listOf(
    ConteoProductoUi(101L, "Coca-Cola 600ml", "BEB-0012"),
    ConteoProductoUi(102L, "Agua pura 500ml", "BEB-0020"),
    ConteoProductoUi(103L, "Galletas surtidas", null),
)
