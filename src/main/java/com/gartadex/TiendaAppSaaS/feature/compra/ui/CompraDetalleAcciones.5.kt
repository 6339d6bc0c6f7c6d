package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

/**
 * Shared confirm dialog for purchase actions. While isSubmitting is true, outside taps, back press
 * and Cancel cannot close it, Confirm is disabled, and Confirm shows a spinner instead of its
 * label.
 */
@Composable
fun AccionCompraDialog(
    titulo: String,
    confirmarTexto: String,
    isSubmitting: Boolean,
    error: String?,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
    destructiva: Boolean = false,
    maxWidth: Dp = Dimens.dialogWidth,
    confirmarHabilitado: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The remember keys rebuild the lambda whenever isSubmitting or onDismiss changes; without
    // them it would keep the flag from the first composition and could dismiss mid-submit.
    AppDialog(
        // while submitting the dialog cannot be dismissed
        onDismissRequest = remember(isSubmitting, onDismiss) {
            { if (!isSubmitting) onDismiss() }
        },
        maxWidth = maxWidth,
        dismissOnClickOutside = !isSubmitting,
        dismissOnBackPress = !isSubmitting,
    ) {
        // The column scrolls so a long bodega list keeps the error text and the buttons reachable.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.paddingCard),
            verticalArrangement = Arrangement.spacedBy(Dimens.paddingItem),
        ) {
            // header: icono + titulo
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (destructiva) Icons.Default.DeleteForever
                    else Icons.Default.Inventory2,
                    contentDescription = null,
                    tint = if (destructiva) cs.error else cs.primary,
                    modifier = Modifier.size(Dimens.iconSizeLg),
                )
                Spacer(Modifier.width(Dimens.spacingSm))
                Text(
                    text = titulo,
                    style = AppTheme.typography.titleMedium,
                    color = if (destructiva) cs.error else cs.onSurface,
                )
            }

            content()

            // A null error adds no row, so the layout only grows when there is a message.
            if (error != null) {
                Text(text = error, color = cs.error, style = AppTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(Dimens.spacingSm))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    space = Dimens.spacingSm,
                    alignment = Alignment.End,
                ),
            ) {
                TextButton(
                    onClick = onDismiss,
                    enabled = !isSubmitting,
                    modifier = Modifier.height(Dimens.touchTarget),
                ) { Text("Cancelar") }
                // Confirm needs both conditions: not submitting and confirmarHabilitado from the
                // caller.
                Button(
                    onClick = onConfirmar,
                    enabled = !isSubmitting && confirmarHabilitado,
                    modifier = Modifier.height(Dimens.touchTarget),
                    shape = RoundedCornerShape(Dimens.radiusLg),
                    colors = if (destructiva) ButtonDefaults.buttonColors(
                        containerColor = cs.error,
                        contentColor = cs.onError,
                    ) else ButtonDefaults.buttonColors(),
                ) {
                    if (isSubmitting) {
                        // The spinner color follows the button container (onError on error,
                        // onPrimary otherwise) so it stays visible on either background.
                        CircularProgressIndicator(
                            modifier = Modifier.size(Dimens.iconSizeSm),
                            strokeWidth = Dimens.strokeThin,
                            color = if (destructiva) cs.onError else cs.onPrimary,
                        )
                    } else {
                        Text(confirmarTexto)
                    }
                }
            }
        }
    }
}

@Composable
private fun AplicarStockDialog(
    state: AplicarStockDialogState,
    bodegas: List<BodegaResumenResponse>,
    cargandoBodegas: Boolean,
    callbacks: AccionesCompraCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // fallback text when no bodega is flagged as principal
    val nombrePrincipal = bodegas.firstOrNull { it.esPrincipal }?.nombre ?: "la bodega principal"
    // Null when no bodega matches the selected id, including a null selection or an id missing
    // from the list. Example: the selected bodega "Central" with esPrincipal true shows "Central
    // (Principal)".
    val nombreSeleccionada = bodegas.firstOrNull { it.id == state.bodegaSeleccionadaId }?.let {
        if (it.esPrincipal) it.nombre + " (Principal)" else it.nombre
    }
    AccionCompraDialog(
        titulo = "Aplicar stock",
        confirmarTexto = "Aplicar stock",
        isSubmitting = state.isSubmitting,
        error = state.error,
        onConfirmar = callbacks.confirmarAplicarStock,
        onDismiss = callbacks.cerrarAplicarStock,
    ) {
        // Options are locked while submitting or while the bodega list is still loading.
        val opcionesHabilitadas = !state.isSubmitting && !cargandoBodegas
        Text(
            text = "Selecciona la bodega donde ingresará el stock (${bodegas.size} disponibles).",
            style = ty.bodyMedium,
            color = cs.onSurfaceVariant,
        )
        // Without a matching selection, the destination falls back to the principal bodega's name,
        // or to the generic phrase when none is flagged.
        Text(
            text = "Destino: ${nombreSeleccionada ?: nombrePrincipal}",
            style = ty.bodyMedium,
            color = cs.onSurface,
        )
        // With an empty list no rows are drawn, and the header reads "(0 disponibles)".
        bodegas.forEach { bodega ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = opcionesHabilitadas) {
                        // The row and the radio call the same callback, so tapping the name also
                        // selects the bodega.
                        callbacks.seleccionarBodegaAplicarStock(bodega.id)
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = bodega.id == state.bodegaSeleccionadaId,
                    onClick = { callbacks.seleccionarBodegaAplicarStock(bodega.id) },
                    enabled = opcionesHabilitadas,
                )
                Text(text = bodega.nombre, style = ty.bodyMedium)
            }
        }
    }
}
