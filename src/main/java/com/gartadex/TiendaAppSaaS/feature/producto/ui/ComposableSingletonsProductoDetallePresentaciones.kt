/*
 * Holds fixed label lambdas and an empty row slot as top-level values, so callers share one
 * instance.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal val inactivosLabel: @Composable () -> Unit = {
        AppText("Inactivos")
    }

/**
 * Draws nothing, for slots that need a RowScope lambda but no content.
 */
internal val emptyRowContent: @Composable RowScope.() -> Unit = @androidx.compose.runtime.Composable { }

internal val listoButtonContent: @Composable RowScope.() -> Unit = {
        AppText("Listo")
    }
