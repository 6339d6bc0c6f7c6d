/*
 * Fixed set of legal documents, each pairing a display title and a one-line description with the
 * web address of its full text.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.legal

/** Documento legal con su título, descripción y enlace. */
enum class DocumentoLegal(val titulo: String, val detalle: String, val url: String) {
    TERMINOS(
        titulo = "Términos de uso",
        detalle = "Qué te toca a ti y qué nos toca a nosotros",
        url = "https://www.portal.example/legal/terminos"
    ),
    PRIVACIDAD(
        titulo = "Política de privacidad",
        detalle = "Qué datos guardamos y con quién los compartimos",
        url = "https://www.portal.example/legal/privacidad"
    ),
    /**
     * Declaration order fixes the order of values() and entries, so any list built from them puts
     * this entry last.
     */
    ELIMINAR_CUENTA(
        titulo = "Eliminar cuenta",
        detalle = "Cómo pedir que se borre la cuenta del negocio",
        url = "https://www.portal.example/legal/eliminar-cuenta"
    )
}
