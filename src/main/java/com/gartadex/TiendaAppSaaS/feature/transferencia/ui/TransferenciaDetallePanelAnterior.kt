// Diálogos de anular y de editar datos del traslado de otra versión (FieldFrame, ButtonVariant, esValido,
// motivo/nota), fuera del build: movidos tal cual desde TransferenciaDetallePanel.kt, que arma los
// mismos diálogos con AnularTransferenciaDialogContent y EditarMetadatosDialogContent.
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.compra.ui.formatoCosto
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaItemResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.ButtonVariant
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Stateless dialog for voiding a transfer: the caller owns AnularTransferenciaState and gets each
 * edit of the reason back through onMotivoChange, so the text shown is always state.motivo.
 * Whether confirming is allowed, whether a request is running and what error to show are all read
 * from that state rather than worked out here. This keeps the rules for a valid reason in one
 * place, outside the UI.
 */
@Composable
private fun AnularTransferenciaDialog(
    state: AnularTransferenciaState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The colour scheme is read once per composition so the title, hint, placeholder and cursor
    // all use the same theme values.
    val cs = AppTheme.colorScheme
    // While the request is in flight the dialog cannot be dismissed.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        // 14.dp between title, explanation, field and buttons; the edit dialog below uses 12.dp
        // because it stacks three fields.
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // No style is given, so the title takes Text's default style in the theme's onSurface
            // colour.
            Text(
                text = "Anular transferencia",
                color = cs.onSurface,
            )
            // The explanation is static and does not depend on state, so it never changes while
            // the dialog is open.
            Text(
                text = "La transferencia quedara anulada para consulta e historial. " +
                    "El revertido de existencias y articulos inventariados dependera de lo ya aplicado en el ciclo de vida.",
                style = AppTheme.typography.body,
                color = cs.onSurfaceVariant,
            )
            // A null state.error means no error: FieldFrame gets it as errorText, and the same
            // null check marks the container through fieldContainerModifier.
            FieldFrame(label = "Motivo", errorText = state.error) {
                // Multi-line with a 78.dp minimum height, so the box keeps room for a longer
                // reason even when empty; each raw keystroke goes straight to onMotivoChange with
                // no trimming here.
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
                            // The placeholder appears only for a truly empty string; a single
                            // space already hides it even if that text may not count as a valid
                            // reason.
                            if (state.motivo.isEmpty()) {
                                // The placeholder is drawn before innerTextField, so inside the
                                // Box the editable text and cursor sit above it.
                                Text(
                                    text = "Describe por que anulas esta transferencia",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            // BasicTextField's decorationBox must call innerTextField exactly
                            // once; without this call the field would show only the placeholder
                            // and could not be edited.
                            innerTextField()
                        }
                    },
                )
            }
            // Buttons are pushed to the end with 8.dp between them, the confirming action first
            // and the way back second.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                // Enabled only while state.esValido holds. isLoading follows isSubmitting, so the
                // loading state lasts exactly as long as the dismiss blocking above.
                AppButton(
                    text = "Anular",
                    onClick = onConfirmar,
                    variant = ButtonVariant.Danger,
                    modifier = Modifier.widthIn(min = 120.dp),
                    leadingIcon = AppIcons.close,
                    enabled = state.esValido,
                    isLoading = state.isSubmitting,
                )
                // Disabled during submission for the same reason the dialog ignores back press and
                // outside clicks: onDismiss cannot fire from any path in this dialog while the
                // request runs.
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
 * Dialog for editing a transfer's reason, external reference and note. Instead of a new state,
 * each edit sends onUpdate a transform the caller applies to its own current state. For example,
 * typing "A" in the reason sends s -> s.copy(motivo = "A", error = null), leaving
 * referenciaExterna and nota as they are in the caller's state, not as they were when this frame
 * was drawn.
 */
@Composable
internal fun EditarMetadatosDialog(
    state: EditarMetadatosState,
    onUpdate: ((EditarMetadatosState) -> EditarMetadatosState) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // As in the void dialog, one colour scheme read serves every text, placeholder and cursor
    // below.
    val cs = AppTheme.colorScheme
    // While the request is in flight the dialog cannot be dismissed.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        // 12.dp spacing keeps three fields, the error line and the buttons compact.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Like the void dialog's title, it uses the default text style and only sets the
            // colour.
            Text(
                text = "Editar datos del traslado",
                color = cs.onSurface,
            )
            // No errorText is passed here, unlike the void dialog; the single error message is
            // shown once below all the fields.
            FieldFrame(label = "Motivo del traslado") {
                // Every edit also clears error, so a message from a failed save disappears on the
                // first keystroke in any of the three fields.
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
                            // The placeholder follows only state.motivo, so it comes back as soon
                            // as the field is emptied.
                            if (state.motivo.isEmpty()) {
                                // The placeholder text is a sample value only; nothing is filled
                                // in when the field is left empty.
                                Text(
                                    text = "Ej. Reabastecimiento de sala",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            // Called exactly once, as decorationBox requires.
                            innerTextField()
                        }
                    },
                )
            }
            // The reference field is single-line and free text; nothing here checks its format.
            FieldFrame(label = "Referencia externa") {
                // Same transform pattern as the reason field: only referenciaExterna changes and
                // error is reset.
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
                            // isError is fixed to false for this container, so unlike the reason
                            // and note fields a pending error never marks the reference field.
                            if (state.referenciaExterna.isEmpty()) {
                                // A sample reference shown only while the field is empty.
                                Text(
                                    text = "Ej. OC-4471",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            // Called exactly once, as decorationBox requires.
                            innerTextField()
                        }
                    },
                )
            }
            // The note is the only multi-line field in this dialog and has no errorText either.
            FieldFrame(label = "Nota") {
                // A 68.dp minimum height keeps room for several lines; edits clear error like the
                // other fields.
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
                            // The placeholder disappears as soon as state.nota holds any
                            // character.
                            if (state.nota.isEmpty()) {
                                // The hint text is not sent as a value; an empty note stays an
                                // empty string in state.
                                Text(
                                    text = "Datos adicionales del despacho",
                                    color = cs.onSurfaceVariant,
                                    style = fieldTypography,
                                )
                            }
                            // Called exactly once, as decorationBox requires.
                            innerTextField()
                        }
                    },
                )
            }
            // The error is rendered once, below all the fields, and only while it is not null; any
            // edit sets it back to null and removes this line.
            if (state.error != null) {
                // Uses the small style in the scheme's error colour, apart from the field labels.
                Text(state.error, style = AppTheme.typography.small, color = cs.error)
            }
            // Same end-aligned, 8.dp button row as the void dialog, with the confirming action
            // first.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                // Enabled by state.puedeGuardar; this dialog does not decide which changes can be
                // saved. isLoading follows isSubmitting, matching the dismiss blocking.
                AppButton(
                    text = "Guardar",
                    onClick = onConfirmar,
                    variant = ButtonVariant.Primary,
                    modifier = Modifier.widthIn(min = 120.dp),
                    leadingIcon = AppIcons.check,
                    enabled = state.puedeGuardar,
                    isLoading = state.isSubmitting,
                )
                // Disabled while submitting, so cancelling cannot leave a save request running
                // behind a closed dialog.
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
