package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Classification block of the product sheet.
@Composable
private fun FichaProductoClasificacion(p: ProductoDetalleBasicoResponse) {
    BloqueFicha("Clasificación") {
        FilaFicha("Departamento", p.departamentoNombre, AppIcons.business)
        FilaFicha("Categoría", p.categoriaNombre, AppIcons.folder)
        FilaFicha("Medida", p.unidadMedidaNombre, AppIcons.straighten)
        // Only brand and main supplier get fallback text. The other three names are passed as they
        // are.
        FilaFicha("Marca", p.marcaNombre ?: "N/D", AppIcons.star)
        FilaFicha("Proveedor principal", p.proveedorPrincipalNombre ?: "Sin proveedor habitual", AppIcons.store)
    }
}

// One row per property value; the unit is appended only when it is not blank.
@Composable
private fun ColumnScope.FichaProductoPropiedades(propiedades: List<ValorPropiedadProductoResponse>) {
    // valor falls back to "—", so listOfNotNull only ever drops a null or blank unit, which avoids
    // a trailing space. Examples: "10" + "kg" gives "10 kg", and null + "kg" gives "— kg".
    propiedades.forEach { v ->
        FilaFicha(
            label = v.propiedadNombre ?: "",
            valor = listOfNotNull(v.valor ?: "—", v.unidadMedida?.takeIf { it.isNotBlank() }).joinToString(" "),
            icono = AppIcons.label,
        )
    }
}

@Composable
fun MigaProductos(
    texto: String = "Productos",
    onClick: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // The one remembered source feeds both appHover and clickable, so both react to the same
    // interactions. remember keeps it across recompositions, and indication = null means clickable
    // draws no ripple of its own.
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .appHover(interactionSource = interaction)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(top = 2.dp, end = Dimens.spaceSmall, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            texto,
            color = cs.primary,
            maxLines = 1,
            style = AppTheme.typography.labelLarge,
        )
        // contentDescription is null so screen readers announce only the label text.
        AppIcon(
            AppIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = cs.onSurfaceVariant,
        )
    }
}

/**
 * FlowRow needs this opt-in. Tags wrap onto new lines when the row runs out of width.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Etiquetas(tags: List<String>) {
    val cs = MaterialTheme.colorScheme
    FlowRow {
        tags.forEach { tag ->
            AppText(
                tag,
                modifier = Modifier
                    .border(1.dp, cs.outlineVariant, AppTheme.shapes.small)
                    .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelLarge,
            )
        }
    }
}
