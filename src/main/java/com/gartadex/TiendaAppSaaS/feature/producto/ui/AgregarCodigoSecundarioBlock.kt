package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository

/**
 * Bloque suspendido que agrega un código de barras secundario a una presentación.
 * El código y la descripción se recortan a 100 caracteres.
 */
internal class AgregarCodigoSecundarioBlock(
    private val repo: PresentacionesRepository,
    private val key: String,
    private val productoId: Long,
    private val presentacionId: Long,
    private val codigo: String,
    private val descripcion: String,
    private val form: PresentacionForm,
) {
    /**
     * take(100) keeps at most the first 100 characters, so shorter or empty strings are sent
     * unchanged. The badge color is read from the form when the block runs.
     */
    suspend operator fun invoke() {
        repo.agregarCodigoBarraSecundario(
            key, productoId, presentacionId,
            CrearCodigoBarrasRequest(
                codigoBarras = codigo.take(100),
                descripcionVariante = descripcion.take(100),
                colorHexadecimal = form.nuevoCodigoColor,
            ),
        )
    }
}
