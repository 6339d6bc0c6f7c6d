package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Diálogos del catálogo que FacturacionScreen abre, mientras ComboDialogs.kt y
// BuscadorProductoDialog.kt (otra versión de la pantalla) siguen fuera del build.
// Cuando esos archivos compilen, este archivo sobra: se quita y quedan los de ellos.

@Composable
fun ComboDetalleDialog(combo: ComboUiModel, onDismiss: () -> Unit, onAgregar: (cantidad: Double) -> Unit) {
    val minimo = combo.cantidadMinimaVenta.takeIf { it > 0.0 } ?: 1.0
    var texto by remember(combo.id) { mutableStateOf(formatCantidadEditable(if (minimo < 1.0) 1.0 else minimo)) }
    val cantidad = texto.replace(',', '.').toDoubleOrNull()?.takeIf { it >= minimo }
    AppDialog(onDismissRequest = onDismiss) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(combo.nombre, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
            AppText(formatoQ(combo.precioEfectivo))
            combo.componentes.forEach { AppText("• ${formatCantidad(it.cantidad)} ${it.nombre}", style = AppTheme.typography.bodySmall) }
            AppTextField(value = texto, onValueChange = { texto = it }, label = "Cantidad (mínimo ${formatCantidad(minimo)})")
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = onDismiss) { AppText("Cancelar") }
                AppButton(onClick = { cantidad?.let(onAgregar) }, text = "Agregar", enabled = cantidad != null)
            }
        }
    }
}

/** Combo surtido: se elige el nivel, cuántos combos y cómo se reparte cada uno entre sus figuras. */
@Composable
internal fun SurtidoRepartidorDialog(combo: ComboUiModel, onCerrar: () -> Unit, onConfirmar: (RepartoSurtidoIntent) -> Unit) {
    var nivel by remember(combo.id) { mutableStateOf(combo.niveles.firstOrNull()) }
    var combosTexto by remember(combo.id) { mutableStateOf("1") }
    val cantidades = remember(combo.id, nivel?.id) { mutableStateMapOf<Long, String>() }
    val n = nivel
    val comboCantidad = combosTexto.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }
    val items = n?.figuras.orEmpty().mapNotNull { f ->
        val c = (cantidades[f.productoId] ?: formatCantidadEditable(f.cantidadDefault)).replace(',', '.').toDoubleOrNull() ?: 0.0
        if (c > 0) ItemRepartoIntent(f.productoId, c, f.nombreProducto, f.unidadAbreviatura) else null
    }
    AppDialog(onDismissRequest = onCerrar) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(combo.nombre, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                items(combo.niveles) { nv -> AppBadgeChip(label = "${nv.nombre} ${formatoQ(nv.precioVenta)}", isSelected = nv.id == n?.id, onClick = { nivel = nv }) }
            }
            AppTextField(value = combosTexto, onValueChange = { combosTexto = it }, label = "Combos")
            LazyColumn(Modifier.heightIn(max = 320.dp)) {
                items(n?.figuras.orEmpty()) { f ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        AppText(f.nombreCorto ?: f.nombreProducto, modifier = Modifier.weight(1f))
                        AppTextField(value = cantidades[f.productoId] ?: formatCantidadEditable(f.cantidadDefault),
                            onValueChange = { cantidades[f.productoId] = it }, modifier = Modifier.weight(0.5f))
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppOutlinedButton(onClick = onCerrar) { AppText("Cancelar") }
                AppButton(onClick = {
                    if (n != null && comboCantidad != null) onConfirmar(RepartoSurtidoIntent(combo.id, n.id, comboCantidad, items,
                        combo.nombre, n.nombre, n.precioVenta, combo.urlImagenThumb))
                }, text = "Agregar", enabled = n != null && comboCantidad != null && items.isNotEmpty())
            }
        }
    }
}

/** Buscador de precios (F5): busca en todo el catálogo local y agrega productos o combos. */
@Composable
fun BuscadorProductoDialog(
    state: FacturacionUiState,
    onBusqueda: (String) -> Unit,
    onBuscarBarcode: (String) -> Unit,
    onAgregar: (ProductoUiModel, presentacionId: Long, cantidad: Double) -> Unit,
    onAgregarCombo: (ComboUiModel, cantidad: Double) -> Unit,
    onAgregarSurtido: (RepartoSurtidoIntent) -> Unit,
    onDismiss: () -> Unit,
) {
    var surtido by remember { mutableStateOf<ComboUiModel?>(null) }
    var cantidadTexto by remember { mutableStateOf("1") }
    val cantidad = cantidadTexto.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0
    AppDialog(onDismissRequest = onDismiss, maxWidth = 720.dp) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Buscador de productos", fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
            AppTextField(value = state.busquedaBuscador, onValueChange = onBusqueda, placeholder = "Nombre, código o código de barras")
            AppTextButton(onClick = { onBuscarBarcode(state.busquedaBuscador) }, text = "Buscar por código de barras")
            AppTextField(value = cantidadTexto, onValueChange = { cantidadTexto = it }, label = "Cantidad")
            LazyColumn(Modifier.heightIn(max = 420.dp)) {
                items(state.combosBuscador) { c ->
                    FilaBuscador(c.nombre, formatoQ(c.precioEfectivo), "Combo") {
                        if (c.esSurtido) surtido = c else onAgregarCombo(c, c.cantidadMinimaVenta.takeIf { it > 0 } ?: 1.0)
                    }
                }
                items(state.productosBuscador) { p ->
                    p.presentaciones.forEach { pres ->
                        FilaBuscador("${p.nombre} · ${pres.nombre}", formatoQ(pres.precio), p.textoExistenciaEn(pres)) {
                            if (p.esSeleccionable() && cantidad >= pres.cantidadMinima) onAgregar(p, pres.id, cantidad)
                        }
                    }
                }
            }
            if (state.cargandoBuscador) AppText("Buscando...")
            AppOutlinedButton(onClick = onDismiss) { AppText("Cerrar (Esc)") }
        }
    }
    surtido?.let { c -> SurtidoRepartidorDialog(c, { surtido = null }) { onAgregarSurtido(it); surtido = null } }
}

@Composable
private fun FilaBuscador(nombre: String, precio: String, detalle: String, onAgregar: () -> Unit) {
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            AppText(nombre, maxLines = 1)
            AppText(detalle, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
        }
        AppText(precio)
        AppTextButton(onClick = onAgregar, text = "Agregar")
    }
}
