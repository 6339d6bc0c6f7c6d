package com.gartadex.TiendaAppSaaS.feature.empleados.ui

/**
 * Los callbacks del flujo de dar acceso (módulo de empleados).
 * Los valores por defecto son no-op.
 */
data class DarAccesoCallbacks(
    /** Recibe una transformación del estado del formulario de acceso. */
    val onUpdate: ((AccesoFormState) -> AccesoFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentarRoles: () -> Unit = {},
    val onCerrarPassword: () -> Unit = {},
)
