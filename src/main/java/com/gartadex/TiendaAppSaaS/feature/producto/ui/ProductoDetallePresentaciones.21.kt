package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Numbers
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Tarjeta de una presentación: nombre, indicadores, códigos de barras, bloque de precio y margen.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PresentacionTarjeta(
    p: PresentacionProductoResponse,
    codigos: List<String>,
    modifier: Modifier = Modifier,
    tipo: String,
    venta: Boolean,
    margen: MargenCalculado?,
    acciones: List<DropdownMenuItem>,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    // Inactive presentations are drawn at half opacity. This alpha covers the name, the factor row
    // and the price row, but not the icons, tags, menu or barcodes. That keeps the "Inactiva" tag
    // fully visible.
    val apagada = if (p.activo) 1f else 0.5f
    // A missing or blank unit name falls back to "Unidad". The same value is lowercased into the
    // factor hint below.
    val unidad = p.unidadMedida?.nombreUnidad?.takeIf { it.isNotBlank() } ?: "Unidad"
    val oferta = p.precioOfertaVigente
    AppElevatedCard(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .heightIn(
                    min = Dimens.productoPresentacionCardMinHeight,
                )
                .then(
                    if (p.esPrincipal) Modifier.background(cs.primary.copy(alpha = 0.05f))
                    else Modifier
                )
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Encabezado: indicadores + nombre + estado + acciones ──────────
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The principal presentation is marked both by this star and by the tinted card
                // background set above.
                if (p.esPrincipal) {
                    AppTooltip(texto = "Presentación principal") {
                        Icon(Icons.Outlined.Star, null, tint = cs.primary, modifier = Modifier.size(16.dp))
                    }
                }
                if (p.precioFavorito == true) {
                    AppTooltip(texto = "Precio favorito") {
                        Icon(Icons.Outlined.LocalOffer, null, tint = cs.primary, modifier = Modifier.size(14.dp))
                    }
                }
                // weight(1f) lets the name take the remaining width, which pushes the tags and
                // menu to the end. The name is cut to one line with an ellipsis.
                AppText(
                    text = p.nombrePresentacion,
                    modifier = Modifier.weight(1f).alpha(apagada),
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.titleMedium,
                )
                if (!p.activo) {
                    SubtleTag("Inactiva", cs.errorContainer, cs.error)
                }
                TipoPresentacionTag(tipo)
                // The options button is only drawn when there is at least one action, so an empty
                // list leaves no dead button.
                if (acciones.isNotEmpty()) {
                    // The menu state is remembered inside this branch. If acciones becomes empty
                    // the state is discarded, so the menu comes back closed when actions reappear.
                    var menu by remember { mutableStateOf(false) }
                    Box {
                        AppTooltip(texto = "Opciones") {
                            IconButton(onClick = { menu = true }) {
                                Icon(Icons.Outlined.MoreVert, contentDescription = "Opciones", tint = cs.onSurfaceVariant)
                            }
                        }
                        AppDropdownMenu(expanded = menu, onDismissRequest = { menu = false }, items = acciones)
                    }
                }
            }

            // ── Factor + unidad de medida ─────────────────────────────────────
            FlowRow(
                modifier = Modifier.alpha(apagada),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    AppTooltip(texto = "Factor de conversión a la unidad base") {
                        LabeledValue(Icons.Outlined.Numbers, "x${formatQuantity(p.factorConversion)}")
                    }
                    // A zero or negative factor replaces the equivalence text with a warning. The
                    // "x" label above still shows the factor as it is.
                    val hint = if (p.factorConversion.signum() > 0) {
                        "Cada presentación equivale a ${formatQuantity(p.factorConversion)} ${unidad.lowercase()}. " +
                            "Stock real = cantidad × factor."
                    } else {
                        "Factor debe ser > 0."
                    }
                    AppTooltip(texto = hint) {
                        Icon(
                            Icons.Outlined.Info,
                            contentDescription = "¿Qué significa el factor?",
                            modifier = Modifier.size(13.dp),
                        )
                    }
                }
                LabeledValue(Icons.Outlined.Straighten, unidad)
            }

            // ── Códigos de barras como pastillas ──────────────────────────────
            if (codigos.isEmpty()) {
                AppText(
                    text = "Sin códigos de barras",
                    color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                    style = ty.labelSmall,
                )
            } else {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Codes are shown in list order, one pill each, with no deduplication. The
                    // empty case is handled by the placeholder above.
                    codigos.forEach { codigo ->
                        Surface(shape = RoundedCornerShape(50), color = cs.surfaceContainerHigh) {
                            AppText(
                                text = codigo,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                color = cs.onSurfaceVariant,
                                style = ty.labelSmall.merge(TNUM),
                            )
                        }
                    }
                }
            }

            // ── Precio base + margen ──────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth().alpha(apagada),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // venta is checked first, so tipo only picks the layout when venta is false.
                    // Any tipo other than INVENTARIO or COMPRA is shown as its raw text.
                    when {
                        venta -> {
                            AppText(
                                "Precio de venta",
                                color = cs.onSurfaceVariant,
                                style = ty.labelSmall,
                            )
                            // Without a sale price, the "Sin precio" placeholder is shown instead.
                            // The per-unit, discount and offer lines are skipped with it.
                            if (p.precioVenta != null) {
                                AppText(
                                    p.precioVenta.formatCurrencyWithSymbol(),
                                    color = cs.onSurface,
                                    fontWeight = FontWeight.Bold,
                                    style = ty.headlineSmall.merge(TNUM),
                                )

                                // Sub-información compacta bajo el precio principal: precio por unidad
                                // base (si el factor es mayor que 1) y descuento.
                                val detalle = buildList {
                                    // Strictly greater than 1: a factor of exactly 1, or below 1,
                                    // shows no per-unit line. A null from aproxEntre drops the
                                    // line as well.
                                    val esBase = p.factorConversion.minus(Decimal("1")).signum() > 0
                                    if (esBase) {
                                        aproxEntre(p.precioVenta, p.factorConversion)?.let {
                                            add("${it.formatCurrencyWithSymbol()} / UND")
                                        }
                                    }
                                    // Descuento solo si es mayor que cero
                                    p.precioDescuento?.takeIf { it.signum() > 0 }?.let {
                                        add("Desc. ${it.formatCurrencyWithSymbol()}")
                                    }
                                }
                                // The row is shown when there is at least one detail or an active
                                // offer. The offer always follows the details and uses the
                                // tertiary colour.
                                if (detalle.isNotEmpty() || oferta != null) {
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        detalle.forEach {
                                            AppText(
                                                it,
                                                color = cs.onSurfaceVariant,
                                                style = ty.labelMedium.merge(TNUM),
                                            )
                                        }
                                        oferta?.let {
                                            AppText(
                                                "Oferta ${it.formatCurrencyWithSymbol()}",
                                                color = cs.tertiary,
                                                style = ty.labelMedium.merge(TNUM),
                                            )
                                        }
                                    }
                                }
                            } else {
                                AppText(
                                    "Sin precio", color = cs.onSurfaceVariant,
                                    style = ty.titleMedium,
                                )
                            }
                        }
                        // Inventory presentations never show a price here, even when precioVenta
                        // is set.
                        tipo == "INVENTARIO" -> {
                            AppText(
                                "Uso de inventario", color = cs.onSurfaceVariant,
                                style = ty.labelSmall,
                            )
                            AppText(
                                "Sin precio de venta", color = cs.onSurfaceVariant,
                                style = ty.titleSmall,
                            )
                        }
                        tipo == "COMPRA" -> {
                            AppText(
                                "Para registro de compras", color = cs.onSurfaceVariant,
                                style = ty.labelSmall,
                            )
                            // COMPRA shows the sale price only when present. When it is null, only
                            // the caption is shown.
                            p.precioVenta?.let { pv ->
                                AppText(
                                    pv.formatCurrencyWithSymbol(),
                                    color = cs.onSurface,
                                    fontWeight = FontWeight.SemiBold,
                                    style = ty.titleMedium.merge(TNUM),
                                )
                            }
                        }
                        else -> {
                            AppText(
                                tipo, color = cs.onSurfaceVariant,
                                style = ty.labelSmall,
                            )
                        }
                    }
                }

                // Margen sobre el costo de referencia; en rojo cuando la ganancia es negativa.
                margen?.margenPct?.let { pct ->
                    val margenColor = if (margen.ganancia.signum() < 0) cs.error else cs.successGreen
                    AppTooltip(texto = "Margen sobre el costo de referencia") {
                        Surface(
                            shape = RoundedCornerShape(50),
                            color = margenColor.copy(alpha = 0.12f),
                        ) {
                            // formatQuantity is given a BigDecimal, so the percentage is converted
                            // before formatting.
                            AppText(
                                "Margen ${formatQuantity(pct.toBigDecimal())}%",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                color = margenColor,
                                fontWeight = FontWeight.SemiBold,
                                style = ty.labelSmall.merge(TNUM),
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}
