/*
 * Holds a sample of AppSegmentedTabs split into two stored composables. The inner one builds four
 * fixed tabs, and the outer one places it on an AppSurface with 16dp padding.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

object ComposableSingletonsAppSegmentedTabsKt {
    /**
     * Labels are the tab strings themselves. Only "Facturar" gets the pointOfSale icon, so
     * "Historial", "Resumen" and "Notas" all show the history icon.
     */
    internal val `lambda$47043862`: @Composable (() -> Unit) = {
        val items = listOf("Facturar", "Historial", "Resumen", "Notas")
        // Sample tabs with a fixed selection; selecting a tab does nothing
        AppSegmentedTabs(
            items = items,
            selected = "Facturar",
            labelOf = { tab -> tab },
            onSelect = { },
            iconOf = { tab ->
                if (tab == "Facturar") AppIcons.pointOfSale else AppIcons.history
            },
        )
    }

    /**
     * Passes the tab sample above as the surface content instead of declaring it inline.
     */
    internal val `lambda$-2135214793`: @Composable (() -> Unit) = {
        AppSurface(Modifier.padding(16.dp), content = `lambda$47043862`)
    }
}
