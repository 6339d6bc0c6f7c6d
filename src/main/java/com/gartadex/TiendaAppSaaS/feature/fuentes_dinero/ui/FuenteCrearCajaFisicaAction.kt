/*
 * Binds one item to the create-physical-cash-box callback, so the row gets a no-argument action
 * that forwards that item.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteCrearCajaFisicaAction(
    private val onCrearCajaFisica: (FuenteDineroComboResponse) -> Unit,
    private val item: FuenteDineroComboResponse,
) : () -> Unit {
    override fun invoke() = onCrearCajaFisica(item)
}
