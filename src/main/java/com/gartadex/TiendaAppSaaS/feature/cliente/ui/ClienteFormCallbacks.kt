/*
 * Groups the form's event handlers: onUpdate takes a function that maps the current state to a new
 * one, and each handler defaults to doing nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

data class ClienteFormCallbacks(
    val onUpdate: (transform: (ClienteFormState) -> ClienteFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {}
)
