/*
 * Groups the edit form handlers, all no-ops by default; onUpdate takes a function from
 * PrestamoEditFormState to PrestamoEditFormState rather than a new state.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

data class PrestamoEditFormCallbacks(
    val onUpdate: ((PrestamoEditFormState) -> PrestamoEditFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
)
