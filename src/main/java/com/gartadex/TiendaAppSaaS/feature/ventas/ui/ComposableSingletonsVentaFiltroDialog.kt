/*
 * Holds fixed composable lambdas that render VentaFiltroDialog with sample data, plus one that
 * draws the "Cancelar" label for a button row. One preview seeds the draft with only a chosen
 * product, id 12. The other sets estado, comprador and orden filters and supplies the query
 * "huevo" with two matching options. Every callback passed to the dialog is a remembered no-op, so
 * the dialog gets stable handlers that ignore each event.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.LocalDate

/**
 * Each val is created once, on the object's first access, and then reused, so callers always
 * receive the same lambda instance.
 */
internal object ComposableSingletonsVentaFiltroDialog {

    // Vista previa con un producto ya seleccionado en el filtro.
    @Suppress("FunctionName")
    val lambda158565093: @Composable (() -> Unit) = {
        VentaFiltroDialog(
            draft = VentaFiltroDraft(productoId = 12L, productoNombre = "Huevo blanco grande"),
            detalleHoy = LocalDate(2026, 10, 21),
            onDraftChange = remember { { _ -> } },
            onCancelar = remember { { } },
            onAlicar = remember { { } },
            onLimpiar = remember { { } },
            puedeBuscarProducto = true,
        )
    }

    // Vista previa con filtros activos y opciones de producto para la búsqueda "huevo".
    @Suppress("FunctionName")
    val lambda1504649883: @Composable (() -> Unit) = {
        VentaFiltroDialog(
            draft = VentaFiltroDraft(
                estado = EstadoVenta.CONFIRMADA,
                compradorActivo = true,
                orden = VentaOrden.TOTAL,
            ),
            detalleHoy = LocalDate(2026, 10, 21),
            onDraftChange = remember { { _ -> } },
            onCancelar = remember { { } },
            onAlicar = remember { { } },
            onLimpiar = remember { { } },
            puedeBuscarProducto = true,
            productoQuery = "huevo",
            productoOpciones = listOf(
                ProductoFiltroOpcion(12L, "Huevo blanco grande", "P-0012"),
                ProductoFiltroOpcion(13L, "Huevo rojo mediano", "P-0013"),
            ),
        )
    }

    // Contenido del botón de texto "Cancelar".
    @Suppress("FunctionName")
    val lambda1903070096: @Composable (RowScope.() -> Unit) = {
        AppText(text = "Cancelar")
    }
}
