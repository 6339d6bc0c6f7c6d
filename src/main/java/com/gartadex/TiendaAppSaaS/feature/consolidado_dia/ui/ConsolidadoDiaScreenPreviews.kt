/*
 * Holds private composable lambdas that each render ConsolidadoDiaContent with a sample state from
 * estadoEjemplo and a default-constructed ConsolidadoDiaActions, differing only in the named
 * arguments passed to estadoEjemplo. The lambdas share no state and need no call order, since each
 * builds its state afresh when invoked.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private val contenidoEstadoSiete: @Composable () -> Unit = {
    ConsolidadoDiaContent(
        estado = estadoEjemplo(),
        acciones = ConsolidadoDiaActions()
    )
}

private val contenidoEstadoCinco: @Composable () -> Unit = {
    ConsolidadoDiaContent(
        estado = estadoEjemplo(
            error = false
        ),
        acciones = ConsolidadoDiaActions()
    )
}

/**
 * Passes the same arguments as contenidoEstadoSiete, so both render the same state whenever
 * estadoEjemplo returns equal results.
 */
private val contenidoEstadoSieteAlterno: @Composable () -> Unit = {
    ConsolidadoDiaContent(
        estado = estadoEjemplo(),
        acciones = ConsolidadoDiaActions()
    )
}

private val contenidoConDefectos: @Composable () -> Unit = {
    ConsolidadoDiaContent(
        estado = estadoEjemplo(
            cargando = false
        ),
        acciones = ConsolidadoDiaActions()
    )
}

/**
 * Overrides two arguments at once, while every other estadoEjemplo parameter keeps its default.
 */
private val contenidoTurnos: @Composable () -> Unit = {
    ConsolidadoDiaContent(
        estado = estadoEjemplo(
            cargando = false,
            seccionVisible = SeccionConsolidado.TURNOS
        ),
        acciones = ConsolidadoDiaActions()
    )
}

private val contenidoGastos: @Composable () -> Unit = {
    ConsolidadoDiaContent(
        estado = estadoEjemplo(
            seccionVisible = SeccionConsolidado.GASTOS
        ),
        acciones = ConsolidadoDiaActions()
    )
}

/**
 * Renders a fixed label through AppText, with no consolidado state or actions involved.
 */
private val textoTodas: @Composable () -> Unit = {
    AppText(
        text = "Todas"
    )
}
