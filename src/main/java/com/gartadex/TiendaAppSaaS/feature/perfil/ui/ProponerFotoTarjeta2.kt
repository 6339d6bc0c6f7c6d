/*
 * Adapts PerfilViewModel.proponerFoto into a (ByteArray) -> Unit callback that forwards the bytes.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

private class ProponerFotoTarjeta2(private val viewModel: PerfilViewModel) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) = viewModel.proponerFoto(bytes)
}
