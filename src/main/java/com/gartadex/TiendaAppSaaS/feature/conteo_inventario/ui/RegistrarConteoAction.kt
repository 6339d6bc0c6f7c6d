/*
 * No-argument callback bound to one count summary; invoking it only forwards that item to
 * onRegistrar.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse

internal class RegistrarConteoAction(
    private val onRegistrar: (ConteoResumenResponse) -> Unit,
    private val item: ConteoResumenResponse,
) : () -> Unit {
    override fun invoke() = onRegistrar(item)
}
