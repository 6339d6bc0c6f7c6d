/*
 * Renders the desktop panel that confirms a draft sale, and then the receipt dialog that follows a
 * successful confirmation. ConfirmarBorradorPanel collects the view model's state and packs its
 * operations into one ConfirmarBorradorAcciones bundle. It passes both to
 * ConfirmarBorradorContent, which draws either the receipt dialog (once resultado is set) or the
 * confirmation form with its header, total, stock warnings, payment or credit section and bottom
 * button. The missing-reference dialog and the share dialog sit on top of the card, each driven by
 * a state flag. Escape and Enter are handled on the form column, and the reference field handles
 * Enter on its own.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.StockAdvertenciaSection
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoCallbacks
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoDialog
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ImpresionInlineBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppEmptyState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.delay

// Formats an amount as currency with its symbol.
internal fun BigDecimal.enQ(): String =
    Decimal(toPlainString()).formatCurrencyWithSymbol()

/**
 * Connects the view model to the UI. Loading is keyed on the sale and cash turn, one-off events
 * are collected for the view model's lifetime, and each user action goes through the remembered
 * acciones bundle, so callers only supply navigation callbacks.
 */
@Composable
fun ConfirmarBorradorPanel(
    viewModel: ConfirmarBorradorViewModel,
    ventaId: Long,
    aperturaCajaId: Long?,
    onVolver: () -> Unit,
    onConfirmado: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val st by viewModel.uiState.collectAsState()
    // The remembered bundle and the long-running event collector both call through this wrapper,
    // so they always reach the latest onConfirmado without being rebuilt when the caller passes a
    // new lambda.
    val confirmado by rememberUpdatedState(onConfirmado)
    // The bundle is rebuilt only when viewModel, onVolver or aperturaCajaId change, and
    // aperturaCajaId must be a key because onConfirmar captures it. puedeImprimir and
    // puedeCompartir are read when the bundle is built, and a null entry hides the matching button
    // in the receipt dialog.
    val acciones = remember(viewModel, onVolver, aperturaCajaId) {
        ConfirmarBorradorAcciones(
            onConfirmar = { viewModel.intentarConfirmar(aperturaCajaId) },
            onVolver = onVolver,
            onTipoPago = { viewModel.updateTipoPago(it) },
            onMontoCobrar = { viewModel.updateMontoCobrar(it) },
            onMontoRecibido = { viewModel.updateMontoRecibido(it) },
            onReferencia = { viewModel.updateReferencia(it) },
            onListo = { confirmado() },
            onImprimir = viewModel::imprimir.takeIf { viewModel.puedeImprimir },
            onCerrarImpresion = viewModel::resetearImpresion,
            onCompartir = viewModel::compartir.takeIf { viewModel.puedeCompartir },
            onCerrarErrorCompartir = viewModel::cerrarErrorCompartir,
            onCerrarAvisoEnviado = viewModel::cerrarAvisoEnviado,
        )
    }

    // cargar receives only ventaId, but aperturaCajaId is also a key, so a change of cash turn
    // reloads the same sale too.
    LaunchedEffect(ventaId, aperturaCajaId) {
        viewModel.cargar(ventaId)
    }

    // Lives as long as the view model instance. VentaYaProcesada leaves the panel through the same
    // path as closing the receipt, the latest onConfirmado.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { evento ->
            when (evento) {
                is ConfirmarBorradorEvent.VentaYaProcesada -> confirmado()
            }
        }
    }

    // The enabled flag comes straight from st.puedeConfirmar, and hayTurno is true only when a
    // cash-opening id was passed in.
    ConfirmarBorradorContent(st, acciones, st.puedeConfirmar, aperturaCajaId != null, modifier)
    // Referencia vacía en tarjeta o transferencia: se pide antes de cobrar.
    if (st.mostrarDialogReferencia) {
        // The dialog's confirm goes straight to viewModel.confirmar, while the main button and
        // Enter go through intentarConfirmar. Typing in the dialog updates the same referencia as
        // the payment section through acciones.onReferencia.
        DialogReferenciaVacia(st.referencia, st.tipoPago, acciones.onReferencia, { viewModel.confirmar(aperturaCajaId) }, viewModel::cerrarDialogReferencia)
    }
    // Shown whenever st.compartir is non-null. The callbacks are passed by position, so their
    // order must match CompartirDocumentoCallbacks' constructor, or actions would be wired to the
    // wrong buttons.
    st.compartir?.let { doc ->
        CompartirDocumentoDialog(
            doc, st.avisoCompartir,
            CompartirDocumentoCallbacks(
                viewModel::recordarFormatoCompartir, viewModel::copiarArchivoCompartir, viewModel::abrirArchivoCompartir,
                viewModel::mostrarArchivoCompartir, viewModel::guardarArchivoCompartir, viewModel::avisarArchivoCopiado,
                viewModel::cerrarAvisoCompartir, viewModel::cerrarCompartir,
            ),
        )
    }
}

