/*
 * Activates or deactivates one money source by id through the view model's repository, picking the
 * call from the activar flag.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository

/**
 * Coroutine que activa o desactiva la fuente en el repositorio.
 */
internal class FuentesViewModelCambiarEstado(
    private val activar: Boolean,
    private val viewModel: FuentesViewModel,
    private val id: Long,
) {
    suspend operator fun invoke() {
        val repository: FuenteDineroRepository = viewModel.repository
        // True calls activar and false calls desactivar; neither call's exceptions are caught
        // here, so they reach the calling coroutine.
        if (activar) repository.activar(id) else repository.desactivar(id)
    }
}
