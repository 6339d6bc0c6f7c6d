package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel del flujo de Productos.
 */
@OptIn(kotlin.uuid.ExperimentalUuidApi::class)
class ProductoViewModel(
    private val repository: ProductoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    /** Clave de la foto nueva de galería que se está subiendo; se reutiliza en los reintentos
     * y se descarta cuando una subida termina con éxito. */
    private var fotoKey: String? = null

    /**
     * Sube la foto pendiente al producto cuyo detalle está abierto. Si el producto ya tenía
     * imagen, la reemplaza; al terminar refresca el detalle.
     */
    fun subirFoto(fondoArgb: Int?, giro: Int, encuadre: Encuadre) {
        val state = _uiState.value
        // Does nothing when there is no pending photo or no open detail.
        val pendiente = state.fotoPendiente ?: return
        val detalle = state.detalleActual ?: return
        // Ignora el toque si ya hay una subida en curso.
        if (state.subiendoFoto) return

        // The id and replace flag are taken from the state at tap time, so the upload targets that
        // product even if the detail changes while it runs.
        val productoId = detalle.producto.id
        // Si el producto ya tiene imagen (por nombre o por URL), hay algo que reemplazar.
        val reemplazar = !detalle.producto.nombreImagen.isNullOrBlank() ||
            !detalle.urlImagenFull.isNullOrBlank()
        // Solo las fotos nuevas de galería llevan clave; se conserva entre reintentos.
        val key = if (pendiente.destino is DestinoFoto.NuevaGaleria) {
            // Created once and kept in fotoKey, so every retry after a failed upload sends the
            // same key. Only the success path clears it, and the next new gallery photo then gets
            // a fresh key.
            fotoKey ?: Uuid.random().toString().also { fotoKey = it }
        } else null

        // The flag is set before the operation starts, so a second tap returns early at the
        // subiendoFoto check. Any earlier error is also cleared.
        _uiState.update { it.copy(subiendoFoto = true, errorFoto = null) }

        ejecutarOperacion(
            recuperable = true,
            operacion = "subirFoto",
            operation = { subirFotoBloque(pendiente, productoId, reemplazar, key, fondoArgb, giro, encuadre) },
            onSuccess = { mensaje ->
                fotoKey = null
                _uiState.update {
                    it.copy(
                        fotoPendiente = null,
                        subiendoFoto = false,
                        aviso = AvisoPresentacion(true, mensaje),
                    )
                }
                refreshDetalle()
            },
            onError = { error ->
                // Un 403 indica falta de permiso; en otro caso se usa el mensaje del servidor.
                val mensajeError = if (error.statusCode == 403) {
                    "No tienes permiso para cambiar las fotos."
                } else {
                    error.mensaje.ifBlank { "No se pudo subir la foto." }
                }
                _uiState.update { it.copy(subiendoFoto = false, errorFoto = mensajeError) }
            },
            onFinally = {
                _uiState.update { it.copy(subiendoFoto = false) }
            },
        )
    }

    /**
     * Procesa la foto recortada y la sube: reemplaza la imagen actual del producto o la agrega
     * a su galería. Devuelve el mensaje de éxito.
     */
    private suspend fun subirFotoBloque(
        pendiente: FotoPendiente,
        productoId: Long,
        reemplazar: Boolean,
        key: String?,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
    ): String {
        val data = ProcesadorImagen.procesar(pendiente.uri, fondoArgb, giro, encuadre)

        when {
            // The replace branch is checked first. When the product already has an image, the
            // photo replaces it even if it is a new gallery photo, and the key is not sent.
            reemplazar -> repository.uploadImagen(productoId, data.webp, data.webpBaja).getOrThrow()
            key != null -> repository.agregarFotoConImagenes(
                productoId, data.webp, data.webpBaja, nombre = "Agregada desde el formulario",
                key = key, esPrincipal = false,
            ).getOrThrow()
            else -> repository.agregarFotoConImagenes(
                productoId, data.webp, data.webpBaja, nombre = "Agregada desde el formulario",
            ).getOrThrow()
        }
        return "Foto de producto actualizada."
    }

    /** Edita la descripción y el orden de una foto de la galería del detalle. */
    fun actualizarFotoGaleria(imagenId: Long, descripcion: String? = null, orden: Int? = null) {
        // La descripción se recorta a 60 caracteres.
        val descripcionCorta = descripcion?.trim()?.take(60)
        operarGaleria(
            operacion = "actualizarFoto",
            porDefecto = "No se pudo actualizar la foto.",
            exito = null,
        ) { productoId -> repository.actualizarFotoGaleria(productoId, imagenId, descripcionCorta, orden) }
    }

    /** Elimina una foto de la galería del detalle. */
    fun eliminarFotoGaleria(imagenId: Long) {
        operarGaleria(
            operacion = "eliminarFoto",
            porDefecto = "No se pudo eliminar la foto.",
            exito = "Foto eliminada de la galería.",
        ) { productoId -> repository.eliminarFotoGaleria(productoId, imagenId) }
    }

}
