/*
 * Holds shared composable lambdas for the combo detail panel: one label that shows only
 * "Cancelar", and two full-size renderings of ComboDetalleContent in DETALLE mode with fixed state
 * and permissions. Each is a val of this object, so it is built once when the object is
 * initialized and every reference to that field gets the same lambda instance.
 */
@file:Suppress("unused")

package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$ComboDetallePanelKt` {
    /**
     * The RowScope receiver lets this lambda fill any slot typed RowScope.() -> Unit.
     */
    internal val `lambda$1432718698`: @Composable() (RowScope.() -> Unit) = @Composable {
        AppText(
            text = "Cancelar"
        )
    }

    internal val `lambda$-1471208812`: @Composable() () -> Unit = @Composable {
        // Renders detail content for comboDetalleEjemplo() with all four permissions true.
        // ComboDetalleCallbacks() is called with no arguments, so its handlers are whatever its
        // defaults are.
        ComboDetalleContent(
            state = CombosUiState(
                combosVersion = 1,
                panelMode = ComboPanelMode.DETALLE,
                detalle = comboDetalleEjemplo()
            ),
            callbacks = ComboDetalleCallbacks(),
            permisos = PermisosCombo(
                puedeVer = true,
                puedeCrear = true,
                puedeEditar = true,
                puedeEliminar = true
            ),
            modifier = Modifier.fillMaxSize()
        )
    }

    internal val `lambda$2096962514`: @Composable() () -> Unit = @Composable {
        // This differs from the lambda above only in three values: combosVersion is 2, detalle
        // comes from surtidoEjemplo(), and puedeEliminar is false. That makes it the case where
        // deletion is not permitted.
        ComboDetalleContent(
            state = CombosUiState(
                combosVersion = 2,
                panelMode = ComboPanelMode.DETALLE,
                detalle = surtidoEjemplo()
            ),
            callbacks = ComboDetalleCallbacks(),
            permisos = PermisosCombo(
                puedeVer = true,
                puedeCrear = true,
                puedeEditar = true,
                puedeEliminar = false
            ),
            modifier = Modifier.fillMaxSize()
        )
    }
}
