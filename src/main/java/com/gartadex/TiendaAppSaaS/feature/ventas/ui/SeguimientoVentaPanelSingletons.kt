/*
 * Holds ready-made composable lambdas that draw the sales tracking panel and its share dialog with
 * fixed sample data, plus the content of a send-button row. The surface lambdas wrap the panel
 * lambdas in an AppSurface filled with the theme background, so each panel variant sits on its own
 * backdrop.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Each lambda is created once and kept in this private object, so every read returns the same
 * instance instead of a new lambda.
 */
private object SeguimientoVentaPanelSingletons {
    /**
     * Row content for a send button: a 16dp send icon with no content description, a 6dp gap, then
     * the label.
     */
    val enviarRowA: @Composable RowScope.() -> Unit = {
        AppIcon(imageVector = AppIcons.send, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Enviar")
    }
    /**
     * Same content as enviarRowA, kept as a separate instance.
     */
    val enviarRowB: @Composable RowScope.() -> Unit = {
        AppIcon(imageVector = AppIcons.send, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Enviar")
    }
    /**
     * Draws the panel filling its space, with the sample sale from ventaEntregaEjemplo and a new
     * SeguimientoCallbacks.
     */
    val dialogContent: @Composable () -> Unit = {
        SeguimientoVentaPanel(
            detalle = ventaEntregaEjemplo(),
            false,
            false,
            null,
            false,
            true,
            SeguimientoCallbacks(),
            Modifier.fillMaxSize()
        )
    }
    val surfacePanel: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = dialogContent)
    }
    /**
     * Same panel, but the sample sale is copied with estado set to EN_PREPARACION, so the panel
     * shows that state.
     */
    val panelEntregado: @Composable () -> Unit = {
        SeguimientoVentaPanel(
            detalle = ventaEntregaEjemplo().copy(estado = "EN_PREPARACION"),
            false,
            false,
            null,
            false,
            true,
            SeguimientoCallbacks(),
            Modifier.fillMaxSize()
        )
    }
    val surfaceEntregado: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = panelEntregado)
    }
    /**
     * The dismiss lambda is remembered, so one no-op instance is kept across recompositions.
     */
    val compartirDialog: @Composable () -> Unit = {
        val params = CompartirSeguimientoParams(
            url = "https://seguimiento.tienda.example/t/abc123",
            negocioNombre = "Abarrotes Modelo",
            negocioTelefono = "+502 0000-0000",
            numeroFactura = "DOC-20261021-000042",
            prefijoFactura = "MiTienda"
        )
        val dismiss = remember { { } }
        CompartirSeguimientoDialog(params = params, dismiss = dismiss)
    }
}
