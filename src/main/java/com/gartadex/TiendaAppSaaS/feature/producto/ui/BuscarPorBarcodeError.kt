package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import kotlinx.coroutines.flow.update

/**
 * Error del backend al buscar por barcode.
 *
 * - **PLAN_LIMIT_EXCEEDED**: la cuenta alcanzo el limite del plan — se delega en
 *   `manejarErrorLista` y se apaga la busqueda.
 * - Cualquier otro error: recarga la primera pagina del listado.
 *
 * La generacion evita aplicar la respuesta tras una limpieza o busqueda mas reciente.
 */
internal class BuscarPorBarcodeError(
    private val ticket: Int,
    private val viewModel: ProductoViewModel,
    private val consulta: String,
) {
    suspend operator fun invoke(e: BackendException) {
        // A newer clear or search moved listaGeneracion on, so this stale error is dropped.
        if (ticket != viewModel.listaGeneracion) return
        // Exact match on the backend code string.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            viewModel.manejarErrorLista(e, consulta)
            viewModel._uiState.update { it.copy(buscando = false) }
        } else {
            // Any other code reloads the first page; buscando is not reset on this path.
            viewModel.cargar(pagina = 0)
        }
    }
}
