package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta

@Composable
fun VentasPreview(
    form: ConfiguracionVentasFormState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium + 2.dp),
    ) {
        EscenaFlujoVenta(form.tipoVenta)
        EscenaPresentaciones(form.ordenPresentaciones)
        EscenaDuplicado(form.comportamientoDuplicado)
        EscenaCobro(form.autorellenarEfectivo, form.autoSeleccionarCF, form.guardarLocalPrincipal)
        EscenaPrecioSugerido(
            form.margenMinimo, form.margenDefault, form.tiposRedondeo, form.mostrarBotonCostos,
        )
        EscenaComprobante(form.mostrarSelloDetalle, form.formatoCompartir)
        EscenaOperacion(form.maxVentasLocal, form.logoutAlCerrarTurno)
    }
}

// Producto ancla para ejemplificar precios y presentaciones. Es dato ficticio estático de la
// vista previa.
private const val PRODUCTO_EJEMPLO = "Gaseosa 600 ml"
private const val COSTO_EJEMPLO = 7.5
private const val PRECIO_EJEMPLO = 12.0

@Composable
private fun EscenaFlujoVenta(tipoVenta: TipoVenta) {
    // DIRECTA yields three stages; the other two yield four and differ only in the last one.
    val etapas = when (tipoVenta) {
        TipoVenta.DIRECTA -> listOf("Carrito", "Cobro", "Entrega")
        TipoVenta.CON_PREPARACION -> listOf("Carrito", "Cobro", "Preparación", "Entrega")
        TipoVenta.CON_PREP_Y_ENTREGA -> listOf("Carrito", "Cobro", "Preparación", "Envío")
    }
    EscenaCard(titulo = "Recorrido del pedido", subtitulo = tipoVenta.label) {
        etapas.forEachIndexed { i, etapa ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium - 4.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(Dimens.IconSize)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
                    contentAlignment = Alignment.Center,
                ) {
                    // Index i is zero-based, so stages are labelled from 1.
                    Text(
                        text = "${i + 1}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                }
                Text(etapa, style = MaterialTheme.typography.bodySmall)
            }
            // Connectors go only between stages, so n stages draw n - 1 connectors and nothing
            // trails after the last one.
            if (i != etapas.lastIndex) {
                // Conector vertical de la etapa, alineado bajo el círculo.
                Box(
                    modifier = Modifier
                        .padding(start = 11.dp)
                        .width(2.dp)
                        .height(6.dp)
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )
            }
        }
    }
}

@Composable
private fun EscenaPresentaciones(orden: OrdenPresentacionPos) {
    data class P(val nombre: String, val precio: Double, val equivale: Int)

    val base = listOf(
        P("Unidad", 12.0, 1),
        P("Six-pack", 68.0, 6),
        P("Caja", 260.0, 24),
    )
    // An exhaustive when over the enum, so a new OrdenPresentacionPos value must be handled here
    // before this compiles.
    val ordenadas = when (orden) {
        OrdenPresentacionPos.PRECIO_ASC -> base.sortedBy { it.precio }
        OrdenPresentacionPos.PRECIO_DESC -> base.sortedByDescending { it.precio }
        /**
         * With these sample values this gives the same order as PRECIO_ASC (1, 6, 24 units against
         * 12, 68, 260), so the two options render identically.
         */
        OrdenPresentacionPos.CANTIDAD -> base.sortedBy { it.equivale }
        /**
         * Natural String order is case-sensitive; here it yields Caja, Six-pack, Unidad.
         */
        OrdenPresentacionPos.NOMBRE -> base.sortedBy { it.nombre }
    }
    EscenaCard(titulo = "Al elegir la presentación", subtitulo = orden.label) {
        ordenadas.forEach { p ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(p.nombre, style = MaterialTheme.typography.bodySmall)
                // String.format uses the device's default locale, so 12.0 shows as "S/ 12.00 · 1
                // und." or with a comma decimal separator.
                Text(
                    "S/ ${"%.2f".format(p.precio)} · ${p.equivale} und.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
