/*
 * Bundles the movement form's event handlers; each defaults to an empty lambda, so a caller passes
 * only the ones it needs.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui

class PosMovimientoCallbacks(
    val onTipo: (TipoMovimientoPos) -> Unit = {},
    val onMonto: (Long?) -> Unit = {},
    val onDescripcion: (String) -> Unit = {},
    val onAbrirConfirmacion: () -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onCerrarConfirmacion: () -> Unit = {},
    val onCerrar: () -> Unit = {},
)
