/*
 * Renders the presentations of a product detail view with Jetpack Compose and computes the margin
 * figures they show. SeccionPresentaciones filters the list held in ProductoUiState with local
 * pill state, lays the cards out in equal-height grid rows and reports clicks, menu actions and
 * view changes through PresentacionesCallbacks; those callbacks update the state that is read back
 * on the next recomposition. PanelPresentacion shows one presentation as one of four things: an
 * edit form, a price log with a stepped chart, a resale view, or an info page built from titled
 * sections. Margins come from margenDe, which scales the reference cost by the conversion factor
 * and compares it with the sale price.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.IntrinsicSize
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Numbers
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.favoritoAmarillo
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.infoAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.infoContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.principalEstrella
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.aproxPor
import com.gartadex.TiendaAppSaaS.core.util.formatCantidadFraccion
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.CampoPrecio
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.EventoHistorial
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.HistorialPrecioEvento
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCodigoBarrasPreview
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.colorDesdeHex
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.modulosCodigoBarras
import kotlin.math.roundToLong

/**
 * Cap on barcode pills a card shows before the rest collapse into a "+n" counter in
 * CodigosPresentacion.
 */
private const val MAX_CODIGOS_TARJETA = 3

/**
 * Returns the margin of one presentation, or null when the price or reference cost is missing or
 * the cost is zero or negative. The cost is the reference cost scaled by factor with aproxPor at 4
 * decimals, shown as "Costo (× factor)". Margin divides profit by price and markup divides it by
 * cost. Example: price 15, reference cost 2 and factor 6 give cost 12, profit 3, margin 20.0 and
 * markup 25.0. A price of zero or below yields margin 0.0 instead of dividing by it. The values go
 * positionally into MargenCalculado as price, cost, profit, margin and markup.
 */
internal fun margenDe(precio: Decimal?, costoReferencia: Decimal?, factor: Decimal): MargenCalculado? {
    if (precio == null || costoReferencia == null || costoReferencia.signum() <= 0) return null
    // aproxPor can return null, and then there is no margin at all.
    val costo = costoReferencia.aproxPor(factor, 4) ?: return null
    // The cost is checked again after scaling because a zero or negative factor brings it to zero
    // or below, and the markup divides by it.
    if (costo.signum() <= 0) return null
    val ganancia = precio - costo
    val margen = if (precio.signum() > 0) margenDePct(ganancia, precio) else 0.0
    val marcUp = margenDePct(ganancia, costo)
    return MargenCalculado(precio, costo, ganancia, margen, marcUp)
}

/**
 * Formats a percentage with at most one decimal and a trailing " %". The value is rounded to
 * tenths through roundToLong, and whole results drop the decimal part. Example: 12.345 becomes
 * 123.45, rounds to 123 and gives "12.3 %", while 20.0 gives "20 %".
 */
internal fun Double.porcentaje(): String {
    val redondeado = (this * 10).roundToLong() / 10.0
    // The rounded value is compared with its truncated self to decide whether to print it as an
    // integer, so the output is "20 %" and not "20.0 %".
    val texto = if (redondeado == redondeado.toLong().toDouble()) redondeado.toLong().toString()
    else redondeado.toString()
    return "$texto %"
}

/**
 * Presentations section: a filter bar, then either the grid of cards or an empty message, plus the
 * view-preferences dialog while it is open. The type filter, the "Solo activas" flag and the
 * dialog flag are local to this composable. The saved view and order live in ProductoUiState and
 * change only through callbacks.onVista.
 */
