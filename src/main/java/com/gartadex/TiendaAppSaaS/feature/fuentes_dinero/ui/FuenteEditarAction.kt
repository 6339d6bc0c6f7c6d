/*
 * Holds one item with the edit callback, so invoking this parameterless action calls the callback
 * with that item.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteEditarAction(
    private val onEditar: (FuenteDineroComboResponse) -> Unit,
    private val item: FuenteDineroComboResponse,
) : () -> Unit {
    override fun invoke() = onEditar(item)
}
