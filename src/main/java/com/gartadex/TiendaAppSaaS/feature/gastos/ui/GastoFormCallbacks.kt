package com.gartadex.TiendaAppSaaS.feature.gastos.ui

/**
 * Agrupa los callbacks/handlers del formulario de gastos.
 *
 * `onUpdate` recibe una lambda de transformación del [GastoFormState] en vez de
 * métodos de mutación uno por uno.
 */
data class GastoFormCallbacks(
    val onUpdate: ((GastoFormState) -> GastoFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onSeleccionarCuenta: () -> Unit = {},
    val onSeleccionarSubcuenta: () -> Unit = {},
    // Recibe el número de la fuente seleccionada.
    val onSeleccionarFuente: (numero: Int) -> Unit = {}
)