// Card telling the user that the sale stays as pure credit with no immediate charge.
// It draws an icon next to a short heading and an explanatory line.
@Composable
private fun CreditoPuroInfo() {
    val cd = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cd.secondaryContainer)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(AppIcons.checkCircle, contentDescription = null, tint = cd.onSecondaryContainer, modifier = Modifier.size(20.dp))
        Column {
            AppText("Crédito puro — sin cobro inmediato", style = AppTheme.typography.bodySmall, color = cd.onSecondaryContainer, fontWeight = FontWeight.SemiBold)
            AppText("El saldo quedará pendiente en la cuenta del cliente.", style = AppTheme.typography.labelSmall, color = cd.onSecondaryContainer.copy(alpha = 0.8f))
        }
    }
}

// ── Sub-panel: Botón confirmar ─────────────────────────────────────────────────

@Composable
private fun ConfirmarButton(
    st:          ConfirmarBorradorUiState,
    habilitado:  Boolean,
    onClick:     () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Box(
        Modifier.fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
    ) {
        // Worked case: with habilitado false, errorConfirmar true and isConfirmando false, the
        // button is enabled and styled as destructive. Once the retry starts, isConfirmando turns
        // true and the button is disabled again unless habilitado is true.
        AppButton(
            onClick  = onClick,
            // Stays clickable after a failed confirmation so the user can retry
            enabled  = habilitado || (st.errorConfirmar && !st.isConfirmando),
            isDestructive = st.errorConfirmar,
            modifier = Modifier.fillMaxWidth(),
        ) {
            ConfirmarButtonLabel(st, cs)
        }
    }
}

// ── Dialog: referencia bancaria vacía ─────────────────────────────────────────

@Composable
private fun DialogReferenciaVacia(
    referencia:    String,
    tipoPago:      TipoPagoVenta,
    onReferencia:  (String) -> Unit,
    onConfirmar:   () -> Unit,
    onDismiss:     () -> Unit,
) {
    // Only TARJETA asks for an authorization number; every other payment type shows the
    // bank-reference label.
    val label = if (tipoPago == TipoPagoVenta.TARJETA) "Número de autorización"
    else                              "Referencia bancaria"
    // Remembered so the same requester stays attached across recompositions. The effect keyed on
    // Unit asks for focus once, after the first composition.
    val foco = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a focusable node, so a failure
    // here is swallowed and the dialog simply opens without focus.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Dismissing the dialog runs the same onDismiss as its Volver button, which is
    // cerrarDialogReferencia.
    AppDialog(onDismissRequest = onDismiss, maxWidth = 440.dp) {
        dialogReferenciaVaciaContent(referencia, onReferencia, foco, label, onDismiss, onConfirmar)
    }
}

// Modal centrado del comprobante confirmado.
@Composable
private fun ComprobanteConfirmado(st: ConfirmarBorradorUiState, acciones: ConfirmarBorradorAcciones) {
    // While message is still null, nothing is drawn even though resultado is set, because
    // ConfirmarBorradorContent has already skipped the form.
    val mensaje = st.message ?: return
    // Dismissing and the Cerrar button both call onListo, which reaches the caller's onConfirmado.
    AppDialog(onDismissRequest = acciones.onListo) {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppText("Comprobante confirmado", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            AppText(
                mensaje,
                color = AppTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            // Shows the current print status, and closing the banner resets it through
            // resetearImpresion.
            ImpresionInlineBanner(st.impresion, acciones.onCerrarImpresion)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End), verticalAlignment = Alignment.Top) {
                AppTextButton(onClick = acciones.onListo) { AppText("Cerrar") }
                // The Imprimir button exists only when the bundle holds a print action, which
                // depends on puedeImprimir at the time the bundle was built.
                acciones.onImprimir?.let { AppOutlinedButton(onClick = it) { AppText("Imprimir") } }
                if (acciones.onCompartir != null) AppOutlinedButton(onClick = acciones.onCompartir) {
                    // Mientras se genera el recibo se muestra el indicador en lugar del icono.
                    if (st.generandoCompartir) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(Dimens.smallIconSize),
                            strokeWidth = Dimens.progressStroke,
                        )
                    } else {
                        AppIcon(AppIcons.share, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        AppText("Compartir")
                    }
                }
            }
        }
    }
}

