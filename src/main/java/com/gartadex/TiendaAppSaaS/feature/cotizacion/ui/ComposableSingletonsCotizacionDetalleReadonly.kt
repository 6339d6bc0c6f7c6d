/*
 * Builds a fixed sample quotation and renders it with CotizacionDetallePanel inside a 460 by 720
 * dp box, giving a read-only detail view with no live data. The first lambda builds the summary
 * and the detail on each composition, then passes them to the panel with two false flags and two
 * no-op callbacks. The second lambda hands that first lambda, unchanged, to an AppSurface as its
 * content, painted in the theme's background color.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Shared composable lambdas used by the read-only quotation detail preview.
object `ComposableSingletons$CotizacionDetalleReadonlyKt` {

    /**
     * The header figures reconcile: 446.43 + 53.57 = 500.00, and that total also equals the two
     * line subtotals, 450.00 + 50.00. Line one is 5 × 90.00 = 450.00 at the unit price. Line two
     * sets unit "lb" and decimales = 2, with a fractional quantity: 2.5 × 20.00 = 50.00.
     */
    internal val `lambda$1454082766`: @Composable () -> Unit = {
        val resumen = CotizacionResumenResponse(
            1L,
            12L,
            "COT-20261102-000012",
            "ENVIADA",
            clienteNombre = "Ferreter\u00eda El Martillo",
            fechaEmision = "2026-11-02",
            fechaVencimiento = "2026-11-09",
            subtotal = Decimal("446.43"),
            impuesto = Decimal("53.57"),
            total = Decimal("500.00"),
            usuarioNombre = "Marta Ruiz",
            creadoEn = "2026-11-02T09:15:00",
        )
        val detalle = CotizacionDetalleResponse(
            id = 1L,
            lineas = listOf(
                CotizacionDetalleLineaResponse(
                    id = 1L,
                    descripcion = "Cemento gris 42.5 kg",
                    presentacionId = 3L,
                    presentacionNombre = "Saco",
                    cantidadPresentacion = Decimal("5"),
                    cantidad = Decimal("5"),
                    precioPresentacion = Decimal("95.00"),
                    precioUnitario = Decimal("90.00"),
                    subtotal = Decimal("450.00"),
                ),
                CotizacionDetalleLineaResponse(
                    id = 2L,
                    descripcion = "Clavo 3 pulgadas",
                    unidad = "lb",
                    cantidad = Decimal("2.5"),
                    precioUnitario = Decimal("20.00"),
                    subtotal = Decimal("50.00"),
                    decimales = 2,
                ),
            ),
        )
        CotizacionDetallePanel(
            resumen,
            detalle,
            false,
            false,
            {},
            {},
            Modifier.size(460.dp, 720.dp),
        )
    }

    /**
     * This must stay declared after the property it reads, because object properties initialize
     * top to bottom and an earlier read would see null.
     */
    internal val `lambda$1941866735`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda$1454082766`)
    }
}
