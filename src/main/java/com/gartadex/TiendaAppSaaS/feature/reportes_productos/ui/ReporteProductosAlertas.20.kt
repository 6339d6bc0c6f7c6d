package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Fila de un producto vendido sin costo: miniatura, nombre, ventas y unidades, estado del costo y total cobrado. */
@Composable
private fun RowScope.VentaSinCostoFilaRow(prod: VentaSinCostoProducto, ty: Typography, cs: ColorScheme) {
    ProductoMiniatura(prod.nombre, prod.urlThumbnail)
    // The weight lets the middle column take the leftover width, which pushes the charged total to
    // the row's end.
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        // The name is cut to one line so a long name can't make the row taller.
        AppText(
            prod.nombre,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = ty.bodyMedium
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            AppText(
                plural(prod.lineas, "venta", "ventas"),
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
            AppText(
                "${formatCantidad(prod.unidadesBase)} uds",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        }
        if (prod.aunSinCosto) {
            Etiqueta("Sigue sin costo", cs.dangerRed)
        } else {
            // A missing current cost is shown as "-", while the estimate is always shown.
            AppText(
                "Costo hoy ${
                    prod.costoReferenciaActual?.let {
                        formatCurrencyWithSymbol(it)
                    } ?: "-"
                }, estimado ${formatCurrencyWithSymbol(prod.costoEstimadoQ)}",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        }
    }
    AppText(
        text = formatCurrencyWithSymbol(prod.cobradoQ),
        color = cs.onSurface,
        fontWeight = FontWeight.Bold,
        style = ty.bodyMedium.merge(TNUM),
    )
}


/** Detalle desplegable: las ventas cobradas sin costo, con cuántas quedaron sin mostrar. */
@Composable
private fun ColumnScope.VentaSinCostoFilaDetalle(prod: VentaSinCostoProducto) {
    // A sale without a number is identified by its id instead.
    prod.detalle.forEach { ult ->
        LineaVenta(
            ult.fecha,
            ult.numeroVenta ?: ult.ventaId,
            ult.cantidadPresentacion,
            ult.presentacion,
            ult.factor,
            ult.cobradoQ,
            null,
            null
        )
    }
    // Gets the total sale count and the number listed. With 12 sales and 5 in detail, 7 are left
    // unshown.
    VentasRestantes(prod.lineas, prod.detalle.size)
}


/** Encabezado de un grupo de alertas con su explicación. */
@Composable
private fun LazyItemScope.VentasBajoCostoDetalleGrupo(
    titulo: String,
    explicacion: String
) {
    EncabezadoGrupo(titulo, explicacion)
}

/** Clave de la fila de un producto dentro de su grupo. */
private fun ventasBajoCostoDetalleKey(prefijo: String, prod: VentaBajoCostoProducto): Any =
    "$prefijo-${prod.productoId}"
