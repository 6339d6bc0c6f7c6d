package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

/**
 * Dialog modal con el precio a cada nivel de la escala de subdivisión de la presentación.
 *
 * La primera fila es la propia presentación con su [precio]. Cada subdivisión muestra ese precio
 * dividido entre la cantidad acumulada de piezas hasta ese nivel; si la cantidad del nivel no es
 * positiva, o la división no da resultado, el precio del nivel es cero.
 */
@Composable
private fun PrecioPorSubdivisionDialog(
    nombre: String,
    precio: Decimal?,
    subdivisiones: List<SubdivisionItem>,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    val escala = remember(nombre, precio, subdivisiones) {
        buildList {
            // Primera fila: la propia presentación con su precio.
            add(Triple(
                nombre,
                if (subdivisiones.isNotEmpty()) "Contiene ${subdivisiones[0].cantidad} ${subdivisiones[0].nombre}"
                else "Nivel más pequeño",
                precio,
            ))
            // Filas siguientes: acumula la cantidad de cada subdivisión para repartir el precio.
            var productoAcumulado = 1L
            subdivisiones.forEachIndexed { index, subdivision ->
                productoAcumulado *= subdivision.cantidad
                val precioNivel = if (subdivision.cantidad > 0)
                    precio.aproxEntre(Decimal(productoAcumulado.toString())) ?: Decimal.ZERO
                else
                    Decimal.ZERO
                val contenidoDescripcion = subdivisiones.getOrNull(index + 1)
                    ?.let { "Contiene ${it.cantidad} ${it.nombre}" }
                    ?: "Nivel más pequeño"
                add(Triple(subdivision.nombre, contenidoDescripcion, precioNivel))
            }
        }
    }

    AppDialog(onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .padding(AppTheme.spacing.lg),
            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.lg),
        ) {
            // Cabecera: ícono contextual, título y subtítulo con el nombre de la presentación.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.md),
            ) {
                AppIcon(AppIcons.inventory, contentDescription = null, tint = cs.primary)
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Precio por nivel",
                        style = ty.labelLarge,
                        color = cs.onSurface,
                    )
                    Text(
                        text = nombre,
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            HorizontalDivider(color = cs.outline.copy(alpha = 0.4f), thickness = 0.5.dp)

            // Una fila por nivel: nombre + "Contiene N Unidad" a la izquierda, precio a la derecha.
            escala.forEachIndexed { index, (nombreNivel, contenidoDescripcion, precioNivel) ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.xxxs),
                    ) {
                        Text(
                            text = nombreNivel,
                            style = ty.bodySmall,
                            color = cs.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = contenidoDescripcion,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Text(
                        text = precioNivel?.let { "$${formatearPrecio(it)}" } ?: "—",
                        style = ty.bodySmall,
                        color = cs.onSurface,
                    )
                }
                if (index < escala.lastIndex) {
                    HorizontalDivider(color = cs.outline.copy(alpha = 0.22f), thickness = 0.5.dp)
                }
            }

            HorizontalDivider(color = cs.outline.copy(alpha = 0.4f), thickness = 0.5.dp)

            // Botón de cierre.
            Surface(
                onClick = onDismiss,
                shape = AppTheme.shapes.small,
                color = cs.surfaceVariant,
            ) {
                Box(
                    modifier = Modifier.padding(
                        horizontal = AppTheme.spacing.xl,
                        vertical = AppTheme.spacing.md,
                    ),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.sm),
                    ) {
                        AppIcon(AppIcons.check, contentDescription = null, tint = cs.primary)
                        Text("Cerrar", style = ty.labelMedium, color = cs.onSurface)
                    }
                }
            }
        }
    }
}

/**
 * Factory function para crear objetos PresentacionProductoResponse manualmente.
 *
 * Útil para previews.
 *
 * @param id ID de la presentación
 * @param nombre Nombre visible de la presentación
 * @param factor Factor de conversión (cantidad de items por presentación)
 * @param precio Precio de venta en formato string decimal
 * @param tipo Tipo de presentación: "VENTA" o "INVENTARIO"
 * @param principal true si es la presentación principal
 * @param favorito true si la presentación está marcada como favorita
 * @param oferta Precio promocional (si aplica); si se da, la presentación queda marcada en oferta
 * @param alterno Precio alternativo (si aplica)
 * @param subdivisiones JSON string de subdivisiones (ej: `[{"nombre":"unidad","cantidad":1}]`)
 * @param activo true si la presentación está activa
 * @param codigo Código de barras asociado
 * @return PresentacionProductoResponse con valores de ejemplo
 */
