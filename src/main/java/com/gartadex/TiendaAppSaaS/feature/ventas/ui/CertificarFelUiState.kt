/*
 * Immutable screen state whose defaults describe the starting form: receptor mode CF, empty NIT,
 * name and email, and no errors or pending work.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/**
 * Every property is a val, so changes produce new instances through copy().
 */
data class CertificarFelUiState(
    val receptorModo: FelReceptorModo = FelReceptorModo.CF,
    val receptorNit: String = "",
    val receptorNombre: String = "",
    val receptorCorreo: String = "",
    val correoError: String? = null,
    val consultandoNit: Boolean = false,
    val consultaMensaje: String? = null,
    val nitConsultado: String? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
)
