package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.getAppDividerColor

private fun seccionSoloActivas(soloActivas: MutableState<Boolean>): Boolean { return soloActivas.value }

private fun setSeccionSoloActivas(soloActivas: MutableState<Boolean>, v: Boolean) { soloActivas.value = v }

private fun seccionMostrarConfig(mostrarConfig: MutableState<Boolean>): Boolean { return mostrarConfig.value }

private fun setSeccionMostrarConfig(mostrarConfig: MutableState<Boolean>, v: Boolean) { mostrarConfig.value = v }

private fun presentacionTarjetaMenu(menu: MutableState<Boolean>): Boolean { return menu.value }

private fun setPresentacionTarjetaMenu(menu: MutableState<Boolean>, v: Boolean) { menu.value = v }

/** Coordenada X del punto i de n, repartido a lo ancho desde izq. */
private fun graficaEscalonadaX(izq: Float, ancho: Float, n: Int, i: Int): Float {
    // ancho * i is a Float before dividing, so there is no integer truncation. Example: izq=10,
    // ancho=100, n=5, i=2 gives 10 + 200/4 = 60.
    return izq + ancho * i / (n - 1)
}

/** Coordenada Y del valor escalado al rango [yMin, yMax], con el eje invertido. */
private fun graficaEscalonadaY(arriba: Float, alto: Float, yMin: Double, yMax: Double, valor: Double): Float {
    // pct is 0 at yMin and 1 at yMax. Example: yMin=0, yMax=10, valor=2.5 gives 0.25.
    val pct = (valor - yMin) / (yMax - yMin)
    // Screen Y grows downward, so 1 - pct puts yMax at arriba. With arriba=0 and alto=100, pct
    // 0.25 gives 75.
    return (arriba + alto * (1 - pct)).toFloat()
}

/** Formatea un monto con el simbolo "Q "; null -> "—". */
private fun descripcionCambioDinero(precio: Decimal?): String {
    if (precio != null) {
        // The formatter may return null, and that also falls back to "—".
        return formatCurrencyWithSymbol(precio, "Q ") ?: "—"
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
        // Keyed on filtroTipo and tipo so each chip keeps the same callback across recompositions.
        val onSel = remember(filtroTipo, tipo) { { setSeccionFiltroTipo(filtroTipo, tipo) } }
        AppFilterChip(
            selected = sel,
            onClick = onSel,
            label = { AppText(tipoPresentacionLabel(tipo)) },
        )
    }
    if (tipos.size > 1) {
        Box(
            modifier = Modifier
                .height(20.dp)
                .width(1.dp)
                .background(getAppDividerColor()),
        )
    }
    val soloAct = !seccionSoloActivas(soloActivas)
    // Reads the state at click time, so the toggle starts from the current value and not the first
    // one.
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
    // This only sets the flag to true and never closes the view.
    val onVista = remember { { setSeccionMostrarConfig(mostrarConfig, true) } }
    AppIconButton(
        onClick = onVista,
        content = {
            AppIcon(AppIcons.tune, "Preferencia de vista", tint = cs.onSurfaceVariant)
        },
    )
}
