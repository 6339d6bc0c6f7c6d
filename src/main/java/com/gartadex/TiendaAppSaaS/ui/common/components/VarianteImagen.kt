package com.gartadex.TiendaAppSaaS.ui.common.components

/**
 * Variante de una imagen a mostrar; [clave] es su identificador textual.
 */
enum class VarianteImagen(val clave: String) {

    /**
     * Compare by clave rather than name, because the constant names are upper case.
     */
    THUMB("thumb"),

    FULL("full")
}
