/*
 * Holds a money movement form's values and their per-field error messages. validar returns a copy
 * whose three errors are recomputed from the current values, and esValido only checks those
 * errors, so a state that was never validated reads as valid.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

data class MovimientoFormState(
    val tipo: TipoMovimientoForm = TipoMovimientoForm.INGRESO,
    val montoCents: Long? = null,
    val montoError: String? = null,

    val descripcion: String = "",
    val descripcionError: String? = null,

    val fuenteDestinoId: Long? = null,
    val nombreFuenteDestino: String = "",
    val fuenteDestinoError: String? = null,
) {
    val esValido: Boolean get() = montoError == null && descripcionError == null && fuenteDestinoError == null

    fun validar(): MovimientoFormState = copy(
        montoError = when {
            montoCents == null -> "El monto es requerido"
            // Zero fails too, not just negative amounts.
            montoCents <= 0    -> "El monto debe ser mayor a 0"
            else               -> null
        },
        // En SALDO_INICIAL la descripción no es obligatoria.
        descripcionError = if (descripcionObligatoria && descripcion.isBlank())
            "La descripción es obligatoria" else null,
        fuenteDestinoError = when {
            // Only TRANSFERENCIA requires a destination source; every other type gets a null
            // destination error.
            tipo == TipoMovimientoForm.TRANSFERENCIA && fuenteDestinoId == null ->
                "Selecciona la fuente destino"
            else -> null
        },
    )

    /**
     * SALDO_INICIAL no exige descripción. Todo otro tipo la exige.
     * La consulta [validar].
     */
    val descripcionObligatoria: Boolean get() = tipo != TipoMovimientoForm.SALDO_INICIAL
}