@Composable
internal fun SeccionPresentaciones(
    state: ProductoUiState,
    costoReferencia: Decimal?,
    permisos: PermisosDetalleProducto,
    callbacks: PresentacionesCallbacks
) {
    val cs = AppTheme.colorScheme
    val presentaciones = state.detalleActual?.presentaciones.orEmpty()

    // Keyed on the saved view. Whenever the state's vistaPresentaciones changes, the local type
    // filter is recreated with that value and any pill chosen before is dropped.
    val filtroTipo = remember(state.vistaPresentaciones) { mutableStateOf(state.vistaPresentaciones) }
    // Starts as true, so inactive presentations stay hidden until the pill is toggled. The flag is
    // not persisted and resets when this composable leaves composition.
    val soloActivas = remember { mutableStateOf(true) }
    val mostrarConfig = remember { mutableStateOf(false) }

    // Pill types are the distinct upper-cased tipoPresentacion values in alphabetical order. They
    // are recomputed only when the list instance changes.
    val tipos = remember(presentaciones) {
        presentaciones.map { it.tipoPresentacion.uppercase() }.distinct().sorted()
    }
    val filtradas = remember(presentaciones, filtroTipo.value, soloActivas.value, state.ordenPresentaciones) {
        presentaciones.filtrarPresentaciones(filtroTipo.value, soloActivas.value, state.ordenPresentaciones)
    }
    // The highlighted card follows the selected presentation id, except while the performance
    // panel is open; then no card gets the selection border.
    val presentacionMarcadaId = state.presentacionId
        .takeIf { state.panelDetalle != ProductoDetallePanel.RENDIMIENTO }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {

        // — Barra de filtros (compacta) —
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant)
                .padding(start = 14.dp, top = 6.dp, end = Dimens.spaceSmall, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {

            // Encabezado: nombre + total de activas
            Column {
                AppText(
                    "Presentaciones",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleSmall
                )
                // Counts active presentations in the whole list, not only the filtered ones. The
                // line is hidden when none are active.
                val activas = presentaciones.count { it.activo }
                if (activas > 0) {
                    AppText(
                        "$activas activas",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall
                    )
                }
            }

            // Pills de tipo y filtro de activas
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                itemVerticalAlignment = Alignment.CenterVertically
            ) {
                // The pills wrap onto extra lines on narrow widths, because the FlowRow only gets
                // the width left after the header and buttons through weight(1f).
                val colores = AppTheme.colorScheme
                // Pill "Todos"
                val todosSelected = filtroTipo.value == "TODOS"
                val todosBg = if (todosSelected) colores.primary else colores.surface
                val todosFg = if (todosSelected) colores.onPrimary else colores.onSurfaceVariant
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(todosBg)
                        .clickable { filtroTipo.value = "TODOS" }
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    AppText("Todos", color = todosFg, style = AppTheme.typography.labelSmall)
                }
                // One pill per type. Tapping a pill sets the filter to its upper-cased value, and
                // tapping the selected pill again keeps it selected.
                tipos.forEach { tipo ->
                    val sel = filtroTipo.value == tipo
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(if (sel) colores.primary else colores.surface)
                            .clickable { filtroTipo.value = tipo }
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        AppText(
                            tipo,
                            color = if (sel) colores.onPrimary else colores.onSurfaceVariant,
                            style = AppTheme.typography.labelSmall
                        )
                    }
                }
                // Pill "Solo activas"
                val soloSel = soloActivas.value
                // Toggles the flag from the value read during composition, switching between all
                // presentations and only active ones.
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(if (soloSel) colores.primary else colores.surface)
                        .clickable { soloActivas.value = !soloSel }
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    AppText(
                        "Solo activas",
                        color = if (soloSel) colores.onPrimary else colores.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall
                    )
                }
            }

            // Botón compacto "Nueva presentación"
            if (permisos.crearPresentaciones) {
                // The add button appears only with the create permission, and its click goes
                // straight to callbacks.onNueva.
                AppTooltip("Nueva presentación") {
                    IconButton(
                        onClick = callbacks.onNueva,
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(cs.primaryContainer)
                    ) {
                        Icon(
                            Icons.Default.Add,
                            contentDescription = "Nueva presentación",
                            tint = cs.onPrimaryContainer,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            }

            // Botón de configuración
            AppTooltip("Preferencia de vista") {
                // The settings button stays tinted with primaryContainer while the dialog it opens
                // is visible.
                IconButton(
                    onClick = { mostrarConfig.value = true },
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(
                            if (mostrarConfig.value) cs.primaryContainer else cs.surface
                        )
                ) {
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = "Preferencia de vista",
                        tint = if (mostrarConfig.value) cs.onPrimaryContainer else cs.onSurfaceVariant,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }

        // — Contenido —
        if (filtradas.isEmpty()) {
            // The empty message tells apart a product with no presentations from one whose
            // presentations are all hidden by the filters.
            val msgVacio = if (presentaciones.isEmpty()) {
                "No hay presentaciones registradas."
            } else {
                "Sin resultados con los filtros actuales."
            }
            AppText(
                msgVacio,
                modifier = Modifier.padding(vertical = Dimens.spaceMedium),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall
            )
        } else {
            // BoxWithConstraints exposes maxWidth, which the grid helper needs to work out how
            // many card columns fit.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                seccionPresentacionesContenido(filtradas, permisos, callbacks, presentacionMarcadaId, costoReferencia)
            }
        }
    }

    // — Diálogo de configuración —
    if (mostrarConfig.value) {
        // The dialog shows the saved view and order, not the local pill filter. Any choice calls
        // seccionPresentacionesVista with both values, so picking only a new order also resets the
        // pills to the saved view.
        ConfigPresentacionesDialog(
            vista = state.vistaPresentaciones,
            orden = state.ordenPresentaciones,
            onDismiss = { mostrarConfig.value = false },
            onCambiar = { vista, orden -> seccionPresentacionesVista(callbacks, filtroTipo, vista, orden) }
        )
    }
}

// Fila de `columnas` celdas separadas por `gap` en la que todas las celdas
// toman la misma altura; se mide con `SubcomposeLayout` a todo el ancho.
@Composable
private fun FilaAlturaIgual(
    columnas: Int,
    gap: Dp,
    contenido: @Composable () -> Unit,
) {
    // SubcomposeLayout lets the row content be composed twice: once to find the tallest natural
    // cell height, and once more to measure every cell at that height. See medirFilaAlturaIgual.
    SubcomposeLayout(Modifier.fillMaxWidth()) { constraints ->
        medirFilaAlturaIgual(columnas, gap, contenido, constraints)
    }
}

/**
 * Tarjeta de una presentación. El margen de las presentaciones de VENTA se
 * calcula contra el costo de referencia.
 */
@Composable
private fun PresentacionTarjeta(
    p: PresentacionProductoResponse,
    elegida: Boolean,
    costoReferencia: Decimal?,
    acciones: List<AppMenuOption>,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = AppTheme.colorScheme
    val t = AppTheme.typography
    val tipo = p.tipoPresentacion.uppercase()
    val esVenta = tipo == "VENTA"
    // The margin is computed only for VENTA presentations; other types never show a percentage
    // tag.
    val margen = if (esVenta) margenDe(p.precioVenta, costoReferencia, p.factorConversion) else null
    // Oferta válida: flag activo y precio positivo.
    val oferta = p.precioOferta?.takeIf { p.activoOferta == true && it.signum() > 0 }

    // Unidad con su abreviatura para diferenciar la magnitud (p. ej. "Kilogramo (Kg)"
    // vs "Bandeja (Bdj.)"). Si la abreviatura coincide con el nombre, no la repetimos.
    val abbrev = p.unidadAbreviatura?.takeIf { it.isNotBlank() }
    val unidad = if (abbrev != null && abbrev != p.unidadNombre) "${p.unidadNombre} ($abbrev)" else p.unidadNombre

    // Todos los códigos de barras de la presentación: el principal y los
    // secundarios, cada uno con su etiqueta y color de variante.
    val codigos = buildList<Triple<String?, String?, Color?>> {
        // The principal code comes first and only when it is not blank. Each secondary code is
        // added as it is, with its variant label only when that is not blank and its colour from
        // colorDesdeHex.
        p.codigoBarras?.takeIf { it.isNotBlank() }?.let { add(Triple(it, null, null)) }
        p.listCodigosBarrasecundarios.orEmpty().forEach {
            add(
                Triple(
                    it.codigoBarras,
                    it.descripcionVariante?.takeIf { d -> d.isNotBlank() },
                    colorDesdeHex(it.colorHexadecimal)
                )
            )
        }
    }
    // Atenúa el contenido si la presentación está inactiva.
    val contentAlpha = if (p.activo) 1f else 0.55f

    // A selected card gets a 2dp primary border on the caller's modifier chain. The border uses
    // the card's own shape, so the corners match.
    val press = modifier.then(if (elegida) Modifier.border(2.dp, c.primary, AppTheme.shapes.large) else Modifier)
    AppElevatedCard(
        press,
        onClick = onClick,
        shape = AppTheme.shapes.large,
    ) {
        // The body lives in contenidoPresentacionTarjeta, which receives this card's ColumnScope
        // explicitly and runs inside it through with(scope).
        contenidoPresentacionTarjeta(p, c, contentAlpha, codigos, t, tipo, acciones, unidad, margen, esVenta, oferta, this)
    }
}

// Cuerpo de la tarjeta de una presentación: indicadores y nombre con el menú de acciones,
// datos de unidad y factor, códigos de barras y el bloque de precio con su margen.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun contenidoPresentacionTarjeta(
    p: PresentacionProductoResponse,
    c: ColorScheme,
    contentAlpha: Float,
    codigos: List<Triple<String?, String?, Color?>>,
    t: Typography,
    tipo: String,
    acciones: List<AppMenuOption>,
    unidad: String,
    margen: MargenCalculado?,
    esVenta: Boolean,
    oferta: Decimal?,
    scope: ColumnScope,
) = with(scope) {
    // The alpha on this column dims every element of an inactive card, including the options
    // button. The card surface and the selection border keep full opacity.
    Column(
        modifier = Modifier.fillMaxWidth().alpha(contentAlpha).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (p.esPrincipal) IconoPrincipal(c)
            if (p.precioFavorito == true) IconoFavorito(c)
            // The name takes the leftover width and is cut to one ellipsised line, so the tags and
            // the menu button keep their size.
            AppText(
                p.nombrePresentacion, modifier = Modifier.weight(1f), color = c.onSurface,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = t.titleSmall,
            )
            if (!p.activo) SubtleTag("Inactiva", c.errorContainer, c.error)
            TipoPresentacionTag(tipo)
            // When no action is allowed, the options button is not drawn at all.
            if (acciones.isNotEmpty()) {
                // The open flag of the menu is remembered per card, so opening one card's menu
                // leaves the others closed.
                val menu = remember { mutableStateOf(false) }
                Box {
                    BotonOpcionesPresentacion(menu, c)
                    AppDropdownMenu(expanded = presentacionTarjetaMenu(menu), onDismiss = { setPresentacionTarjetaMenu(menu, false) }, options = acciones)
                }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            DatosPresentacion(unidad, p)
        }
        if (codigos.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Nulls are replaced before rendering. A missing code or variant becomes an empty
                // string and a missing colour falls back to onSurfaceVariant, so every pill gets a
                // colour dot.
                CodigosPresentacion(codigos.map { (codigo, variante, color) -> Triple(codigo.orEmpty(), variante.orEmpty(), color ?: c.onSurfaceVariant) }, t, c)
            }
        }
        // The price row exists only for VENTA, and reads "Sin precio" when precioVenta is null.
        if (esVenta) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText(
                    p.precioVenta?.let { formatCurrencyWithSymbol(it) } ?: "Sin precio",
                    color = if (oferta != null) c.onSurfaceVariant else c.onSurface, fontWeight = FontWeight.Bold, style = t.titleMedium,
                )
                // With a valid offer, the regular price is dimmed to onSurfaceVariant and the
                // offer price follows it in primary.
                oferta?.let { AppText(formatCurrencyWithSymbol(it), color = c.primary, fontWeight = FontWeight.Bold, style = t.titleMedium) }
                // The tag is primary for a zero or positive margin and uses the error colour for a
                // loss. There is no tag when the margin is null.
                margen?.margenPct?.let { EtiquetaPorcentaje(it, if (it >= 0.0) c.primary else c.error) }
            }
        }
    }
}

/** Punto de color de la etiqueta de una variante (círculo lleno). */
@Composable
private fun ColorVariantePunto(color: Color, tamano: Dp) {
    // The faint onSurface outline keeps light variant colours visible against light surfaces.
    Box(
        modifier = Modifier
            .size(tamano)
            .clip(CircleShape)
            .background(color)
            .border(1.dp, AppTheme.colorScheme.onSurface.copy(alpha = 0.15f), CircleShape)
    )
}

/**
 * An icon plus a single-line value, used for the card's unit, factor and minimum-sale data. TNUM
 * applies tabular figures so the digits line up.
 */
@Composable
private fun DatoPresentacion(icono: ImageVector, texto: String) {
    val c = AppTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            imageVector = icono, contentDescription = null,
            modifier = Modifier.size(14.dp), tint = c.onSurfaceVariant.copy(alpha = 0.7f),
        )
        AppText(
            texto,
            style = AppTheme.typography.bodySmall.merge(TNUM),
            color = c.onSurfaceVariant, maxLines = 1,
        )
    }
}

/**
 * A bordered pill with an optional colour dot, the code in a monospace font and an optional
 * variant label that is ellipsised.
 */
@Composable
private fun CodigoBarrasPildora(codigo: String, variante: String?, color: Color? = null) {
    val c = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .border(1.dp, appDividerColor, AppTheme.shapes.small)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (color != null) {
            ColorVariantePunto(color, tamano = 8.dp)
        }
        AppText(
            codigo,
            style = AppTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
            color = c.onSurface, maxLines = 1,
        )
        if (variante != null) {
            AppText(
                variante,
                style = AppTheme.typography.labelSmall,
                color = c.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Picks the tag colours for a presentation type and shows it as a subtle tag.
@Composable
fun TipoPresentacionTag(tipo: String) {
    val cs = AppTheme.colorScheme
    // Types are matched exactly as given, so callers pass them upper-cased. Unknown types fall
    // back to the secondary colours.
    val (fondo, color) = when (tipo) {
        "INVENTARIO" -> Pair(cs.infoContainer, cs.infoAccent)
        "VENTA" -> Pair(cs.primaryContainer, cs.primary)
        "COMPRA" -> Pair(cs.successGreenContainer, cs.successGreen)
        else -> Pair(cs.secondaryContainer, cs.onSecondaryContainer)
    }
    SubtleTag(tipo, fondo, color)
}

/**
 * Detail panel for one presentation. When the edit form for this same presentation is open, it
 * hands over to PresentacionFormPanel and returns. Otherwise it draws a header with actions and a
 * scrollable body chosen by panelDetalle.
 */
@Composable
fun PanelPresentacion(
    p: PresentacionProductoResponse,
    state: ProductoUiState,
    costoReferencia: Decimal?,
    permisos: PermisosDetalleProducto,
    callbacks: PresentacionesCallbacks
) {
    val cs = AppTheme.colorScheme
    // Caso especial: edición viva. El form se pasa entero al PresentacionFormPanel
    if (state.panelDetalle == ProductoDetallePanel.EDITAR_PRESENTACION && state.presentacionForm?.presentacionId == p.id) {
        // The form is read and null-checked again because presentacionForm is a property of state,
        // and the earlier safe call does not smart-cast it. If the form belongs to another
        // presentation, the normal panel is shown instead.
        val form = state.presentacionForm
        if (form != null) {
            PresentacionFormPanel(p, form, state, permisos, costoReferencia, callbacks.onVolver, callbacks.edicion)
            return
        }
    }

    // El botón "Precio y reventa" solo aplica a VENTA, si la configuración muestra costos y el costo es > 0
    val reventa = state.configuracionVentas.mostrarBotonCostos
            && (costoReferencia?.signum() ?: 0) > 0
            && p.tipoPresentacion.equals("VENTA", true)
    // panelDetalle picks both the header label and the body. Any panel other than the two named
    // ones shows the info page.
    val vista = state.panelDetalle
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val titulo = when (vista) {
            ProductoDetallePanel.HISTORIAL_PRECIOS -> "Historial de precios"
            ProductoDetallePanel.PRECIO_REVENTA -> "Precio y reventa"
            else -> "Información"
        }
        // The action slot is always passed, but panelPresentacionAcciones draws nothing unless the
        // view is PRESENTACION.
        EncabezadoPanel(titulo, p.nombrePresentacion, onVolver = callbacks.onVolver) {
            panelPresentacionAcciones(vista, permisos, p, callbacks, reventa, cs)
        }
        // weight(1f) gives the scrolling body all the height left under the header inside the
        // fillMaxSize column.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            when (vista) {
                ProductoDetallePanel.HISTORIAL_PRECIOS -> BitacoraPrecios(state = state, onReintentar = callbacks.onReintentarBitacora)
                // A missing reference cost is passed as zero. The header offers this view only
                // when the cost is positive.
                ProductoDetallePanel.PRECIO_REVENTA -> PrecioReventa(p, costoReferencia ?: Decimal.ZERO, state.configuracionVentas)
                else -> PresentacionInfoContenido(p, costoReferencia)
            }
        }
    }
}

