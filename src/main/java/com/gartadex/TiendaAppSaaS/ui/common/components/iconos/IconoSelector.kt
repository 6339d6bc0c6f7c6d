/*
 * Renders the icon-picking UI: a form field that previews the chosen catalog icon, a reusable grid
 * cell, a search-text normalizer and the body of the picker dialog. The field looks its key up in
 * IconosCatalogo, falls back to a placeholder when no item comes back, and only reports clicks to
 * the parent. The dialog content holds no state of its own: query, group filter, slider scale,
 * menu expansion and selection all arrive as MutableState, with the filtered groups and cell size
 * passed in alongside. Cells call elegir with their key; Enter and Aceptar hand the current
 * selection to onSelect, Quitar hands null, and Cerrar calls onDismiss.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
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
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import java.util.Locale

// Composable that draws the icon selector field:
// an icon, a label and a chevron inside a clickable bordered row.

/**
 * Selector reutilizable de ícono del catálogo.
 *
 * Renderiza un campo clickable con una vista previa del ícono seleccionado
 * y su etiqueta. El padre guarda la clave ([clave], p. ej. "local_soe") y
 * muestra el picker cuando [onClick] se dispara.
 *
 * Props:
 *  - [clave]: clave del ícono actual; sin ítem en el catálogo → estado
 *    "sin ícono" con el emoji-symbols como ícono por defecto.
 *  - [onClick]: abrir el picker.
 *  - [label]: etiqueta tipo campo de formulario (`labelLarge`).
 */
@Composable
fun IconoSelectorField(
    clave: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String = "Ícono (opcional)",
) {
    val colorScheme = AppTheme.colorScheme
    // When the lookup returns null, the icon, the label text and the label color below all switch
    // to the placeholder state together.
    val item = IconosCatalogo.obtenerItem(clave)
    // One tint is shared by the leading icon and the chevron, so both dim to half-alpha
    // onSurfaceVariant when disabled; the label color does not depend on enabled.
    val tinte = if (enabled) colorScheme.primary else colorScheme.onSurfaceVariant.copy(alpha = 0.5f)

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(text = label, color = colorScheme.onSurface, style = AppTheme.typography.labelLarge)

        // Order matters here: clip comes before background so the fill follows the small shape,
        // and clickable comes before padding so the padded area is part of the touch target. The
        // 44dp minimum height keeps the row tall even with one line of text, and enabled switches
        // hover, pointer and click off together.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .clip(AppTheme.shapes.small)
                .background(colorScheme.surface)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(enabled = enabled)
                .desktopPointer(enabled = enabled)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Fixed at 22dp whether the real icon or the emojiSymbols fallback is shown.
            AppIcon(
                imageVector = item?.icon ?: IconosMaterial.emojiSymbols,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = tinte,
            )
            // weight(1f) lets the label take the leftover width, so a long label ellipsizes on one
            // line instead of pushing the chevron off the row.
            AppText(
                text = item?.etiqueta ?: "Sin ícono",
                modifier = Modifier.weight(1f),
                color = if (item != null) colorScheme.onSurface else colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            AppIcon(
                imageVector = AppIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = tinte,
            )
        }
    }
}

/**
 * Celda de un icono dentro de la cuadricula: caja con fondo (resaltado y con borde si
 * esta seleccionado), el [AppIcon] centrado y la [AppText] de su etiqueta debajo.
 *
 * @param item El icono que representa.
 * @param seleccionado true si es el que esta seleccionado actualmente.
 * @param tamanoCaja Tamano de la caja; el icono pinta a la mitad.
 * @param onClick Al elegirlo.
 */
