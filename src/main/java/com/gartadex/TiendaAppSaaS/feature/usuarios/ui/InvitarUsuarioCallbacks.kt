/*
 * onUpdate receives a function that maps the current form state to a new one; every callback
 * defaults to doing nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

data class InvitarUsuarioCallbacks(
    val onUpdate: ((InvitarFormState) -> InvitarFormState) -> Unit = {},
    val onInvitar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentarRoles: () -> Unit = {},
    val onCerrarResultado: () -> Unit = {},
)
