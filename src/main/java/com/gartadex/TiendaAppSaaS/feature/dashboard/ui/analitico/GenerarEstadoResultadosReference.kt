/*
 * Adapts PanelAnaliticoViewModel into a no-argument callback whose every invoke forwards straight
 * to generarEstadoResultados.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

internal class GenerarEstadoResultadosReference(
    private val viewModel: PanelAnaliticoViewModel,
) : Function0<Unit> {
    override fun invoke(): Unit = viewModel.generarEstadoResultados()
}
