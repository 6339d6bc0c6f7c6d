package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.outlined.AddShoppingCart
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Footer with the row count, a page-size menu and the pager.
 */
@Composable
private fun PiePaginacion(
    st: ProductosRegistradosState,
    callbacks: ConteoProductosCallbacks
) {
    // Selector de tamaño de página
    var menu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For example, "Mostrando 20 de 135" shows rows on screen against the filtered total.
        AppText(
            "Mostrando ${st.filasEnPantalla} de ${st.totalFiltro}",
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        Box {
            AppTooltip("Seleccionar cantidad por página") {
                // No keys are needed because the lambda only writes local state.
                IconButton(onClick = remember { { menu = true } }) {
                    AppIcon(Icons.Filled.FormatListNumbered, contentDescription = null)
                }
            }
            // Marks the option equal to the current page size as selected.
            AppDropdownMenu(
                expanded = menu,
                onDismissRequest = remember { { menu = false } },
                options = TAMANOS_PAGINA.map { n ->
                    AppMenuOption(
                        text = "$n por página",
                        onClick = remember(callbacks, n) { { callbacks.onTamano(n) } },
                        selected = n == st.tamanoPagina
                    )
                }
            )
        }

        // Weight makes the pager take the width left after the count text and the page-size menu.
        AppPagination(
            paginaActual = st.paginaActual,
            totalPaginas = st.totalPaginas,
            cargando = st.cargando,
            onCambioPagina = callbacks.onPagina,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Search field with a menu that picks which fields the query searches.
 */
@Composable
private fun SearchWithFields(
    query: String,
    camposBusqueda: Set<String>,
    error: String?,
    enabled: Boolean,
    onQuery: (String) -> Unit,
    onCampos: (Set<String>) -> Unit
) {
    val campos = remember(onCampos) { onCampos }
    // Keyed on the callback instance, so a new onCampos resets the menu to closed.
    var menu by remember(campos) { mutableStateOf(false) }
    val menuAbierto = remember(menu) { { menu = true } }
    val cerrarMenu = remember(menu) { { menu = false } }

    AppTextField(
        value = query,
        onValueChange = onQuery,
        modifier = Modifier.fillMaxWidth(),
        label = "Buscar producto",
        leadingIcon = Icons.Outlined.Search,
        enabled = enabled,
        errorText = error,
        rightSlot = {
            Box {
                AppTooltip("Seleccionar campos a buscar") {
                    IconButton(onClick = menuAbierto) {
                        AppIcon(Icons.Outlined.FilterList, contentDescription = "Filtros de búsqueda")
                    }
                }
                AppDropdownMenu(
                    expanded = menu,
                    onDismissRequest = cerrarMenu,
                    options = CAMPOS_BUSQUEDA.map { c ->
                        AppMenuOption(
                            text = c.etiqueta,
                            onClick = remember(c) {
                                {
                                    // Toggles one field: a key already in the set is removed,
                                    // otherwise added. With {"nombre"}, picking "codigo" yields
                                    // {"nombre", "codigo"}, and picking "nombre" yields an empty
                                    // set.
                                    val nuevo =
                                        if (c.key in camposBusqueda) camposBusqueda - c.key else camposBusqueda + c.key
                                    onCampos(nuevo)
                                    Unit
                                }
                            },
                            selected = c.key in camposBusqueda
                        )
                    }
                )
            }
        }
    )
}

/**
 * Title row with the count action, drawer switch, help and refresh.
 */
@Composable
private fun ActionToolbarPanel(
    st: ProductosRegistradosState,
    selCount: Int,
    drawerVisible: Boolean,
    callbacks: ConteoProductosCallbacks
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight pushes every action to the row's end.
        AppText(
            text = "Productos registrados",
            style = AppTheme.typography.titleMedium,
            color = AppTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )

        // The button and its trailing spacer appear together only when something is selected, so
        // there is no empty gap otherwise.
        if (selCount > 0) {
            AppTonalButton(
                text = "Contar ($selCount)",
                onClick = callbacks.onContar,
                leadingIcon = Icons.Outlined.AddShoppingCart
            )
            Spacer(Modifier.width(Dimens.SpaceSmall))
        }

        // The label, switch and spacers appear only when the drawer option applies.
        if (drawerVisible) {
            AppText(
                text = "Contar con drawer",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(Dimens.SpaceSmall))
            AppSwitch(checked = st.contarConDrawer, onCheckedChange = callbacks.onToggleDrawer)
            Spacer(Modifier.width(Dimens.SpaceSmall))
        }

        AppIconButton(
            icon = Icons.Outlined.Info,
            contentDescription = "Ayuda",
            onClick = callbacks.onInfo
        )
        // Disabled while loading so the button cannot start another refresh during one already
        // running.
        AppIconButton(
            icon = Icons.Outlined.Refresh,
            contentDescription = "Actualizar",
            onClick = callbacks.onRefrescar,
            enabled = !st.cargando
        )
    }
}
