package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Supplier header: avatar next to a column with the name, the company name
// (only when not blank) and a wrapping row of items.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Encabezado(data: ProveedorDetalleResponse) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        ClienteAvatar(nombre = data.nombre, size = 48.dp, imageUrl = data.urlImagen)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The name is kept to one ellipsized line so a long name cannot grow the header's
            // height.
            AppText(
                text = data.nombre,
                style = ty.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Null and blank (including whitespace-only) company names are both skipped, so no
            // empty line appears and no extra 2.dp gap is added under the name.
            data.razonSocial?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Items wrap onto new lines when they do not fit the available width. Each one appears
            // only when its field is non-null and not blank, so the row can end up empty.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                modifier = Modifier.padding(top = 2.dp),
            ) {
                data.rubro?.takeIf { it.isNotBlank() }?.let {
                    BadgePill(texto = it, icono = Icons.Filled.Category)
                }
                data.estado?.takeIf { it.isNotBlank() }?.let {
                    // The raw status string goes through fmtEstado before display. The blank check
                    // applies to the raw value.
                    BadgePill(texto = fmtEstado(it), icono = Icons.Filled.Bolt)
                }
                data.rucNit?.takeIf { it.isNotBlank() }?.let {
                    MoneySummaryCard(titulo = "NIT", icono = Icons.Filled.ReceiptLong, valorPrincipal = it)
                }
            }
        }
    }
}
