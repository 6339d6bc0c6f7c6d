/*
 * Binds one item to the activation callback, so the row gets a no-argument action that passes that
 * item.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteActivarAction(
    private val onActivar: (FuenteDineroComboResponse) -> Unit,
    private val item: FuenteDineroComboResponse,
) : () -> Unit {
    override fun invoke() = onActivar(item)
}