/**
 * Panel header row: an optional back button, a small label above a one-line title, then the
 * actions supplied by the caller at the end. margenInicio applies only without a back button; with
 * one, the start padding shrinks to spaceSmall and the 40dp button sits near the edge.
 */
@Composable
fun EncabezadoPanel(
    rotulo: String,
    titulo: String,
    onVolver: (() -> Unit)?,
    margenInicio: Dp = Dimens.spaceLarge,
    acciones: @Composable RowScope.() -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier          = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(
                start  = if (onVolver != null) Dimens.spaceSmall else margenInicio,
                top    = 6.dp,
                end    = Dimens.spaceSmall,
                bottom = 6.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onVolver != null) {
            AppTooltip("Volver (Esc)") {
                Surface(
                    onClick         = onVolver,
                    color           = Color.Transparent,
                    shape           = AppTheme.shapes.small,
                    modifier        = Modifier.size(40.dp),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector        = AppIcons.ChevronLeft,
                            contentDescription = "Volver",
                            tint               = cs.onSurface,
                            modifier           = Modifier.size(Dimens.iconSizeUtility),
                        )
                    }
                }
            }
        }
        // The text column takes the remaining width so the actions stay pinned to the end. A long
        // title is ellipsised instead of pushing the actions out.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = if (onVolver != null) 4.dp else 0.dp),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.Start,
        ) {
            AppText(
                text  = rotulo,
                style = AppTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
            )
            AppText(
                text      = titulo,
                style     = AppTheme.typography.titleSmall,
                color     = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis,
            )
        }
        acciones()
    }
}

// Detalle de una presentación: datos generales, medida, precios, subdivisiones,
// oferta, descuento, tipo de cambio, visibilidad y códigos de barras.
@Composable
private fun ColumnScope.PresentacionInfoContenido(
    p: PresentacionProductoResponse,
    costoReferencia: Decimal?
) {
    val cs = AppTheme.colorScheme
    val tipo = p.tipoPresentacion.uppercase()
    // Color de acento y de fondo según el tipo de presentación.
    val (acento, acentoFondo) = when (tipo) {
        "VENTA" -> cs.primary to cs.primaryContainer.copy(alpha = 0.5f)
        "COMPRA" -> cs.successGreen to cs.successGreenContainer
        "INVENTARIO" -> cs.infoAccent to cs.infoContainer
        else -> cs.secondary to cs.secondaryContainer
    }
    val precio = p.precioVenta
    val factor = p.factorConversion
    // Cost of this presentation, scaled by its factor at 4 decimals; null when there is no
    // reference cost.
    val costoPresentacion = costoReferencia?.aproxPor(factor, 4)
    // margenDe repeats that scaling and adds its own checks. So margen is null for types other
    // than VENTA and whenever the cost is missing or not positive.
    val margen = if (tipo == "VENTA") margenDe(precio, costoReferencia, factor) else null
    // The unit label prefers a non-blank abbreviation and falls back to the unit name. The
    // measure, minimum and volume rows use it.
    val unidad = p.unidadAbreviatura?.takeIf { it.isNotBlank() } ?: p.unidadNombre

    // 1. Hero: margen (VENTA, con costo) o precio contextual.
    if (margen != null) {
        MargenContenido(margen)
    } else {
        HeroContextual(precio, tipo, acento, acentoFondo)
    }

    // 2. General.
    InfoSeccion("General", AppIcons.tune) { presentacionInfoFilasPrincipales(p, cs, tipo, acentoFondo, acento) }

    // 3. Medida y conversion.
    InfoSeccion("Medida y conversión", AppIcons.straighten) { presentacionInfoFilasDetalle(p, unidad, factor) }

    // 4. Precios: costo y precio de venta juntos.
    val hayCosto = costoPresentacion != null && costoPresentacion.signum() > 0
    // The price section appears if there is a positive cost or a positive price. Each row inside
    // shows only when its own flag is true.
    val hayPrecio = precio != null && precio.signum() > 0
    if (hayCosto || hayPrecio) {
        InfoSeccion("Precios", AppIcons.sell) { presentacionInfoPrecios(hayCosto, costoPresentacion, cs, hayPrecio, precio, factor, p) }
    }

    // 5. Subdivisiones informativas.
    val subdivisiones = remember(p.subdivisionesInformativas) { parseSubdivisiones(p.subdivisionesInformativas) }
    // Parsing is remembered on the raw subdivisionesInformativas value, so it runs again only when
    // that value changes. There is no section when the parsed list is empty.
    if (subdivisiones.isNotEmpty()) {
        InfoSeccion("Subdivisiones", AppIcons.category) { presentacionInfoCosto(p, costoPresentacion, subdivisiones, acento, hayCosto) }
    }

    // 6. Oferta.
    if (p.activoOferta == true || p.precioOferta != null || p.fechaInicioOferta != null) {
        // The offer section shows when any of the flag, the price or the start date is set. An
        // inactive offer that still has data therefore appears, marked "Inactiva".
        InfoSeccion("Oferta", AppIcons.localOffer) { presentacionInfoOferta(p, cs, acento) }
    }

    // 7. Descuento por volumen (rol de descuento).
    if (p.activarDescuentoAutomatico == true) {
        // The volume discount rows show only while the automatic discount flag is on.
        InfoSeccion("Descuento por volumen", AppIcons.percent) { presentacionInfoVolumen(p, unidad, cs) }
    }

    // 8. Tipo de cambio (solo si viene informado).
    p.tipoCambio?.takeIf { it.isNotBlank() }?.let { modo ->
        InfoSeccion("Tipo de cambio", AppIcons.swapHoriz) {
            // Only "COMPRA", in any letter case, reads as divide mode. Every other non-blank value
            // is shown as multiply mode.
            presentacionInfoModo(if (modo.equals("COMPRA", ignoreCase = true)) "Compra (÷)" else "Venta (×)", p)
        }
    }

    // 9. Visibilidad (solo si vienen informados).
    if (p.visibleEnVenta != null || p.visibleEnCompra != null || p.visibleEnInventario != null) {
        // The visibility section shows when at least one flag is known. Each row hides itself when
        // its own flag is null.
        InfoSeccion("Visibilidad", AppIcons.visibility) { presentacionInfoVisibilidad(p) }
    }

    // 10. Codigos de barras.
    InfoSeccion("Códigos de barras", AppIcons.qrCode2) { presentacionCodigosContenido(this, p, cs) }
}

/**
 * Builds the offer validity text from optional start and end dates passed through fechaSoloDia.
 * Both dates give "start – end", only one gives "Desde start" or "Hasta end", and none gives null,
 * so the row is skipped.
 */
private fun vigencia(inicio: String?, fin: String?): String? = when {
    inicio != null && fin != null -> "${fechaSoloDia(inicio)} – ${fechaSoloDia(fin)}"
    inicio != null -> "Desde ${fechaSoloDia(inicio)}"
    fin != null -> "Hasta ${fechaSoloDia(fin)}"
    else -> null
}

/**
 * Margin hero and breakdown for a VENTA presentation that has a cost. A zero profit still counts
 * as positive and uses the success green.
 */
@Composable
fun MargenContenido(m: MargenCalculado) {
    val cs = AppTheme.colorScheme
    // Verde si hay ganancia (o cero), color de error si hay pérdida.
    val positivo = m.ganancia.signum() >= 0
    val acento = if (positivo) cs.getSuccessGreen() else cs.error
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Margen destacado
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(acento.copy(alpha = 0.12f))
                .padding(horizontal = 0.dp, vertical = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppText("Margen", color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
            // margenPct is null when margenDePct cannot compute it, and a dash is shown in its
            // place.
            AppText(
                m.margenPct?.let { it.porcentaje() } ?: "—",
                color = acento, fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium.merge(TNUM),
            )
            AppText(
                "${formatCurrencyWithSymbol(m.ganancia)} de ganancia",
                color = acento, style = AppTheme.typography.bodyMedium,
            )
        }
        // Desglose
        InfoFilaTexto("Precio de venta", formatCurrencyWithSymbol(m.precio))
        InfoFilaTexto("Costo (× factor)", formatCurrencyWithSymbol(m.costoPresentacion),
            color = cs.onSurfaceVariant)
        AppDivider()
        InfoFilaTexto("Ganancia", formatCurrencyWithSymbol(m.ganancia), color = acento, fuerte = true)
        // The markup row appears only when markupPct is known.
        m.markupPct?.let {
            InfoFilaTexto("Utilidad sobre costo", it.porcentaje(), color = cs.onSurfaceVariant)
        }
    }
}

