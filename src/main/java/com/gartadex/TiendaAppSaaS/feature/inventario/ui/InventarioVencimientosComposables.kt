/*
 * Keeps fixed composable lambdas that render inventory expiry UI from hard-coded state. One lays
 * out the expiry list in a full-size column, another draws that list on a themed surface, a third
 * opens the edit-expiry dialog, and the last shows a cancel label in a row.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.LocalDate

internal object InventarioVencimientosComposables {
    internal val lambda1575397869: @Composable () -> Unit = {
        Column(Modifier.fillMaxSize()) {
            // The list gets a page of example entries while loading is still true, so items and
            // loading state appear together.
            ListadoVencimientos(
                state = InventarioUiState(
                    hoy = LocalDate(2026, 11, 9),
                    vista = VistaInventario.VENCIMIENTOS,
                    vencimientos = PageResponse(vencimientosEjemplo, 3L, 1, size = 50, empty = false),
                    vencimientosLoading = true
                ),
                callbacks = VencimientosCallbacks()
            )
        }
    }

    internal val lambda1467200980: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.surface, content = lambda1575397869)
    }

    /**
     * The four empty lambdas ignore their events, so dialog actions do nothing here.
     */
    internal val lambda631639152: @Composable () -> Unit = {
        EditarVencimientoDialog(
            EditarVencimientoState(1L, "L2611A", "2026-11-03", "", "L2611A", ""),
            LocalDate(2026, 11, 9),
            {},
            {},
            {},
            {}
        )
    }

    internal val lambda997338057: @Composable RowScope.() -> Unit = { AppText("Cancelar") }
}
