package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Row of the provider selector: name plus optional tags (NIT, invoice, credit).
@Composable
private fun ProveedorFila(p: ProveedorSelectorResponse, elegido: Boolean, enfocado: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // One source feeds both appHover and clickable, so hover and press state stay in sync;
    // remember keeps it across recompositions.
    val interaccion = remember { MutableInteractionSource() }
    Column(
        Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .background(
                when {
                    // Selection wins over focus, so a focused selected row keeps the selected
                    // colour.
                    elegido -> cs.primaryContainer
                    // Focus shows as a faint 6% onSurface tint, so it stays distinct from the
                    // selected colour.
                    enfocado -> cs.onSurface.copy(alpha = .06f)
                    else -> Color.Transparent
                }
            )
            .appHover(interactionSource = interaccion)
            .clickable(interactionSource = interaccion, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        AppText(
            p.nombre,
            style = AppTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (elegido) cs.onPrimaryContainer else cs.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        val extras = buildList {
            // A null or blank NIT adds no tag rather than an empty "NIT: " label.
            p.nit?.takeIf { it.isNotBlank() }?.let { add("NIT: $it") }
            // emiteFactura and permiteCredito are nullable, so null counts as false and shows no
            // tag.
            if (p.emiteFactura == true) add("Factura")
            if (p.permiteCredito == true) add("Permite crédito")
        }
        // Skipping the FlowRow when there are no tags avoids an empty child that would still add
        // the 2.dp gap under the name.
        if (extras.isNotEmpty()) {
            // FlowRow wraps tags onto further lines when the row is too narrow for all of them.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                extras.forEach { txt ->
                    AppText(txt, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
            }
        }
    }
}

@Preview(name = "Filtros de compras", widthDp = 640, heightDp = 640)
@Composable
private fun CompraFiltroDialogPreview() = TiendaAppSaaSTheme {
    // Ten providers fill the list, and provider 3 starts selected, so the selected row style
    // shows.
    CompraFiltroDialog(
        contexto = CompraFiltroContexto(
            dueno = true,
            proveedores = listOf(
                ProveedorSelectorResponse(idProveedor = 1L, nombre = "Proveedora Norte"),
                ProveedorSelectorResponse(idProveedor = 2L, nombre = "Tecno Distribuidora"),
                ProveedorSelectorResponse(idProveedor = 3L, nombre = "Importaciones & Café"),
                ProveedorSelectorResponse(idProveedor = 4L, nombre = "Abarrotes sti"),
                ProveedorSelectorResponse(idProveedor = 5L, nombre = "Química Labs"),
                ProveedorSelectorResponse(idProveedor = 6L, nombre = "Empaques DBL"),
                ProveedorSelectorResponse(idProveedor = 7L, nombre = "Lubricantes LTD"),
                ProveedorSelectorResponse(idProveedor = 8L, nombre = "Agro Supermercado"),
                ProveedorSelectorResponse(idProveedor = 9L, nombre = "Compañía Expreso"),
                ProveedorSelectorResponse(idProveedor = 10L, nombre = "Servicios Generales"),
            ),
        ),
        valor = CompraFiltros(
            periodo = EstadoCompras.Periodo.SEMANA,
            idProveedor = 3L,
            folio = "FA-",
            fechaDesde = "2026-04-13",
            fechaHasta = "2026-04-19",
        ),
        onAplicar = {},
        onCerrar = {},
    )
}