// Contextual hero card for one presentation type: a title, a subtitle and an
// icon, chosen by the type.
@Composable
private fun HeroContextual(
    precio: Decimal?,
    tipo: String,
    acento: Color,
    fondo: Color,
) {
    val cs = AppTheme.colorScheme
    // The hero shows the price for VENTA and COMPRA. A missing price gives "Sin precio" for VENTA
    // and the word "Compra" for COMPRA. Other types use tipoPresentacionLabel for both the title
    // and the subtitle.
    val (titulo, subtitulo, icono) = when (tipo) {
        "INVENTARIO" -> Triple("Inventario", "Presentación de control de stock, sin precio de venta", AppIcons.inventory2)
        "VENTA" -> Triple(
            precio?.formatCurrencyWithSymbol() ?: "Sin precio",
            "Precio de venta de esta presentación", AppIcons.sell,
        )
        "COMPRA" -> Triple(
            precio?.formatCurrencyWithSymbol() ?: "Compra",
            "Usada para registrar compras", AppIcons.shoppingCart,
        )
        else -> Triple(
            tipoPresentacionLabel(tipo),
            "Presentación de tipo ${tipoPresentacionLabel(tipo).lowercase()}", AppIcons.tune,
        )
    }
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(30.dp), tint = acento)
        AppText(text = titulo, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge, color = acento)
        AppText(text = subtitulo, color = cs.onSurfaceVariant, textAlign = TextAlign.Center, style = AppTheme.typography.bodySmall)
    }
}

/*
 * A titled information section that shows an icon with a label above a
 * tinted container holding the section's content.
 */
@Composable
private fun InfoSeccion(
    titulo: String,
    icono: ImageVector,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // The icon and label sit above a rounded surfaceContainerLow container with evenly spaced
    // content. The content lambda runs in that container's ColumnScope, so callers can use
    // column-scoped helpers.
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Label con acento de icono sobre el contenedor de la sección.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(icono, contentDescription = null, modifier = Modifier.size(16.dp), tint = cs.primary)
            AppText(
                text = titulo,
                style = AppTheme.typography.labelLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainerLow)
                .padding(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            contenido()
        }
    }
}

// Row with a label on the left and arbitrary content on the right.
@Composable private fun InfoFila(label: String, valor: @Composable () -> Unit) {
    // The label takes weight(1f), so the value lambda sits at the end of the row at its natural
    // width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = label,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        valor()
    }
}

@Composable
private fun InfoFilaTexto(label: String, valor: String, color: Color? = null, fuerte: Boolean = false) {
    // Text value inside InfoFila: bold when fuerte and medium otherwise, in onSurface unless a
    // colour is given.
    InfoFila(label) {
        AppText(
            text = valor,
            weight = if (fuerte) FontWeight.Bold else FontWeight.Medium,
            color = color ?: AppTheme.colorScheme.onSurface,
        )
    }
}

// Shows the row only when the visibility flag is known.
@Composable
private fun Visibilidad(label: String, visible: Boolean?) {
    // A null flag means unknown, and no row is drawn for it.
    if (visible == null) return
    val cs = AppTheme.colorScheme
    InfoFila(label) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Visible uses the tertiary colour with a check icon, and hidden uses a
            // half-transparent cancel icon. The text repeats "Sí" or "No" next to the icon.
            Icon(
                imageVector = if (visible) Icons.Rounded.CheckCircle else Icons.Rounded.Cancel,
                contentDescription = if (visible) "Sí" else "No",
                modifier = Modifier.size(14.dp),
                tint = if (visible) cs.tertiary else cs.onSurfaceVariant.copy(alpha = 0.5f),
            )
            AppText(
                text = if (visible) "Sí" else "No",
                weight = FontWeight.Medium,
                color = if (visible) cs.tertiary else cs.onSurfaceVariant.copy(alpha = 0.5f),
            )
        }
    }
}

// Fila de un código: etiqueta con punto de color opcional y, debajo, la figura del
// código de barras o, si no se puede dibujar, el código como texto.
@Composable
private fun CodigoFila(
    codigo: String,
    etiqueta: String,
    destacado: Boolean,
    color: Color? = null,
) {
    val cs = AppTheme.colorScheme
    // Dibujamos el código como figura siempre que sea un código válido; si no se puede
    // codificar, se muestra como texto plano.
    val dibujable = remember(codigo) { modulosCodigoBarras(codigo.trim()) != null }
    // The label row comes first, then either the drawn barcode or a text fallback. dibujable is
    // remembered per code, so the encoding check runs only when the code changes.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Etiqueta encima, alineada a la izquierda.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Si la variante tiene Color, mostramos su punto de color junto a la etiqueta.
            if (color != null) ColorVariantePunto(color, 10.dp)
            // The label is bold for the principal code and for coloured variants, but only the
            // principal one uses the primary colour.
            AppText(
                text = etiqueta,
                style = AppTheme.typography.labelSmall,
                fontWeight = if (destacado || color != null) FontWeight.SemiBold else FontWeight.Normal,
                color = if (destacado) cs.primary else cs.onSurfaceVariant,
            )
        }
        if (dibujable) {
            // Figura del código con borde.
            AppCodigoBarrasPreview(
                codigo = codigo,
                modifier = Modifier.border(1.dp, appDividerColor, AppTheme.shapes.large),
            )
        } else {
            // Fallback row for codes that modulosCodigoBarras cannot encode. The principal code
            // gets a light primary tint, the others plain surface.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.small)
                    .background(if (destacado) cs.primary.copy(alpha = 0.10f) else cs.surface)
                    .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AppText(
                    text = codigo,
                    style = AppTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    color = cs.onSurface,
                    // Ocupa el ancho restante de la fila.
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// ── Costo por presentación (aproximado = costo ÷ unidades contenidas) ──

@Composable
private fun SubdivisionesCosto(
    nombre: String,
    costo: Decimal?,
    subdivisiones: List<SubdivisionItem>,
    acento: Color,
) {
    // Vertical timeline of the presentation and its subdivisions. Each node shows what it contains
    // and an approximate cost.
    val cs = AppTheme.colorScheme

    // The nodes are remembered on the name, the cost and the list. The first node is the
    // presentation itself with the full cost. Each subdivision then divides that cost by how many
    // of its units fit in the presentation.
    val nodos = remember(nombre, costo, subdivisiones) {
        buildList {
            add(
                Triple(
                    nombre,
                    if (subdivisiones.isNotEmpty()) "Contiene ${subdivisiones[0].cantidad} ${subdivisiones[0].nombre}"
                    else "Nivel más pequeño",
                    costo,
                )
            )
            // Divisor acumulado: unidades de este nivel contenidas en la presentación.
            var divisor = 1L
            // Example with cost 120 and subdivisions Paquete 6 and Unidad 4: Paquete uses divisor
            // 6 and costs 20, and Unidad uses divisor 24 and costs 5. A quantity of zero or less
            // leaves the divisor unchanged by coercing to 1, but that node shows no cost.
            subdivisiones.forEachIndexed { i, s ->
                divisor *= s.cantidad.coerceAtLeast(1)
                // Each node's detail names the next level down, and the last one reads "Nivel más
                // pequeño".
                val contiene = subdivisiones.getOrNull(i + 1)
                val detalle = if (contiene != null) "Contiene ${contiene.cantidad} ${contiene.nombre}"
                else "Nivel más pequeño"
                add(
                    Triple(
                        s.nombre,
                        detalle,
                        if (s.cantidad > 0 && costo != null) {
                            // The accumulated divisor becomes a Decimal through its text, and the
                            // division keeps 4 decimals.
                            costo.aproxEntre(Decimal(divisor.toString()), 4)
                        } else null,
                    )
                )
            }
        }
    }

    Column {
        nodos.forEachIndexed { i, (titulo, detalle, c) ->
            val esUltimo = i == nodos.lastIndex
            // IntrinsicSize.Min sets the row height from its content. The icon column can then
            // fill that height, and the connector's weight(1f) stretches down towards the next
            // node.
            Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min), verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The top node uses the accent tint and an inventory icon. Lower levels use a
                    // neutral tint and a category icon.
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(if (i == 0) acento.copy(alpha = 0.16f) else cs.onSurface.copy(alpha = 0.06f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppIcon(
                            imageVector = if (i == 0) AppIcons.inventory2 else AppIcons.category,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = if (i == 0) acento else cs.onSurfaceVariant,
                        )
                    }
                    // There is no connector under the last node, which also drops its bottom
                    // padding so the timeline ends flush.
                    if (!esUltimo) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .width(2.dp)
                                .padding(vertical = 2.dp)
                                .background(appDividerColor),
                        )
                    }
                }
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f).padding(bottom = if (esUltimo) 0.dp else 14.dp)) {
                    AppText(
                        titulo,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.bodyMedium,
                    )
                    AppText(
                        detalle,
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall,
                    )
                    // The cost line is hidden when the node cost is null, that is, when no cost
                    // was passed or the node's quantity is not positive.
                    if (c != null) {
                        AppText(
                            "Costo ${formatCurrencyWithSymbol(c)}",
                            color = if (i == 0) acento else cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            style = AppTheme.typography.labelSmall.merge(TNUM),
                        )
                    }
                }
            }
        }
    }
}

