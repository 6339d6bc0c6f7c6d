package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo

/**
 * Callbacks del formulario de préstamos agrupados.
 */
data class PrestamoFormCallbacks(
    val onUpdate: ((PrestamoFormState) -> PrestamoFormState) -> Unit = {},
    val onSetTipo: (TipoPrestamo) -> Unit = {},
    val onAbrirContraparte: () -> Unit = {},
    val onAbrirFuente: () -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
)
