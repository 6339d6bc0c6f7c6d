/*
 * Builds composable lambdas once as top-level values, so each call site reuses one instance
 * instead of creating a new lambda. They are small slot contents plus a preview chain: the outer
 * preview lambda hands the sample-data panel lambda to a themed surface as its content.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.PrefijoQuetzal

internal val prefijoQuetzalContent: @Composable () -> Unit = {
        PrefijoQuetzal()
    }

/**
 * The RowScope receiver matches the row-shaped content slot that Compose buttons accept.
 */
internal val cancelarButtonContent: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

// Sample data for previewing the price manager panel
internal val gestorPrecioPanelPreviewContent: @Composable () -> Unit = {
        GestorPrecioPanel(
            costoUnitQ = 120.0,
            nombrePresentacion = "Caja x 24",
            precioActualCen = 0L,
            config = GestorPrecioConfig(),
            onConfigChange = remember { {} },
            onPrecioVenta = remember { {} },
            onCancel = remember { {} }
        )
    }

/**
 * Shows the panel on the theme's surface color, with precioActualCen of 0L, a default
 * GestorPrecioConfig and do-nothing callbacks.
 */
internal val gestorPrecioPanelPreview: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.surface,
            content = gestorPrecioPanelPreviewContent
        )
    }
