/*
 * Builds the Compose pieces of the cash register screen. These are the list wrapper, the station
 * detail panel, the shift detail panel, the dialogs to resolve a closing difference and to request
 * an openings report, and helpers for previews. Each piece reads CajasFisicasUiState or a smaller
 * state plus permission flags, and sends user actions out through callback holders or lambdas. The
 * estado extension turns the string fields of a shift's opening into TurnoCajaEstado. Both the
 * shift panel and the resolve dialog use estadosResolucionPara to decide whether a difference can
 * be resolved.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.datetime.LocalDate

// Piezas que CajasFisicasScreen llama y que no existen con otro nombre: el panel de detalle de la
// estación y de un turno, sus diálogos y las piezas de las vistas previas.

internal typealias AperturaContenidoP = @Composable (Modifier) -> Unit

/** Estado del turno abierto en el panel, leído de su apertura. */
enum class TurnoCajaEstado { ABIERTA, PAUSADA, CERRADO, DIFERENCIA_PENDIENTE }

/**
 * Returns null until the opening is loaded. Open and paused are checked before the difference
 * status, so a paused shift with a pending review reads PAUSADA. A closed shift with
 * diferenciaEstado PENDIENTE_REVISION gives DIFERENCIA_PENDIENTE, and any other combination,
 * including unknown strings, falls to CERRADO.
 */
val TurnoDetalleState.estado: TurnoCajaEstado?
    get() {
        val a = apertura ?: return null
        return when {
            a.estadoApertura == "ABIERTA" -> TurnoCajaEstado.ABIERTA
            a.estadoApertura == "PAUSADA" -> TurnoCajaEstado.PAUSADA
            a.diferenciaEstado == "PENDIENTE_REVISION" -> TurnoCajaEstado.DIFERENCIA_PENDIENTE
            else -> TurnoCajaEstado.CERRADO
        }
    }

/**
 * Wraps Listado in a Column that carries the caller's base modifier.
 */
@Composable
internal fun CajasFisicasMainContent(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    baseInputModifier: Modifier,
) {
    Column(baseInputModifier) { Listado(state = state, actions = actions, permisos = permisos) }
}

// ── Detalle de la estación ──────────────────────────────────────────────────

@Composable
internal fun CajaFisicaDetalleContent(
    state: CajasFisicasUiState,
    callbacks: CajaDetalleCallbacks,
    permisos: PermisosDetalleCaja,
    modifier: Modifier = Modifier,
) {
    // The detail column scrolls vertically, so long data and the action buttons stay reachable in
    // a short panel.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val caja = state.detalle
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            AppText(caja?.nombre ?: "Estación", style = ty.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface, modifier = Modifier.weight(1f))
            // Reload is disabled while the detail is loading.
            AppToolbarButton(onClick = callbacks.onRecargar, label = "Recargar", icon = AppIcons.refresh, enabled = !state.isDetalleLoading)
            AppIconButton(callbacks.onCerrar) { AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurface) }
        }
        AppDivider()
        // Permission is checked first, so without it neither data nor errors show. An error shows
        // only when no station is loaded, which keeps a previously loaded station visible if a
        // later reload fails.
        when {
            !permisos.verDetalle -> AppText("No tienes permiso para ver el detalle.", color = cs.onSurfaceVariant)
            caja == null && state.detalleError != null -> ErrorStateView(description = state.detalleError, onRefresh = callbacks.onRecargar)
            caja == null -> AppText("Cargando…", color = cs.onSurfaceVariant)
            else -> CajaDetalleDatos(caja)
        }
        // The when has no else branch, so it must cover every AvisoArchivo case. A saved file
        // shows its name, and a failure shows its message in the error color.
        state.exportAviso?.let { aviso ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    when (aviso) {
                        is AvisoArchivo.Listo -> "Reporte guardado: ${aviso.nombre}"
                        is AvisoArchivo.Error -> aviso.mensaje
                    },
                    style = ty.bodySmall,
                    color = if (aviso is AvisoArchivo.Error) cs.error else cs.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                AppIconButton(callbacks.onCerrarAvisoExportacion) { AppIcon(AppIcons.close, "Cerrar aviso", tint = cs.onSurfaceVariant) }
            }
        }
        // Each action button depends on its own permission. The shift closing button also needs a
        // loaded turno.
        if (permisos.verHistorial) AppButton(onClick = callbacks.onHistorial, text = "Historial de aperturas", variant = AppButtonVariant.SECONDARY, modifier = Modifier.fillMaxWidth())
        if (permisos.exportar) AppButton(onClick = callbacks.onReporte, text = "Reporte de aperturas", variant = AppButtonVariant.SECONDARY, modifier = Modifier.fillMaxWidth())
        if (permisos.editar && state.turno != null) AppButton(onClick = callbacks.onEditar, text = "Cierre del turno", modifier = Modifier.fillMaxWidth())
    }
}

