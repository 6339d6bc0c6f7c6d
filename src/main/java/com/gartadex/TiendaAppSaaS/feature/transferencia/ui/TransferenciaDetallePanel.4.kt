package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.ButtonVariant

/**
 * Asks for a reason before annulling. The dialog and its buttons are locked while
 * state.isSubmitting is true, and the error from state appears under the reason field.
 */
@Composable
private fun AnularTransferenciaDialog(
    state: AnularTransferenciaState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While the request is in flight the dialog cannot be dismissed.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(
                text = "Anular transferencia",
                color = cs.onSurface,
            )
            Text(
                text = "La transferencia quedara anulada para consulta e historial. " +
                    "El revertido de existencias y articulos inventariados dependera de lo ya aplicado en el ciclo de vida.",
                style = AppTheme.typography.body,
                color = cs.onSurfaceVariant,
            )
            // Here the validation error is shown by FieldFrame under this single field.
            // EditarMetadatosDialog instead prints its error once below all fields.
            FieldFrame(label = "Motivo", errorText = state.error) {
                BasicTextField(
                    value = state.motivo,
                    onValueChange = onMotivoChange,
                    modifier = fieldModifier.defaultMinSize(minHeight = 78.dp),
                    singleLine = false,
                    cursorBrush = SolidColor(cs.primary),
                    textStyle = buildTextStyle(
                        color = cs.onSurface,
                        typography = fieldTypography,
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = fieldContainerModifier(isError = state.error != null),
                        ) {
                            // The hint shows only while the reason is empty. It disappears on the
                            // first character typed.
                            if (state.motivo.isEmpty()) {
                                Text(
                                    text = "Describe por que anulas esta transferencia",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            // BasicTextField requires the decoration box to call innerTextField
                            // exactly once. It is drawn after the placeholder, so the typed text
                            // and cursor are stacked above it in the Box.
                            innerTextField()
                        }
                    },
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                // Whether confirming is allowed is decided by state.esValido alone. While the
                // request runs, the button shows its loading state.
                AppButton(
                    text = "Anular",
                    onClick = onConfirmar,
                    variant = ButtonVariant.Danger,
                    modifier = Modifier.widthIn(min = 120.dp),
                    leadingIcon = AppIcons.close,
                    enabled = state.esValido,
                    isLoading = state.isSubmitting,
                )
                // This button is disabled while submitting, matching the dismiss lock above. This
                // way no exit path closes the dialog mid-request.
                AppButton(
                    text = "Volver",
                    onClick = onDismiss,
                    variant = ButtonVariant.Secondary,
                    modifier = Modifier.widthIn(min = 120.dp),
                    leadingIcon = AppIcons.arrowBack,
                    enabled = !state.isSubmitting,
                )
            }
        }
    }
}

/**
 * Edits the reason, external reference and note. onUpdate receives a transform of the current
 * state rather than a new state. Each field edits only its own property and leaves the rest to
 * whatever state the caller applies it to.
 */
@Composable
internal fun EditarMetadatosDialog(
    state: EditarMetadatosState,
    onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While the request is in flight the dialog cannot be dismissed.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = "Editar datos del traslado",
                color = cs.onSurface,
            )
            FieldFrame(label = "Motivo del traslado") {
                BasicTextField(
                    value = state.motivo,
                    onValueChange = { onUpdate { s -> s.copy(motivo = it, error = null) } },
                    modifier = fieldModifier,
                    singleLine = true,
                    cursorBrush = SolidColor(cs.primary),
                    textStyle = buildTextStyle(
                        color = cs.onSurface,
                        typography = fieldTypography,
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            contentAlignment = Alignment.CenterStart,
                            modifier = fieldContainerModifier(isError = state.error != null),
                        ) {
                            if (state.motivo.isEmpty()) {
                                Text(
                                    text = "Ej. Reabastecimiento de sala",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            innerTextField()
                        }
                    },
                )
            }
            FieldFrame(label = "Referencia externa") {
                // The external reference is never outlined as an error (isError = false). Only the
                // reason and note fields turn red when state.error is set.
                BasicTextField(
                    value = state.referenciaExterna,
                    onValueChange = { onUpdate { s -> s.copy(referenciaExterna = it, error = null) } },
                    modifier = fieldModifier,
                    singleLine = true,
                    cursorBrush = SolidColor(cs.primary),
                    textStyle = buildTextStyle(
                        color = cs.onSurface,
                        typography = fieldTypography,
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            contentAlignment = Alignment.CenterStart,
                            modifier = fieldContainerModifier(isError = false),
                        ) {
                            if (state.referenciaExterna.isEmpty()) {
                                Text(
                                    text = "Ej. OC-4471",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            innerTextField()
                        }
                    },
                )
            }
            FieldFrame(label = "Nota") {
                BasicTextField(
                    value = state.nota,
                    onValueChange = { onUpdate { s -> s.copy(nota = it, error = null) } },
                    modifier = fieldModifier.defaultMinSize(minHeight = 68.dp),
                    singleLine = false,
                    cursorBrush = SolidColor(cs.primary),
                    textStyle = buildTextStyle(
                        color = cs.onSurface,
                        typography = fieldTypography,
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = fieldContainerModifier(isError = state.error != null),
                        ) {
                            if (state.nota.isEmpty()) {
                                Text(
                                    text = "Datos adicionales del despacho",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            innerTextField()
                        }
                    },
                )
            }
            // One error message covers the whole form and is shown once here, below the fields.
            if (state.error != null) {
                Text(state.error, style = AppTheme.typography.small, color = cs.error)
            }
            // With End arrangement the primary action comes first, so it sits to the left of the
            // secondary one at the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                // Saving is gated by state.puedeGuardar. Cancel is disabled while submitting, so
                // the dialog cannot be closed during the save.
                AppButton(
                    text = "Guardar",
                    onClick = onConfirmar,
                    variant = ButtonVariant.Primary,
                    modifier = Modifier.widthIn(min = 120.dp),
                    leadingIcon = AppIcons.check,
                    enabled = state.puedeGuardar,
                    isLoading = state.isSubmitting,
                )
                AppButton(
                    text = "Cancelar",
                    onClick = onDismiss,
                    variant = ButtonVariant.Secondary,
                    modifier = Modifier.widthIn(min = 120.dp),
                    leadingIcon = AppIcons.arrowBack,
                    enabled = !state.isSubmitting,
                )
            }
        }
    }
}

