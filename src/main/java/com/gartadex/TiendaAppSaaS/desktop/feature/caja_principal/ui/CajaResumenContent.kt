/*
 * Renders the cash register summary screen of the desktop app with Compose. CajaResumenSection
 * connects a CajaResumenViewModel to the UI. It reloads data when the opening changes, keeps
 * server-sent events on while it is composed, collects the UI state and builds one
 * CajaResumenAcciones per view model. CajaResumenContent lays out the screen from that state: KPI
 * cards, the close card, quick actions, a tabbed and searchable transactions card, and a detail
 * panel chosen by state.detalle. Every table goes through the generic Tabla. Tabla sorts rows
 * inside each group, tracks the focused row by key, handles the arrow and Enter keys, and emits
 * rows through cuerpoTabla and filas. TransaccionesCard shares one FocosTabla through
 * LocalFocosTabla, so the search field and the table use the same focus requesters.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetallePanel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.documento
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.nombreVisible
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.OrigenMovimiento
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import java.math.BigDecimal
import java.text.Normalizer
import java.util.Locale

/**
 * Masked text shown in place of an amount while amounts are hidden.
 */
private const val MONTO_OCULTO = "Q \u2022\u2022\u2022\u2022"

/**
 * Static composition local that defaults to null. Tabla reads it and creates its own
 * FocusRequester when nothing provides one. TransaccionesCard provides a remembered FocosTabla
 * here.
 */
private val LocalFocosTabla: ProvidableCompositionLocal<FocosTabla?> = staticCompositionLocalOf { null }

// Sección de resumen de caja: carga los datos de la apertura, observa el estado de UI
// y arma las acciones.
@Composable
fun CajaResumenSection(
    viewModel: CajaResumenViewModel,
    apertura: AperturaCajaResponse?,
    detalles: CajaResumenDetalles,
    onVerSinSubir: () -> Unit,
    onCerrarCaja: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The effect is keyed only on the opening id and its state, so a new opening or a state change
    // triggers viewModel.cargar again. Any other change inside the apertura object does not. When
    // a key changes, Compose cancels the running coroutine before it starts the new one.
    LaunchedEffect(apertura?.id, apertura?.estadoApertura) {
        viewModel.cargar(apertura)
    }
    // Activation and deactivation stay paired. Events are switched on once per view model instance
    // and switched off when the section leaves composition or gets a different view model.
    DisposableEffect(viewModel) { viewModel.activarSse(); onDispose { viewModel.desactivarSse() } }
    // Each new value emitted by uiState recomposes this section and everything below it with the
    // latest state.
    val state by viewModel.uiState.collectAsState()
    // rememberUpdatedState: las acciones viven en un `remember` que no se recrea con cada
    // recomposición, así que guardar `onVerSinSubir`/`onCerrarCaja` directamente dejaría
    // un lambda obsoleto. El estado actualizado siempre apunta a la referencia vigente y
    // se lee recién en el momento de invocarlo.
    val alVerSinSubirActualizado = rememberUpdatedState(onVerSinSubir)
    val alCerrarCajaActualizado = rememberUpdatedState(onCerrarCaja)
    // The actions object is created once per view model, so the lambdas passed down keep their
    // identity across recompositions. Later remember blocks in the tables are keyed on acciones,
    // and they would otherwise rebuild on every frame.
    val acciones = remember(viewModel) {
        CajaResumenAcciones.de(
            viewModel,
            { alVerSinSubirActualizado.value() },
            { alCerrarCajaActualizado.value() }
        )
    }

    CajaResumenContent(
        state = state,
        acciones = acciones,
        detalles = detalles,
        modifier = modifier
    )
}

@Composable
fun CajaResumenContent(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    detalles: CajaResumenDetalles,
    modifier: Modifier = Modifier,
) {
    // The fixed rows take their natural height, and the transactions card takes weight 1f, so it
    // gets whatever height remains above the detail panel.
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Cifras del turno, cierre, montos visibles y acciones rápidas sobre la tabla.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Kpis always returns three entries. Together with the close card, the row holds four
            // cards of equal width, since every card gets weight 1f. The second element of each
            // pair is the card's click handler, or null for a card that does nothing on click.
            for ((kpi, onClick) in Kpis(state, acciones.onVerSinSubir)) KpiCard(kpi, state.tieneApertura, onClick, Modifier.weight(1f))
            CerrarCajaCard(state.tieneApertura, acciones.onCerrarCaja, Modifier.weight(1f))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Flips state.montosVisibles. Kpis reads that flag to mask the sales, expense and
            // unsynced amounts.
            AppTextButton(onClick = acciones.onAlternarMontos, text = if (state.montosVisibles) "Ocultar montos" else "Mostrar montos")
            AppTextButton(onClick = acciones.onRefresh, text = "Actualizar")
        }
        // Whether the internal consumption button appears is decided by whoever builds
        // CajaResumenDetalles, not by the state.
        AccionesRow(state, detalles.consumoDisponible, acciones.onAccion)
        // The card gets the leftover height, so the table inside can fill it and scroll on its
        // own.
        AppElevatedCard(Modifier.weight(1f)) {
            TransaccionesCard(state, acciones)
        }

        // Copying the property into a local value lets the `is` branches below smart-cast it. A
        // smart cast is not available directly on a property of another class.
        val detalle = state.detalle
        when (detalle) {
            // ── Detalle del movimiento seleccionado -----------------------
            is DetalleResumen.Movimiento -> AppElevatedCard {
                MovimientoDetalle(detalle.movimiento, acciones.onCerrarDetalle)
            }
            // Los demás detalles los arma quien abre la pantalla (CajaResumenDetalles).
            is DetalleResumen.Venta -> detalles.pedido(detalle.id, state.apertura?.id ?: 0L, state.avisoVentaProcesada, acciones.onCerrarDetalle, acciones.onPedidoConfirmado, Modifier.fillMaxWidth())
            is DetalleResumen.Gasto -> detalles.gasto(detalle.id, acciones.onCerrarDetalle, Modifier.fillMaxWidth())
            is DetalleResumen.Compra -> detalles.compra(detalle.id, acciones.onCerrarDetalle, Modifier.fillMaxWidth())
            is DetalleResumen.Accion -> detalles.accion(detalle.accion, state.cajaId ?: 0L, state.apertura?.id ?: 0L, acciones.onCerrarDetalle, { acciones.onAccionRegistrada(detalle.accion) }, Modifier.fillMaxWidth())
            // Cierre is an object, so this branch matches it by equality rather than by type.
            DetalleResumen.Cierre -> detalles.cierre(acciones.onCerrarDetalle, Modifier.fillMaxWidth())
            is DetalleResumen.Cotizacion -> CotizacionDetallePanel(
                state.cotizaciones.firstOrNull { it.id == detalle.id }, state.cotizacionDetalle, state.isLoadingCotizacionDetalle,
                state.errorCotizacionDetalle, acciones.onReintentarDetalleCotizacion, acciones.onCerrarDetalle, Modifier.fillMaxWidth(),
            )

            else -> {}
        }
    }
}

/**
 * Card in the primary color with a title and a single button that triggers onCerrarCaja.
 */
@Composable
private fun CerrarCajaCard(
    tieneApertura: Boolean,
    onCerrarCaja: () -> Unit,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppSurface(
        modifier = modifier,
        shape = AppTheme.shapes.large,
        color = cs.primary,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Cerrar caja",
                style = ty.titleMedium,
                color = cs.onPrimary,
                modifier = Modifier.weight(1f),
            )
            // Closing is allowed only while there is an opening.
            AppTonalButton(
                onClick = onCerrarCaja,
                modifier = Modifier,
                enabled = tieneApertura,
            ) {
                Text("Cerrar")
            }
        }
    }
}

