/*
 * Renders the home screen and two overlays built on product alerts. InicioScreen collects its
 * ViewModels' state and draws the greeting, the invoice banner and the team notes in one lazy
 * list. When the width allows, it adds NecesitaAtencion as a right-hand column and reports that
 * decision through onColumnaAlertasCabe. CortinaAlertas puts the same NecesitaAtencion in a
 * dismissable side sheet, and DetalleAlertaOverlay shows one AlertaInicio in full. User actions
 * leave only through callbacks; none of these composables navigates on its own.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturaPendienteBanner
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/** Ancho de la cortina de alertas (a la izquierda del riel de herramientas). */
val ANCHO_CORTINA_ALERTAS: Dp = 380.dp

/** Ancho mínimo del Inicio para mostrar las alertas como columna propia. */
private val ANCHO_MIN_CON_COLUMNA = 900.dp

/**
 * Inicio: saludo, aviso de facturas pendientes, notas del equipo y, si caben,
 * las alertas de productos en una columna a la derecha.
 */
@Composable
fun InicioScreen(
    vm: InicioViewModel,
    avisos: AvisosViewModel,
    facturasPendientes: FacturasPendientesViewModel,
    alertas: InicioAlertasViewModel?,
    onColumnaAlertasCabe: (Boolean) -> Unit,
    productoFicha: Long?,
    onNavegar: (String) -> Unit = {},
    onVerFacturas: (Boolean) -> Unit = {},
    onAbrirProducto: (Long) -> Unit = {},
    fichaProducto: (@Composable (Long) -> Unit)? = null,
    clienteSolicitado: MutableState<Long?>? = null,
    onClienteSolicitadoAbierto: () -> Unit = {},
) {
    // Un producto abierto desde una alerta ocupa el Inicio hasta que su ficha se cierra.
    if (productoFicha != null && fichaProducto != null) {
        // This early return skips the state collection and the effects below. They start again
        // once productoFicha goes back to null. Both the id and the slot must be non-null, so an
        // id without a fichaProducto still shows the normal home screen.
        fichaProducto(productoFicha)
        return
    }
    val state by vm.uiState.collectAsState()
    val avisosState by avisos.uiState.collectAsState()
    val pendientes by facturasPendientes.uiState.collectAsState()
    // The shown time depends on the zone and refreshTick from the ViewModel state. The ahora value
    // feeds the greeting's time band, its date and its short hour.
    val ahora = rememberAhoraEmpresa(state.zonaHoraria, state.refreshTick)
    // Keyed on the alerts ViewModel instance, so this runs once per instance and again only if
    // another one is passed. Nothing runs when alertas is null.
    LaunchedEffect(alertas) { alertas?.cargarSiHaceFalta() }
    // Las notas se crean desde la cortina con otro ViewModel: al volver al Inicio se recargan.
    LaunchedEffect(avisos) { avisos.cargar() }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The test uses the constraints this box receives, not the window width, so a parent's
        // padding reduces it. For example, 1000dp gives true and 899dp gives false. Without an
        // alerts ViewModel the result is false at any width.
        val cabe = alertas != null && maxWidth >= ANCHO_MIN_CON_COLUMNA
        // Keyed on cabe, so this effect restarts only when the answer flips, not on every width
        // change. Each restart hands the current value and the callback to
        // InicioContentColumnaAlertas.
        LaunchedEffect(cabe) { InicioContentColumnaAlertas(cabe, onColumnaAlertasCabe).run { ejecutar() } }
        Row(Modifier.fillMaxSize().padding(Dimens.spaceLarge), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            LazyColumn(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                item {
                    // Month.ordinal starts at zero, which is why the date adds one: the fifth
                    // month prints as 5. The date is written day/month/year without zero padding.
                    SaludoCielo(
                        franja = FranjaDia.desde(ahora.hour),
                        nombre = state.nombre,
                        fecha = "${ahora.day}/${ahora.month.ordinal + 1}/${ahora.year}",
                        hora = horaCorta(ahora),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // The banner item exists only while the invoices ViewModel holds an aviso. Closing
                // it calls descartar on that ViewModel. The view action passes whether any of the
                // pending invoices are overdue.
                pendientes.aviso?.let { aviso ->
                    item {
                        FacturaPendienteBanner(
                            pendientes = aviso,
                            onVer = { onVerFacturas(aviso.hayVencidas) },
                            onCerrar = facturasPendientes::descartar,
                        )
                    }
                }
                item {
                    AppText("Notas del equipo", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
                // The placeholder is emitted only for an empty list, so the lazy list shows either
                // this line or the note cards, never both.
                if (avisosState.avisos.isEmpty()) {
                    item { AppText("No hay notas.", color = AppTheme.colorScheme.onSurfaceVariant) }
                }
                // Notes are keyed by id, so each card keeps its identity when notes are added or
                // reordered. Compose's lazy list throws if two items share a key, so two notes
                // with the same id would fail here.
                items(avisosState.avisos, key = { it.id }) { aviso ->
                    AppCard(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(Dimens.spaceMedium)) {
                            AppText(aviso.texto)
                            AppText(aviso.autorNombre, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
            // alertas is checked again because cabe is a plain Boolean and does not smart-cast it
            // to non-null. The alerts state is collected only while the column is shown.
            if (cabe && alertas != null) {
                val alertasState by alertas.uiState.collectAsState()
                NecesitaAtencion(
                    state = alertasState,
                    onItemClick = { onAbrirProducto(it.productoId) },
                    onVerCentroControl = { onNavegar("centro-control/productos") },
                    modifier = Modifier.width(ANCHO_CORTINA_ALERTAS).fillMaxHeight(),
                    onRecargar = alertas::recargar,
                    onCambiarRango = alertas::cambiarRango,
                )
            }
        }
    }
}

/** "Necesita atención": alertas con selector de rango; la usan la columna del Inicio y la cortina. */
@Composable
internal fun NecesitaAtencion(
    state: InicioAlertasUiState,
    onItemClick: (AlertaInicio) -> Unit,
    onVerCentroControl: () -> Unit,
    modifier: Modifier = Modifier,
    onRecargar: () -> Unit = {},
    onCambiarRango: (RangoFecha) -> Unit = {},
) {
    // A header, the range chips, at most one status line and the button surround one lazy list.
    // The list has weight with fill = false, so it shrinks to its content and never pushes the
    // button out of view.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("Necesita atención (${state.total})", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Reload is disabled while a load runs, so taps during loading start no second reload
            // from this button.
            AppTextButton(onClick = onRecargar, text = "Recargar", enabled = !state.cargando)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // Only the first three RangoFecha entries, in declaration order, become chips. A rango
            // outside those three leaves no chip marked as selected.
            RangoFecha.entries.take(3).forEach { r ->
                AppFilterChip(selected = state.rango == r, onClick = { onCambiarRango(r) }, label = { AppText(r.label, maxLines = 1) })
            }
        }
        when {
            // At most one status line appears. The spinner shows only while loading with no alerts
            // yet, so a reload over existing alerts shows none. sinDatos takes precedence over the
            // zero-total text.
            state.cargando && state.alertas.isEmpty() -> AppCircularProgressIndicator()
            state.sinDatos -> AppText("No se pudieron cargar las alertas.", color = AppTheme.colorScheme.error)
            state.total == 0L -> AppText("Todo en orden.", color = AppTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // These items have no key, so rows are identified by position.
            items(state.alertas) { a ->
                AppCard(modifier = Modifier.fillMaxWidth(), onClick = { onItemClick(a) }) {
                    Column(Modifier.padding(Dimens.spaceMedium)) {
                        AppText(a.nombre, fontWeight = FontWeight.SemiBold)
                        AppText(a.descripcion, style = AppTheme.typography.bodySmall)
                        // The value line appears only when valor is present, e.g. "12 unidades". A
                        // null etiquetaValor becomes an empty string, so the line reads "12 "
                        // rather than "12 null".
                        a.valor?.let { AppText("$it ${a.etiquetaValor.orEmpty()}", style = AppTheme.typography.labelMedium, color = AppTheme.colorScheme.error) }
                    }
                }
            }
            // The summary rows follow the alerts when the state carries them. The under-minimum
            // text uses the singular only for exactly 1L, so 0 reads "0 productos".
            state.sinMovimiento?.let { s -> item { AppText("${s.productos} productos sin movimiento (${s.valorParado})") } }
            state.bajoMinimo?.let { b -> item { AppText("${b.productos} ${if (b.productos == 1L) "producto" else "productos"} bajo el mínimo") } }
        }
        AppButton(onClick = onVerCentroControl, text = "Ir al centro de control")
    }
}

/** Cortina lateral con las alertas de productos; Escape o un toque fuera la cierran. */
@Composable
fun CortinaAlertas(
    visible: Boolean,
    state: InicioAlertasUiState,
    onIrCentro: () -> Unit,
    onRecargar: () -> Unit,
    onCambiarRango: (RangoFecha) -> Unit,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    onVerDetalle: (AlertaInicio) -> Unit = {},
) {
    // Returning while hidden takes the whole sheet out of composition. The remembered gesture
    // handler is then dropped and rebuilt the next time the sheet is shown.
    if (!visible) return
    // The handler is remembered per onCerrar instance, so a new onCerrar lambda builds a new
    // handler. The pointerInput below uses onCerrar and gesto as its key and block, so its input
    // handling restarts with that handler.
    val gesto = remember(onCerrar) { CortinaAlertasGesto(onCerrar) }
    // The full-size Box covers the whole area behind the sheet, which is where the outside-tap
    // handler is placed. Its preview key handler sees key events before focused children inside
    // the sheet. The sheet is aligned to the end edge.
    Box(modifier.fillMaxSize().pointerInput(onCerrar, gesto).onPreviewKeyEvent(CortinaAlertasEscape(onCerrar)), contentAlignment = Alignment.CenterEnd) {
        // In the sheet's modifier, background comes before padding, so the surface colour also
        // fills the padded margin around the content.
        NecesitaAtencion(
            state = state,
            onItemClick = onVerDetalle,
            onVerCentroControl = onIrCentro,
            onRecargar = onRecargar,
            onCambiarRango = onCambiarRango,
            modifier = Modifier
                .width(ANCHO_CORTINA_ALERTAS)
                .fillMaxHeight()
                .background(AppTheme.colorScheme.surface)
                .pointerInput(Unit) { }
                .padding(Dimens.spaceLarge),
        )
    }
}

/** Detalle de una alerta: datos, tabla de movimientos y accesos al producto o al centro de control. */
@Composable
fun DetalleAlertaOverlay(
    alerta: AlertaInicio?,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    onAbrirProducto: (Long) -> Unit = {},
    onIrCentro: () -> Unit = {},
) {
    // A null alerta renders nothing, so the caller shows or hides the overlay by setting or
    // clearing the alert.
    val a = alerta ?: return
    // Keys reach this preview handler before the overlay's focused children. The overlay has no
    // pointer handler of its own, so outside taps are not handled here; the Cerrar button also
    // calls onCerrar.
    Box(modifier.fillMaxSize().onPreviewKeyEvent(DetalleAlertaOverlayEscape(onCerrar)), contentAlignment = Alignment.CenterEnd) {
        LazyColumn(
            Modifier.width(420.dp).fillMaxHeight().background(AppTheme.colorScheme.surfaceContainerLow).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppText(a.nombre, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    AppTextButton(onClick = onCerrar, text = "Cerrar")
                }
                a.categoria?.let { AppText(it, style = AppTheme.typography.labelSmall) }
                AppText(a.descripcion)
            }
            // Free-text lines come first, then label/value pairs destructured from each element of
            // pares, then the optional table. All are flat items of one lazy list, so a long table
            // scrolls together with the header.
            items(a.lineas) { AppText(it, style = AppTheme.typography.bodySmall) }
            items(a.pares) { (k, v) ->
                Row { AppText(k, modifier = Modifier.weight(1f)); AppText(v, fontWeight = FontWeight.SemiBold) }
            }
            a.detalle?.let { t ->
                item { AppText(t.titulo, fontWeight = FontWeight.Bold) }
                // The table is drawn as text. The columns and each row are joined with a spaced
                // dot, so cells do not line up across rows, and a short row just ends early.
                item { AppText(t.columnas.joinToString("  ·  "), style = AppTheme.typography.labelSmall) }
                items(t.filas) { f -> AppText(f.joinToString("  ·  "), style = AppTheme.typography.bodySmall) }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppButton(onClick = { onAbrirProducto(a.productoId) }, text = "Abrir producto")
                    AppTextButton(onClick = onIrCentro, text = "Centro de control")
                }
            }
        }
    }
}

/** Alertas de ejemplo de las vistas previas de "Necesita atención". */
internal val alertasEjemplo = listOf(
    AlertaInicio(TipoAlertaInicio.BAJO_COSTO, 101L, "Coca-Cola 600ml", "Bebidas", "Se vendió por debajo del costo", valor = "Q 12.50", etiquetaValor = "de pérdida"),
    AlertaInicio(TipoAlertaInicio.POR_VENCER, 102L, "Yogur natural 1L", "Lácteos", "Lote L2611A vence en 3 días", valor = "12", etiquetaValor = "unidades"),
    AlertaInicio(TipoAlertaInicio.PRECIO_SIN_AJUSTAR, 103L, "Arroz 1 lb", "Granos", "El costo subió 15 % y el precio sigue igual"),
)
