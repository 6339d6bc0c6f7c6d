/*
 * Renders the side panel for recording a cash income or expense in the POS module.
 * PosMovimientoPanel connects a view model: it collects the state flow, resets and loads data on
 * opening, and wraps the view model's update methods into a callbacks object. PosMovimientoForm is
 * stateless and draws only what the state holds. The Register button opens a confirmation dialog,
 * and only that dialog's confirm action submits with the opening id. When the state reports
 * success, the caller's onRegistrado runs.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosConfirmacionDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosFormPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosSeccionLabel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

/**
 * Panel lateral "Nuevo movimiento" del módulo POS (ingreso/egreso de caja).
 *
 * Incluye:
 *  - Control segmentado INGRESO/EGRESO
 *  - Campo monto con AppMoneyField (validación + error inline)
 *  - Campo descripción/concepto
 *  - Diálogo de confirmación antes de registrar
 */
@Composable
fun PosMovimientoForm(
    state: PosMovimientoUiState,
    callbacks: PosMovimientoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // While a submission is in progress, this flag disables both text fields and makes the
    // segmented tabs ignore clicks.
    val bloqueado = state.isSubmitting
    val foco = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the form enters composition. runCatching
    // discards any exception from requestFocus, for example when the requester is not attached
    // yet, so the panel still renders.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    if (state.mostrarConfirmacion) {
        // INGRESO is shown in green; every other type, meaning EGRESO, uses the error color.
        val colorTipo = if (state.tipo == TipoMovimientoPos.INGRESO) cs.successGreen else cs.error
        // A null amount is shown as a formatted zero rather than failing. The description is shown
        // trimmed.
        PosConfirmacionDialog(
            titulo = "Confirmar movimiento",
            filas = listOf(
                Triple("Tipo", state.tipo.etiqueta().uppercase(), colorTipo),
                Triple("Monto", "Q ${formatoCentavos(state.montoCents ?: 0L)}", null),
            ),
            descripcion = state.descripcion.trim(),
            onConfirmar = callbacks.onConfirmar,
            onCancelar = callbacks.onCerrarConfirmacion,
        )
    }

    // The action button does not submit directly. It only asks the view model to open the
    // confirmation, so saving always passes through the dialog above.
    PosFormPanel(
        icono = AppIcons.swapHoriz,
        titulo = "Nuevo movimiento",
        subtitulo = "Turno activo, hoy",
        isSubmitting = state.isSubmitting,
        textoAccion = "Registrar",
        textoEnviando = "Registrando…",
        iconoAccion = AppIcons.checkCircle,
        onAccion = callbacks.onAbrirConfirmacion,
        onCerrar = callbacks.onCerrar,
        formError = state.formError,
        modifier = modifier,
    ) {
        // ── Tipo ──
        PosSeccionLabel("TIPO DE MOVIMIENTO")
        AppSegmentedTabs(
            opciones = TipoMovimientoPos.entries,
            seleccionada = state.tipo,
            label = { it.etiqueta() },
            icono = { if (it == TipoMovimientoPos.INGRESO) AppIcons.arrowDownward else AppIcons.arrowUpward },
            // Mientras se envía, la selección se ignora.
            onSelect = { if (!bloqueado) callbacks.onTipo(it) },
        )

        // ── Monto ──
        PosSeccionLabel("MONTO")
        // This field receives the FocusRequester, so the initial focus lands on the amount. Its
        // label follows the selected type, and any amount error is shown inline below it.
        AppMoneyField(
            cents = state.montoCents,
            onCentsChange = callbacks.onMonto,
            label = if (state.tipo == TipoMovimientoPos.INGRESO) "¿Cuánto ingresó?" else "¿Cuánto salió?",
            modifier = Modifier.fillMaxWidth().focusRequester(foco),
            enabled = !bloqueado,
            isError = state.montoError != null,
            supportingText = state.montoError,
            textAlign = TextAlign.End,
        )

        // ── Descripción / Concepto ──
        PosSeccionLabel("DESCRIPCIÓN")
        // The concept field grows from three to five lines; the error text comes from
        // descripcionError.
        AppTextField(
            value = state.descripcion,
            onValueChange = callbacks.onDescripcion,
            label = "Concepto del movimiento",
            modifier = Modifier.fillMaxWidth(),
            enabled = !bloqueado,
            isError = state.descripcionError != null,
            errorMessage = state.descripcionError,
            leadingIcon = { AppIcon(AppIcons.notes, contentDescription = null, tint = cs.onSurfaceVariant) },
            singleLine = false,
            minLines = 3,
            maxLines = 5,
        )
    }
}

// ---------------------------------------------------------------------------
// Panel completo: estado + lógica de cierre.
// ---------------------------------------------------------------------------

/**
 * Panel lateral de movimiento completo: lee estado y diálogos del ViewModel.
 */
@Composable
fun PosMovimientoPanel(
    viewModel: PosMovimientoViewModel,
    cajaId: Long,
    aperturaCajaId: Long,
    onCerrar: () -> Unit,
    onRegistrado: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()

    // Resetear y cargar datos al abrir.
    LaunchedEffect(viewModel, cajaId) {
        // resetear runs before cargar, so values from a previous opening are not shown while
        // loading. The effect runs again whenever the view model or cajaId changes.
        viewModel.resetear()
        viewModel.cargar(cajaId)
    }
    // rememberUpdatedState lets the effect below call the latest onRegistrado without restarting
    // when the caller passes a new lambda.
    val alRegistrado by rememberUpdatedState(onRegistrado)
    val registrado = state.registradoOk
    // The effect restarts only when the flag changes value. It fires on false to true, but not
    // while the flag stays true or when it returns to false.
    LaunchedEffect(registrado) {
        if (state.registradoOk) alRegistrado()
    }

    // onConfirmar captures aperturaCajaId, so it is part of the key. Otherwise a changed opening
    // id would still submit with the old one.
    val callbacks = remember(viewModel, aperturaCajaId, onCerrar) {
        PosMovimientoCallbacks(
            onTipo = viewModel::updateTipo,
            onMonto = viewModel::updateMonto,
            onDescripcion = viewModel::updateDescripcion,
            onAbrirConfirmacion = viewModel::abrirConfirmacion,
            onConfirmar = { viewModel.confirmar(aperturaCajaId) },
            onCerrarConfirmacion = viewModel::cerrarConfirmacion,
            onCerrar = onCerrar,
        )
    }

    PosMovimientoForm(state = state, callbacks = callbacks, modifier = modifier)

    // Sistema de diálogos.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )
}

// ---------------------------------------------------------------------------
// Preview
// ---------------------------------------------------------------------------

@Preview
@Composable
private fun PosMovimientoFormPreview() {
    TiendaAppSaaSTheme {
        // The preview uses the default state and no-argument callbacks, so nothing reacts to
        // clicks.
        PosMovimientoForm(
            state = PosMovimientoUiState(),
            callbacks = PosMovimientoCallbacks(),
        )
    }
}
