package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.DisposableEffectResult

/** [DisposableEffectResult] que libera el recurso con la lambda dada al abandonar composición. */
class DejarAlSalir(private val dejar: () -> Unit) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() = dejar()
}
