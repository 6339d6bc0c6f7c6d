package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Only the editable flag from permisos reaches the listing; other permissions are not passed down.
 */
@Composable
private fun ColumnScope.Listado(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes
) {
    // Columna con listado de fuentes.
    FuentesListado(
        state = state,
        actions = actions,
        editable = permisos.editable
    )
}

@Composable
private fun DesactivarFuenteDialog(
    state: ConfirmarDesactivarState,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    // "Desactivar fuente" — confirmación de desactivación.
    // Mientras se envía, los botones quedan deshabilitados y
    // "Desactivar" muestra un spinner.
    val cs = AppTheme.colorScheme
    // A blank name falls back to a generic phrase so the message never shows an empty gap where
    // the name goes.
    val objetivo = state.fuente.nombre.ifBlank { "esta fuente" }

    // Always visible; whether the dialog appears depends only on the caller composing it.
    AppDialog(
        visible = true,
        onDismiss = { if (!enviando) onDismiss() },
        dismissOnBackPress = !enviando,
        dismissOnClickOutside = !enviando
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = "Desactivar fuente",
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface
            )
            AppText(
                text = "La fuente $objetivo quedará inactiva y dejará de aparecer en la lista de fuentes activas.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )

            // Shown only when the state carries an error; it is not cleared here while a new
            // attempt is sent.
            state.error?.let { mensaje ->
                AppText(
                    text = mensaje,
                    style = AppTheme.typography.bodySmall,
                    color = cs.error
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(
                    Dimens.spaceMedium,
                    Alignment.End
                )
            ) {
                // The click is not guarded by enviando itself; disabling the button is what blocks
                // cancelling mid-request.
                AppTextButton(
                    onClick = onDismiss,
                    enabled = !enviando
                ) {
                    AppText("Cancelar")
                }
                AppButton(
                    onClick = onConfirmar,
                    enabled = !enviando,
                    destructive = true
                ) {
                    // The spinner replaces the label rather than sitting beside it, and its fixed
                    // size keeps the button from growing while sending.
                    if (enviando) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = cs.onError,
                            strokeWidth = Dimens.progressStroke
                        )
                    } else {
                        AppText("Desactivar")
                    }
                }
            }
        }
    }
}

// ============================== Previews ====================================

@Preview
@Composable
private fun FuentesPreview() {
    AppTheme {
        FuentesScreenContent(
            state = FuentesUiState(
                rol = "RESPONSABLE",
                estadoCarga = EstadoCarga.Listo(
                    items = listOf(
                        Ingreso(
                            id = 1,
                            nombre = "Ventas Snacks",
                            tipo = "VENTA",
                            categoria = "Snacks",
                            recaudador = null,
                            activo = true
                        ),
                        Ingreso(
                            id = 2,
                            nombre = "Préstamo papá",
                            tipo = "PRESTAMO",
                            categoria = "Ventas Especiales",
                            recaudador = "Carla Ruiz",
                            activo = true
                        )
                    ),
                    hayMas = false
                )
            ),
            onHtmlContenidoReady = {}
        )
    }
}

@Preview
@Composable
private fun FuentesSinPanelPreview() {
    // Covers an empty listing with role "AYUDANTE"; hayMas is left at its default.
    AppTheme {
        FuentesScreenContent(
            state = FuentesUiState(
                rol = "AYUDANTE",
                estadoCarga = EstadoCarga.Listo(items = emptyList())
            ),
            onHtmlContenidoReady = {}
        )
    }
}
