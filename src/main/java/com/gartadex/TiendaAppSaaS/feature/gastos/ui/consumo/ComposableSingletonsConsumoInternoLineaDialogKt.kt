/*
 * Holds two reusable composable lambdas in a single object. One draws the "Cancelar" label in a
 * RowScope slot. The other builds a sample ConsumoInternoLineaDialog with no-op callbacks. Its
 * sample line has three presentations, with the third selected and quantity text "2".
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@androidx.compose.runtime.Composable
private fun cancelarLabel() {
    AppText(text = "Cancelar")
}

@androidx.compose.runtime.Composable
private fun dialogPreview() {
    // Only the first presentation passes a fourth argument (true); the other two use the default
    // for that parameter.
    val presentaciones = listOf(
        presentacionEjemplo(1L, "Unidad", 1.0, true),
        presentacionEjemplo(2L, "Six pack", 6.0),
        presentacionEjemplo(3L, "Fardo", 24.0),
    )
    val linea = LineaEnEdicion(
        productoId = 1L,
        nombreProducto = "Agua Pura Salvavidas 600 ml",
        stockDisponible = 120.0,
        unidadMedida = "u",
        tieneMultiplesPresentaciones = true,
        presentaciones = presentaciones,
        presentacionSeleccionadaId = 3L,
        cantidadTexto = "2",
    )
    ConsumoInternoLineaDialog(
        enEdicion = linea,
        onSeleccionarVariante = {},
        onCantidadChange = {},
        onConfirmar = {},
        onCancelar = {},
    )
}

// Shared composable lambdas: the cancel button label and the dialog sample.
internal object `ComposableSingletons$ConsumoInternoLineaDialogKt` {
    /**
     * The RowScope receiver lets this lambda fill a row-shaped content slot, such as a button's,
     * even though the body never uses the receiver.
     */
    internal val `lambda$1716605844`: @Composable RowScope.() -> Unit = {
        cancelarLabel()
    }

    internal val `lambda$125362788`: @Composable () -> Unit = {
        dialogPreview()
    }
}