// ── Bitácora de precios ──

@Composable
private fun BitacoraPrecios(
    state: ProductoUiState,
    onReintentar: () -> Unit,
) {
    // Solo se muestra la bitácora de la presentación seleccionada.
    val bitacora = if (state.bitacoraPresentacionId == state.presentacionId)
        state.bitacora else null
    // A log loaded for another presentation is replaced by an empty list. The view then falls back
    // to its loading, error or empty state instead of listing entries that belong elsewhere.
    BitacoraPreciosView(
        eventos = bitacora ?: emptyList(),
        error = state.bitacoraError,
        cargando = state.isBitacoraLoading,
        onReintentar = onReintentar,
    )
}

// Draws the price log: an error section, a loading indicator, an empty message,
// or the list of changes.
@Composable
fun BitacoraPreciosView(
    eventos: List<EventoHistorial>,
    error: String?,
    cargando: Boolean,
    onReintentar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // The order of the branches matters. Errors and loading show only while there are no events;
    // once events exist, they are drawn and a later error or reload is not shown.
    when {
        error != null && eventos.isEmpty() ->
            ErrorSeccionView(error, onReintentar, cargando)
        cargando && eventos.isEmpty() ->
            Box(
                Modifier.fillMaxWidth().padding(vertical = Dimens.spaceExtraLarge),
                contentAlignment = Alignment.Center
            ) { AppCircularProgressIndicator(modifier = Modifier.size(24.dp)) }
        eventos.isEmpty() ->
            Column(
                Modifier.fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceContainerLow)
                    .padding(vertical = Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppIcon(AppIcons.showChart, null, modifier = Modifier.size(32.dp), tint = cs.onSurfaceVariant)
                Spacer(Modifier.height(Dimens.spaceMedium))
                AppText("Sin cambios registrados.", color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
            }
        else ->
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // The chart gets the changes of every event flattened into one list, and
                // EvolucionPrecio keeps only the sale price changes.
                EvolucionPrecio(eventos.flatMap { it.cambios })
                AppText(
                    "Cambios (${eventos.size})",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelLarge
                )
                // Events are listed in the order they were received, with one card each.
                eventos.forEach { EventoCard(it) }
            }
    }
}

/**
 * Bordered card with the sale price evolution chart, or a hint when there are too few points to
 * draw.
 */
@Composable
private fun EvolucionPrecio(cambios: List<HistorialPrecioEvento>) {
    val cs = AppTheme.colorScheme
    val serie = cambios
        .filter { it.campo == CampoPrecio.PRECIO_VENTA && it.valorNuevo != null }
        .sortedBy { it.fechaIso ?: "" }
        .mapNotNull { ev ->
            ev.valorNuevo?.toString()?.toDoubleOrNull()?.let { d ->
                (ev.fechaIso?.let { f -> fechaSoloDia(f).take(5) } ?: "") to d
            }
        }

    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .border(1.dp, appDividerColor, AppTheme.shapes.large)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            "Evolución del precio de venta",
            style = AppTheme.typography.labelLarge,
            color = cs.primary
        )

        // A step needs at least two points; with fewer, a hint is shown instead of the chart.
        if (serie.size < 2) {
            AppText(
                "Se necesitan al menos dos cambios de precio de venta para dibujar la evolución.",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
        } else {
            GraficaEscalonada(serie, color = cs.primary, centro = cs.surface)
        }
    }
}

/**
 * Stepped line chart of a price series in a 200dp canvas. The vertical band is fitted to the data,
 * each price holds flat until the next change, and each point carries its price above it and its
 * date under the axis.
 */
@Composable
private fun GraficaEscalonada(
    serie: List<Pair<String, Double>>,
    color: Color,
    centro: Color
) {
    val cs = AppTheme.colorScheme
    val grid = appDividerColor
    val etiqueta = cs.onSurfaceVariant
    // rememberTextMeasurer keeps one measurer across recompositions for drawing the labels on the
    // canvas.
    val medidor = rememberTextMeasurer()

    val valores = serie.map { it.second }
    // min() and max() need a non-empty series; EvolucionPrecio only passes series of two points or
    // more.
    val crudoMin = valores.min()
    val crudoMax = valores.max()
    // Banda ajustada al rango de los propios datos para que las variaciones se vean;
    // si todos los precios son iguales se abre un margen.
    val rango = crudoMax - crudoMin
    // Example: prices 10, 12 and 11 give a range of 2, a pad of 0.6 and a band from 9.4 to 12.6.
    // Prices all equal to 8 give a pad of 1.2 and a band from 6.8 to 9.2. Prices all at zero use a
    // pad of 1, so the band never collapses.
    val pad = if (rango == 0.0) (if (crudoMax == 0.0) 1.0 else crudoMax * 0.15) else rango * 0.3
    val yMin = crudoMin - pad
    val yMax = crudoMax + pad

    val estiloEtiqueta = AppTheme.typography.labelSmall.copy(color = etiqueta)
    val estiloValor = AppTheme.typography.labelSmall.copy(color = color, fontWeight = FontWeight.Bold)

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
    ) {
        // These paddings are raw pixels, not dp. The top and bottom ones leave 28px for the price
        // labels and the date labels.
        val padIzq = 16f
        val padDer = 16f
        val padSup = 28f
        val padInf = 28f
        val w = size.width - padIzq - padDer
        val h = size.height - padSup - padInf

        // px spreads the points evenly across the plot width, and the one-point branch centres a
        // lone point. py maps yMin to the bottom of the plot and yMax to the top.
        fun px(i: Int): Float =
            padIzq + if (serie.size == 1) w / 2f else w * i / (serie.size - 1)
        fun py(v: Double): Float =
            (padSup + h * (1.0 - ((v - yMin) / (yMax - yMin)))).toFloat()

        // Guías horizontales.
        for (j in 0..2) {
            // Three guides, at the top, middle and bottom of the plot area.
            val y = padSup + h * j / 2f
            drawLine(grid, Offset(padIzq, y), Offset(padIzq + w, y), 1f)
        }

        // Contorno escalonado: cada precio se mantiene hasta el siguiente cambio.
        val ruta = Path().apply {
            // The path starts at the first point. Each step runs flat at the previous price to the
            // next x, then goes up or down to the new price.
            moveTo(px(0), py(serie[0].second))
            for (i in 1 until serie.size) {
                lineTo(px(i), py(serie[i - 1].second)) // horizontal con el precio anterior
                lineTo(px(i), py(serie[i].second))     // salto vertical al nuevo precio
            }
        }
        drawPath(ruta, color, style = Stroke(2.5f, join = StrokeJoin.Round))

        // Puntos en cada cambio.
        serie.indices.forEach { i ->
            val centroX = px(i)
            val centroY = py(serie[i].second)
            // Each point is a 5px dot with a 2px centre in the surface colour, which reads as a
            // ring.
            drawCircle(color, 5f, Offset(centroX, centroY))
            drawCircle(centro, 2f, Offset(centroX, centroY))
        }

        // Precio junto al punto y fecha bajo el eje. El precio se coloca sobre el
        // punto, salvo que toque el borde superior, donde se desplaza por debajo para
        // no salirse de la tarjeta.
        serie.indices.forEach { i ->
            val precio = "S/ ${"%,.2f".format(serie[i].second)}"
            // The price label uses two decimals and the default locale's grouping after a fixed
            // prefix. It is measured so it can be centred over its point.
            val resultado = medidor.measure(precio, estiloValor)
            // Clamped horizontally so the first and last labels stay inside the canvas.
            val textoX = (px(i) - resultado.size.width / 2f)
                .coerceIn(0f, (size.width - resultado.size.width).toFloat())
            val sobre = py(serie[i].second) - resultado.size.height - 6f
            // Example: a point at y 20 with a 16px-high label would put the label at -2, so it
            // moves below the point to 26.
            val textoY = if (sobre < 0f) py(serie[i].second) + 6f else sobre
            drawText(resultado, topLeft = Offset(textoX, textoY))
        }
        serie.forEachIndexed { i, (etiq, _) ->
            val resultado = medidor.measure(etiq, estiloEtiqueta)
            // Date labels sit 4px below the plot bottom, centred on each point; they are not
            // clamped.
            drawText(resultado, topLeft = Offset(px(i) - resultado.size.width / 2f, size.height - padInf + 4f))
        }
    }
}

