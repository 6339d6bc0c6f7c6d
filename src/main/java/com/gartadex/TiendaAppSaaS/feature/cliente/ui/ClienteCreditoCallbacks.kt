/*
 * Groups UI handlers, each defaulting to a no-op; onUpdate takes a function that maps one
 * ClienteCreditoFormState to the next.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

data class ClienteCreditoCallbacks(
    val onUpdate: ((ClienteCreditoFormState) -> ClienteCreditoFormState) -> Unit = {},
    val onAsignar: () -> Unit = {},
    val onAjustar: () -> Unit = {},
    val onBloquear: () -> Unit = {},
    val onReactivar: () -> Unit = {},
    val onVolver: () -> Unit = {},
    val onRecargar: () -> Unit = {}
)
