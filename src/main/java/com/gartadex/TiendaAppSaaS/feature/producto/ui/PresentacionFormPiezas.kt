/*
 * Builds the Compose pieces of a presentation form: a warning card for a fraction price with
 * buttons that apply suggested prices, a collapsible editor for up to five content subdivision
 * levels, and a full-screen sale-price manager. The subdivision editor never changes its list in
 * place; every edit sends a new list through onCambio, and unit picking goes to onElegirUnidad.
 * The price manager keeps two pieces of local state, the cost text and a manually fixed price, and
 * the configuration stays with the caller through onConfig. Every configuration edit clears the
 * fixed price so the price is calculated again, while typing a price sets it and derives the
 * profit back from it. Numeric fields keep their own text and only re-sync when the outside value
 * changes.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSuggestionChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import kotlin.math.roundToLong
import kotlin.text.substringAfter

// ─────────────────────────────────────────────────────────────────────────────
// Aviso de precio de fracción
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Tarjeta color advertencia (capa [com.gartadex.TiendaAppSaaS.core.designsystem
 * .getWarningContainer]). Muestra el mensaje del aviso y, sólo si hay cifras
 * concretas, botones para aplicar cada sugerencia. Sin cifras, sólo informa.
 * Sin aviso no muestra nada.
 */
@Composable
fun AvisoFraccion(
    aviso: AvisoPrecioFraccion?,
    enabled: Boolean,
    onAplicar: (Long) -> Unit,
) {
    // A null notice composes nothing, so callers can always place this card and pass null to hide
    // it.
    if (aviso == null) return
    val cs = AppTheme.colorScheme

    // clip comes before background so the warning fill follows the rounded shape; padding comes
    // after it so the inner spacing stays inside the coloured area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(getWarningContainer(cs))
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // Top alignment keeps the icon level with the first line when a long message wraps onto
        // several lines.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // The icon is decorative (null description); the message text next to it carries the
            // meaning.
            AppIcon(
                icon = AppIcons.warning,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = getWarningAccent(cs),
            )
            AppText(
                text = aviso.mensaje,
                color = cs.onSurface,
                style = AppTheme.typography.labelMedium,
            )
        }

        // Sugerencias: sólo si el aviso calculó cifras concretas.
        val sugerencias = listOfNotNull(aviso.sugerenciaAbajoCents, aviso.sugerenciaArribaCents).distinct()
        // listOfNotNull drops a missing bound and distinct merges equal ones. For example, below =
        // 450 and above = 450 gives a single "Poner a" button, and two nulls give no button row,
        // so the card only informs.
        if (sugerencias.isNotEmpty()) {
            // FlowRow moves buttons onto a new line when both do not fit the width.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // The lower suggestion comes first, then the upper one. Each button sends back its
                // own cents value, and enabled applies to all of them together.
                sugerencias.forEach { cents ->
                    AppButton(
                        text = "Poner a ${VerificacionPrecioFraccion.formatoCents(cents)}",
                        onClick = { onAplicar(cents) },
                        variant = AppButtonVariant.Ghost,
                        leadingIcon = AppIcons.accept,
                        enabled = enabled,
                    )
                }
            }
        }
    }
}

