package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * Detail panel for a single product. The caller owns the selected presentation and quantity, and
 * this panel only reports changes through the callbacks.
 */
@Composable
private fun DetalleProducto(
    producto: ProductoUiModel,
    presentacion: PresentacionUiModel?,
    cantidad: Double,
    onPresentacion: (PresentacionUiModel) -> Unit,
    onCantidad: (Double) -> Unit,
    onAgregar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val seleccionable = esSeleccionable(producto)
    // Only one badge is shown, in this order of precedence. A blocked product that is also out of
    // stock and on offer shows only "BLOQUEADO".
    val etiqueta = when {
        producto.ventaBloqueada -> "BLOQUEADO"
        estadoStock(producto) == EstadoStockPos.AGOTADO -> "AGOTADO"
        producto.tieneOferta -> "OFERTA"
        producto.esNuevo -> "NUEVO"
        else -> null
    }
    val info = buildList {
        if (producto.codigoInterno.isNotBlank()) add("SKU" to producto.codigoInterno)
        if (producto.categoria.isNotBlank()) add("Categoría" to producto.categoria)
        // Stock is shown only when the product tracks stock and its inventory level allows showing
        // it. The text follows the selected presentation, which may be null.
        if (producto.controlaStock && producto.nivelInventario.muestraExistencia) {
            add("Existencia" to textoExistenciaEn(producto, presentacion))
        }
    }

    // The quantity field only forwards values that parse and are greater than zero. Clearing it,
    // typing "0" or a lone "-" is ignored, so the field falls back to the last valid quantity.
    // Agregar also needs a selected presentation, and with none the panel shows no direct price.
    DetalleFijo(
        imageUrl = producto.urlImagenThumb,
        nombre = producto.nombre,
        etiqueta = etiqueta,
        iconoFallback = AppIcons.inventory2,
        info = info,
        precioDirecto = presentacion?.let { formatCurrencyWithSymbol(it.precio) },
        selector = {
            // Contenido fijo del panel: aviso de bloqueo y presentaciones.
            if (producto.ventaBloqueada) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(AppIcons.lock, null, Modifier.size(14.dp), cs.error)
                    Spacer(Modifier.width(6.dp))
                    Text("Venta bloqueada por control por lotes", color = cs.error, style = ty.bodySmall)
                }
            }
            // Presentaciones como tarjetas de selección.
            Column(
                verticalArrangement = Arrangement.spacedBy(1.dp),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp).padding(top = 4.dp)
            ) {
                // Highlighting uses equality with the current presentation. While it is null, no
                // card is selected and Agregar stays disabled.
                producto.presentaciones.forEach { pres ->
                    ResultadoFila(
                        icono = AppIcons.inventory2,
                        titulo = pres.nombre,
                        precio = formatCurrencyWithSymbol(pres.precio),
                        seleccionado = pres == presentacion,
                        onClick = { onPresentacion(pres) }
                    )
                }
            }
        },
        acciones = {
            // Campo de cantidad y botón de agregar.
            OutlinedTextField(
                value = cantidad.formatearDecimal(),
                onValueChange = {
                    val v = it.toDoubleOrNull()
                    if (v != null && v > 0) onCantidad(v)
                },
                label = { Text("Cantidad") },
                singleLine = true,
                enabled = seleccionable,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = onAgregar,
                enabled = seleccionable && presentacion != null,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Agregar")
            }
        }
    )
}

// ── Panel: combo ──────────────────────────────────────────────────────────────

@Composable
private fun DetalleCombo(combo: ComboUiModel, onAgregar: () -> Unit) {
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme
    // An out-of-stock combo keeps its "AGOTADO" badge and cannot be added. Otherwise it always
    // shows "COMBO".
    val agotado = estadoStock(combo) == EstadoStockPos.AGOTADO
    val info = buildList {
        if (combo.codigoInterno.isNotBlank()) add("SKU" to combo.codigoInterno)
        add("Productos" to combo.componentes.size.toString())
        // The "Alcanza para" row appears only when combosDisponibles is known. A null value omits
        // it rather than showing zero.
        combo.combosDisponibles?.let { add("Alcanza para" to it.toString()) }
    }

    DetalleFijo(
        imageUrl = combo.urlImagenThumb,
        nombre = combo.nombre,
        etiqueta = if (agotado) "AGOTADO" else "COMBO",
        iconoFallback = AppIcons.widgets,
        info = info,
        precioDirecto = formatCurrencyWithSymbol(combo.precioEfectivo),
        selector = {
            // Contenido fijo del panel: lista de componentes del combo.
            if (combo.componentes.isNotEmpty()) {
                Text(
                    "Este combo incluye:",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1
                )
                // Height is capped at 220 dp, and longer component lists scroll inside the panel.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp)
                ) {
                    // Compose requires item keys to be unique within a LazyColumn, so two
                    // components sharing a skuRef would fail at runtime. The keys also keep each
                    // row's state attached to its component when the list changes.
                    items(combo.componentes, key = { it.skuRef }) { comp ->
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(horizontal = 2.dp, vertical = 1.dp)
                        ) {
                            Text(
                                comp.nombre,
                                style = ty.bodySmall,
                                color = cs.onSurface,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f)
                            )
                            Text(
                                "×${comp.cantidad.formatearDecimal()}",
                                style = ty.labelMedium,
                                color = cs.onSurfaceVariant
                            )
                        }
                    }
                }
            }
            Text(
                "Se agrega 1 combo; ajusta desde el carrito.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant
            )
        },
        acciones = {
            Button(
                onClick = onAgregar,
                enabled = !agotado,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Agregar")
            }
        }
    )
}

// ── Panel: combo surtido ──────────────────────────────────────────────────────

@Composable
private fun DetalleSurtido(combo: ComboUiModel, onArmar: () -> Unit) {
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme

    // A missing precioDesde is shown as "desde" followed by a zero price. Armar combo is disabled
    // when the combo has no levels, since there would be nothing to choose.
    DetalleFijo(
        imageUrl = combo.urlImagenThumb,
        nombre = combo.nombre,
        etiqueta = "SURTIDO",
        iconoFallback = AppIcons.widgets,
        info = listOf("Niveles" to combo.niveles.size.toString()),
        precioDirecto = "desde ${formatCurrencyWithSymbol(combo.precioDesde ?: 0.0)}",
        selector = {
            // Contenido fijo del panel: los niveles que se eligen al armar el combo.
            Text(
                "Contenido de armado",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1
            )
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp)
            ) {
                // These items have no key, so rows are matched by position when the level list
                // changes.
                items(combo.niveles) { nivel ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            nivel.nombre,
                            style = ty.labelMedium,
                            color = cs.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                        Text(
                            "elige ${nivel.cantidadElegir} de ${nivel.opciones.size}",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1
                        )
                    }
                }
            }
        },
        acciones = {
            Button(
                onClick = onArmar,
                enabled = combo.niveles.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Armar combo")
            }
        }
    )
}

// ── Botón de paso de cantidad ─────────────────────────────────────────────────

@Composable
private fun PasoCantidad(icono: ImageVector, primario: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Clip comes before background, hover and clickable, so the fill and the pointer feedback
    // follow the shape instead of the square bounds.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(AppTheme.sidebarToggleShape)
            .background(if (primario) cs.primary else cs.surfaceVariant)
            .appHover()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            icono,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (primario) cs.onPrimary else cs.onSurfaceVariant
        )
    }
}