/**
 * Composable only because it reads the theme colors. It builds the three KPI cards in display
 * order, left to right: sales, expenses and sync. Only the sync card ever gets a click handler,
 * and only while there are unsynced sales.
 */
@Composable
private fun Kpis(state: CajaResumenUiState, onVerSinSubir: () -> Unit): List<Pair<Kpi, (() -> Unit)?>> {
    val cs = AppTheme.colorScheme
    val montosVisibles = state.montosVisibles
    // Masking is checked before the error flag, so the dash for a failed total is shown only when
    // amounts are visible. For example, with amounts hidden and errorTotales true, the text is
    // still the masked value.
    fun mostrarOCensurar(valor: String, censurado: String): String = when {
        !montosVisibles           -> censurado
        state.errorTotales        -> "—"
        else                      -> valor
    }
    val gastosIconAccent = cs.error
    val sumSinSubir = state.ventasSinSubir
    val sumValue  = mostrarOCensurar(state.totalVentas.enQ(), "Q ••••")
    // The singular form is used only for a count of exactly 1, so 0 gets the plural, as in "0
    // transacciones".
    val sumCount  = "${state.countVentas} ${if (state.countVentas == 1) "transacción" else "transacciones"}"
    // Same precedence as mostrarOCensurar, but driven by errorGastos instead of errorTotales.
    val gastosVal = when {
        !montosVisibles     -> "Q ••••"
        state.errorGastos   -> "—"
        else                -> state.totalGastos.enQ()
    }
    // The count comes from state.gastos, while the expense table lists state.gastosDelTurno.
    val gastosCount = "${state.gastos.size} ${if (state.gastos.size == 1) "registro" else "registros"}"
    // For example, countVentas 10 and ventasSinSubir 3 gives "7 de 10".
    val sincronizadasValue = "${state.countVentas - sumSinSubir} de ${state.countVentas}"
    val sincronizadasSub = when {
        sumSinSubir > 0 -> {
            val montoStr = if (montosVisibles) {
                state.montoSinSubir.enQ()
            } else "Q ••••"
            "$sumSinSubir sin subir, $montoStr"
        }
        else -> "todo al día"
    }
    // While sales are pending, the card shows the sync icon and the warning accent. Otherwise it
    // shows the cloud icon and uses the default primary tint.
    val sincronizadasIcon    = if (sumSinSubir > 0) AppIcons.sync else AppIcons.cloud
    val sincronizadasAccent  = if (sumSinSubir > 0) cs.warningAccent else null
    // The list order is the order of the cards in the row. The last pair carries onVerSinSubir
    // only while something is pending.
    return listOf(
        Kpi("Ventas del turno",    sumValue,  sumCount,   AppIcons.attachMoney)                             to null,
        Kpi("Gastos del turno",
            value      = gastosVal,
            subtitle   = gastosCount,
            icon       = AppIcons.trendingDown,
            accentColor = gastosIconAccent)                                                                   to null,
        Kpi("Sincronizadas",       sincronizadasValue, sincronizadasSub, sincronizadasIcon,  sincronizadasAccent)
                                                                                                to if (sumSinSubir > 0) onVerSinSubir else null,
    )
}

// ── Acciones rápidas ──────────────────────────────────────────────────────────

@Composable
private fun AccionesRow(
    state: CajaResumenUiState,
    consumoDisponible: Boolean,
    onAccion: (AccionCaja) -> Unit,
) {
    // Null unless the open detail is a quick action, so no button is highlighted in that case.
    val accionActiva = (state.detalle as? DetalleResumen.Accion)?.accion
    // The list order is the order of the buttons. Consumption is inserted second only when
    // consumoDisponible is true, so the row has three or four buttons.
    val opciones = buildList {
        add(Triple(AccionCaja.GASTO, AppIcons.receiptLong, "Gasto"))
        if (consumoDisponible) add(Triple(AccionCaja.CONSUMO_INTERNO, AppIcons.inventory2, "Consumo"))
        add(Triple(AccionCaja.MOVIMIENTO, AppIcons.swapHoriz, "Movimiento"))
        add(Triple(AccionCaja.TRANSFERENCIA, AppIcons.syncAlt, "Transferir"))
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // Each button gets weight 1f, so the buttons split the row width evenly however many there
        // are.
        opciones.forEach { (opcion, icono, label) ->
            val contenido: @Composable RowScope.() -> Unit = {
                Icon(icono, contentDescription = null)
                Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                Text(label)
            }
            // The action whose detail is currently open is shown as a filled button
            if (opcion == accionActiva) {
                // Both variants are disabled when there is no opening. Clicking the highlighted
                // button calls onAccion with the same action again.
                AppButton(onClick = { onAccion(opcion) }, modifier = Modifier.weight(1f), enabled = state.tieneApertura, content = contenido)
            } else {
                AppTonalButton(onClick = { onAccion(opcion) }, modifier = Modifier.weight(1f), enabled = state.tieneApertura, content = contenido)
            }
        }
    }
}

// ── Kpis ────────────────────────────────────────────────────────────────────────────────────

private data class Kpi(
    val label: String,
    val value: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color? = null,
)

/**
 * Card showing an icon and label, a large value and a subtitle. onClick is passed straight to
 * AppElevatedCard, and null is used for the cards that do nothing on click.
 */
@Composable
private fun KpiCard(kpi: Kpi, tieneApertura: Boolean, onClick: (() -> Unit)?, modifier: Modifier) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(modifier = modifier, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Without an accent color, the icon uses primary and the value below uses onSurface.
            Icon(kpi.icon, contentDescription = null, tint = kpi.accentColor ?: cs.primary, modifier = Modifier.size(20.dp))
            Text(kpi.label, style = ty.labelLarge, color = cs.onSurfaceVariant)
        }
        // Without an open session the amounts are not meaningful
        Text(if (tieneApertura) kpi.value else "—", style = ty.headlineSmall, color = kpi.accentColor ?: cs.onSurface)
        // The subtitle is shown even without an opening, while the value above turns into a dash.
        Text(kpi.subtitle, style = ty.bodySmall, color = cs.onSurfaceVariant)
    }
}

/**
 * Draws the status strip that shows the cash register state, the sync queue and the FEL state.
 */