// Draws a single event of the price history as a card with its date, user, changes and reason.
@Composable
private fun EventoCard(e: EventoHistorial) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .border(1.dp, appDividerColor, AppTheme.shapes.large)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            AppText(
                e.titulo, Modifier.weight(1f),
                color = cs.onSurface, style = AppTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold
            )
            // The tag shows the short form of the event's origin, tinted in primary.
            SubtleTag(e.origen.corto, cs.primary.copy(alpha = 0.12f), cs.primary)
        }
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            AppText(
                formatFechaLarga(e.fechaIso),
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant
            )
            // A null user name is shown as "Sistema".
            AppText(
                e.usuarioNombre ?: "Sistema",
                color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold
            )
        }
        AppDivider()
        // One line per changed field, formatted by descripcionCambio, with tabular figures.
        e.cambios.forEach { c ->
            AppText(
                descripcionCambio(c), color = cs.onSurface,
                style = AppTheme.typography.bodySmall.merge(TNUM)
            )
        }
        // Shows the first reason given among the changes, if any.
        val motivo = e.cambios.firstNotNullOfOrNull { it.motivo }
        if (motivo != null) {
            AppText(
                "\"$motivo\"", color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Text for one changed field: "label: old → new", or "label: new" when there is no old value. The
 * two discount flags read the new value as a switch, so nonzero gives "activado" and zero or null
 * gives "desactivado". The minimum-quantity field goes through sinCeros and shows "?" for a
 * missing new value. Any other field is treated as money through descripcionCambioDinero.
 */
private fun descripcionCambio(e: HistorialPrecioEvento): String {
    val nombre = e.campo.label
    val anterior = e.valorAnterior
    val nuevo = e.valorNuevo
    return when (e.campo) {
        CampoPrecio.PERMITIR_DESCUENTO, CampoPrecio.ACTIVAR_DESCUENTO_AUTOMATICO ->
            "$nombre: ${if ((nuevo?.signum() ?: 0) != 0) "activado" else "desactivado"}"
        CampoPrecio.CANTIDAD_MIN_DESCUENTO_AUTOMATICO ->
            if (anterior != null) "$nombre: ${anterior.sinCeros()} → ${nuevo?.sinCeros() ?: "?"}"
            else "$nombre: ${nuevo?.sinCeros() ?: "?"}"
        else ->
            if (anterior != null) "$nombre: ${descripcionCambioDinero(anterior)} → ${descripcionCambioDinero(nuevo)}"
            else "$nombre: ${descripcionCambioDinero(nuevo)}"
    }
}

// Selector de vista + orden en columna única.
@Composable
fun ConfigPresentacionesDialog(
    vista: String,
    orden: String,
    onDismiss: () -> Unit,
    onCambiar: (String, String) -> Unit,
) {
    // Two option lists, view and order, with each row marked when its key equals the current
    // value. Picking a row calls onCambiar with the new key and the other current value, then
    // closes the dialog.
    val cs = AppTheme.colorScheme
    // These view keys are the same values that the pill filter of SeccionPresentaciones stores, so
    // choosing one also moves the pills.
    val opcionesVista = listOf(
        Triple("TODOS", "Ver todas", AppIcons.widgets),
        Triple("VENTA", "Solo ventas", AppIcons.shoppingCart),
        Triple("INVENTARIO", "Solo inventario", AppIcons.inventory2),
    )
    val opcionesOrden = listOf(
        Triple("NINGUNO", "Sin orden", AppIcons.swapVert),
        Triple("FACTOR_CONVERSION", "Factor de conversión", AppIcons.straighten),
        Triple("PRECIO_DESC", "Precio de venta: mayor a menor", AppIcons.trendingDown),
    )
    AppDialog(onDismissRequest = onDismiss, maxWidth = 400.dp) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText("Vista", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
            opcionesVista.forEach { (clave, etiqueta, icono) ->
                OpcionVista(etiqueta, icono, vista == clave) { onCambiar(clave, orden); onDismiss() }
            }
            HorizontalDivider(color = cs.outline)
            AppText("Ordenar por", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
            opcionesOrden.forEach { (clave, etiqueta, icono) ->
                OpcionVista(etiqueta, icono, orden == clave) { onCambiar(vista, clave); onDismiss() }
            }
        }
    }
}

// Botón del selector de vista + orden. Fila dentro de AppDialog.
@Composable
private fun OpcionVista(label: String, icono: ImageVector, seleccionada: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // One interaction source feeds both appHover and clickable. The default indication is turned
    // off, and appHover reacts to the same source.
    val hover = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (seleccionada) cs.primaryContainer else cs.surface)
            .appHover(interactionSource = hover)
            .clickable(interactionSource = hover, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icono, null, Modifier.size(Dimens.smallIconSize),
            if (seleccionada) cs.onPrimaryContainer else cs.onSurfaceVariant)
        AppText(label, modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodyMedium,
            color = if (seleccionada) cs.onPrimaryContainer else cs.onSurface)
        if (seleccionada) {
            AppIcon(AppIcons.checkCircle, null, Modifier.size(Dimens.smallIconSize), cs.primary)
        }
    }
}

// Porcentaje a partir de aproxEntre(a, b) con 6 decimales; null si no se puede calcular.
private fun margenDePct(a: Decimal, b: Decimal): Double? =
    a.aproxEntre(b, 6)?.toString()?.toDoubleOrNull()?.times(100)

/**
 * Thin getters and setters over MutableState values. They read or write value at call time, so
 * lambdas that call them see the current value when they run.
 */
private fun seccionFiltroTipo(filtroTipo: MutableState<String>): String { return filtroTipo.value }

private fun setSeccionFiltroTipo(filtroTipo: MutableState<String>, v: String) { filtroTipo.value = v }

private fun seccionSoloActivas(soloActivas: MutableState<Boolean>): Boolean { return soloActivas.value }

private fun setSeccionSoloActivas(soloActivas: MutableState<Boolean>, v: Boolean) { soloActivas.value = v }

private fun seccionMostrarConfig(mostrarConfig: MutableState<Boolean>): Boolean { return mostrarConfig.value }

private fun setSeccionMostrarConfig(mostrarConfig: MutableState<Boolean>, v: Boolean) { mostrarConfig.value = v }

private fun presentacionTarjetaMenu(menu: MutableState<Boolean>): Boolean { return menu.value }

private fun setPresentacionTarjetaMenu(menu: MutableState<Boolean>, v: Boolean) { menu.value = v }

/** Coordenada X del punto i de n, repartido a lo ancho desde izq. */
internal fun escalonadaX(izq: Float, ancho: Float, n: Int, i: Int): Float {
    // Linear spread. Example: izq 16, ancho 300, n 4 and i 2 give 16 + 600 / 3 = 216. n must be at
    // least 2, because n 1 makes the divisor zero.
    return izq + ancho * i / (n - 1)
}

/** Coordenada Y del valor escalado al rango [yMin, yMax], con el eje invertido. */
internal fun escalonadaY(arriba: Float, alto: Float, yMin: Double, yMax: Double, valor: Double): Float {
    // Example: yMin 9.4, yMax 12.6 and valor 11 give pct 0.5, and with arriba 28 and alto 144 the
    // result is 28 + 72 = 100. Values outside the band land outside the area, and a band with yMin
    // equal to yMax gives no finite position.
    val pct = (valor - yMin) / (yMax - yMin)
    return (arriba + alto * (1 - pct)).toFloat()
}

/** Formatea un monto con el simbolo de moneda por defecto; null -> "—". */
private fun descripcionCambioDinero(precio: Decimal?): String {
    // A null result from formatCurrencyWithSymbol shows a dash here, the same as a null amount.
    if (precio != null) {
        return formatCurrencyWithSymbol(precio) ?: "—"
    } else {
return "—"
}
}

/**
 * Fila de opciones de la seccion Presentaciones: chips de tipo ("VENTA" primero,
 * luego los demas tipos y "TODOS" si hay varios), un separador y el chip de
 * solo activas.
 */
@Composable
private fun FlowRowScope.seccionTiposChips(tipos: List<String>, filtroTipo: MutableState<String>, soloActivas: MutableState<Boolean>) {
    val opciones = buildList {
        add("VENTA")
        tipos.filterNot { it == "VENTA" }.forEach(::add)
        if (tipos.size > 1) add("TODOS")
    }.distinct()
    opciones.forEach { tipo ->
        val sel = seccionFiltroTipo(filtroTipo) == tipo
        // The click lambda is remembered per state object and type, so each chip keeps the same
        // lambda instance across recompositions.
        val onSel = remember(filtroTipo, tipo) { { setSeccionFiltroTipo(filtroTipo, tipo) } }
        AppFilterChip(
            selected = sel,
            onClick = onSel,
            label = { AppText(tipoPresentacionLabel(tipo)) },
        )
    }
    // A thin divider separates the type chips from the active chip, but only when there is more
    // than one type.
    if (tipos.size > 1) {
        Box(
            modifier = Modifier
                .height(20.dp)
                .width(1.dp)
                .background(appDividerColor),
        )
    }
    val soloAct = !seccionSoloActivas(soloActivas)
    // Flips the flag using the value read at click time, not the one captured during composition.
    val onSoloAct = remember { { setSeccionSoloActivas(soloActivas, !seccionSoloActivas(soloActivas)) } }
    AppFilterChip(
        selected = soloAct,
        onClick = onSoloAct,
        label = { AppText("Activas") },
    )

}

/** Boton que crea una nueva presentacion. */
@Composable
private fun seccionBotonNueva(callbacks: PresentacionesCallbacks, cs: ColorScheme) {
    // Plus icon in primary that calls callbacks.onNueva.
    AppIconButton(
        onClick = callbacks.onNueva,
        content = {
            AppIcon(AppIcons.add, "Nueva presentación", tint = cs.primary)
        },
    )
}

/** Boton que abre las preferencias de vista. */
@Composable
private fun seccionBotonVista(mostrarConfig: MutableState<Boolean>, cs: ColorScheme) {
    // Sets the shared dialog flag to true; the dialog is drawn wherever that flag is read.
    val onVista = remember { { setSeccionMostrarConfig(mostrarConfig, true) } }
    AppIconButton(
        onClick = onVista,
        content = {
            AppIcon(AppIcons.tune, "Preferencia de vista", tint = cs.onSurfaceVariant)
        },
    )
}

