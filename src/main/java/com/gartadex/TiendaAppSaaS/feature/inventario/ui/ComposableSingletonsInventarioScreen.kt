/*
 * Holds five composable lambdas, each built once through composableLambdaInstance and kept in an
 * internal object so every use gets the same instance. Four of them render InventarioContent from
 * the sample state that inventarioEjemplo returns, each changing it in one way: left as is, a
 * selected record shown in a bottom sheet, an empty page with an error, and an empty page outside
 * catalog mode. The fifth takes a record and a Modifier and draws nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse

// Cache de Compose: lambdas composables sin estado capturado que se instancian una sola vez.
internal object ComposableSingletonsInventarioScreen {
    /**
     * Baseline case: the sample state is passed through unchanged, with esCatalogo set to true.
     */
    internal val lambda562975709 =
        composableLambdaInstance(562975709, false) @Composable {
            val uiState = inventarioEjemplo()
            InventarioContent(uiState = uiState, actions = InventarioActions(), esCatalogo = true)
        }

    internal val lambda809725105 =
        composableLambdaInstance(809725105, false) @Composable {
            val base = inventarioEjemplo()
            val tab = InventarioTab.POR_BODEGA
            // The record is marked cargando = true while its stock list already holds one row, so
            // loading and data appear together: 42 units, 3 of them open, in "Tienda principal".
            val uiState =
                base.copy(
                    fichaSeleccionada =
                        FichaInventario(
                            productoId = 101L,
                            productoNombre = "Coca-Cola 600ml",
                            tab = tab,
                            stock = listOf(
                                StockBodegaResumenResponse(
                                    bodegaId = 1L,
                                    productoId = 101L,
                                    productoNombre = "Coca-Cola 600ml",
                                    productoCodigo = "BEB-0012",
                                    bodegaFisicaId = 1L,
                                    bodegaNombre = "Tienda principal",
                                    cantidad = Decimal("42"),
                                    unidadesAbiertas = Decimal("3"),
                                ),
                            ),
                            cargando = true,
                        ),
                )
            // The sheet content ignores nothing it is given: it draws the record it receives with
            // uiState.hoy, a default InventarioFichaCallbacks and the sheet's modifier.
            InventarioContent(
                uiState = uiState,
                actions = InventarioActions(),
                esCatalogo = true,
                bottomSheetContent = { ficha, modifier ->
                    // Argumentos posicionales: ficha, hoy, indicador en false, valor nulo, callbacks, modifier
                    InventarioFichaContent(
                        ficha,
                        uiState.hoy,
                        false,
                        null,
                        InventarioFichaCallbacks(),
                        modifier,
                    )
                },
            )
        }

    internal val lambda30285473 =
        composableLambdaInstance(-30285473, false) @Composable {
            // An empty PageResponse with cargando false and a non-null error gives the error case
            // with no rows and no loading indicator.
            val uiState =
                inventarioEjemplo().copy(
                    paginaActual = PageResponse(),
                    cargando = false,
                    error = "Error de red: tiempo de espera agotado",
                )
            InventarioContent(uiState = uiState, actions = InventarioActions(), esCatalogo = true)
        }

    internal val lambda1513550955 =
        composableLambdaInstance(-1513550955, false) @Composable {
            // Only the page is emptied here, and esCatalogo is false, so this is the empty state
            // outside catalog mode.
            val uiState =
                inventarioEjemplo().copy(
                    paginaActual = PageResponse(),
                )
            InventarioContent(uiState = uiState, actions = InventarioActions(), esCatalogo = false)
        }

    /**
     * Both parameters are discarded and the body is empty, matching the (FichaInventario,
     * Modifier) shape of the sheet content used above while rendering nothing.
     */
    internal val lambda1964470018 =
        composableLambdaInstance(-1964470018, false) @Composable { _: FichaInventario, _: Modifier ->
        }
}
