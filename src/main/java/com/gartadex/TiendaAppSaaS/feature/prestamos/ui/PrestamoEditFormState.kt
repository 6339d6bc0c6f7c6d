package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Estado del formulario para editar un préstamo existente: la `nota` y,
 * cuando `puedeEditarMonto` lo permite, el monto.
 */
data class PrestamoEditFormState(
    val fechaPrestamo: String = "",
    val fechaLimite: String? = null,
    val nota: String = "",
    val puedeEditarMonto: Boolean = false,
    val montoCents: Long = 0,
    val montoError: String? = null,
    val soloNota: Boolean = false,
) {
    fun validar(): PrestamoEditFormState = copy(
        montoError = when {
            // A locked amount clears any earlier error, whatever montoCents holds.
            !puedeEditarMonto -> null
            montoCents <= 0 -> "El monto debe ser mayor a cero"
            else -> null
        },
    )

    /**
     * Matches validar(): montoCents is checked only when puedeEditarMonto is true, so zero passes
     * otherwise.
     */
    fun esValido(): Boolean = !puedeEditarMonto || montoCents > 0
}