@Composable
private fun EstadoSistemaStrip(state: CajaResumenUiState) {
    // Three parallel branches choose text, icon and color for each chip from the same condition.
    val cs = AppTheme.colorScheme
    // Always adds the register chip and the sync chip. The FEL chip is added only when felActivo
    // is true, so the strip holds two or three entries.
    val estados = buildList {
        add(
            Triple(
                if (state.tieneApertura) "Caja abierta" else "Caja cerrada",
                if (state.tieneApertura) AppIcons.LockOpen else AppIcons.Lock,
                if (state.tieneApertura) cs.successGreen else cs.onSurfaceVariant
            )
        )
        // A count above zero shows "<n> en cola" with the warning color. Zero shows the all-synced
        // text in green.
        add(
            Triple(
                if (state.ventasSinSubir > 0) "${state.ventasSinSubir} en cola" else "Sync al día",
                if (state.ventasSinSubir > 0) AppIcons.Sync else AppIcons.Cloud,
                if (state.ventasSinSubir > 0) cs.warningAccent else cs.successGreen
            )
        )
        if (state.felActivo) add(Triple("FEL activo", AppIcons.Receipt, cs.successGreen))
    }

    // Semi-transparent rounded strip. Its entries are spaced evenly and each one keeps a single
    // line of text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh.copy(alpha = 0.6f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        estados.forEach { (texto, icono, color) ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(icono, null, modifier = Modifier.size(14.dp), tint = color)
                AppText(
                    texto,
                    color = color,
                    style = AppTheme.typography.labelMedium,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * The when is an exhaustive expression over TabResumen. Adding a tab value fails compilation until
 * a branch is added here.
 */
private fun iconoDeTab(tab: TabResumen): ImageVector = when (tab) {
    TabResumen.VENTAS -> AppIcons.ReceiptLong
    TabResumen.COTIZACIONES -> AppIcons.RequestQuote
    TabResumen.GASTOS -> AppIcons.MoneyOff
    TabResumen.COMPRAS -> AppIcons.ShoppingCart
    TabResumen.MOVIMIENTOS -> AppIcons.SwapHoriz
}

// Quita los acentos y pasa a minusculas para comparar textos de busqueda.
private fun String.normalizar(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
        .lowercase()

/**
 * q must already be normalized, as TransaccionesCard does before filtering. Each field is
 * normalized, and null fields count as empty text. For example, the query "jose" matches a client
 * named "José".
 */
private fun VentaResumenResponse.coincide(q: String) =
    listOf(nombreCliente, nombreReferencia, numeroDocumento, tipoVenta, modalidadPago)
        .any { it.orEmpty().normalizar().contains(q) }

/**
 * Also searches the document text built by documento() and the creator's name.
 */
private fun CotizacionResumenResponse.coincide(q: String) =
    listOf(documento(), nombreCliente, nombreReferencia, creadoPorNombre)
        .any { it.orEmpty().normalizar().contains(q) }

/**
 * These fields are non-null for expenses, so they are normalized without orEmpty.
 */
private fun GastoResumenResponse.coincide(q: String) =
    listOf(codigo, descripcion, categoriaNombre, cuentaContableNombre)
        .any { it.normalizar().contains(q) }

/**
 * A purchase matches on the supplier, the document number or series, the purchase number or the
 * payment state.
 */
private fun CompraResumenResponse.coincide(q: String) =
    listOf(nombreProveedor, numeroDocumento, serieDocumento, numeroCompra, estadoPago)
        .any { it.orEmpty().normalizar().contains(q) }

/**
 * Matches the readable label of the movement type. An unknown type gives a null label, which
 * counts as empty.
 */
private fun MovimientoFuenteResponse.coincide(q: String) =
    listOf(numeroMovimiento, descripcion, TipoMovimiento.from(tipoMovimiento)?.etiqueta)
        .any { it.orEmpty().normalizar().contains(q) }

/**
 * Public entry of the transactions card. It provides the focus holder and delegates to the private
 * overload that takes the focos and color scheme.
 */
@Composable
private fun TransaccionesCard(state: CajaResumenUiState, acciones: CajaResumenAcciones) {
    val cs = AppTheme.colorScheme
    // Remembered so the same focus requesters survive recompositions. The search field and the
    // table attach to them.
    val focos = remember { FocosTabla() }
    CompositionLocalProvider(LocalFocosTabla provides focos) {
        TransaccionesCard(
            state = state,
            acciones = acciones,
            focos = focos,
            cs = cs,
        )
    }
}

// Table rows: striped background, selection and cursor highlight, click handling.
internal fun <T> LazyListScope.filas(
    grupo: String,
    items: List<T>,
    columnas: List<Columna<T>>,
    clave: (T) -> Any?,
    onClick: (T) -> Unit,
    seleccionado: (T) -> Boolean = { false },
    cursor: Any? = null,
) {
    // Keys are "<group>-<key>", for example "v-42". The same id can then appear in two groups
    // without breaking the LazyColumn rule that item keys are unique. The index i restarts at 0
    // for each group.
    itemsIndexed(
        items,
        key = { i, it -> "$grupo-${clave(it)}" },
    ) { i, item ->
        val cs = AppTheme.colorScheme
        // One interaction source per row is shared by appHover and clickable, so the hover
        // highlight follows the pointer over the clickable area.
        val interaction = remember { MutableInteractionSource() }
        val modifier = Modifier
            .fillMaxWidth()
            .background(
                when {
                    // Selection wins over striping. Otherwise the second, fourth and later
                    // odd-index rows get the stripe. Striping and row numbers restart in each
                    // group.
                    seleccionado(item) -> cs.primary.copy(alpha = 0.08f)
                    i % 2 == 1 -> cs.surfaceContainerLow.copy(alpha = 0.5f)
                    else -> Color.Transparent
                },
            )
            .then(
                if (cursor != null && clave(item) == cursor)
                    Modifier.border(Dimens.focusBorderWidth, cs.primary)
                else Modifier,
            )
            .appHover(interactionSource = interaction)
        // Rows are not focus targets themselves.
        val focus: FocusProperties.() -> Unit = remember { { canFocus = false } }
        // A new click lambda is created only when onClick or the item changes, so the row's
        // clickable modifier stays stable across recompositions.
        val onClickAction = remember(onClick, item) { { onClick(item) } }
        // Rows cannot take focus, so keyboard focus stays on the table Column. The click has no
        // ripple indication and relies on the hover highlight instead.
        val rowModifier = modifier
            .focusProperties(focus)
            .clickable(interactionSource = interaction, indication = null, onClick = onClickAction)
            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp)
        Row(
            rowModifier,
            Arrangement.spacedBy(Dimens.spaceMedium),
            Alignment.CenterVertically,
        ) {
            // The 24dp number column matches the "No." header in Tabla. It shows the 1-based
            // position within the group.
            AppText(
                (i + 1).toString(),
                Modifier.width(24.dp),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
            // Each cell gets its column weight. Columns marked fin align their content to the end,
            // like the amount columns.
            columnas.forEach { c ->
                Box(modifier = Modifier.weight(c.peso), contentAlignment = if (c.fin) Alignment.CenterEnd else Alignment.CenterStart) {
                    Row(verticalAlignment = Alignment.CenterVertically) { c.celda(this, item) }
                }
            }
        }
        // Every row is followed by a divider inside the same lazy item.
        AppDivider()
    }
}

/**
 * Green only when the type code is known and positive. Unknown codes, for which from returns null,
 * are shown in the error color.
 */
@Composable
private fun colorMovimiento(m: MovimientoFuenteResponse): Color {
    val tipo = TipoMovimiento.from(m.tipoMovimiento)
    return if (tipo?.esPositivo == true) AppTheme.colorScheme.successGreen
    else AppTheme.colorScheme.error
}

/**
 * The sign follows the same rule as the color: "+" for a known positive type and "-" otherwise.
 * For example, a positive type with the symbol on gives "+" followed by formatCurrencyWithSymbol
 * of the amount. The table uses the form without the symbol.
 */
private fun montoMovimiento(m: MovimientoFuenteResponse, conSimbolo: Boolean): String {
    val tipo = TipoMovimiento.from(m.tipoMovimiento)
    val signo = if (tipo?.esPositivo == true) "+" else "-"
    val fmt = if (conSimbolo) m.monto.formatCurrencyWithSymbol() else m.monto.sinSimbolo()
    return "$signo$fmt"
}

/**
 * Detail panel for one movement: a header with a close button, then a scrolling body with the
 * amount, the two balances and metadata rows.
 */
@Composable
private fun MovimientoDetalle(m: MovimientoFuenteResponse, onCerrar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Computed once and reused for the headline amount, the type label and the resulting balance.
    val color = colorMovimiento(m)

    Column(Modifier.fillMaxSize().padding(Dimens.spaceLarge)) {
        // Header con acción cerrar
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(
                imageVector = AppIcons.swapHoriz,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
            AppText("Detalle de movimiento", Modifier.weight(1f), style = ty.titleMedium, fontWeight = FontWeight.SemiBold)
            AppTooltip(text = "Cerrar (Esc)") {
                IconButton(onClick = onCerrar, modifier = Modifier.size(36.dp)) {
                    AppIcon(AppIcons.close, "Volver a resumen", Modifier.size(18.dp), cs.onSurfaceVariant)
                }
            }
        }

        Spacer(Modifier.height(Dimens.spaceLarge))

        // weight(1f) bounds the scrolling column to the space left under the header, so
        // verticalScroll gets a finite height.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // Tipo + monto destacados
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                AppText(montoMovimiento(m, true), style = ty.headlineMedium, color = color, fontWeight = FontWeight.Bold)
                // Falls back to the raw type code when the code has no known label.
                AppText(TipoMovimiento.from(m.tipoMovimiento)?.etiqueta ?: m.tipoMovimiento, style = ty.labelSmall, color = color.copy(alpha = 0.8f))
            }

            // Saldos — 2 columnas (label arriba, valor abajo)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                // Index 1 is the resulting balance. It takes the movement's color, and the
                // previous balance stays in the neutral color.
                listOf(
                    "Saldo anterior" to m.saldoAnterior,
                    "Saldo resultante" to m.saldoResultante
                ).forEachIndexed { i, (lbl, valor) ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(AppTheme.shapes.large)
                            .background(cs.surfaceContainerLow)
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        AppText(lbl, style = ty.labelSmall, color = cs.onSurfaceVariant)
                        AppText(
                            valor.formatCurrencyWithSymbol(), style = ty.bodyMedium,
                            color = if (i == 1) color else cs.onSurface,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            // Metadatos del movimiento
            Column(verticalArrangement = Arrangement.Top) {
                // Optional fields add a row only when they are non-null. Estado is always shown,
                // and the reversal note appears only for reversals.
                m.numeroMovimiento?.let { FilaDetalle("Documento", it) }
                m.descripcion?.let { FilaDetalle("Descripción", it) }
                m.observacion?.let { FilaDetalle("Observación", it) }
                // An origin code without a known label is shown as the raw code.
                m.origenTipo?.let { origen ->
                    FilaDetalle("Origen", OrigenMovimiento.from(origen)?.etiqueta ?: origen)
                }
                FilaDetalle("Estado", m.estado)
                if (m.esReversion) FilaDetalle("Nota", "Este movimiento es una reversión")
                m.numeroMovimientoRelacionado?.let { FilaDetalle("Mov. relacionado", it) }
            }
        }
    }
}

/**
 * Fixed 120dp label column, so the values of consecutive rows start at the same x position. Each
 * row ends with a divider.
 */
@Composable
private fun FilaDetalle(etiqueta: String, valor: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        AppText(
            etiqueta,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.width(120.dp)
        )
        AppText(
            valor,
            style = AppTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
    }
    AppDivider()
}

/**
 * Known sale type codes map to short labels. Any other code is returned unchanged.
 */
internal fun tipoVentaTexto(tipo: String): String = when (tipo) {
    "DIRECTA"               -> "Directa"
    "CON_PREPARACION"       -> "Con prep."
    "CON_PREP_Y_ENTREGA"    -> "Con entrega"
    else                    -> tipo
}

/**
 * Known payment modes map to labels. Unknown values pass through unchanged.
 */
internal fun modalidadTexto(m: String): String = when (m) {
    "CONTADO"   -> "Contado"
    "CREDITO"   -> "Crédito"
    "ABONADO"   -> "Abonado"
    else        -> m
}

/**
 * Null and empty both give a dash. An unknown code is lowercased and its first letter uppercased,
 * so "EN_REVISION" becomes "En_revision" and the underscore is kept.
 */
internal fun estadoPagoCompra(e: String?): String = when (e) {
    "PAGADA"          -> "Pagada"
    "PENDIENTE_PAGO"  -> "Pendiente"
    "PAGO_PARCIAL"    -> "Parcial"
    ""               -> "—"
    null             -> "—"
    else             -> e.lowercase().replaceFirstChar { it.uppercase() }
}

/** Formatea el monto con el símbolo de moneda. */
internal fun BigDecimal.enQ(): String = Decimal(toPlainString()).formatCurrencyWithSymbol()

/**
 * toPlainString keeps the value out of scientific notation before it goes through Decimal, so the
 * formatted amount matches the BigDecimal digits.
 */
internal fun BigDecimal.sinSimbolo(): String = Decimal(toPlainString()).sinSimbolo()

/** Formatea el monto sin símbolo de moneda. */
internal fun Decimal.sinSimbolo(): String = formatCurrencyWithSymbol("").trim()

/** Convierte la hora ISO local "yyyy-MM-dd'T'HH:mm:ss" a "hh:mm AM/PM". Ej: "02:05 PM" */
internal fun isoHora(iso: String?): String = runCatching {
    // Takes the five characters after "T". For "…T14:05:30" this gives hr 14, PM and hr12 2, so
    // the result is "02:05 PM". Hour 0 becomes "12:… AM" and 12 stays "12:… PM". A null input or a
    // non-numeric hour throws inside runCatching, and the result is "—".
    val h = iso!!.substringAfter("T").take(5) // "HH:mm"
    val hr = h.substringBefore(":").toInt()
    val min = h.substringAfter(":")
    val ampm = if (hr < 12) "AM" else "PM"
    val hr12 = when { hr == 0 -> 12; hr > 12 -> hr - 12; else -> hr }
    "%02d:%s %s".format(hr12, min, ampm)
}.getOrDefault("—")

/** Extrae solo la fecha "yyyy-MM-dd'T'..." → "dd/MM/yy". */
internal fun isoFecha(iso: String?): String = runCatching {
    // The date part splits into [year, month, day] and is rearranged as day/month/last two digits
    // of the year. With fewer than three parts, the index access throws and runCatching returns
    // "—".
    val p = iso!!.substringBefore("T").split("-")
    "${p[2]}/${p[1]}/${p[0].takeLast(2)}"
}.getOrDefault("—")

// Content of the transactions card: the tab chips, the search field, the empty-shift notice
// and the filtered table for the selected tab.
@Composable
private fun TransaccionesCard(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    focos: FocosTabla,
    cs: ColorScheme,
) {
    // Header row with the chips and the search box, then a divider, then either the no-shift
    // notice or the table for the active tab.
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The chip row scrolls horizontally and takes the width the search field leaves free.
            Row(
                Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip per TabResumen value, in declaration order. The chip shows the count
                // from state.conteo and is marked selected for the current tab.
                TabResumen.entries.forEach { tab ->
                    ChipFiltro(tab.label, state.conteo(tab), state.tab == tab, onClick = remember(acciones, tab) { { acciones.onTab(tab) } })
                }
            }
            // The search field exists only while there is an opening. Without one, nothing
            // attaches to focos.buscador.
            if (state.tieneApertura) {
                AppTextField(
                    value = state.busqueda,
                    onValueChange = acciones.onBuscar,
                    placeholder = "Buscar…",
                    modifier = Modifier.width(220.dp).focusRequester(focos.buscador).onPreviewKeyEvent { event ->
                        // Escape releases the focus held by the search field
                        if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                            // Returning true consumes this Escape, so handlers further out do not
                            // also receive it. Any other key returns false and passes through.
                            focos.buscador.freeFocus()
                            true
                        } else {
                            false
                        }
                    },
                    leadingIcon = { Icon(Icons.Outlined.Search, null, Modifier.size(Dimens.iconMedium)) },
                )
            }
        }
        AppDivider()
        // Without an opening, no table is composed, so Tabla's focus and sort state start fresh
        // once a shift opens.
        if (!state.tieneApertura) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                AppText("Sin turno activo", style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        } else {
            // The query is trimmed and normalized once and shared by every coincide call. A blank
            // query keeps all rows.
            val q = state.busqueda.trim().normalizar()
            val seleccion = state.detalle
            // Each table gets a selected id only when the open detail has that table's type, so a
            // highlight never shows in the wrong tab.
            when (state.tab) {
                TabResumen.VENTAS -> TablaVentas(state.ventasBorrador.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Venta)?.id)
                TabResumen.COTIZACIONES -> TablaCotizaciones(state.cotizaciones.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Cotizacion)?.id)
                TabResumen.GASTOS -> TablaGastos(state.gastosDelTurno.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Gasto)?.id)
                TabResumen.COMPRAS -> TablaCompras(state.comprasDeEstaCaja.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Compra)?.id)
                // Movement details carry the whole movement, so the selection compares that
                // movement's id.
                TabResumen.MOVIMIENTOS -> TablaMovimientos(state.movimientos.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Movimiento)?.movimiento?.id)
            }
        }
    }
}

