/*
 * Holds three ready-made composable lambdas that each render PosicionFinancieraCard with a fixed
 * PanelAnaliticoUiState and a do-nothing edit callback. They differ only in the PosicionFinanciera
 * they pass: a filled-in one, a sparse one with a negative net asset, and the empty one from
 * vacia().
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera

import kotlinx.datetime.LocalDate

/**
 * Fields are initialized once, when the object is first accessed, so every caller gets the same
 * lambda instance.
 */
internal object TarjetasPanelAnaliticoSingletons {
    // Ejemplos de PosicionFinancieraCard con distintas posiciones financieras.
    val lambda1: @Composable () -> Unit = @Composable {
        PosicionFinancieraCard(
            state = PanelAnaliticoUiState(
                fecha = LocalDate(2026, 10, 20),
                posicion = PosicionFinanciera.vacia().let {
                    // Starts from vacia() and overrides fields with copy, so any field not listed
                    // keeps its empty value; nothing here derives one figure from another.
                    it.copy(
                        activosInventario = Decimal("28000"),
                        pasivos = Decimal("7600"),
                        totalVentas = Decimal("4400"),
                        ticketPromedio = Decimal("40000"),
                        diasInventarioInmovilizado = Decimal("10000"),
                        costoMercanciaVendida = Decimal("2000"),
                        rotacionInventario = Decimal("12000"),
                        activoNeto = Decimal("28000"),
                    )
                },
            ),
            onEditarFinanzas = remember { { } },
        )
    }
    val lambda2: @Composable () -> Unit = @Composable {
        PosicionFinancieraCard(
            state = PanelAnaliticoUiState(
                fecha = LocalDate(2026, 10, 20),
                posicion = PosicionFinanciera.vacia().let {
                    // Leaves totalVentas and costoMercanciaVendida at their vacia() values and
                    // sets activoNeto to -1500, exercising a negative figure.
                    it.copy(
                        activosInventario = Decimal("1500"),
                        pasivos = Decimal("500"),
                        ticketPromedio = Decimal("2000"),
                        diasInventarioInmovilizado = Decimal("3500"),
                        rotacionInventario = Decimal("3500"),
                        activoNeto = Decimal("-1500"),
                    )
                },
            ),
            onEditarFinanzas = remember { { } },
        )
    }
    val lambda3: @Composable () -> Unit = @Composable {
        // Passes vacia() unchanged, covering the card's state with no financial data entered.
        PosicionFinancieraCard(
            state = PanelAnaliticoUiState(
                fecha = LocalDate(2026, 10, 20),
                posicion = PosicionFinanciera.vacia(),
            ),
            onEditarFinanzas = remember { { } },
        )
    }
}
