package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

/**
 * Se cumple cuando no hay subidas en curso.
 */
internal class SinSubidasEnCurso {
    /**
     * True only when subiendo is false; no other state is checked.
     */
    suspend operator fun invoke(
        subiendo: Boolean,
    ): Boolean = !subiendo
}
