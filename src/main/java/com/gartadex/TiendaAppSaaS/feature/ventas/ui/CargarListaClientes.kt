/*
 * Loads the client autocomplete list from the view model's client repository and returns it
 * unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse

internal suspend fun VentaDetalleViewModel.cargarListaClientes():
    List<ClienteAutoCompletarResponse> = clienteRepository.cargarPosLista()
