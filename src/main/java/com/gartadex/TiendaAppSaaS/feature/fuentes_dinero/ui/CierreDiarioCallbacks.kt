/*
 * Groups the handlers for the daily close screen; each defaults to a no-op, so callers can pass
 * only some.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

data class CierreDiarioCallbacks(
    val onVolver: () -> Unit = {},
    val onEjecutar: () -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onCancelarConfirmacion: () -> Unit = {}
)
