package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextStyle

@Composable
internal fun UnidadMedidaSelector(
    unidad: UnidadMedida,
    onUnidadChange: (UnidadMedida) -> Unit
) {
    val listState = rememberLazyListState()
    var query by remember { mutableStateOf("") }

    // Flattened list of group headers followed by their units
    data class Item(val label: String?, val unidad: UnidadMedida?, val isFirst: Boolean)
    // Built once with no remember keys, so later changes to UnidadMedida.grupos are not picked up
    // while this stays in composition.
    val itemList = remember {
        mutableListOf<Item>().also { list ->
            UnidadMedida.grupos.forEach { grupo ->
                list += Item(grupo.etiqueta, null, list.isEmpty())
                grupo.unidades.forEach { u -> list += Item(null, u, false) }
            }
        }
    }
    // Headers always stay; units are filtered by the search text
    val visibles = itemList.filter { it.unidad == null || it.unidad.label.contains(query, ignoreCase = true) }

    // Scroll to the currently selected unit
    LaunchedEffect(unidad, query) {
        // visibles is emitted in the same order below, so this index is the LazyColumn item index.
        // It is -1 when the search hides the selected unit, and then no scroll happens.
        val index = visibles.indexOfFirst { it.unidad == unidad }
        if (index >= 0) listState.scrollToItem(index)
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            leadingIcon = { AppIcon(AppIcons.search, null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().height(200.dp)
        ) {
            visibles.forEachIndexed { _, entry ->
                if (entry.label != null) {
                    // Header labels and unit names share one key space, so every label must differ
                    // from every other label and from every u.name, or LazyColumn throws on the
                    // duplicate key.
                    item(key = entry.label) {
                        AppText(
                            entry.label,
                            style = AppTextStyle.Label,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(
                                horizontal = Dimens.cardPadding,
                                vertical = Dimens.innerSpacing
                            )
                        )
                    }
                } else if (entry.unidad != null) {
                    // Copied into a local val so the click lambda captures a non-null unit.
                    val u = entry.unidad
                    item(key = u.name) {
                        Surface(
                            onClick = { onUnidadChange(u) },
                            color = if (u == unidad) MaterialTheme.colorScheme.secondaryContainer
                            else MaterialTheme.colorScheme.surface,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            ListItem(
                                headlineContent = { AppText(u.label) },
                                leadingContent = if (u.esPeso) {
                                    { AppIcon(AppIcons.label, null, Modifier.size(Dimens.smallIconSize)) }
                                } else {
                                    { AppIcon(AppIcons.tag, null, Modifier.size(Dimens.smallIconSize)) }
                                },
                                trailingContent = if (u == unidad) {
                                    { AppIcon(AppIcons.qrCode2, null, Modifier.size(Dimens.smallIconSize)) }
                                } else null,
                                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                            )
                        }
                    }
                }
            }
        }

        // Only clears the search text. The selected unit stays as it is.
        AppTextButton(onClick = { query = "" }) {
            AppText("Cancelar")
        }
    }
}
