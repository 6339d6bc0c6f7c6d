package com.gartadex.TiendaAppSaaS.feature.empresa.ui

/**
 * Recibe los bytes de la imagen y los entrega al ViewModel como imagen propuesta.
 */
private class ProponerImagenAccion(private val viewModel: EmpresaViewModel) : (ByteArray) -> Unit {
    /**
     * Bytes are handed over unchanged; no size or format check here.
     */
    override fun invoke(imagen: ByteArray) { viewModel.proponerImagen(imagen) }
}
