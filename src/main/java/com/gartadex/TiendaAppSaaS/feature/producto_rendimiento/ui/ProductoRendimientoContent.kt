/*
 * Draws a product's performance view from ProductoRendimientoUiState and sends every user choice
 * back through ProductoRendimientoCallbacks instead of keeping local state. A header with
 * date-range chips and a reload button is always shown. Below it comes a single status view or,
 * once data exists, a list of label–value rows built by Fila. Base-unit quantities are divided by
 * the effective reading's factor, and cantidad and dinero format all numbers with US separators.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppEmptyState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import java.util.Locale

/**
 * Rendimiento de un producto en el rango elegido: ventas del periodo frente al anterior, ventas por
 * presentación, existencia y cobertura, última compra y pedido sugerido. Las cantidades se leen en
 * la unidad de lectura efectiva (la elegida o la sugerida).
 */
@Composable
fun ProductoRendimientoContent(
    state: ProductoRendimientoUiState,
    callbacks: ProductoRendimientoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
            AppText("Rendimiento", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // One chip per RangoFecha entry in declaration order; the one equal to state.rango
            // shows as selected.
            RangoFecha.entries.forEach { r ->
                AppChip(label = r.label, selected = r == state.rango, onClick = { callbacks.onRango(r) })
            }
            AppTextButton(onClick = callbacks.onRecargar) { AppText("Recargar") }
        }
        val r = state.rendimiento
        // Checked in order: no permission wins, and the loading and error views appear only while
        // no rendimiento exists, so a reload keeps the previous data on screen.
        when {
            state.sinPermiso -> AppEmptyState("Sin permiso", descripcion = "No tienes permiso para ver el rendimiento.")
            state.cargando && r == null -> AppLoadingIndicator()
            state.error != null && r == null -> AppEmptyState("No se pudo cargar", descripcion = state.error)
            r == null -> AppEmptyState("Sin datos", descripcion = "Este producto aún no tiene movimientos.")
            else -> {
                val lectura = state.lecturaEfectiva
                // A missing, zero or negative factor becomes 1.0, so the divisions below never
                // divide by zero; with factor 12, 36 base units show as 3.
                val factor = lectura?.factor?.takeIf { it > 0.0 } ?: 1.0
                val unidad = lectura?.nombre ?: r.unidadBase
                // The reading picker appears only with two or more readings; the selected chip is
                // the one equal to the effective reading.
                if (r.lecturas.size > 1) {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        AppText("Leer en:", color = cs.onSurfaceVariant)
                        r.lecturas.forEach { l ->
                            AppChip(label = l.nombre, selected = l == lectura, onClick = { callbacks.onLectura(l) })
                        }
                    }
                }
                // The delta part is added only when deltaVentasPct is present and gets an explicit
                // plus when non-negative: 12.5 shows as " · +12.50%", -3.0 as " · -3%".
                r.periodos.forEach { p ->
                    Fila(
                        "${p.rango.label} (${p.desde} – ${p.hasta})",
                        "${cantidad(p.unidades / factor)} $unidad · ${dinero(p.ventasQ)}" +
                            (p.deltaVentasPct?.let { " · ${if (it >= 0) "+" else ""}${cantidad(it)}%" } ?: "")
                    )
                }
                // Presentation quantities are shown as given, not divided by factor.
                r.presentaciones.forEach { v -> Fila(v.nombre, "${cantidad(v.cantidad)} · ${dinero(v.ventasQ)}") }
                // Stock and daily average are converted by factor; coverage days are not.
                r.existencia?.let { e ->
                    Fila("Existencia", "${cantidad(e.existencia / factor)} $unidad")
                    Fila("Venta diaria promedio", "${cantidad(e.promedioDiario / factor)} $unidad")
                    e.diasCobertura?.let { Fila("Cobertura", "${cantidad(it)} días") }
                }
                r.precioPromedioVentaUnidadBase?.let { Fila("Precio promedio (${r.unidadBase})", dinero(it)) }
                // The purchase quantity is in its own presentation; only vendidoDesde is
                // converted, and avancePct is shown as given.
                r.ultimaCompra?.let {
                    Fila("Última compra (${it.fecha})", "${cantidad(it.cantidad)} ${it.presentacion} · ${it.proveedor}")
                    it.costoUnitario?.let { c -> Fila("Costo unitario", dinero(c)) }
                    Fila("Vendido desde la compra", "${cantidad(it.vendidoDesde / factor)} $unidad (${cantidad(it.avancePct)}%)")
                }
                r.pedidoSugerido?.let {
                    // A missing cantidadPresentacion shows as an em dash.
                    Fila("Pedido sugerido a ${it.proveedor}", "${it.cantidadPresentacion?.let(::cantidad) ?: "—"} ${it.presentacion} (visita ${it.proximaVisita})")
                }
            }
        }
    }
}

@Composable
private fun Fila(titulo: String, valor: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(titulo, color = AppTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        AppText(valor, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * US locale with thousands commas and two decimals, dropping only an exact ".00" tail: 1234.0
 * gives "1,234", 1234.5 gives "1,234.50", 0.004 gives "0".
 */
private fun cantidad(v: Double): String = String.format(Locale.US, "%,.2f", v).removeSuffix(".00")

/** Monto en quetzales con 2 decimales ("Q1,234.50"). */
fun dinero(v: Double): String = "Q" + String.format(Locale.US, "%,.2f", v)
