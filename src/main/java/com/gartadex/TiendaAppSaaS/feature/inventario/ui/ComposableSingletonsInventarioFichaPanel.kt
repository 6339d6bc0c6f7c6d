/*
 * Holds eight shared composable lambdas that render InventarioFichaContent in fixed states.
 * Odd-numbered ones draw the content alone, and each even-numbered one wraps the lambda just
 * before it in an AppSurface with the theme background. All use hoyEjemplo, a null onEditResult
 * and default InventarioFichaCallbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

internal object ComposableSingletonsInventarioFichaPanel {

    // Lambdas composables sin capturas, compartidas como instancias únicas.
    internal val lambda1: @Composable () -> Unit = {
        InventarioFichaContent(
            ficha = fichaEjemplo(),
            hoy = hoyEjemplo,
            editable = true,
            onEditResult = null,
            callbacks = InventarioFichaCallbacks(),
        )
    }

    /**
     * Calls lambda1 rather than repeating its body, so a change to the first state carries into
     * the wrapped form.
     */
    internal val lambda2: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            lambda1()
        }
    }

    /**
     * Same sample ficha as lambda1, copied onto the KARDEX tab, with editing turned off.
     */
    internal val lambda3: @Composable () -> Unit = {
        InventarioFichaContent(
            ficha = fichaEjemplo().copy(tab = InventarioTab.KARDEX),
            hoy = hoyEjemplo,
            editable = false,
            onEditResult = null,
            callbacks = InventarioFichaCallbacks(),
        )
    }

    internal val lambda4: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            lambda3()
        }
    }

    /**
     * Same sample ficha copied onto the POR_BODEGA tab, also read-only.
     */
    internal val lambda5: @Composable () -> Unit = {
        InventarioFichaContent(
            ficha = fichaEjemplo().copy(tab = InventarioTab.POR_BODEGA),
            hoy = hoyEjemplo,
            editable = false,
            onEditResult = null,
            callbacks = InventarioFichaCallbacks(),
        )
    }

    internal val lambda6: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            lambda5()
        }
    }

    /**
     * Sets only id, nombre and errorLotes, so the lot-loading error text is shown and other fields
     * keep their defaults.
     */
    internal val lambda7: @Composable () -> Unit = {
        InventarioFichaContent(
            ficha = FichaInventario(
                id = 101L,
                nombre = "Coca-Cola 600ml",
                errorLotes = "Error al cargar lotes",
            ),
            hoy = hoyEjemplo,
            editable = false,
            onEditResult = null,
            callbacks = InventarioFichaCallbacks(),
        )
    }

    internal val lambda8: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            lambda7()
        }
    }
}
