package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/**
 * Callers must pass a non-null costoPresentacion when hayCosto is true, and a non-null precio when
 * hayPrecio is true, or the !! below throws.
 */
@Composable
private fun ColumnScope.presentacionInfoPrecios(
    hayCosto: Boolean,
    costoPresentacion: Decimal?,
    cs: ColorScheme,
    hayPrecio: Boolean,
    precio: Decimal?,
    factor: Decimal,
    presentacion: PresentacionProductoResponse,
) {
    if (hayCosto) {
        InfoFilaTexto("Precio costo", costoPresentacion!!.formatCurrencyWithSymbol(), cs.onSurfaceVariant)
    }
    if (hayPrecio) {
        InfoFilaTexto("Precio de venta", precio!!.formatCurrencyWithSymbol(), fuerte = true)
        // Precio por unidad base: precio de la presentación ÷ factor conversión.
        // Se omite con factor ≤ 1.
        if (factor.minus(Decimal("1")).signum() > 0) {
            // With precio 12 and factor 6 this shows 2 / und; a null result leaves the row out.
            precio.aproxEntre(factor)?.let {
                InfoFilaTexto("Precio por unidad", "${it.formatCurrencyWithSymbol()} / und")
            }
        }
        // Discount and favourite rows appear only when there is a sale price.
        presentacion.precioDescuento?.let {
            InfoFilaTexto("Precio con descuento", it.formatCurrencyWithSymbol(), cs.primary)
        }
        presentacion.permitirDescuento?.let {
            InfoFilaTexto("Permite descuento", if (it) "Sí" else "No")
        }
        presentacion.precioFavorito?.let {
            InfoFilaTexto("Precio favorito", if (it) "Sí" else "No")
        }
    }
}

// Desglose de costo por subdivisiones; el costo solo se pasa cuando hay costo.
@Composable
private fun ColumnScope.presentacionInfoCosto(
    presentacion: PresentacionProductoResponse,
    costoPresentacion: Decimal?,
    subdivisiones: List<SubdivisionItem>,
    acento: Color,
    hayCosto: Boolean,
) {
    // Passes null whenever hayCosto is false, even if costoPresentacion has a value.
    SubdivisionesCosto(presentacion.nombrePresentacion, costoPresentacion?.takeIf { hayCosto }, subdivisiones, acento)
}

@Composable
private fun ColumnScope.presentacionInfoOferta(
    presentacion: PresentacionProductoResponse,
    cs: ColorScheme,
    acento: Color,
) {
    // A null activoOferta is shown as inactive.
    InfoFilaTexto(
        label = "Oferta activa",
        valor = if (presentacion.activoOferta == true) "Activa" else "Inactiva",
        color = if (presentacion.activoOferta == true) cs.successGreen else cs.onSurfaceVariant,
    )
    presentacion.precioOferta?.let { InfoFilaTexto("Precio de oferta", it.formatCurrencyWithSymbol(), acento, true) }
    // The row is left out when vigencia returns null.
    vigencia(presentacion.fechaInicioOferta, presentacion.fechaFinOferta)?.let { InfoFilaTexto("Vigencia", it) }
    presentacion.diasAlertaOferta?.let { InfoFilaTexto("Alerta previa", "$it días") }
}

@Composable
private fun ColumnScope.presentacionInfoVolumen(
    presentacion: PresentacionProductoResponse,
    unidad: String,
    cs: ColorScheme,
) {
    presentacion.cantidadMinDescuentoAut?.let {
        InfoFilaTexto("A partir de", "${it.sinCeros()} $unidad")
    }
    // Shows the same precioDescuento field as the discount row in the price section.
    presentacion.precioDescuento?.let {
        InfoFilaTexto("Precio por volumen", it.formatCurrencyWithSymbol(), cs.primary, true)
    }
}

@Composable
private fun ColumnScope.presentacionInfoModo(
    modo: String,
    presentacion: PresentacionProductoResponse,
) {
    InfoFilaTexto("Modo", modo)
    presentacion.diasVigenciaCambio?.let { InfoFilaTexto("Vigencia", "$it días") }
}

@Composable
private fun ColumnScope.presentacionInfoVisibilidad(presentacion: PresentacionProductoResponse) {
    Visibilidad("En venta", presentacion.visibleEnVenta)
    Visibilidad("En compra", presentacion.visibleEnCompra)
    Visibilidad("En inventario", presentacion.visibleEnInventario)
}
