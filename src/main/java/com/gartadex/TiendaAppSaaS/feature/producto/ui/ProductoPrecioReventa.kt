/*
 * Shows a seller what they earn selling a presentation, and what their customer could earn
 * reselling it whole or split into its subdivisions, all at one chosen margin. PrecioReventa turns
 * a presentation's reference cost and conversion factor into a cost and passes it, with any stored
 * sale price, to PrecioReventaContenido. That composable keeps the chosen margin as a chip value
 * plus a slider offset. It recomputes an AnalisisCadena through construirCadena whenever the
 * inputs or the margin change. CapaTuya, ReventaNiveles and MejorNivelNota draw that chain, and
 * redondearArriba and pct are the shared rounding and percent-formatting helpers.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.dinero
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import kotlin.math.ceil
import kotlin.math.roundToLong

/**
 * Largest slider offset, in percentage points, that can be added to or taken from the chip margin,
 * so the slider runs from -10 to +10.
 */
private const val AJUSTE_TOPE = 10f

/** Redondeo comercial: HACIA ARRIBA a múltiplos de [paso] (1, 5, 10 …); paso 0 = 2 decimales. */
private fun redondearArriba(valor: Double, paso: Double): Double {
    // NaN and infinite inputs are returned untouched instead of being rounded.
    if (!valor.isFinite()) return valor
    // A step of zero or less rounds to the nearest cent, e.g. 12.346 becomes 1234.6, then 1235,
    // then 12.35. With a positive step the value is divided, ceiled and multiplied back, so 21
    // with step 5 becomes ceil(4.2) × 5 = 25.
    if (paso <= 0.0) return (valor * 100.0).roundToLong() / 100.0
    // epsilon: evita que 20.000000004 “salte” a 25 cuando es 20
    return ceil(valor / paso - 1e-9) * paso
}

/** Cadena cerrada llegando al MISMO margen en cada nivel: c_n = M / ∏presentaciones. */
private fun construirCadena(
    nombre: String,
    miCosto: Double,
    precioActual: Double?,
    subdivisiones: List<SubdivisionItem>,
    margen: Double,
    paso: Double
): AnalisisCadena {
    // The margin is a share of the sale price, so price = cost / (1 - m). m is capped at 0.95 so
    // the divisor never reaches zero, and a negative margin becomes 0.
    val m = (margen / 100.0).coerceIn(0.0, 0.95)
    // A stored sale price counts only if it is positive. Otherwise the seller's own price is
    // suggested from their cost at the same margin, e.g. cost 96 at 20 % with step 1 gives 96 /
    // 0.8 = 120.
    val miReal = precioActual != null && precioActual > 0.0
    val miPrecio = if (miReal) precioActual!!
                   else redondearArriba(miCosto / (1.0 - m), paso)
    // This is negative when a stored price is below cost, which CapaTuya then shows as a loss.
    val miGanancia = miPrecio - miCosto

    // Level 0 is the whole presentation, and each subdivision adds one level in list order.
    val nombres = listOf(nombre) + subdivisiones.map { it.nombre }
    // Cumulative units per presentation: subdivisions with cantidad 6 then 4 give [1, 6, 24]. A
    // cantidad below 1 counts as 1, so no level divides by zero.
    val porPresentacion = buildList {
        add(1)
        var acc = 1
        subdivisiones.forEach { acc *= it.cantidad.coerceAtLeast(1); add(acc) }
    }
    // The customer buys one presentation at miPrecio, so each level's unit cost is that price
    // split evenly across its units. The customer then applies the same m and rounds up.
    val niveles = nombres.indices.map { i ->
        val costoCliente = miPrecio / porPresentacion[i]     // MISMO margen, costo que baja
        val precioReventa = redondearArriba(costoCliente / (1.0 - m), paso)
        // Example: miPrecio 120, m 0.2, step 5, one subdivision of 7. The whole level costs 120,
        // resells at 150 and gains 30. Each split unit costs 17.14, and 17.14 / 0.8 = 21.43 rounds
        // up to 25, for a total of 175 and a gain of 55. Rounding each unit is what makes the
        // levels differ.
        val total = precioReventa * porPresentacion[i]
        // margenPct is recomputed from the rounded price, so it can exceed the chosen margin.
        // gananciaTotal is the customer's profit on one whole presentation bought at miPrecio.
        NivelReventa(
            nombre = nombres[i],
            porPresentacion = porPresentacion[i],
            costoCliente = costoCliente,
            precioReventa = precioReventa,
            margenPct = if (precioReventa > 0) ((precioReventa - costoCliente) / precioReventa) * 100.0
                          else 0.0,
            gananciaTotal = total - miPrecio,
            esEntera = i == 0
        )
    }
    // Arguments are positional: cost, price, whether the price was stored, the seller's margin
    // percent (0 when the price is 0), profit and levels.
    return AnalisisCadena(miCosto, miPrecio, miReal,
        if (miPrecio > 0) (miGanancia / miPrecio) * 100.0 else 0.0, miGanancia, niveles)
}

