package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

/**
 * Summary card for the selected product, combining the list row with the loaded detail when there
 * is one.
 */
@Composable
fun ProductoResumenContent(
    state: ProductoUiState,
    nivel: NivelInventario,
    mostrarCostos: Boolean,
    puedeVerDetalle: Boolean,
    callbacks: ProductoResumenCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val fila = state.filaSeleccionada
    val detalle = state.detalleActual
    val p = detalle?.producto
    // The name comes from the detail, then the row, then an empty string.
    val nombre = p?.nombre ?: fila?.nombre.orEmpty()
    AppElevatedCard(modifier) {
        // Cabecera
        Row(verticalAlignment = Alignment.Top) {
            ProductoThumb(url = p?.imagenUrl ?: fila?.imagenUrl, nombre = nombre, tamano = 64.dp)
            Spacer(Modifier.width(AppDimens.Espacio.md))
            Column(modifier = Modifier.weight(1f)) {
                Text(nombre, style = AppTheme.typography.titleLarge, color = cs.onSurface)
                Spacer(Modifier.height(AppDimens.Espacio.xxs))
                CodigoQrBadge(
                    codigo = fila?.codigo ?: p?.codigoInterno,
                    codigoQrExiste = (p?.codigoQr != null) || (fila?.codigoQr != null),
                    onGenerarQr = if (puedeVerDetalle && p != null)
                        ({ p.id?.let(callbacks.onGenerarQr) })
                    else null,
                )
            }
            ProductoMetodosMenu(
                fila,
                p,
                esFavorito = state.esFavorito,
                onNavigate = { ruta -> callbacks.onNavigate(ruta) },
                onEditar = callbacks.onEditar,
                onCambiarEstado = callbacks.onCambiarEstado,
                onToggleFavorito = callbacks.onToggleFavorito,
                onTogglePrecios = callbacks.onTogglePrecios,
            )
        }

        HorizontalDivider(color = cs.outlineVariant)

        when {
            // Loading is checked before a missing detail, so the spinner wins while a request is
            // pending. Both states use a 280dp height.
            state.cargandoDetalle -> Box(modifier = Modifier.fillMaxWidth().height(280.dp), contentAlignment = Alignment.Center) { LoadingIndicator(small = true) }
            detalle == null -> EmptyState(
                titulo = "Detalle no disponible",
                mensaje = "Pulsa “Ver información” para cargar los datos completos.",
                icono = AppIcons.infoOutline,
                accion = {
                    AppButton(
                        texto = "Ver información",
                        onClick = { p?.id?.let { callbacks.onSeleccionar(it, fila) } },
                    )
                },
                modifier = Modifier.fillMaxWidth().height(280.dp),
            )
            else -> Column(verticalArrangement = Arrangement.spacedBy(AppDimens.Espacio.md)) {
                DatosResumen(fila = fila, p = p, nivel = nivel, mostrarCostos = mostrarCostos)
            }
        }
    }
}

@Composable
private fun DatosResumen(
    fila: ProductoListadoUiResponse?,
    p: ProductoDetalleBasicoResponse?,
    nivel: NivelInventario,
    mostrarCostos: Boolean,
) {
    val codigo = p?.codigoInterno ?: fila?.codigo.orEmpty()
    val categoria = p?.categoriaNombre ?: fila?.categoriaNombre.orEmpty()
    // With no estado in either the detail or the row, the product counts as active.
    val activo = p?.estado ?: fila?.estado ?: true
    // Stock takes the list row's value first and the detail's second, the reverse of the other
    // fields here. If neither has a value, it shows as zero.
    val stock = fila?.stock ?: p?.stockActual ?: Decimal.ZERO
    val unidad = fila?.unidad ?: p?.unidadMedidaNombre
    val costo = p?.precioCosto ?: fila?.precioCosto
    // Servicio => nunca muestra inventario.
    val muestraStock = nivel.muestraExistencia && (p == null || !p.esServicio)

    SeccionResumen(AppIcons.qrCode2, "Identificación", "Datos de referencia del producto") {
        DatoFila("Código", codigo)
        DatoFila("Categoría", categoria)
    }
    SeccionResumen(
        if (muestraStock) AppIcons.inventory2 else AppIcons.checkCircle,
        if (muestraStock) "Inventario" else "Estado",
        if (muestraStock) "Existencias y estado" else "Disponibilidad del producto",
    ) {
        if (muestraStock) {
            DatoFila("Cantidad", stock.formatoResumen())
            DatoFila("Unidad de medida", unidad ?: "—")
        }
        DatoFila("Estado", if (activo) "Activo" else "Inactivo", destacado = true)
    }
    if (costo != null) {
        SeccionResumen(AppIcons.payments, "Costo", "Precio de costo de referencia") {
            // The cost shows whenever it exists. mostrarCostos only switches its colour to
            // onSurfaceVariant when false.
            DatoFila("P. costo", formatMonto(costo), valueColor = if (mostrarCostos) null else AppTheme.colorScheme.onSurfaceVariant)
        }
    }
}
