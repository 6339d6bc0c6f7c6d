package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSuggestionChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ─── Chip de sugerencias en caja fraccionaria ────────────────────────────────

@Composable
private fun FlowRowScope.AvisoFraccionSugerencias(
    cs: ColorScheme,
    sugerencias: List<Long>,
    onAplicar: (Long) -> Unit,
    enabled: Boolean,
) {
    AppText(
        texto = "Sugerido:",
        estilo = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant
    )
    sugerencias.forEach { cents ->
        AppSuggestionChip(
            onClick = { onAplicar(cents) },
            label = { AvisoFraccionEtiqueta(cents) },
            enabled = enabled
        )
    }
}

@Composable
private fun RowScope.AgregarNivelContenido(subdivisiones: List<SubdivisionItem>) {
    AppIcon(AppIcons.add, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    // The new level number is one past the current count: with 2 levels, it shows "Agregar nivel
    // 3".
    AppText("Agregar nivel ${subdivisiones.size + 1}")
}

private fun cambiarSubdivision(
    onCambio: (List<SubdivisionItem>) -> Unit,
    subdivisiones: List<SubdivisionItem>,
    index: Int,
    item: SubdivisionItem,
    c: Int
) {
    val nuevo = subdivisiones.toMutableList()
    // Works on a copy, so the caller's list is never mutated; index must be within its bounds.
    nuevo[index] = item.copy(contenido = c)
    onCambio(nuevo)
}

// Solo dígitos (máx. 5); se notifica únicamente una cantidad mayor que cero
private fun filtrarCantidad(
    onCantidad: (Int) -> Unit,
    cantidad: MutableState<String>,
    v: String
) {
    // Non-digits are dropped before the cut, so a pasted "1a2b3c4d5e6" becomes "12345".
    val limpio = v.filter { it.isDigit() }.take(5)
    cantidad.value = limpio
    // Five digits at most means toIntOrNull never overflows (max 99999). Empty or "0" still
    // updates the field text but never calls onCantidad, so the last positive amount stays in
    // effect.
    limpio.toIntOrNull()?.takeIf { it > 0 }?.let { onCantidad(it) }
}

@Composable
private fun quitarNivelBoton(onQuitar: () -> Unit, enabled: Boolean, cs: ColorScheme) {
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
    precioFijo.value = null
    onConfig(f(config))
}

private fun cambiarCosto(
    costoTexto: MutableState<String>,
    precioFijo: MutableState<Double?>,
    v: String
) {
    // If decimalGestor yields null, the input is ignored: neither the cost text nor the fixed
    // price changes.
    decimalGestor(v)?.let {
        costoTexto.value = it
        precioFijo.value = null
    }
}

private fun cambiarModo(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    i: Int
) {
    // i must be a valid index into ModoGanancia.entries, in declaration order, or this throws.
    cambiar { cfg ->
        cfg.copy(modo = ModoGanancia.entries[i])
    }
}

private fun cambiarValorNoNegativo(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    // A negative fixed amount is stored as 0.0.
    cambiar { cfg ->
        cfg.copy(valorFijo = v.coerceAtLeast(0.0))
    }
}

private fun etiquetaQuetzales(it: Int) = "Q$it"

private fun cambiarValor(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    cambiar { gc ->
        gc.copy(valorFijo = v)
    }
}

private fun cambiarPorcentaje(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    // Clamped to 0..95, so 120 becomes 95.0 and -5 becomes 0.0.
    cambiar { cfg ->
        cfg.copy(porcentajeAlza = v.coerceIn(0.0, 95.0))
    }
}

private fun etiquetaPorcentaje(it: Int) = "$it%"

private fun cambiarPorcentajeLibre(
    cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit,
    v: Double
) {
    cambiar { cfg ->
        cfg.copy(porcentajeAlza = v)
    }
}