/**
 * Formats a percentage to at most two decimals with a trailing " %": 20.0 gives "20 %", 12.5 gives
 * "12.5 %" and 33.333 gives "33.33 %".
 */
private fun pct(v: Double): String {
    // Non-finite input shows as "0 %" rather than an unreadable value.
    if (!v.isFinite()) return "0 %"
    val r = (v * 100.0).roundToLong() / 100.0
    // Whole values drop the ".0" that Double.toString would add.
    return (if (r == r.toLong().toDouble()) r.toLong().toString() else r.toString()) + " %"
}

/** De la PRESENTACIÓN: análisis de la cadena desde su costo. */
@Composable
fun PrecioReventa(
    p: PresentacionProductoResponse,
    costoReferencia: Decimal,
    config: ConfiguracionVentas
) {
    val factor = p.factorConversion.toString().toDoubleOrNull() ?: 1.0
    // A missing sale price, or one of zero or less, is passed as null so that construirCadena
    // suggests one.
    PrecioReventaContenido(
        nombre = p.nombrePresentacion,
        miCosto = (costoReferencia.toString().toDoubleOrNull() ?: 0.0) * factor,
        precioActual = p.precioVenta?.toString()?.toDoubleOrNull()?.takeIf { it > 0.0 },
        subdivisionesInformativas = p.subdivisionesInformativas,
        config = config,
    )
}

// =====================================================================
//  Precio de venta como proveedor
// =====================================================================

