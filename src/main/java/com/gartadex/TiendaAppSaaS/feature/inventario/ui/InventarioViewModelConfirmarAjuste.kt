/*
 * Routes an inventory adjustment request and its key to the repository's positive or negative
 * adjustment call.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest

internal suspend fun InventarioViewModel.ejecutarAjuste(
    form: AjusteFormState,
    key: String,
    request: AjusteInventarioRequest
) {
    // Any form whose esPositivo is false takes the negative path.
    if (form.esPositivo) {
        repository.ajustePositivo(key, request)
    } else {
        repository.ajusteNegativo(key, request)
    }
}
