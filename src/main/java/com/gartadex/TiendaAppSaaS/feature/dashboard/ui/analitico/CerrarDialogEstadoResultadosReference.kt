/*
 * Adapts PanelAnaliticoViewModel into a no-argument callback whose every invoke simply calls
 * cerrarDialogEstadoResultados.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

internal class CerrarDialogEstadoResultadosReference(
    private val viewModel: PanelAnaliticoViewModel,
) : Function0<Unit> {
    override fun invoke(): Unit = viewModel.cerrarDialogEstadoResultados()
}
