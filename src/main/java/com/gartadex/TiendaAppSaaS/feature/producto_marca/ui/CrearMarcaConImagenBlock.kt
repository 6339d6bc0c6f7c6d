/*
 * Creates a brand through the view model's repository, first converting the optional pending image
 * with procesar; conImagen is true only when converted bytes exist, and those same bytes travel
 * with the request.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.CrearMarcaRequest

@Suppress("FunctionMaxLength")
internal class CrearMarcaConImagenBlock(
    private val imagen: ImagenMarcaPendiente?,
    private val viewModel: MarcaViewModel,
    private val key: String,
    private val nombre: String,
    private val descripcion: String
) {
    suspend operator fun invoke() {
        // A null imagen skips processing, leaving webp null, so the brand is created without an
        // image.
        val webp = imagen?.let { viewModel.procesar(it) }
        viewModel.repository.crearMarca(
            key,
            CrearMarcaRequest(
                nombre = nombre,
                descripcion = descripcion,
                conImagen = webp != null
            ),
            webp
        )
    }
}