/**
 * This composable has no layout of its own, so its rows go straight into the caller's Column and
 * take its spacing. Required fields show "—" when null, and optional ones are omitted.
 */
@Composable
private fun CajaDetalleDatos(caja: CajaFisicaResponse) {
    InfoFila(icon = AppIcons.pointOfSale, etiqueta = "Código", valor = caja.codigo)
    caja.ubicacionDescriptiva?.let { InfoFila(etiqueta = "Ubicación", valor = it) }
    InfoFila(etiqueta = "Estado", valor = caja.estado ?: "—")
    InfoFila(etiqueta = "Operación", valor = caja.estadoOperativo ?: "—")
    InfoFila(etiqueta = "Modo de dispositivo", valor = caja.modoDispositivo ?: "—")
    caja.dispositivoNombre?.let { InfoFila(etiqueta = "Dispositivo", valor = it) }
    caja.fuenteEfectivoNombre?.let { InfoFila(icon = AppIcons.paid, etiqueta = "Efectivo", valor = it) }
    caja.fuenteTarjetaNombre?.let { InfoFila(etiqueta = "Tarjeta", valor = it) }
    caja.fuenteTransferenciaNombre?.let { InfoFila(etiqueta = "Transferencia", valor = it) }
}

// ── Detalle de un turno del historial ───────────────────────────────────────

