/*
 * Holds composable lambdas as properties of a single object, so each lambda is created once and
 * reused wherever it is referenced. Two of them render ConteoEfectivoPanel with fixed counts, and
 * two preview wrappers place those panels on an AppSurface using the theme's surface color.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas for ConteoEfectivoPanel: the clear label, the +/- icons
// and two panels filled with hard-coded example counts.
internal object ComposableSingletons {
    /**
     * The RowScope receiver means this lambda can only fill a row-scoped content slot, such as a
     * button's content.
     */
    val clearLabel: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Limpiar"
        )
    }
    /**
     * Both step icons use the same 16.dp size, so the minus and plus buttons match.
     */
    val minusIcon: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.remove,
            contentDescription = "Menos",
            modifier = Modifier.size(16.dp)
        )
    }
    val plusIcon: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.add,
            contentDescription = "Más",
            modifier = Modifier.size(16.dp)
        )
    }
    /**
     * Every callback here is an empty lambda, so taps leave the counts unchanged; the total and
     * submit label are passed in directly rather than worked out from the counts.
     */
    val openingCountPanel: @Composable () -> Unit = {
        ConteoEfectivoPanel(
            title = "Contar efectivo inicial",
            denominations = mapOf(10000L to 3, 2000L to 5, 100L to 2),
            onIncrement = { _, _ -> },
            onReset = {},
            onSubmit = {},
            modifier = Modifier.fillMaxSize(),
            total = 50000L,
            submitLabelOverride = "Abrir con Q 0.00 (caja vacía)"
        )
    }
    /**
     * The panel lambda is read when this composes, so both previews share the same instances
     * rather than rebuilding them.
     */
    val openingCountPreview: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.surface,
            content = openingCountPanel
        )
    }
    /**
     * No total argument is given here, so the panel's default total applies; lockedCounts is
     * passed with a zero-count entry included.
     */
    val closingCountPanel: @Composable () -> Unit = {
        ConteoEfectivoPanel(
            title = "Efectivo a dejar",
            denominations = mapOf(10000L to 1),
            onIncrement = { _, _ -> },
            onReset = {},
            onSubmit = {},
            modifier = Modifier.fillMaxSize(),
            lockedCounts = mapOf(20000L to 0, 10000L to 4, 2000L to 5),
            submitLabelOverride = "No dejar efectivo"
        )
    }
    val closingCountPreview: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.surface,
            content = closingCountPanel
        )
    }
}
