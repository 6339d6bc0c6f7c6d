/*
 * Pairs the logo and the main company image with a Spanish title and a description of where each
 * is shown.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.model

enum class EmpresaImagenTipo(val titulo: String, val descripcion: String) {
    LOGO("Logo de la empresa", "Se muestra en documentos, ticket y cabeceras del sistema"),
    IMAGEN("Imagen de portada", "Imagen principal de la empresa en reportes y pantalla de inicio"),
}
