/*
 * Holds access form input and its errors; validar() returns a copy with errors filled in, and
 * esValido() only reads those errors, so call validar() first.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

data class AccesoFormState(
    val username: String = "",
    val usernameError: String? = null,
    val rolIds: Set<Long> = emptySet(),
    val rolesError: String? = null
) {
    fun validar(): AccesoFormState =
        copy(
            usernameError = when {
                username.isBlank()      -> "El nombre de usuario es obligatorio"
                // Length is counted after trimming, so " ab " has 2 characters and fails.
                username.trim().length < 3 -> "Mínimo 3 caracteres"
                else                    -> null
            },
            rolesError = if (rolIds.isEmpty()) "Selecciona al menos un rol" else null
        )

    fun esValido(): Boolean = usernameError == null && rolesError == null
}