fun presentacionEjemplo(
    id: Long,
    nombre: String,
    factor: String,
    precio: String?,
    tipo: String = "VENTA",
    principal: Boolean = false,
    favorito: Boolean = false,
    oferta: String? = null,
    alterno: String? = null,
    subdivisiones: String? = null,
    activo: Boolean = true,
    codigo: String? = null,
): PresentacionProductoResponse = PresentacionProductoResponse(
    id                  = id,
    productoId          = 1L,
    nombre              = nombre,
    factor              = Decimal(factor),
    tipo                = tipo,
    principal           = principal,
    codigoBarras        = codigo,
    precioVenta         = precio?.let { Decimal(it) },
    precioAlterno       = alterno?.let { Decimal(it) },
    precioOferta        = oferta?.let { Decimal(it) },
    favorito            = favorito,
    oferta              = oferta != null,
    activo              = activo,
    tabla               = "Unidad",
    unidadMedida        = "UND",
    subdivision         = subdivisiones,
)

/**
 * Datos mock para previews.
 *
 * Proporciona:
 * - Producto con sus datos básicos, precios y datos de confirmación y cambio
 * - 4 presentaciones simuladas (con precio alterno, oferta con subdivisiones y una de inventario)
 *
 * No simula llamadas al backend, solo datos estáticos.
 *
 * @return ProductoDetailCompleteFull con unidad + 4 presentaciones
 */
fun productoDetalleEjemplo(): ProductoDetailCompleteFull = ProductoDetailCompleteFull(
    unidad = ProductoDetalleBasicoResponse(
        id                  = 1L,
        productoId          = "COD-00123",
        nombre              = "Coca-Cola 600 ml",
        nombreCorto         = "COCA COLA 600ML",
        descripcion         = "Bebida gaseosa en botella plástica.",
        etiquetaBasica      = "Pedir solo los martes",
        etiquetasBusqueda   = "gaseosa, refresco, frío",
        ubicacion           = "Pasillo 3",
        esMerca             = true,
        necesitaVarios      = true,
        conActualizado      = true,
        motivosConAct       = "Esperando cambio de precio del proveedor",
        precioCompra        = Decimal("48"),
        precioCompraConfirmado = Decimal("12"),
        ultimoPrecioVenta   = Decimal("10"),
        precioVentaConfirmado = Decimal("60"),
        fechaCreacion       = "2026-08-08T17:38:04",
        fechaUltimoInventario = "2026-10-20T09:15:00",
        tipoCambio          = "Cambio de precio de venta",
        padre               = "Bebidas",
        funcion             = "Gaseosas",
        tablaPresentacion   = "Unidad",
        nUnidad             = "Coca-Cola",
        proveedor           = "Distribuidora Central",
        precioProveedor     = Decimal("6.50"),
        usuarioConfirmador  = "Marta Ruiz",
        usuarioCambio       = "Jorge Díaz",
    ),
    presentaciones = listOf(
        presentacionEjemplo(1L, "Unidad",    "1",  "12.50", principal = true,  favorito = true,  codigo = "7401005000123"),
        presentacionEjemplo(2L, "Bandeja x6","6",  "70.00", alterno = "65.00"),
        presentacionEjemplo(3L, "Caja",      "24", "250.00", oferta = "220.00",
            subdivisiones = """[{"id":1,"nombre":"BANDEJA","cantidad":4},{"id":2,"nombre":"UNIDAD","cantidad":6}]"""),
        presentacionEjemplo(4L, "Fardo",     "24", null, tipo = "INVENTARIO"),
    ),
)

// ── Preview ──────────────────────────────────────────────────────────────────

@Preview(name = "Vista rápida del producto", widthDp = 360, heightDp = 900)
@Composable
private fun ProductoResumenPreview() {
    TiendaAppSaaSTheme { ProductoResumenPanel(data = productoDetalleEjemplo(), onCerrar = {}) }
}

private fun precioVentaCardLambda4(mostrarSubdivisiones: MutableState<Boolean>): Boolean {
    return mostrarSubdivisiones.value
}

private fun precioVentaCardLambda5(mostrarSubdivisiones: MutableState<Boolean>, valor: Boolean) {
    mostrarSubdivisiones.value = valor
}

@Composable
private fun productoResumenContentLambda000(callbacks: ProductoResumenCallbacks, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onCerrar) {
        AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
    }
}
