package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * One row of the department selector. The row click selects the department. The options menu
 * appears only when the row is editable and the department is not a system one.
 */
@Composable
private fun DepartamentoListItem(
    item: DepartamentoSimpleResponse,
    selected: Boolean,
    focused: Boolean,
    editable: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDesactivate: () -> Unit,
    onDeleteFisico: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // A blank name falls back to a placeholder, and that same value feeds both the icon and the
    // label.
    val nombre = item.nombre.ifBlank { "(Sin nombre)" }
    // esSistema is nullable; a null value counts as not a system department, so such rows still
    // get the menu.
    val esSistema = item.esSistema == true     // departamento de sistema: sin menú de opciones
    // Menu visibility is remembered per row, so opening one row's menu leaves the others closed.
    var menu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(focused, selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DepartamentoLeadingIcon(item.icono, nombre)
        AppText(
            text = nombre,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Etiqueta "SISTEMA" para departamentos de sistema.
        if (esSistema) {
            AppText(
                text = "SISTEMA",
                color = cs.onTertiaryContainer,
                style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.tertiaryContainer)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
        if (selected) {
            AppIcon(AppIcons.checkCircle, "Elegido", Modifier.size(Dimens.smallIconSize), cs.primary)
        }
        // Menú de opciones: no se muestra en departamentos de sistema (esSistema).
        if (editable && !esSistema) {
            // The Box keeps the dropdown anchored to the options icon rather than to the whole
            // row.
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Opciones") {
                    // The icon only opens the menu; the enabled flag controls whether it can be
                    // pressed.
                    DepartamentoRowIcon(AppIcons.moreVert, "Opciones", { menu = true }, null, enabled)
                }
                AppDropdownMenu(
                    expanded = menu,
                    onDismiss = { menu = false },
                    options = listOf(
                        AppMenuOption("Editar", { menu = false; onEdit() }, icon = AppIcons.edit),
                        AppMenuOption("Asignar propiedades", { menu = false; onAsignarPropiedades() }, icon = AppIcons.tune),
                        AppMenuOption("Desactivar", { menu = false; onDesactivate() }, icon = AppIcons.block),
                        AppMenuOption("Eliminar", { menu = false; onDeleteFisico() }, icon = AppIcons.deleteForever),
                    ),
                )
            }
        }
    }
}
