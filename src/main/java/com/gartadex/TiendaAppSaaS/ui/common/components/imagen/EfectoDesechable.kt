/*
 * Wraps a callback as a Compose DisposableEffectResult whose dispose simply calls it.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.DisposableEffectResult

/** Al desecharse, invoca [dejar]. */
public class EfectoDesechable(private val dejar: () -> Unit) : DisposableEffectResult {
    override fun dispose() = dejar()
}
