/*
 * Holds composable lambdas as object vals: fixed texts, a currency prefix, and sample renders of
 * the adjustment, transfer and product-selection panels. Each sample starts from fichaFormulario
 * for its InventarioPanelMode, copies a sub-form state into it, and passes bodegasEjemplo (plus
 * aritmeticaPreview for transfers) with default callbacks. Each Surface val wraps the matching
 * content in AppSurface on the theme background. As vals of an object, each lambda instance is
 * created once, at object initialization.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.MotivosAjusteInventario
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.PrefijoQuetzal

/** Composable lambdas shared by the inventory form panels and their previews. */
internal object InventarioFormulariosPanelSingletons {
    /**
     * The RowScope receiver lets this run where a slot executes inside a Row, as button content
     * does.
     */
    internal val cancelarButtonText: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * Label pair for the sign of a quantity: positive means entry, negative means exit.
     */
    internal val positivoEntradaText = @Composable {
        AppText("Positivo (entrada)")
    }

    internal val negativoSalidaText = @Composable {
        AppText("Negativo (salida)")
    }

    /**
     * Wraps the prefix as a no-argument lambda so it can be handed to a slot parameter.
     */
    internal val prefijoQuetzal = @Composable {
        PrefijoQuetzal()
    }

    /**
     * Adjustment sample for warehouse 1 with delta "12" and unit cost "1.25", both passed as text.
     */
    internal val ajusteInventarioPanelContent = @Composable {
        AjusteInventarioPanel(
            state = fichaFormulario(InventarioPanelMode.AJUSTE).copy(
                ajuste = AjusteFormState(
                    bodegaId = 1L,
                    deltaStr = "12",
                    unitCostStr = "1.25"
                )
            ),
            bodegasEjemplo,
            callbacks = InventarioFormulariosCallbacks()
        )
    }

    internal val ajusteSurface = @Composable {
        AppSurface(color = AppTheme.colorScheme.background) {
            ajusteInventarioPanelContent()
        }
    }

    /**
     * The positional false follows bodegaId, so it binds to AjusteFormState's second parameter.
     * Kotlin allows this only while it stays in its declared position. OPCIONES[1] needs at least
     * two options. The error is set on the outer panel state.
     */
    internal val ajusteInsuficienteContent = @Composable {
        AjusteInventarioPanel(
            state = fichaFormulario(InventarioPanelMode.AJUSTE).copy(
                ajuste = AjusteFormState(
                    bodegaId = 1L,
                    false,
                    deltaStr = "3",
                    motivo = MotivosAjusteInventario.OPCIONES[1],
                    motivoOtro = "Cajas golpeadas"
                ),
                errorMessage = "Stock insuficiente en la bodega seleccionada"
            ),
            bodegasEjemplo,
            callbacks = InventarioFormulariosCallbacks()
        )
    }

    internal val ajusteInsuficienteSurface = @Composable {
        AppSurface(color = AppTheme.colorScheme.background) {
            ajusteInsuficienteContent()
        }
    }

    /**
     * Transfer sample built by transferenciaEjemplo with "1"; the excess case below uses "2".
     */
    internal val transferenciaContent = @Composable {
        TransferenciaInventarioPanel(
            state = fichaFormulario(InventarioPanelMode.TRANSFERENCIA).copy(
                transferencia = transferenciaEjemplo("1")
            ),
            bodegasEjemplo,
            aritmeticaPreview,
            callbacks = InventarioFormulariosCallbacks()
        )
    }

    internal val transferenciaSurface = @Composable {
        AppSurface(color = AppTheme.colorScheme.background) {
            transferenciaContent()
        }
    }

    /**
     * Unlike the adjustment sample, this error goes on the transferencia sub-state, not on the
     * panel state.
     */
    internal val transferenciaExcedeContent = @Composable {
        TransferenciaInventarioPanel(
            state = fichaFormulario(InventarioPanelMode.TRANSFERENCIA).copy(
                transferencia = transferenciaEjemplo("2").copy(
                    errorMessage = "Excede el disponible en origen"
                )
            ),
            bodegasEjemplo,
            aritmeticaPreview,
            callbacks = InventarioFormulariosCallbacks()
        )
    }

    internal val transferenciaExcedeSurface = @Composable {
        AppSurface(color = AppTheme.colorScheme.background) {
            transferenciaExcedeContent()
        }
    }

    /**
     * Origin warehouse 1 with two products holding 120 and 36.5 units, built as Decimal from
     * strings; the map argument is empty.
     */
    internal val seleccionProductoContent = @Composable {
        SeleccionProductoTransferenciaPanel(
            state = fichaFormulario(InventarioPanelMode.SELECCION_PRODUCTO).copy(
                transferencia = TransferenciaFormState(
                    bodegaOrigenId = 1L,
                    productosBodegaOrigen = listOf(
                        TransProductoUi(101L, "Coca-Cola 600ml", "BEB-0012", Decimal("120")),
                        TransProductoUi(102L, "Agua pura 500ml", "BEB-0020", Decimal("36.5"))
                    )
                )
            ),
            emptyMap(),
            callbacks = InventarioFormulariosCallbacks()
        )
    }

    internal val seleccionProductoSurface = @Composable {
        AppSurface(color = AppTheme.colorScheme.background) {
            seleccionProductoContent()
        }
    }

    /**
     * Same panel with origin warehouse 1 but no products passed, showing the selection with
     * nothing listed.
     */
    internal val seleccionProductoTransferenciaContent = @Composable {
        SeleccionProductoTransferenciaPanel(
            state = fichaFormulario(InventarioPanelMode.SELECCION_PRODUCTO).copy(
                transferencia = TransferenciaFormState(bodegaOrigenId = 1L)
            ),
            emptyMap(),
            callbacks = InventarioFormulariosCallbacks()
        )
    }

    internal val seleccionProductoTransferenciaSurface = @Composable {
        AppSurface(color = AppTheme.colorScheme.background) {
            seleccionProductoTransferenciaContent()
        }
    }
}
