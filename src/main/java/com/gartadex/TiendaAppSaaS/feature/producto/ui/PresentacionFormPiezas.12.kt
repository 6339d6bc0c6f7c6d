package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// File-level helpers of the piece-presentation form: the price-manager option setters, the
// usable-price label, the pill selector and the numeric field change handling.
// dinero and decimalGestor are declared elsewhere in this file.

private fun gestorPrecioCambiarRegimen(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, i: Int) =
    cambiar { it.copy(regimen = RegimenPrecio.entries[i]) }

private fun gestorPrecioCambiarActivo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Boolean) =
    cambiar { it.copy(activo = v) }

/**
 * Gain is clamped to 0..100, so 150 becomes 100.
 */
private fun gestorPrecioCambiarGanancia(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Double) =
    cambiar { it.copy(ganancia = v.coerceIn(0.0, 100.0)) }

private fun gestorPrecioCambiarAjusteActivo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Boolean) =
    cambiar { it.copy(ajusteActivo = v) }

private fun gestorPrecioCambiarMinimo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Double) =
    cambiar { it.copy(minimo = v.coerceAtLeast(0.0)) }

private fun gestorPrecioCambiarRedondeo(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, v: Boolean) =
    cambiar { it.copy(redondeo = if (v) RedondeoGestor.CUARTO else RedondeoGestor.NINGUNO) }

/**
 * Index 0 maps to CUARTO and any other index to ENTERO, so NINGUNO is never set here.
 */
private fun gestorPrecioCambiarRedondeoIndice(cambiar: ((GestorPrecioConfig) -> GestorPrecioConfig) -> Unit, i: Int) =
    cambiar { it.copy(redondeo = if (i == 0) RedondeoGestor.CUARTO else RedondeoGestor.ENTERO) }

private fun gestorPrecioAlCambiarPrecio(
    onChange: (GestorPrecioConfig) -> Unit,
    config: GestorPrecioConfig,
    costo: Double,
    precioFijo: MutableState<Double>,
    nuevo: Double,
) {
    // The typed price is stored as entered, and the gain is then recomputed from it.
    precioFijo.value = nuevo
    onChange(conGananciaDesde(config, calcularDesdePrecio(costo, config, nuevo)))
}

@Composable
private fun RowScope.gestorPrecioTextoUsar(res: GestorPrecioResultado) {
    AppText(if (res.valido) "Usar ${dinero(res.precioFinal)}" else "Sin resultado")
}

@Composable
private fun FlowRowScope.pillsContenido(
    valores: List<Int>,
    actual: Double,
    onElegir: (Double) -> Unit,
    etiqueta: (Int) -> String,
) {
    // Selection uses exact equality, so an actual value of 30.5 leaves every pill unselected.
    valores.forEach { v ->
        AppFilterChip(
            selected = actual == v.toDouble(),
            onClick = { onElegir(v.toDouble()) },
            label = { AppText(etiqueta(v)) },
        )
    }
}

/**
 * A null from decimalGestor rejects the edit: the field keeps its previous text and onCambio is
 * not called.
 */
private fun campoNumeroCambio(onCambio: (Double) -> Unit, texto: MutableState<String>, v: String) {
    val s = decimalGestor(v) ?: return
    texto.value = s
    // Text that does not parse as a number, such as an empty field, reports 0.0.
    onCambio(s.toDoubleOrNull() ?: 0.0)
}
