/*
 * Builds a static preview of CompraFiltroDialog for the IDE's Compose preview tooling and plays no
 * part at runtime. The single private preview function assembles a fixed CompraFiltroContexto and
 * a preset CompraFiltros value and passes both to the dialog. Its onAplicar and onCerrar callbacks
 * are empty lambdas, so nothing leaves the dialog.
 */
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

/**
 * Only the preview tooling renders this. The fixed 640 by 640 dp canvas gives the same frame on
 * every device, and TiendaAppSaaSTheme wraps the dialog so it draws under the app's own theme
 * rather than defaults.
 */
@Preview(name = "Filtros de compras", widthDp = 640, heightDp = 640)
@Composable
private fun CompraFiltroDialogPreview() = TiendaAppSaaSTheme {
    // The preset idProveedor of 3 matches the third of the ten proveedores entries, so the chosen
    // supplier exists in the list. All five CompraFiltros arguments are set, so the dialog opens
    // with every one of those values filled.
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