// Orden aplicado al CONTENIDO de cada grupo (la cabecera queda fija).
private fun <T> ordenarGrupo(comparador: Comparator<T>?, ascendente: MutableState<Boolean>, l: List<T>): List<T> =
    if (comparador == null) l else l.sortedWith(if (ascendente.value) comparador else comparador.reversed())

/**
 * hasFocus is also true when a child holds focus. The value drives whether cuerpoTabla draws the
 * cursor border.
 */
private fun alCambiarFoco(enfocada: MutableState<Boolean>, it: FocusState) {
    enfocada.value = it.hasFocus
}

// Volver a clicar la misma columna invierte la dirección; otra columna empieza descendente.
private fun clicOrden(activa: Boolean, i: Int, ascendente: MutableState<Boolean>, ordenCol: MutableIntState) {
    if (activa) {
        ascendente.value = !ascendente.value
    } else {
        // For example, clicking a new column sorts it descending, and clicking it again switches
        // it to ascending.
        ordenCol.intValue = i
        ascendente.value = false
    }
}

// Clic en una fila: recuerda su clave, devuelve el foco a la tabla y notifica.
private fun <T> clicFila(
    clave: (T) -> Any,
    onClick: (T) -> Unit,
    focoClave: MutableState<Any?>,
    tablaFocus: FocusRequester,
    item: T,
) {
    // The key is stored first, so the focused row becomes the clicked one. requestFocus can throw
    // when the requester is not attached yet, and runCatching lets onClick still run in that case.
    focoClave.value = clave(item)
    runCatching { tablaFocus.requestFocus() }
    onClick(item)
}