// Lays out the presentation cards in equal-height rows and builds the actions
// menu for each card.
@Composable
private fun BoxWithConstraintsScope.seccionPresentacionesContenido(
    filtradas: List<PresentacionProductoResponse>,
    permisos: PermisosDetalleProducto,
    callbacks: PresentacionesCallbacks,
    marcada: Long?,
    costoReferencia: Decimal?
) {
    // ---------- Tarjetas de presentación (GRID) ----------
    val gap = Dimens.spaceMedium
    // Columns that fit are (maxWidth + gap) / (card width + gap), truncated and at least 1. The
    // extra gap on top accounts for there being one gap fewer than cards. Example: 700dp wide with
    // a 12dp gap and 220dp cards gives 712 / 232 = 3.07, so 3 columns.
    val columnas = ((maxWidth + gap) / (Dimens.productoPresentacionCardWidth + gap))
        .toInt().coerceAtLeast(1)
    Column(verticalArrangement = Arrangement.spacedBy(gap)) {
        // chunked leaves a shorter last row. FilaAlturaIgual still divides by the full column
        // count, so those cards keep the same width and the right side stays empty.
        filtradas.chunked(columnas).forEach { fila ->
            FilaAlturaIgual(columnas, gap) {
                // The menu options of each card depend on its state and the permissions:
                // Desactivar for active cards, Reactivar for inactive ones with edit permission,
                // and Eliminar with delete permission. listOfNotNull drops the others, and an
                // empty list hides the menu.
                fila.forEach { p ->
                    val acciones = listOfNotNull(
                        if (p.activo && permisos.desactivarPresentaciones)
                            AppMenuOption("Desactivar", onClick = {
                                callbacks.onAccion(DialogoProducto.DESACTIVAR_PRESENTACION, p.id)
                            }, icon = AppIcons.Block) else null,
                        if (!p.activo && permisos.editarPresentaciones)
                            AppMenuOption("Reactivar", onClick = {
                                callbacks.onAccion(DialogoProducto.REACTIVAR_PRESENTACION, p.id)
                            }, icon = AppIcons.Restore) else null,
                        if (permisos.eliminarPresentaciones)
                            AppMenuOption("Eliminar", onClick = {
                                callbacks.onAccion(DialogoProducto.ELIMINAR_PRESENTACION, p.id)
                            }, icon = AppIcons.DeleteForever) else null
                    )
                    // elegida needs a non-null marked id equal to this card's id. A click sends
                    // only the id to onSeleccionar.
                    PresentacionTarjeta(
                        p,
                        elegida = marcada != null && p.id == marcada,
                        costoReferencia = costoReferencia,
                        acciones = acciones,
                        onClick = { callbacks.onSeleccionar(p.id) }
                    )
                }
            }
        }
    }
}

private fun seccionPresentacionesVista(
    callbacks: PresentacionesCallbacks,
    filtroTipo: MutableState<String>,
    v: String,
    o: String
): Unit {
    // The local filter is set first so the pills change at once. Then onVista stores the view and
    // order in the screen state.
    filtroTipo.value = v; callbacks.onVista(v, o)
}

// Helpers for the presentation cards: the row that gives each cell the same
// height, the card icons, the options button, the unit and conversion data,
// the barcode badges and the percentage tag.

// Measures every cell at the column width, then measures them again with the
// height of the tallest one and places them side by side.
private fun SubcomposeMeasureScope.medirFilaAlturaIgual(
    columnas: Int,
    gap: Dp,
    contenido: @Composable () -> Unit,
    c: Constraints
): MeasureResult {
    val gapPx = gap.roundToPx()
    // Example: maxWidth 1000px, a 30px gap and 3 columns give (1000 - 60) / 3 = 313px per cell by
    // integer division. The width is coerced to at least 0 when space is short.
    val ancho = ((c.maxWidth - gapPx * (columnas - 1)) / columnas).coerceAtLeast(0)
    val libre = Constraints(minWidth = ancho, maxWidth = ancho)
    // The first pass measures every cell at that exact width with free height and keeps the
    // tallest. An empty row gives a height of 0.
    val alto = subcompose("medir", contenido).maxOfOrNull { it.measure(libre).height } ?: 0
    // The second pass needs its own subcompose slot because a measurable can be measured only once
    // per layout pass. Each copy is forced to the cell width and the tallest height.
    val fijas = subcompose("final", contenido).map { it.measure(Constraints.fixed(ancho, alto)) }
    return layout(c.maxWidth, alto) {
        // Cells are placed left to right at multiples of the cell width plus the gap, all at y 0,
        // and the row takes the full width.
        fijas.forEachIndexed { i, t -> t.place(i * (ancho + gapPx), 0) }
    }
}

/**
 * Star icons for the principal presentation and the favourite price, at 16dp in the design
 * system's colours.
 */
@Composable
private fun IconoPrincipal(cs: ColorScheme) {
    AppIcon(AppIcons.StarFilled, "Principal", Modifier.size(16.dp), cs.principalEstrella)
}

@Composable
private fun IconoFavorito(cs: ColorScheme) {
    AppIcon(AppIcons.Star, "Favorito", Modifier.size(16.dp), cs.favoritoAmarillo)
}

@Composable
private fun IconoOpciones(cs: ColorScheme) {
    AppIcon(AppIcons.MoreVert, "Opciones", Modifier.size(18.dp), cs.onSurfaceVariant)
}

@Composable
private fun BotonOpcionesPresentacion(menu: MutableState<Boolean>, cs: ColorScheme) {
    // Tapping only opens the menu; the dropdown closes itself through its onDismiss.
    AppIconButton({ menu.value = true }, Modifier.size(28.dp)) {
        IconoOpciones(cs)
    }
}

@Composable
private fun FlowRowScope.DatosPresentacion(unidad: String, p: PresentacionProductoResponse) {
    // Unit, conversion factor after a multiplication sign and minimum sale quantity after "Mín.",
    // each formatted with formatCantidadFraccion.
    DatoPresentacion(AppIcons.Straighten, unidad)
    DatoPresentacion(AppIcons.Inventory2, "\u00d7 " + p.factorConversion.formatCantidadFraccion())
    DatoPresentacion(AppIcons.ShoppingCart, "M\u00edn. " + p.cantidadMinimaVenta.formatCantidadFraccion())
}

// Shows at most three barcodes and a "+n" counter for the rest.
@Composable
private fun FlowRowScope.CodigosPresentacion(
    codigos: List<Triple<String, String, Color>>,
    ty: Typography,
    cs: ColorScheme
) {
    // Example: five codes show three pills followed by "+2".
    codigos.take(MAX_CODIGOS_TARJETA).forEach { (codigo, variante, color) ->
        CodigoBarrasPildora(codigo, variante, color)
    }
    if (codigos.size > MAX_CODIGOS_TARJETA) {
        AppText(
            "+" + (codigos.size - MAX_CODIGOS_TARJETA),
            Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
            cs.onSurfaceVariant,
            style = ty.labelSmall
        )
    }
}

@Composable
private fun EtiquetaPorcentaje(pct: Double, color: Color) {
    // The percentage text sits on a tag whose background is the same colour at 12 % alpha.
    SubtleTag(pct.porcentaje(), color.copy(alpha = 0.12f), color)
}


@Composable
private fun PanelPresentacionEditarIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.Edit,
        contentDescription = "Editar presentación",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun PanelPresentacionBotonEditar(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    // Edit button that calls callbacks.onEditar with a neutral tint.
    AppIconButton(onClick = callbacks.onEditar) { PanelPresentacionEditarIcono(cs) }
}

@Composable
private fun PanelPresentacionImprimirIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.Print,
        contentDescription = "Imprimir etiqueta",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun PanelPresentacionBotonImprimir(
    imprimir: (PresentacionProductoResponse) -> Unit,
    p: PresentacionProductoResponse,
    cs: ColorScheme,
) {
    // Hands this presentation to the print callback; rebuilt only when either changes.
    val onImprimir = remember(imprimir, p) { { imprimir(p) } }
    AppIconButton(onClick = onImprimir) { PanelPresentacionImprimirIcono(cs) }
}

@Composable
private fun PanelPresentacionHistorialIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.ShowChart,
        contentDescription = "Historial de precios",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun PanelPresentacionBotonHistorial(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    // Opens the price log through callbacks.onHistorial.
    AppIconButton(onClick = callbacks.onHistorial) { PanelPresentacionHistorialIcono(cs) }
}

@Composable
private fun PanelPresentacionPrecioIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.TrendingUp,
        contentDescription = "Precio y reventa",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun PanelPresentacionBotonReventa(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    // Opens the resale view through callbacks.onReventa.
    AppIconButton(onClick = callbacks.onReventa) { PanelPresentacionPrecioIcono(cs) }
}

@Composable
private fun PanelPresentacionCerrarIcono(cs: ColorScheme) {
    AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
}

@Composable
private fun PanelPresentacionBotonVolver(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    // Closing goes through onVolver, the same callback as the header's back arrow, so both leave
    // the panel the same way.
    AppIconButton(onClick = callbacks.onVolver) { PanelPresentacionCerrarIcono(cs) }
}

/** Acciones del encabezado del panel de presentación; solo se muestran en la vista de presentación. */
@Composable
private fun RowScope.panelPresentacionAcciones(
    vista: ProductoDetallePanel,
    permisos: PermisosDetalleProducto,
    p: PresentacionProductoResponse,
    callbacks: PresentacionesCallbacks,
    reventa: Boolean,
    cs: ColorScheme,
) {
    // The early return hides every action outside the plain presentation view, the close button
    // included.
    if (vista != ProductoDetallePanel.PRESENTACION) return
    // Editar solo aparece con permiso y si la presentación está activa; las acciones no
    // disponibles se ocultan en lugar de deshabilitarse.
    if (permisos.editarPresentaciones && p.activo) {
        AppTooltip("Editar presentación") { PanelPresentacionBotonEditar(callbacks, cs) }
    }
    // The print button exists only when a print callback is supplied, and that callback receives
    // this presentation.
    callbacks.onImprimirEtiqueta?.let { imprimir ->
        AppTooltip("Imprimir etiqueta") { PanelPresentacionBotonImprimir(imprimir, p, cs) }
    }
    if (permisos.verHistorialPrecios) {
        AppTooltip("Historial de precios") { PanelPresentacionBotonHistorial(callbacks, cs) }
    }
    if (reventa) {
        AppTooltip("Precio y reventa") { PanelPresentacionBotonReventa(callbacks, cs) }
    }
    // The close button is always shown in this view, last in the row.
    AppTooltip("Cerrar (Esc)") { PanelPresentacionBotonVolver(callbacks, cs) }
}

