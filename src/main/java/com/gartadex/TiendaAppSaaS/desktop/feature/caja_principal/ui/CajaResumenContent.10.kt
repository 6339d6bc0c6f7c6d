package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import java.util.Locale

// Expense table of the shift summary: one group with all expenses and sortable columns.
@Composable
private fun TablaGastos(
    gastos: List<GastoResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?,
) {
    // Every expense goes into one group, so the table shows no group headers and sorting applies
    // across the whole list.
    val grupos = listOf(Grupo("g", gastos))
    // Text columns compare lowercased values, so sorting ignores case; HORA has no comparator, so
    // it cannot be sorted. Amounts print with two decimals using the es-GT locale.
    val columnas =
            listOf(
                    Columna<GastoResumenResponse>(titulo = "FECHA", peso = 0.7f, comparar = { a, b -> compareValues(a.fechaRegistro, b.fechaRegistro) }, celda = { gasto -> Text(formatDateSafe(gasto.fechaRegistro)) }),
                    Columna<GastoResumenResponse>(titulo = "HORA", peso = 0.8f, celda = { gasto -> Text(formatTimeSafe(gasto.fechaRegistro)) }),
                    Columna<GastoResumenResponse>(titulo = "DOCUMENTO", peso = 1.3f, comparar = { a, b -> compareValues(a.codigo.lowercase(), b.codigo.lowercase()) }, celda = { gasto -> Text(gasto.codigo) }),
                    Columna<GastoResumenResponse>(titulo = "CONCEPTO", peso = 1.8f, comparar = { a, b -> compareValues(a.descripcion.lowercase(), b.descripcion.lowercase()) }, celda = { gasto -> Text(gasto.descripcion) }),
                    Columna<GastoResumenResponse>(titulo = "CATEGORÍA", peso = 1.3f, comparar = { a, b -> compareValues(a.categoriaNombre.lowercase(), b.categoriaNombre.lowercase()) }, celda = { gasto -> Text(gasto.categoriaNombre) }),
                    Columna<GastoResumenResponse>(titulo = "SUBCUENTA", peso = 1.3f, comparar = { a, b -> compareValues(a.cuentaContableNombre.lowercase(), b.cuentaContableNombre.lowercase()) }, celda = { gasto -> Text(gasto.cuentaContableNombre) }),
                    Columna<GastoResumenResponse>(titulo = "MONTO Q", peso = 1.0f, alinearDer = true, comparar = { a, b -> compareValues(a.montoTotal.toString().toBigDecimal(), b.montoTotal.toString().toBigDecimal()) }, celda = { gasto -> Text("Q ${String.format(Locale.of("es", "GT"), "%.2f", gasto.montoTotal)}") })
            )
    // Rows are keyed and matched for selection by id. A null seleccionId highlights no row, and
    // retry reloads only the expenses tab.
    Tabla(
            grupos = grupos,
            columnas = columnas,
            clave = { it.id },
            isLoading = state.isLoadingGastos,
            error = state.errorGastos,
            emptyMessage = "Sin gastos en este turno",
            onReintentar = { acciones.onReintentar(TabResumen.GASTOS) },
            onClickFila = { acciones.onRegistrarGasto(it) },
            esSeleccionado = { g -> g.id == seleccionId },
            0,
    )
}
