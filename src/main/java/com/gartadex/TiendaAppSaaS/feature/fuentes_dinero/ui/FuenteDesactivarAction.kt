/*
 * Binds one item to the deactivation callback, so the row gets a parameterless action that calls
 * the callback with it.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteDesactivarAction(
    private val onDesactivar: (FuenteDineroComboResponse) -> Unit,
    private val item: FuenteDineroComboResponse,
) : () -> Unit {
    override fun invoke() = onDesactivar(item)
}
