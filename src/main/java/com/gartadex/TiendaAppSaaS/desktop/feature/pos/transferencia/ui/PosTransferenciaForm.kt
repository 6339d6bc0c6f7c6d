/*
 * Shows the point-of-sale form for moving cash from this register's money source to another
 * source, and wires that form to a ViewModel. PosTransferenciaPanel collects the ViewModel's
 * uiState and turns its methods into a PosTransferenciaCallbacks bundle. It hands both to
 * PosTransferenciaForm, which draws only from state and reports every user action through those
 * callbacks. The panel's action button opens a confirmation dialog instead of submitting. The
 * transfer is sent only when that dialog's confirm calls confirmar(aperturaCajaId). When
 * state.registradoOk turns true, the panel calls onRegistrado, and backend responses are shown
 * through DialogResponseBackend.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosConfirmacionDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosFormPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.PosSeccionLabel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui.CampoDesplegable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// ───────────────────────────────────────────────────────────────────
//  Helper local
// ───────────────────────────────────────────────────────────────────

private fun etiquetaFuente(fuente: FuenteDineroComboResponse): String {
    // The parenthesised physical-register name is appended only when nombreCajaFisica is non-null,
    // so a source "Caja chica" on register "Caja 1" reads "Caja chica (Caja 1)", while one with no
    // register reads just "Caja chica".
    val sufijo = fuente.nombreCajaFisica?.let { " ($it)" } ?: ""
    return "${fuente.nombre}$sufijo"
}

// ───────────────────────────────────────────────────────────────────
//  Formulario de transferencia
// ───────────────────────────────────────────────────────────────────

@Composable
fun PosTransferenciaForm(
    state:     PosTransferenciaUiState,
    callbacks: PosTransferenciaCallbacks,
    modifier:  Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme

    // Two separate flags: enabled locks the inputs while a submission is in flight, and listo
    // below gates the action button and the initial focus.
    val enabled   = !state.isSubmitting
    val focusMonto = remember { FocusRequester() }
    // listo is true exactly when the when-block below reaches its else branch, so the money field
    // carrying focusMonto is in the composition whenever focus is requested.
    val listo = !state.isLoading && !state.errorCarga

    // Enfoca el monto cuando el formulario queda listo
    LaunchedEffect(listo) {
        // Keyed on listo, this effect reruns only when the form flips between not-ready and ready.
        // For example, after a load error and a successful retry, focus moves to the amount again.
        if (listo) focusMonto.requestFocus()
    }

    // ── Dialogo de confirmación ───────────────────────────────────
    if (state.mostrarConfirmacion) {
        // The confirmation dialog shows the origin by its plain nombreFuente but the destination
        // through etiquetaFuente, so two destinations with the same name can be told apart by
        // their register.
        PosConfirmacionDialog(
            titulo  = "Confirmar transferencia",
            filas   = listOf(
                Triple("Desde",  state.fuenteOrigenSeleccionada?.nombreFuente ?: "—", null),
                Triple("Hacia",  state.fuenteDestinoSeleccionada?.let(::etiquetaFuente) ?: "—", null),
                Triple("Monto",  "Q ${formatoCentavos(state.montoCents ?: 0L)}", cs.primary),
            ),
            descripcion          = state.descripcion.trim(),
            onConfirmar          = callbacks.onConfirmar,
            onCancelar           = callbacks.onCerrarConfirmacion,
        )
    }

    // The panel's action only opens the confirmation (onAbrirConfirmacion), and it stays disabled
    // until listo, so nothing can be submitted while the sources are loading or failed to load.
    PosFormPanel(
        icono          = AppIcons.syncAlt,
        titulo         = "Transferencia de efectivo",
        subtitulo      = "Mueve fondos entre fuentes de dinero",
        isSubmitting   = state.isSubmitting,
        textoAccion    = "Transferir",
        textoEnviando  = "Transfiriendo…",
        iconoAccion    = AppIcons.syncAlt,
        onAccion       = callbacks.onAbrirConfirmacion,
        onCerrar       = callbacks.onCerrar,
        formError      = state.formError,
        accionHabilitada = listo,
        modifier       = modifier,
    ) {
        // Branch order matters: isLoading is checked before errorCarga, so a spinner wins over the
        // error view if both flags are set.
        when {
            state.isLoading -> {
                Box(
                    Modifier.fillMaxWidth().padding(vertical = 32.dp),
                    contentAlignment = Alignment.Center,
                ) { AppCircularProgressIndicator(Modifier.size(24.dp)) }
            }

            state.errorCarga -> {
                ErrorSeccionView(
                    mensaje   = "No se pudieron cargar las fuentes de dinero.",
                    onRetry   = callbacks.onReintentar,
                )
            }

            else -> {
                // ── Fuente de origen (solo lectura) ─────────────────
                PosSeccionLabel("DESDE")
                FuenteOrigenResumen(
                    fuente = state.fuenteOrigenSeleccionada,
                    mostrarSaldo = state.puedeVerSaldoFuentes,
                )

                // ── Fuente de destino ────────────────────────────────
                PosSeccionLabel("DESTINO")
                // When there are no candidate destinations, a single disabled option with a no-op
                // click is shown, so the dropdown never opens empty.
                val opcionesDestino =
                    if (state.fuentesDisponiblesParaDestino.isEmpty()) {
                        listOf(AppMenuOption("No hay otras fuentes disponibles", {}, enabled = false))
                    } else {
                        // Each option's subtitle joins the balance, shown only when
                        // puedeVerSaldoFuentes, with the register name. For example, a visible
                        // balance plus "Caja 1" gives "<balance>, Caja 1". If both are null, the
                        // join yields "", and takeIf turns that into no subtitle.
                        state.fuentesDisponiblesParaDestino.map { fuente ->
                            AppMenuOption(
                                label     = fuente.nombre,
                                onClick   = { callbacks.onDestino(fuente.id) },
                                selected  = fuente.id == state.destinoId,
                                subtitle  = listOfNotNull(
                                    fuente.saldoActual?.formatCurrencyWithSymbol()
                                        .takeIf { state.puedeVerSaldoFuentes },
                                    fuente.nombreCajaFisica,
                                ).joinToString(", ").takeIf { it.isNotBlank() },
                            )
                        }
                    }
                // The dropdown shows the chosen destination through etiquetaFuente, or a prompt
                // when nothing is selected. Selection happens only through the option clicks built
                // above.
                CampoDesplegable(
                    label              = "Fuente de destino",
                    value              = state.fuenteDestinoSeleccionada?.let(::etiquetaFuente)
                        ?: "Selecciona la fuente de destino",
                    options            = opcionesDestino,
                    leadingIcon        = AppIcons.arrowForward,
                    enabled            = enabled,
                )
                // The destination error is drawn as plain text under the dropdown, because
                // CampoDesplegable is given no error parameter here.
                state.destinoError?.let {
                    AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
                }

                // ── Monto ────────────────────────────────────────────
                PosSeccionLabel("MONTO A TRANSFERIR")
                // Clearing the field makes AppMoneyField report null, which is forwarded as 0L, so
                // the ViewModel only ever receives a number from here.
                AppMoneyField(
                    cents              = state.montoCents,
                    onCentsChange      = { callbacks.onMonto(it ?: 0L) },
                    label              = "¿Cuánto transferir?",
                    modifier           = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusMonto),
                    enabled            = enabled,
                    isError            = state.montoError != null,
                    supportingText       = state.montoError,
                    textAlign          = TextAlign.End,
                )

                // ── Concepto ─────────────────────────────────────────
                PosSeccionLabel("CONCEPTO DE LA TRANSFERENCIA")
                // The concept field is multi-line, growing from 2 to 5 visible lines, and its
                // error is passed both as the message and as the isError flag.
                AppTextField(
                    value         = state.descripcion,
                    onValueChange = callbacks.onDescripcion,
                    modifier      = Modifier.fillMaxWidth(),
                    placeholder   = "¿Por qué se realiza esta transferencia?",
                    errorMessage  = state.descripcionError,
                    leadingIcon   = {
                        com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon(
                            imageVector = AppIcons.notes,
                            contentDescription = null,
                            tint        = cs.onSurfaceVariant,
                        )
                    },
                    enabled       = enabled,
                    isError       = state.descripcionError != null,
                    singleLine    = false,
                    minLines      = 2,
                    maxLines      = 5,
                )
            }
        }
    }
}

// ───────────────────────────────────────────────────────────────────
//  Resumen de fuente de origen (solo lectura)
// ───────────────────────────────────────────────────────────────────

@Composable
private fun FuenteOrigenResumen(
    fuente:        CajaFuenteResponse?,
    mostrarSaldo:  Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The origin summary is a read-only card with no click handler, because the origin is fixed to
    // the current register and cannot be changed in this form.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp).clip(CircleShape)
                .background(cs.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) {
            com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon(
                AppIcons.accountBalanceWallet, contentDescription = null, modifier = Modifier.size(20.dp), tint = cs.primary,
            )
        }
        // With no origin source loaded, the card shows only the wallet icon and a placeholder
        // text.
        if (fuente != null) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(fuente.nombreFuente ?: "—", style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                AppText("Esta caja", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            if (mostrarSaldo) {
                Column(horizontalAlignment = Alignment.End) {
                    AppText("saldo", style = ty.labelSmall, color = cs.onSurfaceVariant)
                    // A null balance is formatted as Decimal("0"), so the balance column never
                    // shows a blank value when it is visible.
                    AppText(
                        (fuente.saldoActual ?: Decimal("0")).formatCurrencyWithSymbol(),
                        style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else {
            AppText("Sin fuente asignada", style = ty.bodyMedium, color = cs.onSurfaceVariant)
        }
    }
}

// ───────────────────────────────────────────────────────────────────
//  Panel con ViewModel
// ───────────────────────────────────────────────────────────────────

@Composable
fun PosTransferenciaPanel(
    viewModel:           PosTransferenciaViewModel,
    cajaId:              Long,
    aperturaCajaId:      Long,
    onCerrar:            () -> Unit,
    onRegistrado:        () -> Unit,
    modifier:            Modifier = Modifier,
) {
    // Collecting uiState as Compose state makes every emission from the ViewModel recompose the
    // form.
    val state by viewModel.uiState.collectAsState()

    // Keyed on viewModel and cajaId, so opening the panel for another register clears the previous
    // state first with resetear and then loads that register's sources. aperturaCajaId is not a
    // key and does not trigger a reload.
    LaunchedEffect(viewModel, cajaId) {
        viewModel.resetear()
        viewModel.cargar(cajaId)
    }

    // rememberUpdatedState lets the effect below call the latest onRegistrado without restarting
    // whenever the caller passes a new lambda.
    val onRegistradoActual = rememberUpdatedState(onRegistrado)
    // Keyed on registradoOk, this runs on the change to true, and also on first composition if the
    // state already holds true.
    LaunchedEffect(state.registradoOk) {
        if (state.registradoOk) onRegistradoActual.value()
    }

    // The callbacks are rebuilt only when viewModel, aperturaCajaId or onCerrar change.
    // onConfirmar captures aperturaCajaId, so a new opening id must produce a new bundle.
    val callbacks = remember(viewModel, aperturaCajaId, onCerrar) {
        PosTransferenciaCallbacks(
            onDestino            = viewModel::updateDestino,
            onMonto              = viewModel::updateMonto,
            onDescripcion        = viewModel::updateDescripcion,
            onAbrirConfirmacion  = viewModel::abrirConfirmacion,
            onConfirmar          = { viewModel.confirmar(aperturaCajaId) },
            onCerrarConfirmacion = viewModel::cerrarConfirmacion,
            onReintentar         = viewModel::reintentar,
            onCerrar             = onCerrar,
        )
    }

    PosTransferenciaForm(state, callbacks, modifier)

    // Diálogo de respuesta del backend
    DialogResponseBackend(
        state       = viewModel.dialogState,
        onDismiss   = viewModel::cerrarDialogo,
    )
}

/**
 * Preview of the stateless form with a default state and empty default callbacks, without a
 * ViewModel.
 */
@Preview
@Composable
private fun PosTransferenciaFormPreview() {
    TiendaAppSaaSTheme {
        val state = PosTransferenciaUiState(isLoadingOrigen = false)
        PosTransferenciaForm(state, PosTransferenciaCallbacks())
    }
}
