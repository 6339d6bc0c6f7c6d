package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Action bar of a purchase detail, showing the buttons allowed for the purchase state.
@Composable
fun BarraAccionesCompra(
    data: CompraDetalleResponse,
    nivel: NivelInventario,
    permisos: PermisosAccionesCompra,
    callbacks: AccionesCompraCallbacks,
) {
    // A read-only user or an annulled purchase gets no action bar at all, not even blocked
    // buttons.
    if (permisos.soloLectura || data.estadoCompra == "ANULADA") return
    val esBorrador = data.estadoCompra == "BORRADOR"
    val esAplicada = data.estadoCompra == "APLICADA"
    val ingresarStock = esAplicada && data.estadoStock == "PENDIENTE_STOCK" &&
        nivel.aplicaStockEnCompra && permisos.puedeAplicarStock
    val aplicarCostos = esAplicada && nivel.aplicaCostosEnCompra &&
        data.lineas.isNotEmpty() && permisos.puedeAplicarStock &&
        // Fecha ya registrada => la acción no se vuelve a ofrecer.
        data.fechaCostosAplicacion == null
    // The sign check treats any zero balance, such as 0.00, as fully paid. A negative balance also
    // hides the button.
    val pagar = esAplicada && data.saldoPendiente.signum() > 0
    val capturaItems = nivel.capturaItemsEnCompra && permisos.capturaItems
    // Acceso a capturar costos/medidas:
    // - BORRADOR (o APLICADA con costos) sin líneas: capturar el detalle.
    // - PENDIENTE_DESGLOSE: completar el desglose.
    val completarDesglose = data.estadoCompra == "PENDIENTE_DESGLOSE" &&
        permisos.puedeEditar && nivel.aplicaStockEnCompra && capturaItems
    // Offered only while the purchase has no lines. Once any line exists, the button disappears.
    val capturarDetalle = data.lineas.isEmpty() && permisos.puedeEditar && capturaItems &&
        (esBorrador || (esAplicada && nivel.aplicaCostosEnCompra))
    // Returning here when no action applies keeps an empty padded row from taking space.
    if (!esBorrador && !ingresarStock && !aplicarCostos && !pagar &&
        !completarDesglose && !capturarDetalle
    ) return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        if (esBorrador) {
            val cuadra = diferenciaItemsCents(data) == 0L
            if (permisos.puedeAplicar) {
                // A zero difference means the items match the document total.
                if (cuadra) {
                    // Every button uses weight(1f), so visible buttons split the row width
                    // equally.
                    AppButton(
                        onClick = callbacks.aplicar,
                        modifier = Modifier.weight(1f),
                    ) { Text("Aplicar compra") }
                } else {
                    // When the items don't match, the button stays enabled and calls the same
                    // callback. Only the tooltip explains the mismatch.
                    AppTooltip("Los \u00edtems deben cuadrar con el total del documento") {
                        AppButton(
                            onClick = callbacks.aplicar,
                            modifier = Modifier.weight(1f),
                        ) { Text("Aplicar compra") }
                    }
                }
            } else {
                // Without permission, the action still shows as a blocked button that reports the
                // missing permission. Stock and cost actions are hidden instead.
                AccionBloqueadaBoton(
                    label = "Aplicar compra",
                    icon = AppIcons.CheckCircle,
                    mensajeSinPermiso = { callbacks.sinPermiso("aplicar compras") },
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Both capture buttons share one callback. They never show together, because
        // PENDIENTE_DESGLOSE excludes BORRADOR and APLICADA.
        if (completarDesglose) {
            AppButton(
                onClick = callbacks.capturarDetalle,
                modifier = Modifier.weight(1f),
            ) { Text("Capturar detalle bandeja") }
        }
        if (capturarDetalle) {
            AppButton(
                onClick = callbacks.capturarDetalle,
                modifier = Modifier.weight(1f),
            ) { Text("Capturar detalle manual") }
        }
        if (ingresarStock) {
            AppButton(
                onClick = callbacks.aplicarStock,
                modifier = Modifier.weight(1f),
                tonal = true,
            ) { Text("Ingresar stock a inventario") }
        }
        if (aplicarCostos) {
            AppButton(
                onClick = callbacks.aplicarCostos,
                modifier = Modifier.weight(1f),
                tonal = true,
            ) { Text("Aplicar costos a inventario") }
        }
        if (pagar) {
            if (permisos.puedePagar) {
                AppButton(
                    onClick = callbacks.pagar,
                    modifier = Modifier.weight(1f),
                ) { Text("Pagar") }
            } else {
                AccionBloqueadaBoton(
                    label = "Pagar",
                    icon = AppIcons.Payments,
                    mensajeSinPermiso = { callbacks.sinPermiso("registrar pagos de compra") },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
