/*
 * Holds the invite form's input and one error message per field. validar returns a copy with every
 * error recomputed from the current values, while esValido only reads the stored errors, so
 * validar must run first.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

data class InvitarFormState(
    val email: String = "",
    val nombres: String = "",
    val apellidos: String = "",
    val rolIds: Set<Long> = emptySet(),
    val emailError: String? = null,
    val nombresError: String? = null,
    val apellidosError: String? = null,
    val rolesError: String? = null,
) {
    fun validar(): InvitarFormState = copy(
        emailError = when {
            // Blank is checked before '@', so "" gets the required message and "ana" gets the
            // invalid-email one.
            email.isBlank() -> "El correo es obligatorio"
            '@' !in email -> "Ingresa un correo válido"
            else -> null
        },
        nombresError = if (nombres.isBlank()) "Los nombres son obligatorios" else null,
        apellidosError = if (apellidos.isBlank()) "Los apellidos son obligatorios" else null,
        rolesError = if (rolIds.isEmpty()) "Selecciona al menos un rol" else null,
    )

    /**
     * A fresh default state has no errors stored, so it reports valid until validar runs.
     */
    fun esValido(): Boolean =
        emailError == null && nombresError == null && apellidosError == null && rolesError == null
}
