package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

/**
 * hayCambios uses data-class equality, so a differing margenError or redondeoError alone counts as
 * a change; false while either form is null.
 */
data class ConfiguracionVentasUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,

    /** Config en edicion (form actual). */
    val config: ConfiguracionVentasFormState? = null,
    /** Snapshot original del form; si difiere del actual => hay cambios. */
    val configuracionOriginal: ConfiguracionVentasFormState? = null,
    val editando: Boolean = false
) {
    /** true si la config difiere del snapshot original. */
    val hayCambios: Boolean
        get() = configuracionOriginal != null && config != null && config != configuracionOriginal
}