/**
 * Prefixes the group name, so "v" and key 42 give "v_42".
 */
private fun <T> claveFila(grupo: String, clave: (T) -> Any, it: T): Any = grupo + "_" + clave(it)

/**
 * Sales are keyed by their id.
 */
private fun claveVenta(it: VentaResumenResponse): Any = it.id

/**
 * Opens the sale detail through the actions object.
 */
internal fun clicVenta(acciones: CajaResumenAcciones, it: VentaResumenResponse) {
    acciones.onVerVenta(it.id)
}

/**
 * False when nothing is selected, so no row matches a null id.
 */
private fun ventaSeleccionada(seleccionId: Long?, it: VentaResumenResponse): Boolean =
    seleccionId != null && it.id == seleccionId

/**
 * Quotations are keyed by their id.
 */
private val claveCotizacion: (CotizacionResumenResponse) -> Any = { it -> it.id }

// Rows can't be opened while a dispatch is in progress.
private fun alPulsarCotizacion(
    despachandoId: Long?,
    acciones: CajaResumenAcciones,
): (CotizacionResumenResponse) -> Unit = { it ->
    if (despachandoId == null) {
        acciones.onVerCotizacion(it.id)
    }
}

/**
 * Builds a predicate over a fixed selected id. It is false for every row when the id is null.
 */
private fun cotizacionSeleccionada(seleccionId: Long?): (CotizacionResumenResponse) -> Boolean = { it ->
    seleccionId != null && it.id == seleccionId
}

/**
 * Expenses are keyed by their id.
 */
private val claveGasto: (GastoResumenResponse) -> Any = { it -> it.id }

/**
 * Opens the expense detail by id.
 */
private fun verGastoClick(acciones: CajaResumenAcciones, gasto: GastoResumenResponse) =
    acciones.onVerGasto(gasto.id)

/**
 * True only for the expense whose id equals a non-null selection.
 */
private fun esGastoSeleccionado(seleccionId: Long?, gasto: GastoResumenResponse) =
    seleccionId != null && gasto.id == seleccionId

/**
 * Purchases are keyed by their id.
 */
private val compraClave: (CompraResumenResponse) -> Any = { it.id }

/**
 * Opens the purchase detail by id.
 */
internal fun verCompraClick(acciones: CajaResumenAcciones, compra: CompraResumenResponse) = acciones.onVerCompra(compra.id)

/**
 * True only for the purchase whose id equals a non-null selection.
 */
private fun esCompraSeleccionada(seleccionId: Long?, compra: CompraResumenResponse): Boolean =
    seleccionId != null && compra.id == seleccionId

/**
 * An unknown type code gives null, which is not in the set, so such movements are never treated as
 * transfers.
 */
private fun esTransferencia(mov: MovimientoFuenteResponse) =
    TipoMovimiento.from(mov.tipoMovimiento) in setOf(TipoMovimiento.TRANSFERENCIA_ENTRADA, TipoMovimiento.TRANSFERENCIA_SALIDA)

