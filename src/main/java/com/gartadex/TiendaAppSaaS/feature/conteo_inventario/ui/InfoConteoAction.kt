/*
 * No-argument callback bound to one count summary; invoking it passes that item to onInfo.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse

internal class InfoConteoAction(
    private val onInfo: (ConteoResumenResponse) -> Unit,
    private val item: ConteoResumenResponse,
) : () -> Unit {
    override fun invoke() = onInfo(item)
}
