// Otra versión de piezas del historial de movimientos (filtro por TipoMovimiento; panel mensual de
// FuentesDineroViewModel), fuera del build: movidas tal cual desde MovimientoHistorialPanel.kt y
// MovimientoHistorialPanelKt.kt.
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTextTokens
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTokens
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckboxRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogActions
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoader
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.EntityListSkeleton
import com.gartadex.TiendaAppSaaS.ui.common.components.Section
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draw.clip
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import java.util.Calendar
import java.util.Locale

/**
 * Body of the history filter dialog. The chips change only draft, which the caller holds, through
 * onToggle and onLimpiar. The selection takes effect only through onAplicar, and the Aplicar
 * button is enabled only while puedeAplicar is true.
 */
@Composable
private fun MovimientoFiltroDialog(
    colorScheme: ColorScheme,
    draft: Set<TipoMovimiento>,
    onLimpiar: () -> Unit,
    onToggle: (TipoMovimiento) -> Unit,
    onDismiss: () -> Unit,
    onAplicar: () -> Unit,
    puedeAplicar: Boolean
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        // The title takes all remaining width through weight(1f), which pushes the optional
        // Limpiar button to the right edge of the row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = "Filtrar historial",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.titleLarge,
                color = colorScheme.onSurface
            )
            // The clear action is only offered once something is selected
            if (draft.isNotEmpty()) {
                AppTextButton(onClick = onLimpiar) { AppText(text = "Limpiar") }
            }
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            // The icon has a null contentDescription, so screen readers skip it and read only the
            // section label beside it.
            AppIcon(
                AppIcons.swapVert,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = colorScheme.onSurfaceVariant
            )
            AppText(
                text = "Tipo de operación",
                style = AppTheme.typography.labelLarge,
                color = colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold
            )
        }

        // FlowRow wraps the options onto new lines when they do not fit the dialog width, with the
        // same gap across and down.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // The options receive both draft and onToggle, so they show and change the pending
            // selection.
            filtroDialogOpciones(draft, onToggle)
        }

        // Both actions are packed against the end of the row, with Cancelar placed before the
        // primary button.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppTextButton(onClick = onDismiss) { AppText(text = "Cancelar") }
            // The label comes from filtroDialogAplicarTexto(draft), so it is recomputed whenever
            // the selection changes.
            AppButton(onClick = onAplicar, enabled = puedeAplicar) { filtroDialogAplicarTexto(draft) }
        }
    }
}

// ── 5. Panel principal ────────────────────────────────────────────────────────
//
//  Estado que controla el sub-modal encadenado desde el grid del día:
//    null              → sin sub-modal
//    RegistrarMovimiento → modal de registro de ingreso/egreso (en el mess)
//    HistorialDelDia   → lista de movimientos del día (en el mess)
//    MessTransferencia → diálogo MESS al abrir transferencia desde este panel
//    MessRetiro        → diálogo MESS al abrir retiro desde este panel
private sealed interface HistorialSubModal {
    /**
     * None of these states carries data. The preset values for the registration dialog live in the
     * contexto* variables instead, so those variables must be set before subModal changes.
     */
    data object RegistrarMovimiento : HistorialSubModal
    data object HistorialDelDia     : HistorialSubModal
    data object MessTransferencia   : HistorialSubModal
    data object MessRetiro          : HistorialSubModal
}

/**
 * Monthly movement history panel. A month selector and a calendar grid feed local functions that
 * fill the contexto* variables and then set subModal. While subModal is non-null, the matching
 * dialog replaces the grid; dismissing a dialog sets subModal back to null and the grid returns. A
 * movement dropped onto the panel, or its detail, opens in an AlertDialog driven by filAbierta,
 * which sits outside the Column.
 */