/** Botón de volver del encabezado del panel. */
@Composable
private fun encabezadoVolverBoton(
    onVolver: () -> Unit,
    cs: ColorScheme,
) {
    // Back arrow button that calls onVolver, tinted with onSurface.
    AppIconButton(onClick = onVolver) {
        AppIcon(AppIcons.arrowBack, contentDescription = "Volver", tint = cs.onSurface)
    }
}

// ── Cuerpo — información de la presentación ────────────────────────────

@Composable
private fun ColumnScope.presentacionInfoFilasPrincipales(
    p: PresentacionProductoResponse,
    cs: ColorScheme,
    tipo: String,
    acentoFondo: Color,
    acento: Color,
) {
    // The type tag uses the same accent pair as the hero. The state reads green when active and in
    // the error colour when inactive.
    InfoFila("Tipo") { SubtleTag(tipoPresentacionLabel(tipo), acentoFondo, acento) }
    InfoFilaTexto("Estado", if (p.activo) "Activo" else "Inactivo", if (p.activo) getSuccessGreen(cs) else cs.error)
    // La fila solo aparece si la presentación es la principal (nunca se muestra "No").
    if (p.esPrincipal) {
        InfoFila("Principal") { SubtleTag("Presentación principal", getWarningContainer(cs), getWarningAccent(cs)) }
    }
}

@Composable
private fun ColumnScope.presentacionInfoFilasDetalle(
    p: PresentacionProductoResponse,
    unidad: String,
    factor: Decimal,
) {
    // Medida shows the unit name followed by the unit label chosen by the caller. The factor and
    // the minimum go through sinCeros.
    InfoFilaTexto("Medida", "${p.unidadNombre} ($unidad)")
    InfoFilaTexto("Factor de conversión", "× ${factor.sinCeros()}")
    InfoFilaTexto("Mínimo de venta", "${p.cantidadMinimaVenta.sinCeros()} $unidad")
}

@Composable
private fun ColumnScope.presentacionInfoPrecios(
    hayCosto: Boolean,
    costoPresentacion: Decimal?,
    cs: ColorScheme,
    hayPrecio: Boolean,
    precio: Decimal?,
    factor: Decimal,
    presentacion: PresentacionProductoResponse,
) {
    if (hayCosto) {
        // hayCosto is true only when costoPresentacion is non-null, and hayPrecio likewise only
        // when precio is non-null; the !! rely on that.
        InfoFilaTexto("Precio costo", costoPresentacion!!.formatCurrencyWithSymbol(), cs.onSurfaceVariant)
    }
    if (hayPrecio) {
        InfoFilaTexto("Precio de venta", precio!!.formatCurrencyWithSymbol(), fuerte = true)
        // Precio por unidad base: precio de la presentación ÷ factor conversión.
        // Se omite con factor ≤ 1.
        if (factor.minus(Decimal("1")).signum() > 0) {
            // Example: a price of 24 with factor 12 gives 2 per base unit, shown followed by "/
            // und".
            precio.aproxEntre(factor)?.let {
                InfoFilaTexto("Precio por unidad", "${it.formatCurrencyWithSymbol()} / und")
            }
        }
        // The discount, permission and favourite rows appear only inside the price block, and only
        // when their values are not null.
        presentacion.precioDescuento?.let {
            InfoFilaTexto("Precio con descuento", it.formatCurrencyWithSymbol(), cs.primary)
        }
        presentacion.permitirDescuento?.let {
            InfoFilaTexto("Permite descuento", if (it) "Sí" else "No")
        }
        presentacion.precioFavorito?.let {
            InfoFilaTexto("Precio favorito", if (it) "Sí" else "No")
        }
    }
}

// Desglose de costo por subdivisiones; el costo solo se pasa cuando hay costo.
@Composable
private fun ColumnScope.presentacionInfoCosto(
    presentacion: PresentacionProductoResponse,
    costoPresentacion: Decimal?,
    subdivisiones: List<SubdivisionItem>,
    acento: Color,
    hayCosto: Boolean,
) {
    // A zero or negative cost is dropped here, so SubdivisionesCosto shows the structure without
    // costs.
    SubdivisionesCosto(presentacion.nombrePresentacion, costoPresentacion?.takeIf { hayCosto }, subdivisiones, acento)
}

@Composable
private fun ColumnScope.presentacionInfoOferta(
    presentacion: PresentacionProductoResponse,
    cs: ColorScheme,
    acento: Color,
) {
    // The status row is always shown; the price, validity and alert rows follow only when their
    // values are present.
    InfoFilaTexto(
        label = "Oferta activa",
        valor = if (presentacion.activoOferta == true) "Activa" else "Inactiva",
        color = if (presentacion.activoOferta == true) cs.successGreen else cs.onSurfaceVariant,
    )
    presentacion.precioOferta?.let { InfoFilaTexto("Precio de oferta", it.formatCurrencyWithSymbol(), acento, true) }
    vigencia(presentacion.fechaInicioOferta, presentacion.fechaFinOferta)?.let { InfoFilaTexto("Vigencia", it) }
    // diasAlertaOferta is shown as a count followed by "días".
    presentacion.diasAlertaOferta?.let { InfoFilaTexto("Alerta previa", "$it días") }
}

@Composable
private fun ColumnScope.presentacionInfoVolumen(
    presentacion: PresentacionProductoResponse,
    unidad: String,
    cs: ColorScheme,
) {
    // The threshold quantity uses the same unit label as the other info rows.
    presentacion.cantidadMinDescuentoAut?.let {
        InfoFilaTexto("A partir de", "${it.sinCeros()} $unidad")
    }
    presentacion.precioDescuento?.let {
        InfoFilaTexto("Precio por volumen", it.formatCurrencyWithSymbol(), cs.primary, true)
    }
}

@Composable
private fun ColumnScope.presentacionInfoModo(
    modo: String,
    presentacion: PresentacionProductoResponse,
) {
    InfoFilaTexto("Modo", modo)
    // diasVigenciaCambio is shown as a count of days when present.
    presentacion.diasVigenciaCambio?.let { InfoFilaTexto("Vigencia", "$it días") }
}

@Composable
private fun ColumnScope.presentacionInfoVisibilidad(presentacion: PresentacionProductoResponse) {
    Visibilidad("En venta", presentacion.visibleEnVenta)
    Visibilidad("En compra", presentacion.visibleEnCompra)
    Visibilidad("En inventario", presentacion.visibleEnInventario)
}

// Barcode section of the presentation info: the principal code (if not blank) followed by the
// secondary codes, or a placeholder text when there are none.
@Composable
private fun presentacionCodigosContenido(
    columnScope: ColumnScope,
    presentacion: PresentacionProductoResponse,
    colorScheme: ColorScheme
) {
    val secundarios = presentacion.listCodigosBarrasecundarios.orEmpty()
    val principal = presentacion.codigoBarras?.takeIf { it.isNotBlank() }

    // The placeholder shows only when there is neither a non-blank principal code nor any
    // secondary code.
    if (principal == null && secundarios.isEmpty()) {
        AppText(
            text = "Sin códigos de barras registrados",
            style = AppTheme.typography.bodySmall,
            color = colorScheme.onSurfaceVariant
        )
    }

    principal?.let {
        CodigoFila(codigo = it, etiqueta = "Principal", destacado = true)
    }

    // Secondary codes use their non-blank variant description as the label, otherwise
    // "Secundario", and take their dot colour from colorHexadecimal.
    secundarios.forEach { cod ->
        CodigoFila(
            codigo = cod.codigoBarras,
            etiqueta = cod.descripcionVariante?.takeIf { it.isNotBlank() } ?: "Secundario",
            destacado = false,
            color = colorDesdeHex(cod.colorHexadecimal)
        )
    }
}

// Right-aligned value of an info row, using tabular numbers; bold when "fuerte".
@Composable
private fun infoFilaTextoContenido(fuerte: Boolean, color: Color?, valor: String) {
    // The value text is aligned to the end with tabular figures. fuerte switches to bodyMedium
    // bold; otherwise it is bodySmall semibold.
    AppText(
        text = valor,
        style = if (fuerte) AppTheme.typography.bodyMedium.merge(TNUM) else AppTheme.typography.bodySmall.merge(TNUM),
        fontWeight = if (fuerte) FontWeight.Bold else FontWeight.SemiBold,
        color = color ?: AppTheme.colorScheme.onSurface,
        textAlign = TextAlign.End
    )
}

// Eye icon that shows whether the item is visible or hidden.
@Composable
private fun visibilidadIcono(visible: Boolean, colorScheme: ColorScheme) {
    // An open eye in success green when visible and a crossed eye in onSurfaceVariant when hidden,
    // each with a matching description.
    AppIcon(
        imageVector = if (visible) AppIcons.visibility else AppIcons.visibilityOff,
        contentDescription = if (visible) "Visible" else "Oculta",
        modifier = Modifier.size(16.dp),
        tint = if (visible) colorScheme.successGreen else colorScheme.onSurfaceVariant
    )
}
