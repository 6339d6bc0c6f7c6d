/*
 * Defines label templates, each pairing a choice of visible fields (CamposEtiqueta) with a
 * suggested TamanoEtiqueta. The companion object holds four preconfigured templates, and each one
 * is identified by one of its id constants.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/**
 * Plantilla preconfigurada: qué campos mostrar y el tamaño sugerido.
 */
data class PlantillaEtiqueta(
    val id: String,
    val nombre: String,
    val descripcion: String,
    val campos: CamposEtiqueta,
    val tamanoSugerido: TamanoEtiqueta
) {
    companion object {
        /**
         * These constants are the same values used as the id of the matching PRECONFIGURADAS
         * entries, so a template can be found by comparing its id against them.
         */
        const val SOLO_CODIGO_ID = "solo_codigo"
        const val NOMBRE_CODIGO_ID = "nombre_codigo"
        const val PRECIO_CODIGO_ID = "precio_codigo"
        const val COMPLETA_ID = "completa"

        /**
         * Built once with the companion object. The four entries cover every combination of the
         * mostrarNombre and mostrarPrecio flags. Only the code-only template suggests
         * UNO_POR_MEDIO, and the other three suggest DOS_POR_UNO.
         */
        val PRECONFIGURADAS = listOf(
            PlantillaEtiqueta(
                id = SOLO_CODIGO_ID,
                nombre = "Solo código",
                descripcion = "Únicamente el código de barras",
                campos = CamposEtiqueta(mostrarNombre = false, mostrarPrecio = false),
                tamanoSugerido = TamanoEtiqueta.UNO_POR_MEDIO
            ),
            PlantillaEtiqueta(
                id = NOMBRE_CODIGO_ID,
                nombre = "Nombre + código",
                descripcion = "Nombre del producto sobre el código",
                campos = CamposEtiqueta(mostrarNombre = true, mostrarPrecio = false),
                tamanoSugerido = TamanoEtiqueta.DOS_POR_UNO
            ),
            PlantillaEtiqueta(
                id = PRECIO_CODIGO_ID,
                nombre = "Precio + código",
                descripcion = "Precio destacado con el código",
                campos = CamposEtiqueta(mostrarNombre = false, mostrarPrecio = true),
                tamanoSugerido = TamanoEtiqueta.DOS_POR_UNO
            ),
            PlantillaEtiqueta(
                id = COMPLETA_ID,
                nombre = "Completa",
                descripcion = "Nombre, código y precio",
                campos = CamposEtiqueta(mostrarNombre = true, mostrarPrecio = true),
                tamanoSugerido = TamanoEtiqueta.DOS_POR_UNO
            )
        )
    }
}
