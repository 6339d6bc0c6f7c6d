package com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes

/**
 * Estado de la gestión del catálogo local: progreso de sincronización, estado de la caché y de la descarga
 * de imágenes, lista de productos sin imagen, etc.
 */
data class ProductoCatalogoAjustesUiState(
    val cargando: Boolean = true,
    val progresoSync: Pair<Int, Int>? = null,
    val estado: ImagenCacheEstado? = null,
    val error: String? = null,
    val avisoSinServidor: Boolean = false,
    val descarga: EstadoDescargaImagenes = EstadoDescargaImagenes.Inactiva,
    val descargaDisponible: Boolean = true,
    val mostrarConfirmarRecarga: Boolean = false,
    val mostrarSinImagen: Boolean = false,
    val cargandoSinImagen: Boolean = false,
    val sinImagen: List<ProductoSinImagenUi> = emptyList(),
)
