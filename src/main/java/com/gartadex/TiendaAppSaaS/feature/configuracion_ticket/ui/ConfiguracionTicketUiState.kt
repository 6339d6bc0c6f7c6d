/*
 * Screen state: the form being edited, the last loaded or saved copy, and load, submit and error
 * flags.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

data class ConfiguracionTicketUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val config: ConfiguracionTicketFormState? = null,
    val configuracionOriginal: ConfiguracionTicketFormState? = null,
    val editando: Boolean = false
) {
    /**
     * False until both copies exist. Data-class equality means any differing field, text included,
     * counts as a change.
     */
    val hayCambios: Boolean get() = configuracionOriginal != null && config != null && config != configuracionOriginal
}