// Header of the "transfers to other sources" section of the movement table,
// followed by a divider.
@Composable
private fun encabezadoTransferencias(cs: ColorScheme, ty: Typography) {
    // Full-width band with a small dot in the secondary color and a label. It is the lazy header
    // item of the transfers group.
    Row(
        modifier              = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh.copy(alpha = 0.6f))
            .padding(horizontal = Dimens.spaceLarge, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(7.dp)
                .clip(AppTheme.badgeShape)
                .background(cs.secondary)
        )
        AppText(
            text  = "Transferencias a otras fuentes",
            style = ty.labelSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
    AppDivider()
}

/**
 * Movements are keyed by their id.
 */
private val claveMovimiento: (MovimientoFuenteResponse) -> Any = { it.id }

/**
 * Lambda with CajaResumenAcciones as receiver, so TablaMovimientos can call it as
 * acciones.alVerMovimiento(sel).
 */
private val alVerMovimiento: CajaResumenAcciones.(MovimientoFuenteResponse) -> Unit =
    { accioneMovimiento -> onVerMovimiento(accioneMovimiento) }

// The receiver is the id of the selected movement, or null when none is selected.
private val esSeleccionado: Long?.(MovimientoFuenteResponse) -> Boolean =
    { this != null && it.id == this }

// ── Helper: botón cerrar detalle ──────────────────────────────────────────────

@Composable
private fun botonCerrar(onCerrar: () -> Unit, cs: ColorScheme) {
    // Icon button that calls onCerrar and shows the close icon in the muted color.
    AppIconButton(onClick = onCerrar) {
        AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}

/**
 * Tabla ordenable por columnas, agrupada, con navegación por teclado entre filas.
 */
@Composable
internal fun <T> Tabla(
    grupos: List<Grupo<T>>,
    columnas: List<Columna<T>>,
    clave: (T) -> Any,
    cargando: Boolean,
    error: Boolean,
    vacio: String,
    onReintentar: () -> Unit,
    onClick: (T) -> Unit,
    seleccionado: (T) -> Boolean,
    ordenInicial: Int,
) {
    // Tabla takes its colors and typography from the app theme.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // ordenInicial is read only on the first composition. A later change to it does not move the
    // active column. ascendente starts false, so the first sort is descending.
    var ordenCol by remember { mutableIntStateOf(ordenInicial) }
    var ascendente by remember { mutableStateOf(false) }
    // orden is null when the index is out of range or the column has no comparator, and then rows
    // keep their given order. The ordering lambda is keyed only on orden, yet it reads ascendente
    // through the delegated state each time it runs, so flipping the direction still takes effect.
    val orden = ordenCol.takeIf { it in columnas.indices }?.let(columnas::get)?.orden
    // Ordena los items dentro de cada grupo según la columna activa.
    val ordenar: (List<T>) -> List<T> = remember(orden) {
        { l -> orden?.let { l.sortedWith(if (ascendente) it else it.reversed()) } ?: l }
    }

    // visibles is the flat list of rows in display order across all expanded groups, and keyboard
    // navigation works on it. posiciones holds each row's LazyColumn index. For example, "m" with
    // two rows, collapsed "v" with a header, and "t" with a header and one row gives posiciones
    // [0, 1, 4].
    val visibles = ArrayList<T>()
    // Indice visual de cada item (encabezados de grupo + items),
    // usado por mostrarItem para mantenerlo a la vista.
    val posiciones = ArrayList<Int>()
    // Every header counts as a lazy item, including the header of a collapsed group, so the
    // indices match what cuerpoTabla emits.
    var pos = 0
    grupos.forEach { g ->
        if (g.encabezado != null) pos++ // el encabezado del grupo ocupa una fila
        if (g.visible) ordenar(g.items).forEach { visibles.add(it); posiciones.add(pos); pos++ }
    }

    // Foco de la tabla: el provisto por LocalFocosTabla o uno propio.
    val focos = LocalFocosTabla.current
    // With a provider, the table uses the shared requester. Otherwise it uses its own remembered
    // one.
    val tablaFocus = focos?.tabla ?: remember { FocusRequester() }
    // The list state is shared by the scroll-into-view effect and the LazyColumn below.
    val listState = rememberLazyListState()

    // Fila en foco: la de la clave recordada o, si ya no existe, el primer
    // seleccionado (-1 si no hay ninguno).
    val focoClave = remember { mutableStateOf<Any?>(null) }
    // Tracks whether the table Column holds focus. It is updated by alCambiarFoco.
    val enfocada = remember { mutableStateOf(false) }
    // The stored key wins while that row is still visible. Otherwise the first selected row is
    // used, and -1 means neither exists. For example, after filtering removes the remembered row,
    // focus falls to the selected row.
    val foco = visibles
        .indexOfFirst { clave(it) == focoClave.value }
        .takeIf { it >= 0 }
        ?: visibles.indexOfFirst { seleccionado(it) }

    // Mueve la fila en foco delta posiciones dentro de las visibles.
    fun mover(delta: Int): Boolean {
        // Returning false for an empty table lets the arrow key pass through unconsumed.
        if (visibles.isEmpty()) return false
        // From -1, Down lands on 0 and Up clamps to 0. With 5 rows at index 4, Down stays at 4 but
        // still returns true, so the key is consumed.
        val destino = (foco + delta).coerceIn(0, visibles.lastIndex)
        focoClave.value = clave(visibles[destino])
        return true
    }

    // Toma el foco al entrar en la composición.
    LaunchedEffect(Unit) { runCatching { tablaFocus.requestFocus() } }
    // Mantiene el item en foco a la vista.
    LaunchedEffect(foco) { posiciones.getOrNull(foco)?.let { listState.mostrarItem(it) } }

    // The Column itself is the focusable node, because rows set canFocus to false. Only KeyDown
    // events are handled, and each branch returns whether it consumed the key.
    Column(
        Modifier
            .fillMaxSize()
            .onFocusChanged { alCambiarFoco(enfocada, it) }
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Down and Up move by one. Enter calls onClick directly for the focused row,
                // without clicFila, and returns false when no row is focused.
                when (e.key) {
                    Key.DirectionDown -> mover(1)
                    Key.DirectionUp -> mover(-1)
                    // Enter actúa sobre la fila en foco (igual que el clic del ratón).
                    Key.Enter, Key.NumPadEnter -> visibles.getOrNull(foco)?.let { onClick(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(tablaFocus)
            .focusable(),
    ) {
        // Encabezado de columnas.
        Row(
            Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerLow)
                .heightIn(min = 40.dp)
                .padding(horizontal = Dimens.spaceLarge, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Header for the row number column, with the same 24dp width and end alignment as the
            // numbers in filas.
            AppText(
                "No.",
                Modifier.width(24.dp),
                textAlign = TextAlign.End, style = ty.labelSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // Compares with the active index, so only one header shows as active at a time.
            columnas.forEachIndexed { i, c ->
                val activa = ordenCol == i
                val interaction = remember { MutableInteractionSource() }
                // Only columns with a comparator get hover and click handling. The others render
                // as plain titles.
                val clic = if (c.orden != null) Modifier
                    .clip(AppTheme.shapes.small)
                    .appHover(interactionSource = interaction)
                    .clickable(interactionSource = interaction, indication = null) {
                        // Clic en la columna activa invierte la dirección; en otra, la activa.
                        if (activa) {
                            ascendente = !ascendente
                        } else {
                            ordenCol = i
                            ascendente = false
                        }
                    } else Modifier
                Row(
                    Modifier
                        .weight(c.peso)
                        .then(clic),
                    horizontalArrangement = if (c.fin) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The active column's title uses the primary color. Long titles are cut with
                    // an ellipsis on one line.
                    AppText(
                        c.titulo,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis, style = ty.labelSmall,
                        color = if (activa) cs.primary else cs.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                    // The arrow appears only on an active sortable column. An initial index that
                    // points at an unsortable column shows no arrow and leaves rows unsorted.
                    if (activa && c.orden != null) {
                        AppIcon(
                            if (ascendente) AppIcons.arrowUpward else AppIcons.arrowDownward, null,
                            Modifier.size(12.dp), cs.primary,
                        )
                    }
                }
            }
        }
        AppDivider()

        // Counts items in every group, including collapsed ones, so a table whose only rows are
        // hidden sales still shows the list rather than the empty message.
        val todos = grupos.sumOf { it.items.size }
        when {
            // Cargando y aún sin datos: spinner.
            cargando && todos == 0 ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The spinner shows only while loading with no rows. A reload over existing
                    // rows keeps the list, and this branch is checked before the error branch.
                    AppCircularProgressIndicator()
                }
            // Error: vista de error con opción de reintentar.
            error -> ErrorStateView(
                description = "No se pudo cargar. Verifica tu conexión e intenta de nuevo.",
                onRefresh = onReintentar,
                modifier = Modifier.fillMaxSize(),
                containerColor = Color.Transparent,
            )
            // Sin datos y sin error: el mensaje propio.
            todos == 0 ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The caller's empty message appears only when there is no error and no item
                    // in any group.
                    AppText(vacio, style = ty.bodySmall, color = cs.onSurfaceVariant)
                }
            // Con datos: la lista por grupos.
            else -> LazyColumn(Modifier.fillMaxSize(), listState) {
                // Passes the visibles and foco computed above, so cuerpoTabla draws the cursor on
                // the same row the keys move.
                cuerpoTabla(visibles, foco, clave, grupos, enfocada, ordenar, columnas, seleccionado, onClick, focoClave, tablaFocus)
            }
        }
    }
}


// ════════════════════════════════════════════════════════════════════════════
//  TABLA · Cotizaciones por despachar
// ════════════════════════════════════════════════════════════════════════════

@Composable
private fun TablaCotizaciones(
    cotizaciones: List<CotizacionResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?,
) {
    // The id of the quotation being dispatched, if any. It decides the click behavior and the
    // action column.
    val cs = AppTheme.colorScheme
    val despachandoId = state.cotizacionDespachandoId

    // A single group without a header, so rows are keyed "q-<id>" and numbered from 1.
    val grupos = listOf(Grupo("q", cotizaciones))

    // Date sorting compares the ISO creation text, falling back to the emission date. HORA is not
    // sortable. VENCE uses "9999-99-99" for missing dates, so those sort after dated ones when
    // ascending. The amount sorts as a BigDecimal built from its text. The untitled last column
    // holds the dispatch button. Index 0, FECHA, is the initial descending sort.
    val columnas = listOf(
        Columna<CotizacionResumenResponse>(
            titulo = "FECHA",
            peso = 0.7f,
            orden = compareBy { it.fechaCreacion ?: it.fechaEmision },
        ) { c -> Celda(isoFecha(c.fechaCreacion ?: c.fechaEmision), true) },
        Columna<CotizacionResumenResponse>(
            titulo = "HORA",
            peso = 0.8f,
        ) { c -> Celda(isoHora(c.fechaCreacion), true) },
        Columna<CotizacionResumenResponse>(
            titulo = "DOCUMENTO",
            peso = 1.3f,
            orden = compareBy { it.numeroInterno },
        ) { c -> CeldaCotizacion(cs, c) },
        Columna<CotizacionResumenResponse>(
            titulo = "CLIENTE",
            peso = 1.4f,
            orden = compareBy { c -> (c.nombreCliente ?: c.nombreReferencia ?: "").lowercase(Locale.ROOT) },
            celda = columnaCliente(cs),
        ),
        Columna<CotizacionResumenResponse>(
            titulo = "CRE\u00d3",
            peso = 1.1f,
            orden = compareBy { (it.creadoPorNombre ?: "").lowercase(Locale.ROOT) },
        ) { c -> Celda(c.creadoPorNombre ?: "—", tenue = c.creadoPorNombre == null) },
        Columna<CotizacionResumenResponse>(
            titulo = "VENCE",
            peso = 1.0f,
            orden = compareBy { it.fechaVencimiento ?: "9999-99-99" },
            celda = columnaVencimiento(cs),
        ),
        Columna<CotizacionResumenResponse>(
            titulo = "MONTO Q",
            peso = 1.0f,
            fin = true,
            orden = compareBy { c -> BigDecimal(c.total.toString()) },
        ) { c -> Celda(c.total.sinSimbolo(), negrita = true) },
        Columna<CotizacionResumenResponse>(
            titulo = "",
            peso = 1.0f,
            fin = true,
            celda = columnaAccion(despachandoId, acciones),
        ),
    )

    // Arguments are positional. Clicking a row opens the quote only while no quote is being
    // dispatched (despachandoId is null). The click lambda is keyed on despachandoId and acciones
    // so it never tests a stale id.
    Tabla(
        grupos,
        columnas,
        claveCotizacion,
        state.isLoadingCotizaciones,
        state.errorCotizaciones,
        "Sin cotizaciones por despachar",
        remember(acciones) { { acciones.onReintentar(TabResumen.COTIZACIONES) } },
        remember(despachandoId, acciones) { alPulsarCotizacion(despachandoId, acciones) },
        remember(seleccionId) { cotizacionSeleccionada(seleccionId) },
        0,
    )
}

// Expense table of the shift summary: one group with all expenses and sortable columns.
@Composable
private fun TablaGastos(
    gastos: List<GastoResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?,
) {
    // A single headerless group "g". Expense rows are numbered continuously.
    val grupos = listOf(Grupo("g", gastos))
    // Text columns compare lowercased values, so letter case does not affect order. The amount is
    // compared through BigDecimal, so "10" sorts above "9" rather than as text.
    val columnas =
            listOf(
                    Columna<GastoResumenResponse>(titulo = "FECHA", peso = 0.7f, orden = { a, b -> compareValues(a.fechaRegistro, b.fechaRegistro) }, celda = { gasto -> Celda(isoFecha(gasto.fechaRegistro), true) }),
                    Columna<GastoResumenResponse>(titulo = "HORA", peso = 0.8f, celda = { gasto -> Celda(isoHora(gasto.fechaRegistro), true) }),
                    Columna<GastoResumenResponse>(titulo = "DOCUMENTO", peso = 1.3f, orden = { a, b -> compareValues(a.codigo.lowercase(), b.codigo.lowercase()) }, celda = { gasto -> Celda(gasto.codigo) }),
                    Columna<GastoResumenResponse>(titulo = "CONCEPTO", peso = 1.8f, orden = { a, b -> compareValues(a.descripcion.lowercase(), b.descripcion.lowercase()) }, celda = { gasto -> Celda(gasto.descripcion) }),
                    Columna<GastoResumenResponse>(titulo = "CATEGORÍA", peso = 1.3f, orden = { a, b -> compareValues(a.categoriaNombre.lowercase(), b.categoriaNombre.lowercase()) }, celda = { gasto -> Celda(gasto.categoriaNombre) }),
                    Columna<GastoResumenResponse>(titulo = "SUBCUENTA", peso = 1.3f, orden = { a, b -> compareValues(a.cuentaContableNombre.lowercase(), b.cuentaContableNombre.lowercase()) }, celda = { gasto -> Celda(gasto.cuentaContableNombre) }),
                    Columna<GastoResumenResponse>(titulo = "MONTO Q", peso = 1.0f, fin = true, orden = { a, b -> compareValues(a.montoTotal.toString().toBigDecimal(), b.montoTotal.toString().toBigDecimal()) }, celda = { gasto -> Celda(gasto.montoTotal.sinSimbolo(), negrita = true) })
            )
    // ordenInicial 0 sorts by FECHA. Because the initial direction is descending, the newest ISO
    // timestamps come first.
    Tabla(
            grupos = grupos,
            columnas = columnas,
            clave = claveGasto,
            cargando = state.isLoadingGastos,
            error = state.errorGastos,
            vacio = "Sin gastos en este turno",
            onReintentar = { acciones.onReintentar(TabResumen.GASTOS) },
            onClick = { verGastoClick(acciones, it) },
            seleccionado = { g -> esGastoSeleccionado(seleccionId, g) },
            0,
    )
}

// Splits the movements into sales, transfers and other groups, builds the table columns and calls Tabla.
@Composable
private fun TablaMovimientos(
    movimientos : List<MovimientoFuenteResponse>,
    state       : CajaResumenUiState,
    acciones    : CajaResumenAcciones,
    seleccionId : Long?
) {
    // Colors and typography are read once and passed to the headers and cells.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Grouping rule: origin "VENTA" goes to ventas, a transfer type goes to transferencias, and
    // everything else goes to otros. A VENTA-origin transfer lands in both ventas and
    // transferencias, and the group prefix in its row keys keeps them distinct.
    val ventas        = movimientos.filter { it.origenTipo == "VENTA" }
    val otros         = movimientos.filter { it.origenTipo != "VENTA" && !esTransferencia(it) }
    val transferencias = movimientos.filter { esTransferencia(it) }

    // Sales start collapsed. The flag lives in this composable, so it resets whenever the movement
    // table leaves composition, for example on a tab switch.
    val ventasExpandido = remember { mutableStateOf(false) }

    // Sums amounts as BigDecimal built from their text, so the header total is exact. An empty
    // list gives ZERO.
    val totalVentas = ventas.fold(BigDecimal.ZERO) { sum, m ->
        sum.add(BigDecimal(m.monto.toString()))
    }

    // Group order is others, sales and transfers. The sales and transfers headers exist only for
    // non-empty groups. Collapsing changes only visible, so the sales rows stay in the item count.
    val grupos = listOf(
        Grupo(clave = "m", items = otros),
        Grupo(
            clave      = "v",
            items      = ventas,
            visible    = ventasExpandido.value,
            encabezado = if (ventas.isEmpty()) null else { { VentasEncabezado(cs, ventasExpandido, ventas, ty, totalVentas) } }
        ),
        Grupo(
            clave      = "t",
            items      = transferencias,
            encabezado = if (transferencias.isEmpty()) null else { { encabezadoTransferencias(cs, ty) } }
        )
    )

    // FECHA falls back to creadoEn and then to empty text. The amount sorts by value regardless of
    // sign, while its cell shows a sign and color from the movement type.
    val columnas: List<Columna<MovimientoFuenteResponse>> = listOf(
        Columna("FECHA", 0.7f, orden = compareBy { it.fechaMovimiento ?: it.creadoEn ?: "" }) { m ->
            Celda(isoFecha(m.fechaMovimiento ?: m.creadoEn), true)
        },
        Columna("HORA",  0.8f) { m ->
            Celda(isoHora(m.fechaMovimiento ?: m.creadoEn), true)
        },
        Columna("DOCUMENTO", 1.3f, orden = compareBy { it.numeroMovimiento ?: "" }) { m ->
            Text(m.numeroMovimiento ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("TIPO",   1.2f, orden = compareBy { it.tipoMovimiento }) { m ->
            Text(TipoMovimiento.from(m.tipoMovimiento)?.etiqueta ?: m.tipoMovimiento, style = AppTheme.typography.bodySmall)
        },
        Columna("CONCEPTO", 1.7f, orden = compareBy { (it.descripcion ?: "").lowercase() }) { m ->
            Text(m.descripcion ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("ORIGEN",  1.1f, orden = compareBy { it.origenTipo ?: "" }) { m ->
            Text(m.origenTipo ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("MONTO Q", 1.0f, fin = true, orden = compareBy { BigDecimal(it.monto.toString()) }) { m ->
            Celda(montoMovimiento(m, false), negrita = true, color = colorMovimiento(m))
        }
    )

    // The click handler is remembered per acciones. The selection predicate is rebuilt on each
    // composition, reading the current seleccionId.
    Tabla(
        grupos          = grupos,
        columnas        = columnas,
        clave           = claveMovimiento,
        cargando        = state.isLoadingMovimientos,
        error           = state.errorMovimientos,
        vacio           = "Sin movimientos en este turno",
        onReintentar    = { acciones.onReintentar(TabResumen.MOVIMIENTOS) },
        onClick         = remember(acciones) {{ sel: MovimientoFuenteResponse ->
            acciones.alVerMovimiento(sel)
        }},
        seleccionado    = { seleccionId.esSeleccionado(it) },
        0,
    )
}

// Cuerpo de la tabla: cada grupo con su cabecera opcional y, si está visible, sus filas ordenadas.
private fun <T> LazyListScope.cuerpoTabla(
    visibles: List<T>,
    foco: Int,
    clave: (T) -> Any,
    grupos: List<Grupo<T>>,
    enfocada: MutableState<Boolean>,
    ordenar: (List<T>) -> List<T>,
    columnas: List<Columna<T>>,
    seleccionado: (T) -> Boolean,
    onClick: (T) -> Unit,
    focoClave: MutableState<Any?>,
    tablaFocus: FocusRequester,
) {
    // The cursor key is set only while the table holds focus, so the border appears during
    // keyboard use and not after focus leaves.
    val cursor = if (enfocada.value) visibles.getOrNull(foco)?.let(clave) else null
    // Headers are keyed "h_<group>", which cannot clash with row keys of the form "<group>-<key>".
    grupos.forEach { g ->
        g.encabezado?.let { enc ->
            item(key = "h_${g.clave}") { enc() }
        }
        // Uses the same ordenar as Tabla, so row order matches visibles and posiciones. Row clicks
        // go through clicFila so the table also moves its focus there.
        if (g.visible) filas(
            grupo = g.clave,
            items = ordenar(g.items),
            columnas = columnas,
            clave = clave,
            onClick = { item -> clicFila(clave, onClick, focoClave, tablaFocus, item) },
            seleccionado = seleccionado,
            cursor = cursor,
        )
    }
}


// Columna de cotización: documento en negrita y, debajo, la etiqueta de su estado.
@Composable
private fun RowScope.CeldaCotizacion(cs: ColorScheme, it: CotizacionResumenResponse) {
    // Stacks the document in bold over its state label.
    Column {
        Celda(it.documento(), negrita = true)
        // The state label comes from EstadoCotizacion.from on the quotation's state code.
        AppText(
            EstadoCotizacion.from(it.estado).etiqueta,
            color = cs.onSurfaceVariant,
            maxLines = 1,
            style = AppTheme.typography.labelSmall,
        )
    }
}

// Cells and row callbacks of the quotation and expense tables.

// Client column: visible name, plus the reference when both client and reference are set.
private fun columnaCliente(cs: ColorScheme): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    Column {
        // Shows the visible name. The reference appears below only when both the client and the
        // reference are non-blank.
        Celda(it.nombreVisible())
        val referencia = it.nombreReferencia
        if (!it.nombreCliente.isNullOrBlank() && !referencia.isNullOrBlank()) {
            AppText(
                referencia,
                color = cs.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

// Due-date column: date (or placeholder), plus a "Vencida" label for overdue quotations.
private fun columnaVencimiento(cs: ColorScheme): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    Column {
        // A missing due date shows "Sin vencimiento". Overdue quotations use the error color for
        // the date and add the label below.
        Celda(
            texto = it.fechaVencimiento?.let { f -> isoFecha(f) } ?: "Sin vencimiento",
            color = if (it.vencida) cs.error else cs.onSurfaceVariant,
        )
        if (it.vencida) {
            AppText(
                "Vencida",
                color = cs.error,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

// Action column: a spinner on the row being dispatched, otherwise the dispatch button
// (disabled while any dispatch is in progress).
private fun columnaAccion(
    despachandoId: Long?,
    acciones: CajaResumenAcciones,
): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    if (despachandoId == null || it.id != despachandoId) {
        // The button shows on every row except the one being dispatched, and it is enabled only
        // while nothing is dispatching. The click lambda is remembered per acciones and row.
        AppButton(
            onClick = remember(acciones, it) { { acciones.onDespacharCotizacion(it.id) } },
            enabled = despachandoId == null,
        ) {
            AppText("Despachar")
        }
    } else {
        // Small spinner in place of the button, on the row whose id equals despachandoId.
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = Dimens.ProgressStroke,
        )
    }
}


/**
 * Purchase total in a faded muted color, without the currency symbol.
 */
@Composable
internal fun RowScope.compraTotalCelda(cs: ColorScheme, c: CompraResumenResponse) = Celda(
    texto   = c.total.sinSimbolo(),
    color   = cs.onSurfaceVariant.copy(alpha = 0.6f),
)

/**
 * Looks up this purchase's amount in porCompra by id. A missing entry shows as zero.
 */
@Composable
internal fun RowScope.compraImporteCelda(porCompra: Map<Long, BigDecimal>, c: CompraResumenResponse) = Celda(
    texto      = (porCompra[c.id] ?: BigDecimal.ZERO).sinSimbolo(),
    negrita    = true,
)


// Encabezado plegable de la sección de ventas: al pulsarlo alterna su expansión.
@Composable
private fun VentasEncabezado(
    cs: ColorScheme,
    ventasExpandidoState: MutableState<Boolean>,
    ventas: List<MovimientoFuenteResponse>,
    ty: Typography,
    totalVentas: BigDecimal?,
) {
    // Writes go to the state owned by TablaMovimientos, so toggling here flips the sales group's
    // visible flag and rebuilds the table rows.
    var ventasExpandido by ventasExpandidoState
    val interaction = remember { MutableInteractionSource() }
    // The header cannot take focus, so keyboard focus stays on the table. A click toggles
    // expansion without a ripple, and hover comes from appHover.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh.copy(alpha = 0.6f))
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null) {
                ventasExpandido = !ventasExpandido
            }
            .padding(horizontal = Dimens.spaceLarge, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            if (ventasExpandido) AppIcons.ExpandLess else AppIcons.ExpandMore,
            if (ventasExpandido) "Ocultar ventas" else "Ver ventas",
            Modifier.size(16.dp),
            cs.onSurfaceVariant,
        )
        AppText(
            text       = "Ventas (${ventas.size})",
            modifier   = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            style      = ty.labelSmall,
        )
        // TablaMovimientos always passes the result of its fold, so this value is non-null here.
        // The total is shown with a leading "+" in green.
        AppText(
            text       = "+" + totalVentas!!.enQ(),
            color      = cs.successGreen,
            fontWeight = FontWeight.SemiBold,
            style      = ty.labelSmall,
        )
    }
    // The divider separates the sales header from the rows or group that follow.
    AppDivider()
}
