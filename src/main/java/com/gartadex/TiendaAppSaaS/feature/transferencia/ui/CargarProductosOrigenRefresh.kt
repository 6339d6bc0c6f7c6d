package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

/** Apaga el indicador de carga si esta carga sigue siendo la vigente. */
internal class CargarProductosOrigenRefresh(
    private val ticket: Int,
    private val viewModel: TransferenciasViewModel,
) {
    operator fun invoke() {
        // An older load finishing late must not hide the spinner of a newer one.
        if (ticket == viewModel.origenGeneracion) {
            viewModel.updateForm { it.copy(cargando = false) }
        }
    }
}