@Composable
fun PrecioReventaContenido(
    nombre: String,
    miCosto: Double,
    precioActual: Double?,
    subdivisionesInformativas: String?,
    config: ConfiguracionVentas,
    mostrarCapaTuya: Boolean = true,
    claveReinicio: Any? = nombre,
) {
    val cs = AppTheme.colorScheme
    // The subdivision text is parsed again only when that raw text changes.
    val subdivisiones = remember(subdivisionesInformativas) { parseSubdivisiones(subdivisionesInformativas) }
    // Margenes sugeridos: desde el minimo en pasos de 5 hasta 50, mas el margen por defecto.
    val opciones = remember(config) {
        (((config.margenMinimo..50 step 5).toList() + config.margenDefault)
            .filter { it in 1..95 }
            .distinct()
            .sorted())
    }
    // Margin state is split into the chip value and the slider offset. Both reset to the
    // configured default when claveReinicio (by default the name) or the default margin changes,
    // so each new presentation starts fresh.
    var margenBase by remember(claveReinicio, config.margenDefault) {
        mutableStateOf(config.margenDefault.toDouble())
    }
    var ajuste by remember(claveReinicio, config.margenDefault) { mutableStateOf(0.0) }
    // The effective margin in percent is clamped to 0–95: base 45 with +10 gives 55, and base 90
    // with +10 gives 95.
    val margen = (margenBase + ajuste).coerceIn(0.0, 95.0)

    // The chain is rebuilt only when one of these keys changes, including the margin and the
    // rounding rule, not on every recomposition.
    val cadena = remember(nombre, miCosto, precioActual, subdivisiones, margen, config.redondeo) {
        construirCadena(nombre, miCosto, precioActual, subdivisiones, margen, config.redondeo.paso)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Callers that only need the customer's resale analysis can hide the seller's own block.
        if (mostrarCapaTuya) CapaTuya(nombre = nombre, cadena = cadena)

        // --- Precio que tu cliente podria obtener (margen sobre TU precio de venta) ---
        AppText(
            text = if (subdivisiones.isNotEmpty()) "A cuánto podría revender tu cliente" else "Tu cliente la revende",
            style = AppTheme.typography.titleSmall, color = cs.onSurface, fontWeight = FontWeight.Bold,
        )
        AppText(
            text = "Elige el margen con que vendería tu cliente; su costo es tu precio de venta.",
            style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant,
        )
        // Picking a chip replaces the base margin and clears the slider offset, so the shown
        // margin equals the chip value.
        ChipsMargen(opciones, margenBase) {
            margenBase = it
            ajuste = 0.0
        }

        // --- Ajuste fino (slider) entre -10% y +10% ---
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // Offsets within ±0.0001 read as "centro", so a slider resting near zero does not
                // show "+0 %".
                val deltaTxt = when {
                    ajuste > 0.0001 -> "+${pct(ajuste.toDouble())}"
                    ajuste < -0.0001 -> pct(ajuste.toDouble())
                    else -> "centro"
                }
                AppText("Ajuste fino ($deltaTxt)", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
                // This shows the clamped effective margin, which can differ from base plus offset
                // near 0 or 95.
                AppText("${pct(margen)} margen", style = AppTheme.typography.titleSmall,
                    color = cs.primary, fontWeight = FontWeight.Bold)
            }
            // The slider holds only the offset, and its value is clamped to the range so the thumb
            // always lies on the track.
            AppSlider(
                value = ajuste.toFloat().coerceIn(-AJUSTE_TOPE, AJUSTE_TOPE),
                onValueChange = { ajuste = it.toDouble() },
                valueRange = -AJUSTE_TOPE..AJUSTE_TOPE,
            )
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                AppText("−10%", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                AppText("0", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                AppText("+10%", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
        }

        // Every level is listed, including the whole presentation.
        ReventaNiveles(
            nombrePresentacion = nombre,
            niveles = cadena.niveles,
        )
        // Without subdivisions there is a single level and nothing to compare, so no
        // recommendation is shown.
        if (subdivisiones.isNotEmpty()) {
            MejorNivelNota(
                titulo = nombre,
                niveles = cadena.niveles,
            )
        }
    }
}

// Draws the cost, sale price and margin block for a product and its profit or loss.
@Composable
private fun CapaTuya(
    nombre: String,
    cadena: AnalisisCadena
) {
    val cs = AppTheme.colorScheme
    // A profit of exactly zero counts as positive and is shown in green as "Tu ganancia".
    val positivo = cadena.miGanancia >= 0

    // A positive profit is green and a loss uses the error color.
    val acento = if (positivo) cs.successGreen else cs.error

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            AppIcon(
                imageVector = AppIcons.storefront,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = acento
            )
            AppText(
                text = "Tú vendes la $nombre",
                style = AppTheme.typography.titleSmall,
                color = acento,
                fontWeight = FontWeight.Bold
            )
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            CifraHero(
                modifier = Modifier.weight(1f),
                etiqueta = "Te cuesta",
                valor = dinero(cadena.miCosto)
            )
            Spacer(Modifier.width(Dimens.spaceMedium))
            // The "sugerido" note marks a price computed from the margin rather than stored on the
            // presentation.
            CifraHero(
                modifier = Modifier.weight(1f),
                etiqueta = "La vendes a",
                valor = dinero(cadena.miPrecio),
                derecha = true,
                nota = if (cadena.miPrecioEsReal) null else "sugerido"
            )
        }

        // The result sits in a tinted pill that carries the verdict.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(acento.copy(alpha = 0.14f))
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                AppText(
                    text = if (positivo) "Tu ganancia" else "Tu pérdida",
                    style = AppTheme.typography.labelMedium,
                    color = acento
                )
                AppText(
                    text = dinero(cadena.miGanancia),
                    style = AppTheme.typography.titleMedium.merge(TNUM),
                    color = acento,
                    fontWeight = FontWeight.Bold
                )
            }
            // The badge shows the seller's margin on their own price, tinted with the same verdict
            // color.
            AppText(
                text = "${pct(cadena.miMargenPct)} margen",
                modifier = Modifier
                    .clip(CircleShape)
                    .background(acento)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                style = AppTheme.typography.labelMedium,
                color = cs.surface,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Lists each resale level with its cost, resale price, margin and profit; the level with the
// highest total profit is highlighted when there is more than one.
@Composable
private fun ReventaNiveles(nombrePresentacion: String, niveles: List<NivelReventa>) {
    val cs = AppTheme.colorScheme
    // This is null only for an empty list, and then nothing is highlighted.
    val mejorTotal = niveles.maxOfOrNull { it.gananciaTotal }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .border(1.dp, appDividerColor, AppTheme.shapes.large)
            .padding(14.dp),
    ) {
        niveles.forEachIndexed { i, n ->
            val ultimo = i == niveles.lastIndex
            // A level counts as best when it is within 0.001 of the top total, so a tie marks
            // several levels. A lone level is never marked.
            val mejor = mejorTotal != null && niveles.size > 1 && n.gananciaTotal >= mejorTotal - 0.001

            // IntrinsicSize.Min makes the row as tall as its content, so the left column can fill
            // it and the connector line can stretch down to the next level's icon.
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                Column(Modifier.fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier.size(26.dp).clip(CircleShape).background(cs.primary.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center,
                    ) { AppIcon(AppIcons.inventory2, contentDescription = null, Modifier.size(14.dp), tint = cs.primary) }
                    // No connector follows the last level, which ends the vertical timeline.
                    if (!ultimo) {
                        Box(Modifier.weight(1f).width(2.dp).padding(vertical = 2.dp).background(appDividerColor))
                    }
                }

                Spacer(Modifier.width(Dimens.spaceMedium))

                // Bottom padding spaces the levels apart and lengthens the connector beside them.
                // The last level has none.
                Column(Modifier.weight(1f).padding(bottom = if (ultimo) 0.dp else 14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // The whole level shows the presentation name and "Sin partir". Other
                            // levels show the subdivision name and how many units fit in one
                            // presentation.
                            AppText(
                                if (n.esEntera) "$nombrePresentacion (entera)" else n.nombre,
                                color = cs.onSurface,
                                style = AppTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            AppText(
                                if (n.esEntera) "Sin partir" else "${n.porPresentacion} por $nombrePresentacion",
                                color = cs.onSurfaceVariant,
                                style = AppTheme.typography.labelSmall,
                            )
                        }
                        AppText(
                            "${pct(n.margenPct)} margen",
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(cs.successGreen.copy(alpha = 0.14f))
                                .padding(horizontal = Dimens.spaceMedium, vertical = 3.dp),
                            color = cs.successGreen,
                            style = AppTheme.typography.labelSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        MiniCifra(Modifier.weight(1f), "Le cuesta", dinero(n.costoCliente), cs.onSurfaceVariant)
                        MiniCifra(Modifier.weight(1f), "La revende a", dinero(n.precioReventa), cs.onSurface, true)
                        // Profit is per whole presentation, so every level is compared on the same
                        // basis.
                        MiniCifra(
                            Modifier.weight(1f),
                            if (mejor) "Gana (mejor)" else "Gana por $nombrePresentacion",
                            dinero(n.gananciaTotal),
                            if (mejor) cs.successGreen else cs.onSurface,
                            mejor,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Recommends the level with the highest total profit and states its gain over the level with the
 * lowest total profit.
 */
@Composable
private fun MejorNivelNota(titulo: String, niveles: List<NivelReventa>) {
    val cs = AppTheme.colorScheme
    // Returns without drawing anything when the list is empty.
    val mejor = niveles.maxByOrNull { it.gananciaTotal } ?: return
    val peor = niveles.minByOrNull { it.gananciaTotal } ?: return
    // With totals of 30 and 55, the note names the level earning 55 and a difference of 25.
    val diferencia = mejor.gananciaTotal - peor.gananciaTotal
    // Differences below one cent are treated as no difference at all.
    val texto = if (diferencia < 0.01) {
        "Partirla por cualquier nivel deja lo mismo (el redondeo no cambia el total)."
    } else {
        "A tu cliente le conviene venderla por ${mejor.nombre}: gana " +
            "${dinero(mejor.gananciaTotal)} por $titulo, " +
            "${dinero(diferencia)} m\u00e1s que vendi\u00e9ndola entera."
    }
    AppText(
        texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.successGreen.copy(alpha = 0.1f))
            .padding(Dimens.spaceMedium),
        color = cs.onSurface,
        style = AppTheme.typography.bodySmall
    )
}

/**
 * Draws a large labelled figure. derecha aligns it to the end, and nota adds an optional small
 * line beneath.
 */
@Composable
private fun CifraHero(
    modifier: Modifier,
    etiqueta: String,
    valor: String,
    derecha: Boolean = false,
    nota: String? = null
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = modifier,
        horizontalAlignment = if (derecha) Alignment.End else Alignment.Start
    ) {
        AppText(etiqueta, color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        AppText(valor, color = cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.titleLarge.merge(TNUM))
        nota?.let {
            AppText(it, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
        }
    }
}

/** Mini-cifra con etiqueta pequeña y valor tabular. */
@Composable
private fun MiniCifra(
    modifier: Modifier,
    etiqueta: String,
    valor: String,
    color: Color,
    fuerte: Boolean = false,
) {
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(AppTheme.colorScheme.background)
            .padding(Dimens.spaceMedium),
    ) {
        // The label may wrap to two lines when the three figures share a narrow row.
        AppText(
            text = etiqueta,
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
        )
        // fuerte makes the value bold, which marks the best level's profit.
        AppText(
            text = valor,
            style = AppTheme.typography.bodySmall.merge(TNUM),
            fontWeight = if (fuerte) FontWeight.Bold else FontWeight.SemiBold,
            color = color,
        )
    }
}

/**
 * Shows one filter chip per suggested margin. A chip is selected when the base margin exactly
 * equals its option, which holds because the base only takes chip values or the integer default.
 */
@Composable
private fun ChipsMargen(
    opciones: List<Int>,
    seleccion: Double,
    onMargen: (Double) -> Unit,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        opciones.forEach { opcion ->
            FilterChip(
                selected = seleccion == opcion.toDouble(),
                onClick = { onMargen(opcion.toDouble()) },
                label = { Text(text = "$opcion%") },
            )
        }
    }
}