@Composable
internal fun DetalleTurnoPanel(
    state: CajasFisicasUiState,
    callbacks: DetalleTurnoCallbacks,
    puedeVerReporteCierre: Boolean,
    puedeResolverDiferencia: Boolean,
    modifier: Modifier = Modifier,
) {
    // The panel shows one shift from the history, with a back button, a reload button and its
    // opening data.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val turno = state.turno
    val a = turno?.apertura
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            AppIconButton(callbacks.onVolver) { AppIcon(AppIcons.arrowBack, "Volver", tint = cs.onSurface) }
            // The title uses the shift number, then the opening id, and shows just "Turno " when
            // both are missing.
            AppText("Turno ${a?.numeroTurno ?: turno?.aperturaId ?: ""}", style = ty.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface, modifier = Modifier.weight(1f))
            // Reload is enabled unless isLoading is true, so a null turno counts as not loading.
            AppToolbarButton(onClick = callbacks.onRecargar, label = "Recargar", icon = AppIcons.refresh, enabled = turno?.isLoading != true)
        }
        AppDivider()
        when {
            // A null opening with a non-null turno error can only happen when turno exists, which
            // allows turno.error without a null check.
            a == null && turno?.error != null -> ErrorStateView(description = turno.error, onRefresh = callbacks.onRecargar)
            a == null -> AppText("Cargando…", color = cs.onSurfaceVariant)
            else -> {
                InfoFila(icon = AppIcons.person, etiqueta = "Cajero", valor = a.nombreCajero ?: "—")
                InfoFila(etiqueta = "Estado", valor = etiquetaTurno(a.estadoApertura))
                InfoFila(icon = AppIcons.calendarToday, etiqueta = "Apertura", valor = formatFechaLarga(a.fechaHoraApertura))
                a.fechaHoraCierre?.let { InfoFila(etiqueta = "Cierre", valor = formatFechaLarga(it)) }
                InfoFila(icon = AppIcons.paid, etiqueta = "Monto inicial", valor = a.montoInicialDeclarado.formatCurrencyWithSymbol())
                a.montoCierreCalculado?.let { InfoFila(etiqueta = "Esperado al cierre", valor = it.formatCurrencyWithSymbol()) }
                a.montoCierreDeclarado?.let { InfoFila(etiqueta = "Declarado al cierre", valor = it.formatCurrencyWithSymbol()) }
                // The difference is shown signed through firmado and colored by colorDiferencia.
                a.diferenciaCierre?.let { InfoFila(etiqueta = "Diferencia", valor = it.firmado(), valueColor = colorDiferencia(it)) }
                a.diferenciaEstado?.let { InfoFila(etiqueta = "Revisión", valor = it) }
                a.diferenciaJustificacion?.let { InfoFila(etiqueta = "Justificación", valor = it) }
                turno.resumen?.let { r ->
                    InfoFila(etiqueta = "Ingresos", valor = r.totalIngresos.formatCurrencyWithSymbol())
                    InfoFila(etiqueta = "Egresos", valor = r.totalEgresos.formatCurrencyWithSymbol())
                }
                // The closing report is offered only for a shift that has a closing time, and only
                // with permission. It is disabled while its report is loading.
                if (puedeVerReporteCierre && a.fechaHoraCierre != null) {
                    AppButton(onClick = callbacks.onReporte, text = "Reporte de cierre", enabled = !turno.isLoadingReporte, variant = AppButtonVariant.SECONDARY, modifier = Modifier.fillMaxWidth())
                }
                // The button appears only when estadosResolucionPara offers at least one target
                // for the current status. The dialog builds its choices from the same call, so it
                // never opens empty.
                if (puedeResolverDiferencia && estadosResolucionPara(a.diferenciaEstado).isNotEmpty()) {
                    AppButton(onClick = callbacks.onResolver, text = "Resolver diferencia", modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

// ── Diálogos ────────────────────────────────────────────────────────────────

@Composable
internal fun ResolverDiferenciaDialog(
    turno: AperturaCajaResponse,
    estado: ResolverDiferenciaState,
    onEstadoChange: (String) -> Unit,
    onJustificacionChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // One button is drawn for each (value, label) pair, and the chosen value is highlighted as
    // Primary. The justification field shows the allowed length in its label, but its length is
    // not checked here.
    val cs = AppTheme.colorScheme
    AppDialog(onDismissRequest = onDismiss) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Resolver diferencia", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            turno.diferenciaCierre?.let { AppText("Diferencia: ${it.firmado()}", color = colorDiferencia(it)) }
            estadosResolucionPara(turno.diferenciaEstado).forEach { (valor, etiqueta) ->
                AppButton(
                    onClick = { onEstadoChange(valor) },
                    text = etiqueta,
                    variant = if (estado.nuevoEstado == valor) AppButtonVariant.Primary else AppButtonVariant.SECONDARY,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            AppTextField(
                estado.justificacion,
                onJustificacionChange,
                label = "Justificación ($MIN_JUSTIFICACION–$MAX_JUSTIFICACION caracteres)",
                singleLine = false,
                modifier = Modifier.fillMaxWidth(),
            )
            estado.error?.let { AppText(it, color = cs.error) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                AppButton(onClick = onDismiss, text = "Cancelar", variant = AppButtonVariant.SECONDARY, enabled = !estado.isSubmitting)
                // Confirm needs a chosen state and no submission in progress. Cancel is disabled
                // only while submitting.
                AppButton(onClick = onConfirmar, text = "Confirmar", enabled = !estado.isSubmitting && estado.nuevoEstado.isNotBlank())
            }
        }
    }
}

@Composable
internal fun ReporteAperturasDialog(
    hoy: LocalDate,
    isGenerando: Boolean,
    error: String?,
    onGenerar: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both dates start as hoy in ISO form. They reset whenever hoy changes and otherwise keep what
    // the user typed across recompositions.
    var desde by remember(hoy) { mutableStateOf(hoy.toString()) }
    var hasta by remember(hoy) { mutableStateOf(hoy.toString()) }
    AppDialog(onDismissRequest = onDismiss) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Reporte de aperturas y cierres", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            AppTextField(desde, { desde = it }, label = "Desde (AAAA-MM-DD)", enabled = !isGenerando, modifier = Modifier.fillMaxWidth())
            AppTextField(hasta, { hasta = it }, label = "Hasta (AAAA-MM-DD)", enabled = !isGenerando, modifier = Modifier.fillMaxWidth())
            error?.let { AppText(it, color = AppTheme.colorScheme.error) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                AppButton(onClick = onDismiss, text = "Cancelar", variant = AppButtonVariant.SECONDARY, enabled = !isGenerando)
                // The dates are trimmed and passed on as plain strings. Checking their format is
                // left to onGenerar.
                AppButton(onClick = { onGenerar(desde.trim(), hasta.trim()) }, text = if (isGenerando) "Generando…" else "Generar PDF", enabled = !isGenerando)
            }
        }
    }
}

// ── Piezas de las vistas previas ────────────────────────────────────────────

internal fun cajaDetalleEjemplo() = CajaFisicaResponse(
    id = 1L, codigo = "CAJA-01", nombre = "Mostrador principal", modoDispositivo = "FIJO",
    estado = "ACTIVA", estadoOperativo = "EN_OPERACION", fuenteEfectivoNombre = "Caja chica",
)

/**
 * Renders the screen with the station detail always present in the panel slot. Every detail
 * permission is set to true, and only the close callback is supplied.
 */
@Composable
internal fun PanelMaestroDetalleScreen(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    actionResults: SharedFlow<String>,
    onCierrePanel: () -> Unit,
    listState: LazyListState,
) = CajasFisicasContent(state, actions, permisos) { m ->
    CajaFisicaDetalleContent(state, CajaDetalleCallbacks(onCerrar = onCierrePanel), PermisosDetalleCaja(true, true, true), m)
}

/**
 * Renders the same screen with an empty panel slot, so only the list area has content.
 */
@Composable
internal fun SinPanelLayout(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    listState: LazyListState,
) = CajasFisicasContent(state = state, actions = actions, permisos = permisos, panel = {})
