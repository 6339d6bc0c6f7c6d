package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Contenido del diálogo: cabecera con título y cierre, búsqueda, filtros de grupo y tamaño,
// grilla de íconos, similares y acciones.
@Composable
private fun IconoSelectorDialogContent(
    query: MutableState<String>,
    foco: FocusRequester,
    cs: ColorScheme,
    menuGrupos: MutableState<Boolean>,
    grupoSeleccionado: MutableState<String?>,
    escala: MutableState<Float>,
    gruposFiltrados: List<GrupoIconos>,
    tamanoCaja: Dp,
    seleccion: MutableState<String>,
    elegir: (String) -> Unit,
    claveActual: String?,
    onSelect: (String?) -> Unit,
    titulo: String,
    subtitulo: String?,
    onDismiss: () -> Unit,
) {
// Preview events reach this Column before the focused search field, so Enter confirms even while
// typing. Returning true consumes the key; returning false lets it continue to the child. The
// lambda is remembered per state object and reads seleccion.value when the key arrives, so it
// always sees the current selection.
Column(
    modifier = Modifier
        .heightIn(max = Dimens.dialogMaxHeight)
        .fillMaxHeight()
        .onPreviewKeyEvent(
            remember(seleccion, onSelect) {
                { evento: KeyEvent ->
                    // Enter confirma la selección actual.
                    if (evento.type == KeyEventType.KeyDown && evento.key == Key.Enter && !seleccion.value.isNullOrBlank()) {
                        // This guard matches the enabled rule of the Aceptar button, so Enter can
                        // never confirm a blank selection.
                        onSelect(seleccion.value)
                        true
                    } else {
                        false
                    }
                }
            },
        ),
) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.dialogContentPadding,
                end = Dimens.spaceMedium,
                top = Dimens.spaceLarge,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(
            IconosMaterial.emojiSymbols,
            contentDescription = null,
            tint = cs.primary,
        )
        // The weight keeps the close button visible by making long titles ellipsize instead.
        Column(Modifier.weight(1f)) {
            AppText(
                text = titulo,
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or blank subtitle drops the line entirely rather than leaving an empty row.
            if (!subtitulo.isNullOrBlank()) {
                AppText(
                    text = subtitulo,
                    style = AppTheme.typography.labelLarge,
                    color = cs.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        AppTooltip(
            text = "Cerrar (Esc)",
            content = {
                IconButton(onClick = onDismiss) {
                    AppIcon(IconosMaterial.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                }
            },
        )
    }

    // foco is attached to this field, so requesting it moves keyboard focus into the search box.
    AppTextField(
        value = query.value,
        onValueChange = { query.value = it },
        placeholder = "Buscar ícono",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceMedium)
            .focusRequester(foco),
        leadingIcon = {
            AppIcon(
                IconosMaterial.search,
                contentDescription = null,
            )
        },
    )

    // Filtros: grupo y tamaño.
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dialogContentPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The chip and its dropdown share this Box so the menu anchors to the chip. The weight
        // lets the chip take the width left over by the slider.
        Box(Modifier.weight(1f)) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.secondaryContainer.copy(alpha = 0.6f))
                    .appHover()
                    .desktopPointer()
                    .clickable { menuGrupos.value = true }
                    .padding(
                        horizontal = Dimens.spaceMedium,
                        vertical = Dimens.spaceSmall,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppIcon(IconosMaterial.filterList, null, modifier = Modifier.size(18.dp), tint = cs.primary)
                // The weight with fill = false lets a long group title ellipsize without pushing
                // the dropdown arrow out.
                AppText(
                    text = grupoSeleccionado.value ?: "Todos los grupos",
                    style = AppTheme.typography.labelLarge,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                AppIcon(IconosMaterial.arrowDropDown, null, tint = cs.onSurfaceVariant)
            }
            // The options come from the full catalog, not from gruposFiltrados, so any group stays
            // selectable whatever the search text. Groups are matched by titulo, and every option
            // also closes the menu.
            AppDropdownMenu(
                expanded = menuGrupos.value,
                onDismissRequest = { menuGrupos.value = false },
                options = buildList {
                    add(AppMenuOption(
                        text = "Todos los grupos",
                        onClick = { grupoSeleccionado.value = null; menuGrupos.value = false },
                        isSelected = grupoSeleccionado.value == null,
                    ))
                    IconosCatalogo.grupos.forEach { grupo ->
                        add(AppMenuOption(
                            text = grupo.titulo,
                            onClick = { grupoSeleccionado.value = grupo.titulo; menuGrupos.value = false },
                            isSelected = grupoSeleccionado.value == grupo.titulo,
                        ))
                    }
                },
            )
        }

        AppIcon(IconosMaterial.zoomOut, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
        // escala only holds the 0–1 slider position. This content reads cell size through
        // tamanoCaja instead.
        AppSlider(
            value = escala.value,
            onValueChange = { escala.value = it },
            valueRange = 0f..1f,
            modifier = Modifier.width(120.dp),
        )
        AppIcon(IconosMaterial.zoomIn, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp))
    }

    // Grilla
    Box(Modifier.weight(1f).fillMaxWidth()) {
        // Only a fully empty group list shows this message. A listed group with no icons still
        // draws its header row.
        if (gruposFiltrados.isEmpty()) {
            AppText(
                "Sin resultados",
                style = AppTheme.typography.bodyLarge,
                color = cs.onSurfaceVariant,
                modifier = Modifier.align(Alignment.Center),
            )
        } else {
            // The minimum column width is the box size plus 26.dp. For example, a 40.dp box gives
            // columns of at least 66.dp, and with 4.dp spacing 360.dp of grid width fits 5 columns
            // (5*66 + 4*4 = 346; six would need 416).
            LazyVerticalGrid(
                columns = GridCells.Adaptive(tamanoCaja + 26.dp),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                gruposFiltrados.forEach { grupo ->
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        AppText(
                            grupo.titulo,
                            style = AppTheme.typography.labelLarge,
                            color = cs.primary,
                        )
                    }
                    items(grupo.iconos) { item ->
                        IconoCelda(
                            item = item,
                            seleccionado = item.clave == seleccion.value,
                            tamanoCaja = tamanoCaja,
                            onClick = { elegir(item.clave) },
                        )
                    }
                }
            }
        }
    }

    // Similares
    val similares = remember(seleccion.value) { IconosCatalogo.similares(seleccion.value) }
    // The list is recomputed only when the selection changes. When it is empty, the whole section,
    // including its label, is omitted.
    if (similares.isNotEmpty()) {
        AppText(
            "Similares",
            modifier = Modifier.padding(
                start = Dimens.dialogContentPadding,
                top = Dimens.spaceSmall,
            ),
            style = AppTheme.typography.labelLarge,
            color = cs.primary,
        )
        androidx.compose.foundation.lazy.LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Similar icons keep a fixed 32.dp box and ignore the size slider.
            items(similares) { item ->
                IconoCelda(
                    item = item,
                    seleccionado = item.clave == seleccion.value,
                    tamanoCaja = 32.dp,
                    onClick = { elegir(item.clave) },
                )
            }
        }
    }

    // Acciones: quitar, cerrar y aceptar.
    androidx.compose.foundation.layout.Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Quitar appears only when a key is already assigned. It reports null to clear the
        // assignment, unlike Aceptar, which never sends a blank key.
        if (!claveActual.isNullOrBlank()) {
            AppOutlinedButton(
                onClick = { onSelect(null) },
            ) {
                AppText("Quitar")
            }
        }
        AppTonalButton(
            onClick = onDismiss,
        ) {
            AppText("Cerrar")
        }
        // A click sends the current selection even if it equals claveActual.
        AppButton(
            onClick = { onSelect(seleccion.value) },
            enabled = !seleccion.value.isNullOrBlank(),
        ) {
            AppText("Aceptar")
        }
    }
}
}