@Composable
fun MovimientoHistorialPanel(
    uiState  : FuentesDineroUiState,
    viewModel: FuentesDineroViewModel,
    modifier : Modifier = Modifier
) {
    // Empezamos mostrando el mes más reciente que tenga datos (mes del último movimiento).
    val mesInicial = remember(uiState.registros) {
        // Calendar.MONTH counts from zero, hence the + 1. A month value of 2 is formatted as
        // "-03", and the year is zero-padded to four digits. When there are no registros, or the
        // first moment does not parse, the month comes from fechaActualMesISO().
        uiState.registros.firstOrNull()?.let { reg ->
            parsearFechaGrid(reg.momentoRegistro)?.let { d ->
                String.format(Locale.getDefault(), "%04d-%02d",
                    d.get(Calendar.YEAR), d.get(Calendar.MONTH) + 1)
            }
        } ?: fechaActualMesISO()
    }
    // rememberSaveable has no keys here, so mesInicial is read only when the state is first
    // created. Later changes to registros do not move the visible month; only the selector does.
    var mesVisible by rememberSaveable { mutableStateOf(mesInicial) }
    // Set only by abrirHistorialDia, together with the HistorialDelDia sub-modal, and it survives
    // recreation.
    var diaSeleccionado by rememberSaveable { mutableStateOf<String?>(null) }
    // Estado del sub-modal encadenado
    var subModal              by rememberSaveable { mutableStateOf<HistorialSubModal?>(null) }
    // A non-null value shows the detail AlertDialog. It is set by a successful drop and cleared by
    // every button and by dismissal. Because it uses plain remember, it is lost on recreation.
    var filAbierta            by remember { mutableStateOf<FilaFuente?>(null) }
    // Contexto heredado desde el grid para el registro de movimiento
    var contextoMomento       by remember { mutableStateOf<String?>(null) }
    // Used, ahead of the moment, as the session key for the registration dialog.
    var contextoNumeroPedido  by remember { mutableStateOf<String?>(null) }
    // Unlike the other context fields, the maximum amount survives recreation; it is reset to 0.0
    // by abrirRegistroEnMess, registrarFaltante or a new grid operation.
    var contextoMontoMax      by rememberSaveable { mutableDoubleStateOf(0.0) }
    // Only abrirRegistroEnMess writes this value, resetting it to null. registrarFaltante and
    // abrirRegistroOperacion leave it unchanged.
    var contextoFuenteId      by remember { mutableStateOf<String?>(null) }
    // When non-null, the registration dialog is preset to this type and also asked to block
    // sources that do not match it.
    var contextoTipoEsperado  by remember { mutableStateOf<TipoMovimientoFuente?>(null) }
    // Navega hacia el historial del día desde el grid de movimientos
    fun abrirHistorialDia(dia: String) {
        // The day is stored before the sub-modal switches, so the day view never opens without a
        // day.
        diaSeleccionado = dia
        subModal = HistorialSubModal.HistorialDelDia
    }
    // Permite registrar un movimiento faltante desde la vista del día
    fun registrarFaltante(config: DiaConfigFuentesDinero) {
        // cierra el historial del día y precarga el contexto para el nuevo registro
        contextoMomento      = "${config.fecha}T12:00:00"
        // For a fecha F the order number becomes "FALTANTE-F". The moment is set to midday of that
        // date, and that string also becomes the session key.
        contextoNumeroPedido = "FALTANTE-${config.fecha}"
        // No amount cap is carried over when registering a missing entry.
        contextoMontoMax     = 0.0
        // A config without an expected type yields null here, which leaves the dialog's source
        // list unrestricted.
        contextoTipoEsperado = config.tipoEsperado?.toTipoFuente()
        subModal = HistorialSubModal.RegistrarMovimiento
    }
    // A manual registration clears all five context fields, so nothing left over from an earlier
    // grid or missing-entry flow is preset. sessionKey then falls back to "manual", and the extra
    // day option is not shown because contextoMomento is null.
    fun abrirRegistroEnMess() {
        contextoMomento       = null
        contextoNumeroPedido  = null
        contextoMontoMax      = 0.0
        contextoFuenteId      = null
        contextoTipoEsperado  = null
        subModal              = HistorialSubModal.RegistrarMovimiento
    }
    // Preset for an operation opened from the grid. montoMaximo defaults to 0.0 when the grid
    // passes none.
    fun abrirRegistroOperacion(
        preferenciaTipo: TipoMovimientoFuente,
        momento: String?,
        numeroPedido: String?,
        montoMaximo: Double = 0.0
    ) {
        contextoMomento      = momento
        contextoNumeroPedido = numeroPedido
        contextoMontoMax     = montoMaximo
        // AJUSTE becomes null, so an adjustment opens with no preset type and no source blocking.
        // Every other type is kept and turns blocking on.
        contextoTipoEsperado = when (preferenciaTipo) {
            TipoMovimientoFuente.AJUSTE -> null
            else -> preferenciaTipo
        }
        // The sub-modal is switched last, after all context fields are written, so the dialog
        // reads the new values when it composes.
        subModal             = HistorialSubModal.RegistrarMovimiento
    }
    // clip comes before background and border, so both follow the rounded 10.dp corners.
    // dragAndDropTarget comes before padding, so the padded edge also accepts drops.
    // shouldStartDragAndDrop lets the panel take part only in drags whose clip data passes
    // esMovimientoFuenteDrag.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp))
            // Solo acepta arrastres de movimientos; el detalle se abre al soltar.
            .dragAndDropTarget(
                shouldStartDragAndDrop = { event ->
                    event.dragClipData()?.esMovimientoFuenteDrag() == true
                },
                target = remember(uiState.registros, mesVisible) {
                    // The target is remembered with registros and mesVisible as keys, so it is
                    // rebuilt whenever either changes. Without those keys, onDrop would keep
                    // searching the list and month captured at the first composition.
                    object : DragAndDropTarget {
                        override fun onDrop(event: DragAndDropEvent): Boolean {
                            // Returning false reports the drop as not handled.
                            val clipData = event.dragClipData() ?: return false
                            // The dragged entry is looked up in the current registros and limited
                            // to the visible month. If no entry matches, the drop is rejected and
                            // no detail opens.
                            val origen = clipData.recuperarMovimientoFuenteDrag(uiState.registros)
                                ?.filtrarPorMes(mesVisible)
                                ?.firstOrNull()
                                ?: return false
                            // Only the first match is converted and shown.
                            filAbierta = origen.toFilaFuente()
                            return true
                        }
                    }
                }
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // ── Encabezado ────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = "Historial de movimientos",
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Vista mensual agrupada por fecha. La columna \"Día\" del inventario se revisa dentro del día desde los íconos: + registra, boca abre, ojo muestra la fila.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Opens the same clean registration as the selector's "today" action, with no preset
            // context.
            TextoBoton(onClick = { abrirRegistroEnMess() }) { Text("Registrar movimiento") }
        }

        // ── Navegador de mes ──────────────────────────────────────────────────
        SelectorMesHistorial(
            periodo      = mesVisible,
            onPeriodoChange = { mesVisible = it },
            onAbrirHoy      = { abrirRegistroEnMess() }
        )

        Text(
            text = "Se muestran los movimientos registrados ese día y el ícono ° representa el balance acumulado de ese día.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // ── Sub-modales ───────────────────────────────────────────────────────
        if (subModal is HistorialSubModal.RegistrarMovimiento) {
            // Picks the first non-null value. After registrarFaltante it is the "FALTANTE-" order
            // number; after a grid operation it is the order number or the moment; after
            // abrirRegistroEnMess it is "manual".
            val sessionKey = contextoNumeroPedido ?: contextoMomento ?: "manual"
            // extraOptionsContent returns early when there is no preset moment. Otherwise it cuts
            // the moment to its first 10 characters, the date part of the ISO string. Its button
            // calls registrarFaltante with only that fecha, which reloads the context and keeps
            // this dialog open.
            RegistrarMovimientoDialog(
                state                  = uiState,
                preferenciaTipo        = contextoTipoEsperado,
                preferenciaFuenteId    = contextoFuenteId,
                preferenciaMonto       = contextoMontoMax,
                preferenciaMomento     = contextoMomento,
                preferenciaNumeroPedido = contextoNumeroPedido,
                sessionKey             = sessionKey,
                modoForm               = ModoFormRegistroFuente.MOVIMIENTO,
                bloquearFuentesNoCoincidentes = contextoTipoEsperado != null,
                confirmText            = "Registrar",
                onConfirm              = { nombre, monto, moneda, destino, momento, numPedido, comentario, tipo, modo, idTransferencia, fuenteId, tag ->
                    viewModel.registrarMovimiento(nombre, monto, moneda, destino, momento, numPedido, comentario, tipo, modo, idTransferencia, fuenteId, tag)
                },
                onDismiss              = { subModal = null },
                onOpenTipoCambio       = { viewModel.actualizarTipoCambio(it) },
                extraOptionsContent    = {
                    val d = contextoMomento?.take(10) ?: return@RegistrarMovimientoDialog
                    TextButton(onClick = { registrarFaltante(
                        DiaConfigFuentesDinero(fecha = d)
                    ) }) {
                        Text("Abrir historial del día", style = MaterialTheme.typography.labelMedium)
                    }
                }
            )
        }
        // Transfer dialog. onSuccess is passed through untouched to registrarTransferencia, and
        // dismissal sets subModal back to null.
        if (subModal is HistorialSubModal.MessTransferencia) {
            MessTransferenciaDialog(
                state = uiState,
                onConfirm = { fuenteOrigenId, metodoDestino, bancoDestino, monto, comentario, onSuccess ->
                    viewModel.registrarTransferencia(
                        fuenteOrigenId = fuenteOrigenId,
                        metodoPagoDestino = metodoDestino,
                        bancoDestinoId = bancoDestino,
                        monto = monto,
                        comentario = comentario,
                        onSuccess = onSuccess
                    )
                },
                onDismiss = { subModal = null },
                onOpenTipoCambio = { viewModel.actualizarTipoCambio(it) }
            )
        }
        // Withdrawal dialog. The chosen fecha goes to the view model as fechaSalidaCaja, together
        // with the source, the amount and onSuccess.
        if (subModal is HistorialSubModal.MessRetiro) {
            MessRetiroDialog(
                state = uiState,
                onConfirm = { fuenteOrigenId, monto, fecha, onSuccess ->
                    viewModel.registrarRetiro(
                        fuenteOrigenId = fuenteOrigenId,
                        monto = monto,
                        fechaSalidaCaja = fecha,
                        onSuccess = onSuccess
                    )
                },
                onDismiss = { subModal = null }
            )
        }
        // These only switch the sub-modal and leave the contexto* fields as they are, because the
        // transfer and withdrawal dialogs do not read them.
        val abrirTransferencia: () -> Unit = { subModal = HistorialSubModal.MessTransferencia }
        val abrirRetiro: () -> Unit = { subModal = HistorialSubModal.MessRetiro }

        // ── Grid mensual ──────────────────────────────────────────────────────
        if (subModal == null) {
            // The grid is drawn only while subModal is null, so opening any sub-modal takes its
            // place. Its day, operation and missing-entry callbacks feed the local functions
            // above, which set the context and then the sub-modal.
            MesInventarioGrid(
                registros         = uiState.registros,
                periodo           = mesVisible,
                heredarOperaciones = false,
                heredarConteos     = false,
                montosReales       = false,
                zonaHoraria        = uiState.zonaHoraria,
                onAbrirDia         = { abrirHistorialDia(it) },
                onAbrirOperacion   = { tipo, momento, numeroPedido, montoMaximo ->
                    abrirRegistroOperacion(tipo, momento, numeroPedido, montoMaximo)
                },
                onRegistrarFila    = { true },
                onRegistrarFaltante = { registrarFaltante(it) },
                onAbrirTransferencia = abrirTransferencia,
                onAbrirRetiro      = abrirRetiro
            )
        }
    }

    // ── Detalle ampliado de un movimiento ─────────────────────────────────────
    filAbierta?.let { fila ->
        AlertDialog(
            onDismissRequest = { filAbierta = null },
            title   = { Text("Detalle de movimiento") },
            text    = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The detail rows show fixed fields first and optional ones after. The raw
                    // moment is shown as stored, and its first 10 characters are what the confirm
                    // button uses to open that day.
                    DetalleLinea("Fecha y hora",  fila.momento)
                    DetalleLinea("Fuente",         fila.fuente)
                    // The type label falls back from etiqueta to the raw description and then to
                    // "NORMAL", so the row always has text.
                    DetalleLinea("Tipo",           fila.tipo?.etiqueta ?: fila.descripcionTipoRaw ?: "NORMAL")
                    // The currency code comes first, followed by the amount formatted by
                    // formatearMontoGrid for that same currency.
                    DetalleLinea("Monto",          "${fila.moneda} ${formatearMontoGrid(fila.monto, fila.moneda)}")
                    // Observación is skipped when it is null or blank. The order number and
                    // destination rows below are skipped only when null, so a blank value still
                    // shows an empty row.
                    fila.observacion?.takeIf { it.isNotBlank() }?.let { DetalleLinea("Observación", it) }
                    fila.numeroPedido?.let         { DetalleLinea("N° Pedido",    it) }
                    fila.destinoTransferencia?.let { DetalleLinea("Destino",      it) }
                    // Only the first 8 characters of the transfer ID are shown. A shorter ID is
                    // shown in full.
                    fila.idTransferencia?.take(8)?.let { DetalleLinea("ID Transferencia", it) }
                }
            },
            confirmButton = {
                // Abrir historial del día correspondiente desde el detalle
                TextoBoton(onClick = {
                    filAbierta = null
                    fila.momento?.take(10)?.let { abrirHistorialDia(it) }
                }) { Text("Abrir historial del día") }
            },
            dismissButton = {
                BotonBasico(onClick = { filAbierta = null }) { Text("Cerrar") }
            }
        )
    }
}
