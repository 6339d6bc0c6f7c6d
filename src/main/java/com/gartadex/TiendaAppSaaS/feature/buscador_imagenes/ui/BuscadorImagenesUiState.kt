package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.CarpetaBusqueda
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.ImagenCarpeta

/**
 * Estado de la pantalla del buscador de imágenes.
 *
 * @property carpetas las carpetas donde se busca.
 * @property carpetaFiltro ruta de la carpeta por la que se filtra; null si no hay filtro.
 * @property palabras las palabras de la consulta.
 * @property carpetaPorQuitar carpeta pendiente de sacar; null si no hay.
 * @property seleccionada la foto elegida; null si no hay ninguna.
 */
data class BuscadorImagenesUiState(
    val tituloProducto: String = "",
    val consulta: String = "",
    val carpetas: List<CarpetaBusqueda> = emptyList(),
    val carpetaFiltro: String? = null,
    val imagenes: List<ImagenCarpeta> = emptyList(),
    val totalDisponibles: Int = 0,
    val resultadoParcial: Boolean = false,
    val palabras: List<String> = emptyList(),
    val seleccionada: ImagenCarpeta? = null,
    val cargando: Boolean = true,
    val leyendoCarpetas: Boolean = false,
    val mostrarCarpetas: Boolean = false,
    val carpetaPorQuitar: CarpetaBusqueda? = null,
    val leyendoParaUsar: Boolean = false,
    val mensajeError: String? = null,
) {
    /** Ya cargó y no hay ninguna carpeta configurada. */
    val sinCarpetas: Boolean get() = !cargando && carpetas.isEmpty()

    /** Nombre de una carpeta por su ruta, o vacío si no está — la grilla lo usa como tag cuando hay varias. */
    fun nombreCarpeta(ruta: String): String = carpetas.find { it.ruta == ruta }?.nombre.orEmpty()
}
