/*
 * Closes sessions for the given id through the view model's repository: a null uuid closes all of
 * them, and any other uuid closes only that one.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

internal class CerrarSesionAction(
    private val viewModel: UsuariosViewModel,
    private val id: Long,
    private val uuid: String?,
) {
    suspend operator fun invoke() {
        if (uuid == null) {
            viewModel.repository.cerrarTodasLasSesiones(id)
        } else {
            viewModel.repository.cerrarSesion(id, uuid)
        }
    }
}
