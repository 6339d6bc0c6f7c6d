package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector

// Draws a single category row with its selection mark and, when editable, its options menu.
@Composable
internal fun CategoriaListItem(
    item: CategoriaProductoResponse,
    selected: Boolean,
    focused: Boolean,
    editable: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDeleteFisico: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Blank or whitespace-only names show "(Sin nombre)", and the icon gets the same fallback, so
    // the row never shows empty text.
    val nombre = item.nombre.ifBlank { "(Sin nombre)" }

    var menu by remember { mutableStateOf(false) }

    // clickable comes before padding, so the padded area also responds to taps. The row-wide click
    // is separate from the options button.
    Row(
        Modifier
            .fillMaxWidth()
            .filaSelector(focused = focused, selected = selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CategoriaLeadingIcon(
            icono = item.icono,
            nombre = nombre
        )

        // weight(1f) gives the name only the width left after the icon, check mark and options
        // button, so a long name is cut to one ellipsized line instead of pushing them off the
        // row.
        AppText(
            text = nombre,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        if (selected) {
            AppIcon(
                imageVector = AppIcons.checkCircle,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }

        if (editable) {
            // The Box holds the button and the dropdown together so the menu opens anchored to the
            // button.
            Box {
                AppTooltip("Opciones") {
                    // When enabled is false the menu cannot be opened, but the row itself stays
                    // clickable.
                    IconButton(onClick = { menu = true }, enabled = enabled) {
                        AppIcon(
                            imageVector = AppIcons.moreVert,
                            contentDescription = "Opciones",
                            modifier = Modifier.size(Dimens.smallIconSize)
                        )
                    }
                }
                // Each option sets menu to false before calling its callback, so the menu closes
                // whichever action runs.
                AppDropdownMenu(
                    expanded = menu,
                    onDismissRequest = { menu = false },
                    options = listOf(
                        AppMenuOption("Editar", { menu = false; onEdit() }, icon = AppIcons.edit),
                        AppMenuOption(
                            "Asignar propiedades",
                            { menu = false; onAsignarPropiedades() },
                            icon = AppIcons.tune
                        ),
                        AppMenuOption(
                            label = "Eliminar",
                            onClick = { menu = false; onDeleteFisico() },
                            icon = AppIcons.deleteForever
                        )
                    )
                )
            }
        }
    }
}
