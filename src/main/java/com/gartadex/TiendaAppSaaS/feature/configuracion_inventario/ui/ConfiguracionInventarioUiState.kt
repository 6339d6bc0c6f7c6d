package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui

/**
 * hayCambios clears config's validation error before comparing, so a visible error message alone
 * does not count as a change.
 */
data class ConfiguracionInventarioUiState(
    val isLoading: Boolean = false,         // carga inicial
    val isSubmitting: Boolean = false,      // guardando
    val error: String? = null,
    val config: ConfiguracionInventarioFormState? = null,       // valores actuales
    val original: ConfiguracionInventarioFormState? = null,     // snapshot de referencia
    val editando: Boolean = false
) {
    /** true si el usuario modificó algún campo respecto al original */
    val hayCambios: Boolean get() = config != null && original != null &&
            config.copy(diasAlertaVencimientoError = null) != original
}
