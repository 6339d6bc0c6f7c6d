package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

/** Imagen del encabezado del combo; muestra un icono atenuado mientras no hay imagen. */
@Composable
private fun ImagenEncabezadoCombo(url: String, nombre: String, cs: ColorScheme) {
    AppImagenRemota(
        urlRelativa = url,
        nombre = nombre,
        modifier = Modifier.fillMaxSize(),
        variante = VarianteImagen.THUMB,
        contentScale = ContentScale.Fit,
        placeholder = {
            AppIcon(
                AppIcons.widgets,
                null,
                modifier = Modifier.size(28.dp),
                tint = cs.onSurfaceVariant.copy(alpha = 0.4f)
            )
        }
    )
}

/** Boton de cierre del encabezado del combo. */
@Composable
private fun BotonCerrarEncabezado(onCerrar: () -> Unit) {
    AppIconButton(onCerrar) {
        AppIcon(AppIcons.close, null)
    }
}

private fun cantadDetalleValue(cantidad: MutableState<Double>): Double =
    cantidad.value

private fun setCantidadDetalle(cantidad: MutableState<Double>, valor: Double) {
    cantidad.value = valor
}

/** Lista de componentes del combo, identificados por producto y posicion. */
private fun LazyListScope.comboDetalleItems(combo: ComboUiModel, cs: ColorScheme, ty: Typography) {
    itemsIndexed(
        combo.componentes,
        key = { i, c -> "${c.productoId}_$i" }
    ) { _, c ->
        Text(c.nombre, style = ty.bodyMedium, color = cs.onSurface)
    }
}

private fun bajarCantidadDetalle(minimo: Double, cantidad: MutableState<Double>) {
    setCantidadDetalle(cantidad, bajar(cantadDetalleValue(cantidad), minimo))
}

private fun subirCantidadDetalle(minimo: Double, cantidad: MutableState<Double>) {
    setCantidadDetalle(cantidad, subir(cantadDetalleValue(cantidad), minimo))
}

/** Fija la cantidad de un producto del surtido; nunca queda por debajo de cero. */
private fun setCantidad(cantidades: MutableState<Map<Long, Double>>, productoId: Long, valor: Double) {
    // The map is copied and reassigned rather than changed in place, so the state holds a new
    // value.
    cantidades.value = cantidades.value.toMutableMap().apply {
        put(productoId, valor.coerceAtLeast(0.0))
    }
}

/** Pasa al nivel anterior o siguiente de forma circular; sin seleccion valida va al primero. */
private fun moverNivel(combo: ComboUiModel, nivelSel: MutableState<ComboNivelUiModel?>, delta: Int) {
    if (combo.niveles.isEmpty()) return
    val idx = combo.niveles.indexOfFirst { it.id == nivelSel.value?.id }
    nivelSel.value = combo.niveles[
        if (idx < 0) 0 else (idx + delta + combo.niveles.size) % combo.niveles.size
    ]
}

/** Mueve la figura seleccionada de forma circular dentro del nivel. */
private fun moverFigura(nivel: ComboNivelUiModel?, figuraSel: MutableState<Int>, delta: Int) {
    val n = nivel?.figuras?.size ?: 0
    if (n > 0) {
        // coerceIn pulls back a selection left over from a larger level before the circular step.
        figuraSel.value = (figuraSel.value.coerceIn(0, n - 1) + delta + n) % n
    }
}

/** Suma delta a la figura seleccionada; no sube si ya se alcanzo el tope. */
private fun ajustarFigura(
    nivel: ComboNivelUiModel?,
    puedeSubir: Boolean,
    figuraSel: MutableState<Int>,
    cantidades: MutableState<Map<Long, Double>>,
    delta: Double
) {
    val f = nivel?.figuras?.getOrNull(figuraSel.value) ?: return
    // Decreases are always allowed, and setCantidad stops them at zero.
    if (delta > 0.0 && !puedeSubir) return
    setCantidad(cantidades, f.productoId, (cantidades.value[f.productoId] ?: 0.0) + delta)
}

/** Reparte el tope entre las figuras; las primeras reciben una unidad extra del resto. */
private fun distribuirParejo(
    nivel: ComboNivelUiModel?,
    tope: Double,
    cantidades: MutableState<Map<Long, Double>>
) {
    val figs = nivel?.figuras ?: return
    if (figs.isEmpty()) return
    // The tope is rounded first, so 7.5 shares out 8 units. A negative tope gives every figure
    // zero.
    val total = Math.round(tope).toInt().coerceAtLeast(0)
    val base = total / figs.size
    val resto = total % figs.size
    // Replaces the whole map, so quantities for products outside this level are dropped. Example:
    // tope 7 with 3 figures gives base 2 and resto 1, so the result is 3, 2, 2.
    cantidades.value = figs.mapIndexed { i, f ->
        f.productoId to (base + if (i < resto) 1 else 0).toDouble()
    }.toMap()
}
