package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/**
 * Defaults give a blank form: CF receptor mode, empty text fields, no errors, nothing in progress.
 */
data class CertificarFelUiState(
    val receptorModo: FelReceptorModo = FelReceptorModo.CF,
    val receptorNit: String = "",
    val receptorNombre: String = "",
    val receptorCorreo: String = "",
    val correoError: String? = null,
    val consultandoNit: Boolean = false,
    val nitError: String? = null,
    val nitConfirmado: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