/**
 * Rounds half-up to two decimals and avoids exponent notation, so 12.345 becomes "12.35", 7
 * becomes "7.00" and 1E+3 becomes "1000.00".
 */
private fun BigDecimal.formatMoneyForDisplay(): String =
    setScale(2, RoundingMode.HALF_UP).toPlainString()

// ────────────────────────────────────────────────────────────────────────────
// Tarjeta central
// ────────────────────────────────────────────────────────────────────────────

@Composable
private fun ConfirmarBorradorContent(
    st: ConfirmarBorradorUiState,
    acciones: ConfirmarBorradorAcciones,
    habilitado: Boolean,
    hayTurno: Boolean,
    modifier: Modifier = Modifier,
) {
    // When a result exists, the card hosts only the receipt dialog and returns early, so the form,
    // its key handler and the confirm button are never composed.
    AppElevatedCard(modifier = modifier) {
        if (st.resultado != null) {
            ComprobanteConfirmado(st, acciones)
            return@AppElevatedCard
        }
        // Esc vuelve a edición, Enter confirma cuando está habilitado
        val keyHandler = remember(habilitado, acciones, st) {
            { event: KeyEvent ->
                when {
                    // Only KeyDown is acted on, so one press fires once rather than again on
                    // KeyUp. Non-matching events return false and keep propagating.
                    event.type != KeyEventType.KeyDown -> false
                    // Escape is ignored while a confirmation is in flight, so the user cannot
                    // leave mid-request. This matches the disabled back button.
                    event.key == Key.Escape && !st.isConfirmando -> {
                        acciones.onVolver()
                        true
                    }
                    // Enter only confirms when habilitado is true. Unlike the button, it offers no
                    // retry after an error while habilitado is false.
                    event.key == Key.Enter && habilitado -> {
                        acciones.onConfirmar()
                        true
                    }
                    else -> false
                }
            }
        }
        // Events reach this handler only when a focused element inside the column lets them bubble
        // up, so a child that consumes Enter first keeps it from confirming.
        Column(modifier = Modifier.fillMaxSize().onKeyEvent(keyHandler)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(
                        start = Dimens.spaceSmall,
                        top = Dimens.spaceMedium,
                        end = Dimens.spaceLarge,
                        bottom = Dimens.spaceMedium,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tooltip names Esc because keyHandler gives Escape the same action as this
                // button.
                AppTooltip(text = "Volver a edición (Esc)") {
                    ConfirmarBorradorVolverAction(acciones, st)
                }
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = "Confirmar venta",
                        style = AppTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The sale number line is omitted while numeroVenta is blank, for example
                    // before loading finishes.
                    if (st.numeroVenta.isNotBlank()) {
                        AppText(
                            text = st.numeroVenta,
                            style = AppTheme.typography.labelSmall,
                            color = AppTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                AppIcon(
                    imageVector = AppIcons.receiptLong,
                    contentDescription = null,
                    tint = AppTheme.colorScheme.primary,
                    modifier = Modifier.size(20.dp),
                )
            }

            // Barras de progreso superiores
            when {
                // A single bar covers both confirming and stock validation, and nothing is drawn
                // when neither is running.
                st.isConfirmando || st.validandoStock -> AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // Contenido scrollable
            if (st.cargando) {
                // weight(1f) makes the spinner take the leftover height, keeping the confirm
                // button at the bottom even while loading.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    AppCircularProgressIndicator()
                }
            } else {
                // The scrolling column takes only the leftover height, so long content scrolls
                // while the header and the confirm button stay in place.
                Column(
                    modifier = Modifier.weight(1f).fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    TotalHeader(st)

                    // The stock warning appears only when at least one missing item is reported.
                    if (st.stockFaltantes.isNotEmpty()) {
                        StockAdvertenciaSection(items = st.stockFaltantes, colorError = false)
                    }

                    when {
                        // A credit sale replaces the payment section entirely, so no payment type,
                        // amounts or reference are shown.
                        st.esCredito -> CreditoPuroInfo()
                        else -> {
                            // Submits from inside the payment section go through the same
                            // habilitado check as Enter, so they cannot confirm while the button
                            // is disabled.
                            val onSubmit = remember(habilitado, acciones) {
                                {
                                    if (habilitado) acciones.onConfirmar()
                                }
                            }
                            SeccionPago(
                                st = st,
                                acciones = acciones,
                                onSubmit = onSubmit,
                            )
                        }
                    }

                    // This only warns. Whether confirming is allowed still comes from habilitado,
                    // which is puedeConfirmar.
                    if (!hayTurno) {
                        AvisoBox(
                            texto = "Abre turno de caja para cobrar esta venta.",
                            fondo = getWarningContainer(AppTheme.colorScheme),
                            acento = getWarningAccent(AppTheme.colorScheme),
                            icono = AppIcons.warning,
                        )
                    }
                }
            }

            // Botón
            ConfirmarButton(st = st, habilitado = habilitado, onClick = acciones.onConfirmar)
        }
    }
}

@Composable
private fun ConfirmarBorradorVolverAction(
    acciones: ConfirmarBorradorAcciones,
    st: ConfirmarBorradorUiState,
) {
    // Disabled during confirmation, the same rule keyHandler applies to Escape.
    AppIconButton(
        onClick = acciones.onVolver,
        enabled = !st.isConfirmando,
        icon = AppIcons.arrowBack,
        contentDescription = "Volver",
    )
}

/** Contenido de una opcion de pago: icono y etiqueta, resaltada si esta seleccionada */
@Composable
private fun ColumnScope.SeccionPagoOption(
    icono: ImageVector,
    st:    ConfirmarBorradorUiState,
    tipo:  TipoPagoVenta,
    label: String
) = Column(
    modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
    verticalArrangement   = Arrangement.spacedBy(3.dp),
    horizontalAlignment   = Alignment.CenterHorizontally
) {
    AppIcon(icono, contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    // Selection is marked only by the label's weight, and the icon looks the same whether or not
    // this option is chosen.
    AppText(label, style = AppTheme.typography.labelSmall,
        fontWeight = if (st.tipoPago == tipo) FontWeight.SemiBold else FontWeight.Normal)
}

// ── Helpers ───────────────────────────────────────────────────────────────────

/** Label del boton principal segun el estado */
@Composable
private fun RowScope.ConfirmarButtonLabel(
    st: ConfirmarBorradorUiState,
    cs: ColorScheme
) {
    // Branch order matters: isConfirmando is checked first, so a retry in progress shows
    // "Procesando…" even while errorConfirmar is still true.
    when {
        st.isConfirmando -> {
            AppCircularProgressIndicator(
                modifier    = Modifier.size(18.dp),
                color       = cs.onPrimary,
                strokeWidth = Dimens.progressStroke
            )
            Spacer(Modifier.width(12.dp))
            AppText("Procesando…",
                fontWeight = FontWeight.Bold)
        }
        st.errorConfirmar -> {
            AppIcon(AppIcons.refresh, contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(10.dp))
            AppText("Reintentar",
                fontWeight = FontWeight.Bold)
        }
        else -> {
            AppIcon(AppIcons.shoppingCart, contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(10.dp))
            // The total is formatted with enQ, which turns the BigDecimal into the currency text
            // with its symbol.
            AppText(
                "Confirmar venta   ${st.total.enQ()}",
                fontWeight = FontWeight.Bold
            )
            // The F12 keycap is only drawn here, since keyHandler above reacts only to Escape and
            // Enter.
            Spacer(Modifier.width(8.dp))
            // Quick-action badge — kbd-style keycap
            AppText(
                text  = "F12",
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.onPrimary.copy(alpha = 0.18f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color       = cs.onPrimary.copy(alpha = 0.85f),
                fontWeight  = FontWeight.Bold,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

/** Label del boton del dialog de referencia vacia */
@Composable
private fun RowScope.DialogReferenciaVaciaLabel(
    referencia: String
) {
    // A reference made only of spaces also counts as blank and shows "Confirmar sin datos",
    // telling the user they are confirming without the data.
    AppText(
        if (referencia.isBlank()) "Confirmar sin datos" else "Confirmar"
    )
}

// Cuerpo del diálogo de referencia vacía: el campo (Enter confirma) y sus dos acciones.
@Composable
private fun dialogReferenciaVaciaContent(
    referencia: String,
    onReferencia: (String) -> Unit,
    foco: FocusRequester,
    label: String,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
) {
    Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        AppText("Falta la referencia", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // The preview handler runs before the field handles the key. Enter on KeyDown therefore
        // confirms with whatever is typed, blank included, and is consumed.
        AppTextField(
            value = referencia,
            onValueChange = onReferencia,
            label = label,
            modifier = Modifier.fillMaxWidth().focusRequester(foco).onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.Enter) { onConfirmar(); true } else false
            },
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
            AppTextButton(onClick = onDismiss) { AppText("Volver") }
            // Calls the same onConfirmar as Enter in the field, and only its label changes with
            // the typed reference.
            AppButton(onClick = onConfirmar) { DialogReferenciaVaciaLabel(referencia) }
        }
    }
}