/** Datos de ejemplo para los previews. */
fun transferenciaDetalleEjemplo() =
    TransferenciaDetalleResponse(
        idTransferencia = 1,
        folio = "TRF-20261105-000012",
        idSucursalOrigen = 1,
        nombreSucursalOrigen = "Almacén central",
        idSucursalDestino = 2,
        nombreSucursalDestino = "Tienda principal",
        motivo = "Reabastecimiento de sala",
        referenciaExterna = "OC-4471",
        nota = "Llevar antes de las 10",
        estado = "ACTIVA",
        costoDistribuidoTotal = Decimal("1250.50"),
        totalItems = 2,
        cantidadTotal = Decimal("96"),
        idUsuario = 7,
        fechaCreacion = "2026-11-05T10:30:00",
        items = listOf(
            TransferenciaItemResponse(
                idDetalle = 1, idItem = 101, nombreItem = "Coca-Cola 600ml",
                clave = "BEB-0012", idUnidadTransferencia = 11,
                nombreUnidadTransferencia = "Fardo",
                cantidadUnidadTransferencia = Decimal("24"),
                unidadBase = "UNIDAD", cantidadEnviada = Decimal("3"),
                cantidadEnBase = Decimal("72"), costoUnitario = Decimal("5.25"),
                costoExtendido = Decimal("378.00"),
            ),
            TransferenciaItemResponse(
                idDetalle = 2, idItem = 102, nombreItem = "Agua pura 500ml",
                clave = "BEB-0020", idUnidadTransferencia = 12,
                nombreUnidadTransferencia = "Unidad",
                cantidadUnidadTransferencia = Decimal("1"),
                unidadBase = "UNIDAD", cantidadEnviada = Decimal("24"),
                cantidadEnBase = Decimal("24"), costoUnitario = Decimal("3.6354"),
                costoExtendido = Decimal("87.25"),
            ),
        ),
    )

@Preview(name = "Detalle de transferencia", widthDp = 520, heightDp = 900)
@Composable
private fun TransferenciaDetallePreview() {
    TiendaAppSaaSTheme {
        // The sample data is internally consistent. For example, 3 packs of 24 give cantidadEnBase
        // 72, and 72 + 24 gives cantidadTotal 96. Likewise 72 × 5.25 = 378.00, and 24 × 3.6354 =
        // 87.2496, which rounds to 87.25.
        TransferenciaDetalleContent(
            state = TransferenciaDetalleState(detalle = transferenciaDetalleEjemplo()),
            onRetry = {}, onConfirmarAnulacion = {}, onConfirmarMetadata = {},
            onClose = {}, titleSlot = { Text("Detalle de transferencia") },
        )
    }
}

@Preview(name = "Detalle anulada con diálogo oscuro", widthDp = 520, heightDp = 900)
@Composable
private fun TransferenciaAnuladaOscuraPreview() {
    TiendaAppSaaSTheme(themeMode = com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode.DARK) {
        // Opens the annul dialog (mostrarAnular = true) over a detail whose estado is ANULADA.
        // This renders both the annulled detail and the dialog in the dark theme.
        TransferenciaDetalleContent(
            state = TransferenciaDetalleState(
                detalle = transferenciaDetalleEjemplo().copy(estado = "ANULADA"),
                mostrarAnular = true,
            ),
            onRetry = {}, onConfirmarAnulacion = {}, onConfirmarMetadata = {},
            onClose = {}, titleSlot = { Text("Detalle de transferencia") },
        )
    }
}

@Preview(name = "Editar datos del traslado", widthDp = 560, heightDp = 560)
@Composable
private fun EditarMetadatosPreview() {
    TiendaAppSaaSTheme {
        // The dialog is placed inside a card with 20 dp outer padding, so the preview has a
        // visible surface to render on.
        com.gartadex.TiendaAppSaaS.core.designsystem.components.AppCard(Modifier.padding(20.dp).fillMaxWidth(), padding = 0.dp) {
            EditarMetadatosDialog(
                state = EditarMetadatosState(
                    motivo = "Reabastecimiento de sala",
                    referenciaExterna = "OC-4471",
                ),
                onUpdate = {}, onConfirmar = {}, onDismiss = {},
            )
        }
    }
}