@Composable
internal fun IconoCelda(
    item: IconoCatalogoItem,
    seleccionado: Boolean,
    tamanoCaja: Dp,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The whole column is the click target, so tapping the label also selects. It is clipped to
    // the large shape so the hover and press feedback follow the rounded outline.
    Column(
        modifier = Modifier
            .clip(AppTheme.shapes.large)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A selected cell gets primaryContainer plus a 2dp primary border. Any other cell gets
        // secondaryContainer at 55% alpha and no border; the empty Modifier in then keeps a single
        // chain for both cases.
        Box(
            modifier = Modifier
                .size(tamanoCaja)
                .clip(AppTheme.shapes.large)
                .background(if (seleccionado) cs.primaryContainer else cs.secondaryContainer.copy(alpha = 0.55f))
                .then(
                    if (seleccionado) {
                        Modifier.border(2.dp, cs.primary, AppTheme.shapes.large)
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // The icon is half the box: a 48dp box draws a 24dp icon. Its contentDescription is
            // the label, so the cell is announced by name even though the AppText below also shows
            // it.
            AppIcon(
                imageVector = item.icon,
                contentDescription = item.etiqueta,
                modifier = Modifier.size(tamanoCaja / 2),
                tint = if (seleccionado) cs.onPrimaryContainer else cs.onSecondaryContainer,
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The label is 20dp wider than the box (48dp box → 68dp text) so short names fit under the
        // tile; longer ones ellipsize on one line.
        AppText(
            text = item.etiqueta,
            modifier = Modifier.width(tamanoCaja + 20.dp),
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/**
 * Normaliza un texto para el filtro de busqueda: minusculas y sin tildes.
 */
internal fun normalizarBusqueda(texto: String): String = texto
    .lowercase(Locale.ROOT)
    .replace('á', 'a')
    .replace('é', 'e')
    .replace('í', 'i')
    .replace('ó', 'o')
    .replace('ú', 'u')

/** Vista previa con un icono ya guardado para ver la marca en la grilla. */
@Preview(name = "Selector de íconos", widthDp = 700, heightDp = 720)
@Composable
private fun IconoSelectorPreview() {
    // The theme wrapper is needed so the AppTheme values read by the dialog resolve. "fastfood" is
    // passed as iconoActual so the preview opens with that key already in place.
    TiendaAppSaaSTheme {
        IconoSelectorDialog(
            iconoActual = "fastfood",
            onSelect = {},
            onDismiss = {},
        )
    }
}

// Contenido del diálogo: cabecera con título y cierre, búsqueda, filtros de grupo y tamaño,
// grilla de íconos, similares y acciones.
@Composable
internal fun IconoSelectorDialogContent(
    query: MutableState<String>,
    foco: FocusRequester,
    cs: ColorScheme,
    menuGrupos: MutableState<Boolean>,
    grupoSeleccionado: MutableState<String?>,
    escala: MutableState<Float>,
    gruposFiltrados: List<GrupoIconos>,
    tamanoCaja: Dp,
    seleccion: MutableState<String?>,
    elegir: (String) -> Unit,
    claveActual: String?,
    onSelect: (String?) -> Unit,
    titulo: String,
    subtitulo: String?,
    onDismiss: () -> Unit,
) {
// onPreviewKeyEvent runs before the children see the event, so Enter confirms even while the
// search field has focus. The lambda is remembered per seleccion and onSelect, and it reads
// seleccion.value when the key arrives, so it always acts on the latest selection. It consumes
// only a KeyDown Enter with a non-blank selection; every other event returns false and keeps
// propagating, so typing still reaches the field.
Column(
    modifier = Modifier
        .heightIn(max = Dimens.dialogMaxHeight)
        .fillMaxHeight()
        .onPreviewKeyEvent(
            remember(seleccion, onSelect) {
                { evento: KeyEvent ->
                    // Enter confirma la selección actual.
                    if (evento.type == KeyEventType.KeyDown && evento.key == Key.Enter && !seleccion.value.isNullOrBlank()) {
                        // This matches the Aceptar button's rule: only a non-blank key reaches
                        // onSelect through this path.
                        onSelect(seleccion.value)
                        true
                    } else {
                        false
                    }
                }
            },
        ),
) {
    // The start inset uses dialogContentPadding but the end uses only spaceMedium, which lets the
    // close button sit nearer the edge than the text.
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
        // weight(1f) makes the title column absorb the free width, so the close button stays at
        // the far end while long titles ellipsize.
        Column(Modifier.weight(1f)) {
            AppText(
                text = titulo,
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle line is omitted entirely when it is null or blank, so the header does
            // not reserve an empty line.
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
                    // The button's only action is onDismiss; no selection is reported.
                    AppIcon(IconosMaterial.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                }
            },
        )
    }

    // Each keystroke is written straight into query; the grid reflects the search only through the
    // gruposFiltrados the caller passes back. foco is attached here so the caller can focus the
    // field.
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
        // The chip and its dropdown share this Box, and weight(1f) gives it whatever width the
        // zoom controls leave.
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
            AppDropdownMenu(
                expanded = menuGrupos.value,
                onDismiss = { menuGrupos.value = false },
                options = buildList {
                    add(AppMenuOption(
                        label = "Todos los grupos",
                        onClick = { grupoSeleccionado.value = null; menuGrupos.value = false },
                        selected = grupoSeleccionado.value == null,
                    ))
                    IconosCatalogo.grupos.forEach { grupo ->
                        add(AppMenuOption(
                            label = grupo.titulo,
                            onClick = { grupoSeleccionado.value = grupo.titulo; menuGrupos.value = false },
                            selected = grupoSeleccionado.value == grupo.titulo,
                        ))
                    }
                },
            )
        }

        AppIcon(IconosMaterial.zoomOut, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
        // The slider only writes a 0..1 value into escala; the tamanoCaja this composable draws
        // with is passed in, not derived here.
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
        // An empty filtered list shows a centered "Sin resultados" instead of an empty grid; a
        // group with no icons would still render its header.
        if (gruposFiltrados.isEmpty()) {
            AppText(
                "Sin resultados",
                style = AppTheme.typography.bodyLarge,
                color = cs.onSurfaceVariant,
                modifier = Modifier.align(Alignment.Center),
            )
        } else {
            // Column width adapts to the cell size: with a 48dp box each column is at least 74dp
            // wide, so a smaller tamanoCaja fits more columns per row.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(tamanoCaja + 26.dp),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Each group adds a header spanning maxLineSpan, which forces its icons to start
                // on a fresh row, then one cell per icon.
                gruposFiltrados.forEach { grupo ->
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        AppText(
                            grupo.titulo,
                            style = AppTheme.typography.labelLarge,
                            color = cs.primary,
                        )
                    }
                    // A cell click goes through elegir, not onSelect, so picking a cell only
                    // changes the selection; it is confirmed by Enter or Aceptar.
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
    // The list is recomputed only when seleccion.value changes; when it is empty, both the
    // "Similares" heading and the row are skipped.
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
        // Similar icons use a fixed 32dp box whatever the slider says: each draws a 16dp icon
        // above a 52dp-wide label.
        androidx.compose.foundation.lazy.LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The same rules as the grid apply: the highlight follows the current selection, and a
            // click only calls elegir.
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
        // "Quitar" appears only when a non-blank key was already saved, and it sends null to
        // onSelect to clear it.
        if (!claveActual.isNullOrBlank()) {
            AppOutlinedButton(
                onClick = { onSelect(null) },
            ) {
                AppText("Quitar")
            }
        }
        // Closes without reporting the current selection, even if one was picked.
        AppTonalButton(
            onClick = onDismiss,
        ) {
            AppText("Cerrar")
        }
        // Enabled under the same non-blank condition as the Enter shortcut, so both paths deliver
        // a usable key to onSelect.
        AppButton(
            onClick = { onSelect(seleccion.value) },
            enabled = !seleccion.value.isNullOrBlank(),
        ) {
            AppText("Aceptar")
        }
    }
}
}