// Collapsible section listing the optional content subdivisions of a presentation (up to 5 levels).
@Composable
fun SeccionSubdivisiones(
    unidadBase: String,
    subdivisiones: List<SubdivisionItem>,
    enabled: Boolean,
    onCambio: (List<SubdivisionItem>) -> Unit,
    onElegirUnidad: (Int) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The first state depends on whether levels exist when the section first appears. remember has
    // no key, so later list changes do not open or close it; only the header tap does.
    var abierta by remember { mutableStateOf(subdivisiones.isNotEmpty()) }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.45f)),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The whole header row is the tap target that toggles abierta. Hover and pointer modifiers
        // come before clickable so the highlight covers the full row.
        Row(
            Modifier
                .fillMaxWidth()
                .appHover()
                .desktopPointer()
                .clickable { abierta = !abierta }
                .padding(
                    start = Dimens.spaceMedium,
                    top = Dimens.spaceSmall,
                    end = Dimens.spaceSmall,
                    bottom = Dimens.spaceSmall,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the title column take the free width and pushes the expand icon to
            // the right edge.
            Column(Modifier.weight(1f)) {
                AppText(
                    "Subdivisiones de contenido",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = AppTheme.typography.bodyMedium,
                )
                // The one-line summary shows only while collapsed. When open, the same text
                // appears in full in the highlighted box below, so it is never shown twice.
                if (subdivisiones.isNotEmpty() && !abierta) {
                    AppText(
                        jerarquiaTexto(unidadBase, subdivisiones),
                        color = cs.primary,
                        style = AppTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            // The icon shows the current state, and its description names the action a tap will
            // perform.
            AppIcon(
                if (abierta) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = if (abierta) "Plegar" else "Desplegar",
                tint = cs.primary,
            )
        }

        // The body is composed only while open, so the level rows and their draft text fields do
        // not exist while collapsed.
        if (abierta) {
            Column(
                Modifier.padding(
                    start = Dimens.spaceMedium,
                    top = 0.dp,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppText(
                    "Opcional. Úsalo solo si esta presentación contiene subdivisiones " +
                        "internas (por ejemplo, una CAJA que trae 20 BOLSAS, y cada BOLSA " +
                        "trae 20 UNIDADES). Es solo visual: muestra la composición y sirve " +
                        "para sugerir precios por nivel.",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
                if (subdivisiones.isNotEmpty()) {
                    // jerarquiaTexto builds the composition text from the base unit and the
                    // levels. It is computed again on every recomposition of the open section.
                    val texto = jerarquiaTexto(unidadBase, subdivisiones)
                    AppText(
                        texto,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.medium)
                            .background(cs.primaryContainer)
                            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
                        color = cs.onPrimaryContainer,
                        fontWeight = FontWeight.Medium,
                        style = AppTheme.typography.bodyMedium,
                    )
                }
                // Each row's callbacks capture its index. A quantity change copies the list and
                // replaces only that item with a new cantidad. Removal filters the index out, so
                // later levels move up: removing level 2 of 3 turns the old level 3 into level 2.
                subdivisiones.forEachIndexed { index, item ->
                    NivelSubdivision(
                        index = index,
                        item = item,
                        enabled = enabled,
                        onUnidad = { onElegirUnidad(index) },
                        onCantidad = { c ->
                            onCambio(subdivisiones.toMutableList().also { it[index] = item.copy(cantidad = c) })
                        },
                        onQuitar = { onCambio(subdivisiones.filterIndexed { idx, _ -> idx != index }) },
                    )
                }
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The add button disappears at five levels. It calls onElegirUnidad(-1), a
                    // value no existing level has, because existing rows pass their index of 0 or
                    // more.
                    if (subdivisiones.size < 5) {
                        AppTextButton(
                            onClick = { onElegirUnidad(-1) },
                            enabled = enabled,
                        ) {
                            // The first add says "subdivisión"; later adds say "nivel".
                            AppText(if (subdivisiones.isEmpty()) "Agregar subdivisión" else "Agregar nivel")
                        }
                    }
                    // The weighted spacer pushes the level counter to the right edge, whether or
                    // not the add button is shown.
                    Spacer(Modifier.weight(1f))
                    // Shows the count against the limit, for example three levels gives "3/5
                    // niveles".
                    AppText(
                        "${subdivisiones.size}/5 niveles",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** Fila de un nivel de subdivisión: número · cantidad · unidad · quitar. */
@Composable
private fun NivelSubdivision(
    index: Int,
    item: SubdivisionItem,
    enabled: Boolean,
    onUnidad: () -> Unit,
    onCantidad: (Int) -> Unit,
    onQuitar: () -> Unit,
) {
    // The quantity field keeps only digits, at most five. The draft always takes the filtered
    // text, but onCantidad fires only for a value above zero, so "0" or an empty field stays
    // local. Typing "12a3" becomes "123" and reports 123. When the parent stores it, item.cantidad
    // changes, the remember key changes, and the draft is rebuilt from the stored value.
    val cs = AppTheme.colorScheme
    // Borrador local de la cantidad; se reinicia cuando cambia item.cantidad.
    var cantidadDraft by remember(item.cantidad) { mutableStateOf(item.cantidad.toString()) }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surface)
            .padding(horizontal = Dimens.spaceSmall, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Nivel = su posición en la jerarquía (empieza en 1).
        Box(
            Modifier.size(22.dp).clip(CircleShape).background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // The number shown is the index plus one, so the first level reads "1".
            AppText((index + 1).toString(), style = AppTheme.typography.labelSmall, color = cs.onPrimaryContainer, fontWeight = FontWeight.Bold)
        }
        // Cantidad.
        AppTextField(
            value = cantidadDraft,
            onValueChange = { v ->
                val s = v.filter { c -> c.isDigit() }.take(5)
                cantidadDraft = s
                s.toIntOrNull()?.takeIf { it > 0 }?.let { onCantidad(it) }
            },
            modifier = Modifier.width(84.dp),
            enabled = enabled, singleLine = false, textAlign = TextAlign.Center,
        )
        // Unidad: tarjeta clicable que llama a onUnidad.
        Row(
            Modifier
                .weight(1f)
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onUnidad)
                .padding(horizontal = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank unit name shows the placeholder "Seleccionar" in the muted colour until a
            // unit is picked through onUnidad.
            val vacio = item.nombre.isBlank()
            AppText(
                if (vacio) "Seleccionar" else item.nombre,
                style = AppTheme.typography.bodySmall,
                color = if (vacio) cs.onSurfaceVariant else cs.onSurface,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Decorative measurement icon with no description; the tap target is the surrounding
            // row.
            AppIcon(AppIcons.straighten, null, Modifier.size(14.dp), tint = cs.onSurfaceVariant)
        }
        // Quitar nivel, con tooltip.
        AppTooltip("Quitar nivel") {
            // Removal goes through onQuitar, which the section turns into a filtered list; the
            // button follows the same enabled flag as the other controls.
            AppIconButton(onClick = onQuitar, enabled = enabled) {
                AppIcon(AppIcons.delete, null, Modifier.size(16.dp), tint = cs.error)
            }
        }
    }
}

/** Monto en quetzales con 2 decimales ("Q0.00"). */
private fun dinero(v: Double): String = "Q" + formatoCentavos((v * 100).roundToLong())

/** Margen con 1 decimal quitando el ".0" si es entero ("25", "12.5"). */
private fun fmtMargen(v: Double): String {
    // Rounds to one decimal by scaling: 12.46 → 124.6 → 125 → 12.5.
    val r = (v * 10).roundToLong() / 10.0
    // A whole result drops its decimal part: 25.0 gives "25", while 12.5 stays "12.5".
    return if (r == r.toLong().toDouble()) r.toLong().toString() else r.toString()
}

/** Costo redondeado a 6 decimales; los enteros se muestran con ".00" ("0.00", "1.25"). */
private fun fmtCosto(v: Double): String {
    // Rounds to six decimals to remove binary noise: 9.3999999 → 9399999.9 → 9400000 → 9.4.
    val r = (v * 1_000_000).roundToLong() / 1_000_000.0
    val s = r.toString()
    // Only a trailing ".0" is rewritten, so 5.0 becomes "5.00" and 1.25 stays "1.25".
    return if (s.endsWith(".0")) s.dropLast(2) + ".00" else s
}

/**
 * Price manager screen. The cost text and the fixed price live here in remember state, and the
 * configuration comes from the caller and goes back through onConfig. The result res is derived
 * from cost, config and fixed price, and "Usar" hands its final cents to onUsar.
 */
@Composable
internal fun GestorPrecioPanel(
    costoInicial: Double?,
    nombre: String,
    precioInicialCents: Long,
    config: GestorPrecioConfig,
    onConfig: (GestorPrecioConfig) -> Unit,
    onUsar: (Long) -> Unit,
    onVolver: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // A given positive cost locks the cost as a read-only row. A null or zero cost leaves the
    // field editable, starting empty.
    val bloqueado = costoInicial != null && costoInicial > 0.0
    // Texto en vivo para formatear bien quetzales y centavos (ej. 9.40) en vez de float repr (9.399999).
    val costoTexto = remember { mutableStateOf(costoInicial?.takeIf { it > 0 }?.let { fmtCosto(it) } ?: "") }
    // Precio final elegido por el usuario (en quetzales). Si es null, el precio se CALCULA. Si tiene valor,
    // el % de ganancia se DEDUCE de ese precio (el usuario manda sobre el %).
    // Sembrado con el precio guardado (centavos → quetzales) si existe, para que al abrir muestre el precio
    // real y no un cálculo del producto. Si no hay precio guardado, el precio se calcula.
    val precioFijo = remember {
        // A saved price is seeded in quetzales, for example 1250 cents → 12.5. Zero or a negative
        // value leaves null, so the price starts out calculated.
        mutableStateOf<Double?>(precioInicialCents.takeIf { it > 0 }?.let { it / 100.0 })
    }
    // Empty or unparseable cost text counts as 0.0 for every calculation below.
    val costo = costoTexto.value.toDoubleOrNull() ?: 0.0
    // Al entrar con un precio guardado, deduce el % desde dentro de la composición.
    // Corre una vez al montar: el precio manda y el % queda coherente.
    LaunchedEffect(Unit) {
        // Runs once when the panel enters composition. With a seeded price it replaces the
        // caller's config with one whose profit is derived from that price, so the profit field
        // matches the saved price.
        val p = precioFijo.value
        // conGananciaDesde receives calcularDesdePrecio's result even when that result is null.
        if (p != null) onConfig(config.conGananciaDesde(calcularDesdePrecio(costo, config, p)))
    }
    // Con precio elegido, el resultado se deduce de ese precio; si no se puede deducir,
    // se calcula desde la configuración.
    val res = remember(costo, config, precioFijo.value) {
        // With a fixed price the result is derived from that price, and a null derivation falls
        // back to the normal calculation. Recomputes only when cost, config or the fixed price
        // change.
        val p = precioFijo.value
        if (p != null) calcularDesdePrecio(costo, config, p) ?: calcularGestorPrecio(costo, config)
        else calcularGestorPrecio(costo, config)
    }
    // Aplica un cambio a la configuración actual.
    val cambiar = remember(onConfig, config) { { f: (GestorPrecioConfig) -> GestorPrecioConfig -> aplicarConfigGestor(onConfig, config, precioFijo, f) } }
    // The header stays on top, the weighted middle column scrolls, and the action row stays fixed
    // at the bottom.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Barra de contexto con botón Volver.
        EncabezadoPanel("Gestor de precio de venta", nombre.ifBlank { "Presentación" }, onVolver)
        // weight(1f) before verticalScroll gives the form a bounded height, so it scrolls between
        // header and footer instead of pushing the buttons off screen.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.Start,
        ) {
            Titulo("Costo de la presentación", "Costo de esta presentación (costo del producto × factor).")
            // Costo de la presentación (la base del cálculo). Editable solo si no viene dado.
            if (bloqueado) CampoFijo("Costo", "Q " + costoTexto.value)
            else AppTextField(value = costoTexto.value, onValueChange = remember { { s -> cambiarCosto(costoTexto, precioFijo, s) } }, modifier = Modifier.fillMaxWidth(), label = "Costo", leadingIcon = { Text("Q", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelMedium) }, textAlign = TextAlign.End)

            // The when has no else, so ModoGanancia has exactly these three values and every mode
            // gets a description.
            val modoDesc = when (config.modo) {
                ModoGanancia.MARGEN -> "Margen: la ganancia como % del precio de venta. Es lo que usa el detalle de margen."
                ModoGanancia.MARKUP -> "Utilidad sobre costo: la ganancia como % de lo que te costó. Más intuitivo para muchos."
                ModoGanancia.FIJO -> "Ganancia fija: sumas un monto fijo en quetzales sobre el costo, sin importar el porcentaje."
            }
            Titulo("¿Cómo quieres tu ganancia?", modoDesc)
            // The selection is the mode's ordinal and a tap maps index i to
            // ModoGanancia.entries[i], so the three labels must stay in enum declaration order.
            Segmento(listOf("Margen" to "% venta", "Utilidad" to "% costo", "Fijo" to "en Q"), config.modo.ordinal, remember(cambiar) { { i -> cambiarModo(cambiar, i) } })
            // % de ganancia (Margen/Utilidad) o monto fijo (Fijo), según el modo elegido arriba
            if (config.modo == ModoGanancia.FIJO) {
                // A typed fixed profit is clamped to zero or more, while the 3–20 quetzal pills
                // set their value directly. A pill is highlighted only when gananciaFija equals it
                // exactly, for example 5.0.
                CampoNumero("Ganancia fija (Q)", config.gananciaFija, onCambio = remember(cambiar) { { v -> cambiarValorNoNegativo(cambiar, v) } })
                Pills(listOf(3, 5, 10, 15, 20), config.gananciaFija, remember { { v -> etiquetaQuetzales(v) } }, remember(cambiar) { { v -> cambiarValor(cambiar, v) } })
            } else {
                // A typed percentage is clamped to 0–95, while the pills set 20, 25, 30, 40 or 50
                // directly without clamping.
                CampoNumero("Ganancia (%)", config.gananciaPct, onCambio = remember(cambiar) { { v -> cambiarPorcentaje(cambiar, v) } })
                Pills(listOf(20, 25, 30, 40, 50), config.gananciaPct, remember { { v -> etiquetaPorcentaje(v) } }, remember(cambiar) { { v -> cambiarPorcentajeLibre(cambiar, v) } })
            }

            val regDesc = when (config.regimen) {
                RegimenPrecio.GENERAL -> "General: cobras IVA del 12% al cliente (es un traslado, no es tu ganancia)."
                RegimenPrecio.PEQUENO -> "Pequeño contribuyente: no cobras IVA, pero pagas 5% sobre la venta. Ese 5% sí sale de ti."
                RegimenPrecio.EXENTO -> "Sin afiliación: no cobras IVA ni pagas impuesto sobre la venta. El precio es tu costo más la ganancia."
            }
            Titulo("Régimen fiscal", regDesc)
            // Same ordinal mapping as the mode selector: the labels must follow RegimenPrecio
            // declaration order, because taps index RegimenPrecio.entries.
            Segmento(listOf("General" to "IVA 12%", "Pequeño" to "5% venta", "Sin IVA" to "0%"), config.regimen.ordinal, remember(cambiar) { { i -> gestorPrecioCambiarRegimen(cambiar, i) } })

            // The switch only toggles comisionOn; the percentage field below appears only while it
            // is on.
            Interruptor("Comisión de POS / tarjeta", "El datáfono se queda un %. Se suma para no perder margen.", config.comisionOn, remember(cambiar) { { v -> gestorPrecioCambiarActivo(cambiar, v) } })
            // gestorPrecioCambiarGanancia writes comisionPct clamped to 0–100, so typing 150
            // stores 100.
            if (config.comisionOn) CampoNumero("Comisión (%)", config.comisionPct, onCambio = remember(cambiar) { { v -> gestorPrecioCambiarGanancia(cambiar, v) } })

            // Toggles otroOn; the amount field shows only while it is on.
            Interruptor("Otro costo fijo", "Empaque, envío, etiqueta… un monto por unidad vendida.", config.otroOn, remember(cambiar) { { v -> gestorPrecioCambiarAjusteActivo(cambiar, v) } })
            // gestorPrecioCambiarMinimo writes otroMonto clamped to zero or more.
            if (config.otroOn) CampoNumero("Otro costo (Q)", config.otroMonto, onCambio = remember(cambiar) { { v -> gestorPrecioCambiarMinimo(cambiar, v) } })

            // Redondeo hacia arriba: al cuarto o al entero siguiente.
            Interruptor("Redondear hacia arriba", "Deja precios más limpios en el mostrador.", config.redondeo != RedondeoGestor.NINGUNO, remember(cambiar) { { v -> gestorPrecioCambiarRedondeo(cambiar, v) } })
            // Turning the switch on always picks CUARTO, and turning it off sets NINGUNO. The
            // segment then maps index 0 to CUARTO and any other index to ENTERO.
            if (config.redondeo != RedondeoGestor.NINGUNO) Segmento(listOf("Al cuarto" to ".25 / .50 / .75", "Al entero" to "Q siguiente"), if (config.redondeo == RedondeoGestor.CUARTO) 0 else 1, remember(cambiar) { { i -> gestorPrecioCambiarRedondeoIndice(cambiar, i) } })

            // Typing a price does not go through cambiar. It sets the fixed price and sends a
            // config with the profit derived from it, so the price typed in the result card stays
            // fixed.
            ResultadoGestor(res, remember(onConfig, config, costo) { { v -> gestorPrecioAlCambiarPrecio(onConfig, config, costo, precioFijo, v) } })
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End), verticalAlignment = Alignment.CenterVertically) {
            AppTextButton(onClick = onVolver) { Text("Volver") }
            // The button is disabled while the result is invalid. It sends the same cents value
            // its label shows.
            AppButton(onClick = remember(onUsar, res) { { onUsar(res.precioFinalCents()) } }, enabled = res.valido) {
                Text("Usar Q " + formatoCentavos(res.precioFinalCents()))
            }
        }
    }
}

// ====================================================================
// RESULTADO + IDENTIFICADOR
// ====================================================================

/** Tarjeta de resultado: arriba el precio editable con el margen a su derecha; debajo el desglose
 *  (costo, ganancia, comisión, impuestos), el precio final y una nota sobre el impuesto. */
@Composable
private fun ResultadoGestor(res: GestorPrecioResultado, onPrecio: (Double) -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Zero profit with a valid result still counts as positive, so the chip reads "Margen 0%" in
    // green. A negative profit or an invalid result reads "Sin ganancia" in the error colour.
    val positivo = res.ganancia >= 0 && res.valido
    val verde = cs.successGreen
    val ambar = cs.warningAccent
    val acento = if (positivo) verde else cs.error

    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.primary.copy(alpha = 0.08f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Precio editable a la izquierda; margen a la derecha
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
            // Campo grande y editable (escribir el precio = trabajar el margen)
            Box(Modifier.weight(1f)) {
                // Editing here reports each parseable text through onPrecio, which fixes the price
                // in the panel. The two-decimal mode formats the first text as money, for example
                // 12.5 → "12.50".
                CampoNumero(
                    if (res.esGeneral) "Precio al público (IVA incl.)" else "Precio de venta",
                    res.precioFinal, dosDecimales = true, onCambio = onPrecio,
                )
            }
            // Bottom padding lines the chip up with the field's input line, since the row aligns
            // its children to the bottom.
            AppText(
                if (positivo) "Margen ${fmtMargen(res.margenRealPct)}%" else "Sin ganancia",
                modifier = Modifier.padding(bottom = 8.dp)
                    .clip(CircleShape)
                    .background(acento.copy(alpha = 0.14f))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                style = ty.labelMedium, color = acento, fontWeight = FontWeight.Bold,
            )
        }
        AppText(
            "Edita el precio o la ganancia; el otro se ajusta solo.",
            style = ty.bodySmall, color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.height(Dimens.spaceSmall))

        // Desglose
        Desglose("Costo base", dinero(res.costoBase), cs.onSurfaceVariant, "+")
        // Profit is always listed, even when negative; commission and the 5% tax show only when
        // above zero.
        Desglose("Tu ganancia", dinero(res.ganancia), verde, "+")
        if (res.comision > 0) Desglose("Comisión POS", dinero(res.comision), ambar, "+")
        // The 5% line is skipped under the general regime even if impuestoPeq had a value, because
        // that regime lists net price and IVA instead.
        if (!res.esGeneral && res.impuestoPeq > 0) Desglose("Impuesto 5%", dinero(res.impuestoPeq), ambar, "+")
        if (res.esGeneral) {
            // Net price has no sign and a dimmed colour, unlike the lines added with "+".
            Desglose("Precio sin IVA", dinero(res.net), cs.onSurfaceVariant.copy(alpha = 0.7f))
            Desglose("IVA 12%", dinero(res.iva), ambar, "+")
        }
        Spacer(Modifier.height(4.dp))
        // An invalid result shows "—" as the total instead of a number.
        Desglose(
            if (res.esGeneral) "Precio al público" else "Precio de venta",
            if (res.valido) dinero(res.precioFinal) else "—", cs.onSurface, total = true,
        )

        Spacer(Modifier.height(Dimens.spaceSmall))
        // Checked in order: the general regime first, then a positive 5% tax, and every other case
        // gets the no-affiliation note.
        val nota = when {
            res.esGeneral ->
                "El IVA lo cobras al cliente y lo trasladas a la SAT: no es tu ganancia. Tu ingreso real es el precio sin IVA."
            res.impuestoPeq > 0 ->
                "No cobras IVA, pero el 5% sobre la venta sale de tu bolsa; por eso se suma al precio para no perder margen."
            else ->
                "Sin afiliación: no cobras IVA ni pagas impuesto sobre la venta; el precio es tu costo más la ganancia (y comisión, si aplica)."
        }
        AppText(
            nota,
            modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.medium)
                .background(cs.surfaceVariant.copy(alpha = 0.5f)).padding(10.dp),
            style = ty.bodySmall, color = cs.onSurfaceVariant,
        )
    }
}

/**
 * A finite whole value prints without decimals, 3.0 → "3"; any other value prints with one decimal
 * through String.format in the default locale, 2.75 → "2.8".
 */
private fun Double.fmtGestor(): String =
    if (this == Math.floor(this) && !isInfinite()) this.toLong().toString() else "%.1f".format(this)

// Draws one labelled row of a breakdown with its value, optional sign prefix,
// and emphasis when it is the total.
@Composable
private fun Desglose(
    label: String, valor: String, color: Color, signo: String? = null, total: Boolean = false,
) {
  // One breakdown line. The total variant switches both texts to titleSmall and heavier weights.
  Row(
      Modifier.fillMaxWidth().padding(vertical = 2.dp),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // The weighted label takes the free width, so every value lines up at the right edge.
    AppText(
        label,
        Modifier.weight(1f),
        style = if (total) AppTheme.typography.titleSmall else AppTheme.typography.bodyMedium,
        weight = if (total) FontWeight.Bold else null,
        color = if (total) AppTheme.colorScheme.onSurface else AppTheme.colorScheme.onSurfaceVariant,
    )
    // A sign is followed by a space: "+" and "Q5.00" give "+ Q5.00"; a null sign leaves the value
    // alone.
    AppText(
        text = "${signo?.let { "$it " } ?: ""}$valor",
        style = if (total) AppTheme.typography.titleSmall else AppTheme.typography.bodyMedium,
        color = color,
        weight = if (total) FontWeight.ExtraBold else FontWeight.SemiBold,
    )
  }
}

// Section title with a short help text below it.
@Composable
private fun Titulo(titulo: String, ayuda: String) {
    // The title and help text stack with 2 dp between them, placed above each group of controls in
    // the panel.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        AppText(
            titulo,
            style = AppTheme.typography.labelLarge,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        AppText(
            ayuda,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Read-only field: label on the left, value on the right.
@Composable
private fun CampoFijo(label: String, valor: String) {
    val cs = AppTheme.colorScheme
    // Read-only counterpart of a text field, used for a locked cost so it cannot be edited.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .background(cs.surface)
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted label pushes the bold value to the right edge.
        AppText(
            label,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        AppText(
            valor,
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurface,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Segmented Control: la opción activa usa `primary`/`onPrimary`. */
@Composable
private fun Segmento(
    opciones: List<Pair<String, String>>, // (título, subtítulo)
    seleccion: Int,
    onSeleccion: (Int) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Every option gets equal width, and the selected one is filled with primary over the
    // container colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceContainerHigh)
            .padding(Dimens.segmentedControlPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.segmentedControlPadding),
        verticalAlignment = Alignment.Top,
    ) {
        // Each pair is destructured as title and subtitle.
        opciones.forEachIndexed { idx, (titulo, sub) ->
            val activo = idx == seleccion
            // A tap reports the option's index even when it is already selected. A seleccion
            // outside the list, such as -1, highlights nothing.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(AppTheme.shapes.small)
                    .background(if (activo) cs.primary else Color.Transparent)
                    .appHover().desktopPointer()
                    .clickable { onSeleccion(idx) }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                AppText(
                    titulo,
                    style = AppTheme.typography.labelLarge,
                    color = if (activo) cs.onPrimary else cs.onSurface,
                )
                // The active subtitle uses onPrimary at 80% opacity so it stays below the title in
                // emphasis.
                AppText(
                    sub,
                    style = AppTheme.typography.labelSmall,
                    color = if (activo) cs.onPrimary.copy(alpha = 0.80f) else cs.onSurfaceVariant,
                )
            }
        }
    }
}

// This file holds part of the presentation form's top-level composables. It shows
// the pill selector and the labelled on/off switch row.
//
// Members declared in other parts of this file and used here:
// @Composable private fun PillsContent(valores: List<Int>, actual: Double, onElegir: (Double) -> Unit, etiqueta: (Int) -> String, flowRowScope: FlowRowScope)
@Composable
private fun Pills(
    valores: List<Int>, actual: Double, etiqueta: (Int) -> String, onElegir: (Double) -> Unit,
) {
    // FlowRow wraps the chips onto new lines when they do not fit in one row.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Passes onElegir before etiqueta, the order pillsContenido declares; both are functions,
        // so swapping them would not compile.
        pillsContenido(valores, actual, onElegir, etiqueta)
    }
}

/**
 * A title and description on the left and a switch on the right. Only the switch changes the
 * value; the text column is not clickable.
 */
@Composable
private fun Interruptor(
    titulo: String, descripcion: String, activo: Boolean, onChange: (Boolean) -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The end padding keeps long descriptions from touching the switch.
        Column(Modifier.weight(1f).padding(end = Dimens.spaceMedium)) {
            AppText(titulo, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurface, weight = FontWeight.Medium)
            AppText(descripcion, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
        }
        AppSwitch(checked = activo, onCheckedChange = onChange)
    }
}

/**
 * Valida el contenido (recortado) de un campo decimal del gestor: vacío o solo dígitos
 * con a lo sumo un punto (sin signo), hasta 6 decimales y 12 caracteres.
 * Devuelve el texto recortado, o null si no es válido.
 */
private fun decimalGestor(v: String): String? = v.trim().takeIf {
    // The text is trimmed first. An empty string passes every check. substringAfter returns ""
    // when there is no dot, so whole numbers pass the decimals rule. " 12.5 " gives "12.5", while
    // "-3", "1.2.3" and "1.1234567" give null.
    it.all { c -> c.isDigit() || c == '.' } &&
        it.count { c -> c == '.' } <= 1 &&
        it.substringAfter('.', "").length <= 6 &&
        it.length <= 12
}

/** Texto inicial de un campo numérico. Con [dosDecimales] se formatea como centavos sin
 *  separador de miles; si no, un valor entero va sin decimales y uno fraccionario se
 *  redondea a 2 decimales. */
private fun textoNumero(v: Double, dosDecimales: Boolean): String =
    when {
        dosDecimales -> formatoCentavos((v * 100).roundToLong()).replace(",", "")
        // Whole values lose the decimal: 20.0 gives "20". Other values round to cents: 3.14159 →
        // 314.159 → 314 → "3.14".
        v == v.toLong().toDouble() -> v.toLong().toString()
        else -> ((v * 100).roundToLong() / 100.0).toString()
    }

/**
 * Campo numérico con texto LOCAL (no forzado por el estado en vivo): el cajero teclea
 * libremente — "0." en un campo de pesos no "salta" a "0.00" a mitad de la cifra —.
 * Invalida entradas con negativos o más de un punto.
 */
@Composable
private fun CampoNumero(
    label: String,
    valor: Double,
    dosDecimales: Boolean = false,
    onCambio: (Double) -> Unit,
) {
    // remember has no key, so the typed text survives recompositions that do not change the value.
    var texto by remember { mutableStateOf(textoNumero(valor, dosDecimales)) }
    // Si el valor cambia por fuera, reescribe el texto; no lo toca si el texto
    // ya parsea a ese valor (p. ej. mientras se teclea en este mismo campo).
    LaunchedEffect(valor) {
        // Text that already parses to the new value is left alone: "5." parses to 5.0, so typing
        // does not jump to "5". A real outside change, such as a recalculated price of 7.5,
        // rewrites the text.
        if (texto.toDoubleOrNull() != valor) texto = textoNumero(valor, dosDecimales)
    }
    // A keystroke that adds a minus, a letter, a second dot or more than 12 characters is ignored
    // and the old text stays. Unlike decimalGestor, nothing here trims or limits decimals.
    AppTextField(
        value = texto,
        onValueChange = {
            val ok = (
                it.isEmpty() ||
                    it.all { c -> c.isDigit() || c == '.' } &&
                    it.count { c -> c == '.' } <= 1 &&
                    it.length <= 12
                )
            if (ok) {
                texto = it
                // Solo reporta textos que ya parsean a número; "" o "." no se reportan.
                it.toDoubleOrNull()?.let(onCambio)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = label,
        textAlign = TextAlign.End,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The positive cost locks the cost row, and a zero price starts in calculated mode. onConfig does
 * nothing here, so option taps in the preview never change the default config.
 */
@Preview(name = "Gestor de precio", widthDp = 420, heightDp = 1300)
@Composable
private fun GestorPrecioPreview() {
    TiendaAppSaaSTheme {
        Box(Modifier.padding(16.dp)) {
            Column(modifier = Modifier.width(360.dp)) {
                GestorPrecioPanel(
                    costoInicial = 5.0, nombre = "Caja", precioInicialCents = 0L, config = GestorPrecioConfig(),
                    onConfig = { }, onUsar = { }, onVolver = { },
                )
            }
        }
    }
}

/** Texto de un monto en centavos dentro del aviso de fracción. */
@Composable
private fun avisoFraccionCentavos(cents: Long) {
    // Shows a cents amount in the text format of VerificacionPrecioFraccion.
    AppText(VerificacionPrecioFraccion.formatoCents(cents))
}

// ─── Chip de sugerencias en caja fraccionaria ────────────────────────────────

@Composable
private fun FlowRowScope.AvisoFraccionSugerencias(
    cs: ColorScheme,
    sugerencias: List<Long>,
    onAplicar: (Long) -> Unit,
    enabled: Boolean,
) {
    // FlowRowScope receiver, so this must be called inside a FlowRow. A "Sugerido:" label comes
    // first, then one chip per amount.
    AppText(
        texto = "Sugerido:",
        estilo = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant
    )
    // Each chip sends back its own cents, and all chips share one enabled flag.
    sugerencias.forEach { cents ->
        AppSuggestionChip(
            onClick = { onAplicar(cents) },
            label = { avisoFraccionCentavos(cents) },
            enabled = enabled
        )
    }
}

@Composable
private fun RowScope.AgregarNivelContenido(subdivisiones: List<SubdivisionItem>) {
    // RowScope receiver, so this lays out inside a Row such as a button's content: a 16 dp add
    // icon, a 4 dp gap, then the label.
    AppIcon(AppIcons.add, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    // The label names the level about to be added: with two levels it reads "Agregar nivel 3".
    AppText("Agregar nivel ${subdivisiones.size + 1}")
}

private fun cambiarSubdivision(
    onCambio: (List<SubdivisionItem>) -> Unit,
    subdivisiones: List<SubdivisionItem>,
    index: Int,
    item: SubdivisionItem,
    c: Int
) {
    // Works on a copy, so the list the caller passed is not modified. The index must be inside the
    // list, or the assignment throws.
    val nuevo = subdivisiones.toMutableList()
    nuevo[index] = item.copy(cantidad = c)
    // The caller receives the whole new list, the same shape of update as the section's inline
    // quantity lambda.
    onCambio(nuevo)
}

// Solo dígitos (máx. 5); se notifica únicamente una cantidad mayor que cero
private fun filtrarCantidad(
    onCantidad: (Int) -> Unit,
    cantidad: MutableState<String>,
    v: String
) {
    // Letters are dropped before the five-digit limit: "a12345678" keeps "12345".
    val limpio = v.filter { it.isDigit() }.take(5)
    // The draft takes the cleaned text even when it is "0" or empty, so the field shows exactly
    // what survived the filter.
    cantidad.value = limpio
    limpio.toIntOrNull()?.takeIf { it > 0 }?.let { onCantidad(it) }
}

@Composable
private fun quitarNivelBoton(onQuitar: () -> Unit, enabled: Boolean, cs: ColorScheme) {
    // Same action as the tooltip remove button, but with a close icon that carries "Quitar nivel"
    // as its own description.
    AppIconButton(onClick = onQuitar, enabled = enabled) {
        AppIcon(
            AppIcons.close, "Quitar nivel", Modifier.size(16.dp),
            tint = cs.error
        )
    }
}

// ─── Gestor de precio ────────────────────────────────────────────────────────

// Todo cambio de configuración descarta el precio fijado manualmente
private fun aplicarConfigGestor(
    onConfig: (GestorPrecioConfig) -> Unit,
    config: GestorPrecioConfig,
    precioFijo: MutableState<Double?>,
    f: (GestorPrecioConfig) -> GestorPrecioConfig
) {
    // The fixed price is cleared before the new config goes up, so the next recomposition
    // recalculates res from the config instead of deriving it from the old price.
    precioFijo.value = null
    onConfig(f(config))
}

private fun cambiarCosto(
    costoTexto: MutableState<String>,
    precioFijo: MutableState<Double?>,
    v: String
) {
    // Input decimalGestor rejects leaves the stored text unchanged. Accepted text is stored
    // trimmed and clears the fixed price, so a new cost recalculates the price. The config itself
    // is not sent.
    decimalGestor(v)?.let {
        costoTexto.value = it
        precioFijo.value = null
    }
}

private fun cambiarModo(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    i: Int
) {
    // Index i comes from the three-option Segmento, which matches the three ModoGanancia values in
    // order.
    cambiar { cfg ->
        cfg.copy(modo = ModoGanancia.entries[i])
    }
}

private fun cambiarValorNoNegativo(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    // A negative fixed profit is stored as 0.0.
    cambiar { cfg ->
        cfg.copy(gananciaFija = v.coerceAtLeast(0.0))
    }
}

/**
 * Pill label for a quetzal amount: 5 gives "Q5".
 */
private fun etiquetaQuetzales(it: Int) = "Q$it"

private fun cambiarValor(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    // Stores the value without clamping; the pills only supply positive amounts.
    cambiar { gc ->
        gc.copy(gananciaFija = v)
    }
}

private fun cambiarPorcentaje(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    // Values outside 0–95 are clamped, so typing 120 stores 95.
    cambiar { cfg ->
        cfg.copy(gananciaPct = v.coerceIn(0.0, 95.0))
    }
}

/**
 * Pill label for a percentage: 25 gives "25%".
 */
private fun etiquetaPorcentaje(it: Int) = "$it%"

private fun cambiarPorcentajeLibre(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    // Stores the percentage without clamping; the pill values 20–50 already fall inside the typed
    // field's range.
    cambiar { cfg ->
        cfg.copy(gananciaPct = v)
    }
}

// File-level helpers of the piece-presentation form: the price-manager option setters, the
// usable-price label, the pill selector and the numeric field change handling.
// dinero and decimalGestor are declared elsewhere in this file.

private fun gestorPrecioCambiarRegimen(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, i: Int) =
    cambiar { it.copy(regimen = RegimenPrecio.entries[i]) }

/**
 * Only turns the commission on or off; the stored percentage is kept for when it is turned on
 * again.
 */
private fun gestorPrecioCambiarActivo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Boolean) =
    cambiar { it.copy(comisionOn = v) }

/**
 * Despite its name, this sets comisionPct, clamped to 0–100.
 */
private fun gestorPrecioCambiarGanancia(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Double) =
    cambiar { it.copy(comisionPct = v.coerceIn(0.0, 100.0)) }

/**
 * Only toggles otroOn; otroMonto is kept.
 */
private fun gestorPrecioCambiarAjusteActivo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Boolean) =
    cambiar { it.copy(otroOn = v) }

/**
 * Sets otroMonto, raising any negative amount to zero.
 */
private fun gestorPrecioCambiarMinimo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Double) =
    cambiar { it.copy(otroMonto = v.coerceAtLeast(0.0)) }

/**
 * Turning rounding on always starts at CUARTO, whatever mode was chosen before it was turned off.
 */
private fun gestorPrecioCambiarRedondeo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Boolean) =
    cambiar { it.copy(redondeo = if (v) RedondeoGestor.CUARTO else RedondeoGestor.NINGUNO) }

/**
 * Index 0 is CUARTO and any other index is ENTERO, matching the two-option segment.
 */
private fun gestorPrecioCambiarRedondeoIndice(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, i: Int) =
    cambiar { it.copy(redondeo = if (i == 0) RedondeoGestor.CUARTO else RedondeoGestor.ENTERO) }

private fun gestorPrecioAlCambiarPrecio(
    onChange: (GestorPrecioConfig) -> Unit,
    config: GestorPrecioConfig,
    costo: Double,
    precioFijo: MutableState<Double?>,
    nuevo: Double,
) {
    // The fixed price is set first, so res is derived from the typed price while the new config
    // goes up.
    precioFijo.value = nuevo
    // Goes to onChange directly instead of through aplicarConfigGestor, which would clear the
    // fixed price just set.
    onChange(config.conGananciaDesde(calcularDesdePrecio(costo, config, nuevo)))
}

@Composable
private fun RowScope.gestorPrecioTextoUsar(res: GestorPrecioResultado) {
    // A valid result shows the money-formatted price, for example "Usar Q12.50"; an invalid one
    // shows "Sin resultado".
    AppText(if (res.valido) "Usar ${dinero(res.precioFinal)}" else "Sin resultado")
}

@Composable
private fun FlowRowScope.pillsContenido(
    valores: List<Int>,
    actual: Double,
    onElegir: (Double) -> Unit,
    etiqueta: (Int) -> String,
) {
    // A chip is selected only on exact equality: 25.0 selects the 25 chip, while 25.5 selects
    // none. A tap reports the chip's value as a Double.
    valores.forEach { v ->
        AppFilterChip(
            selected = actual == v.toDouble(),
            onClick = { onElegir(v.toDouble()) },
            label = { AppText(etiqueta(v)) },
        )
    }
}

private fun campoNumeroCambio(onCambio: (Double) -> Unit, texto: MutableState<String>, v: String) {
    // Input decimalGestor rejects is ignored, and the text keeps its previous value.
    val s = decimalGestor(v) ?: return
    texto.value = s
    // Text that does not parse, such as "" or ".", is reported as 0.0, so clearing the field sends
    // zero.
    onCambio(s.toDoubleOrNull() ?: 0.0)
}
