package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

/**
 * Se cumple cuando el valor observado llega a cero.
 */
internal class ActivarCeroCheck {
    /**
     * Only exactly zero passes; negative values also return false.
     */
    suspend operator fun invoke(
        valor: Int,
    ): Boolean = valor == 0
}
