/*
 * Holds composable lambdas as fixed values, so each is built once and reused. Two render
 * AlertaDetalleDialog over the estadoEjemplo sample state, differing only in the alert being
 * edited, with a default ReporteProductosActions. The other two emit one AppText label inside a
 * RowScope.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsReporteProductosAlertas {
    // Cached instance of initialized composable preview
    internal val lambda1136165409: @Composable () -> Unit = {
        AlertaDetalleDialog(
            estadoEjemplo().copy(alertaEnEdicion = AlertaProducto.VENTAS_BAJO_COSTO),
            ReporteProductosActions(),
        )
    }

    /**
     * Differs from lambda1136165409 only in the alert placed in alertaEnEdicion.
     */
    internal val lambda1253212193: @Composable () -> Unit = {
        AlertaDetalleDialog(
            estadoEjemplo().copy(alertaEnEdicion = AlertaProducto.COSTO_SOSPECHOSO),
            ReporteProductosActions(),
        )
    }

    /**
     * The RowScope receiver lets these labels go into Row-scoped content slots.
     */
    internal val lambda545204921: @Composable RowScope.() -> Unit = {
        AppText("Cerrar")
    }

    internal val lambda1314790200: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }
}
