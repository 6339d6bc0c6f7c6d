/*
 * Groups the consumo interno screen's event handlers into one value, with each handler defaulting
 * to a no-op so callers pass only those they use.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

/**
 * As a data class, two instances are equal only when every handler is the same function reference.
 */
data class ConsumoInternoCallbacks(
    val onAgregar: () -> Unit = {},
    val onEditarLinea: (String) -> Unit = {},
    val onQuitarLinea: (String) -> Unit = {},
    val onSeleccionarMotivo: (String) -> Unit = {},
    val onDescripcion: (String) -> Unit = {},
    val onObservacion: (String) -> Unit = {},
    val onReintentarMotivos: () -> Unit = {},
    val onContinuar: () -> Unit = {},
    val onAtras: () -> Unit = {},
    val onRegistrar: () -> Unit = {},
    val onCerrar: () -> Unit = {}
)
