package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain

/**
 * Cifrado del contenido QR de la credencial física.
 */
interface CifradoCredencialQr {

    /**
     * Genera un token cifrado listo para imprimir en el QR de la credencial.
     *
     * @param username identificador del usuario.
     * @param uuid identificador del usuario en el sistema.
     * @param passwordCredencial contraseña de la credencial.
     * @return cadena lista para incrustar como contenido del QR impreso.
     */
    fun cifrarCredencial(
        username: String,
        uuid: String,
        passwordCredencial: String
    ): String
}
