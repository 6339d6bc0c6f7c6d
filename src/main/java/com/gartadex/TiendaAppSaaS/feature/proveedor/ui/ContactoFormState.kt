/*
 * Immutable state of a supplier contact form: six text fields plus optional name and email error
 * messages.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

data class ContactoFormState(
    val nombreCompleto:      String = "",
    val telefono:            String = "",
    val telefonoSecundario:  String = "",
    val cargo:               String = "",
    val correo:              String = "",
    val nota:                String = "",
    val nombreError: String? = null,
    val correoError: String? = null
) {
    /**
     * True only when both errors are null and the name contains non-blank text.
     */
    val esValido get() = nombreError == null && correoError == null
            && nombreCompleto.isNotBlank()
}
