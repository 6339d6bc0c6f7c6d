package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.letraColumna
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * This is the trigger row for one import field. It shows the assigned column's letter, header and
 * sample values, or a placeholder when none is set. Tapping it opens a popover with a preview
 * grid.
 */
@Composable
private fun SelectorColumna(
    state: ImportacionCatalogoUiState,
    campo: CampoImportacion,
    vm: ImportacionCatalogoViewModel,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A value of -1 means no column is assigned to this field. Every `columna >= 0` check below
    // relies on that, and the clear option writes the same -1 back.
    val columna = state.mapa[campo] ?: -1
    var abierto by remember { mutableStateOf(false) }
    // The same interaction source feeds both appHover and clickable, so hovering and pressing are
    // tracked together. Because indication is null, appHover gives the only visual feedback.
    val fuente = remember { MutableInteractionSource() }

    Box {
        // Disparador
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(AppTheme.shapes.medium)
                .background(cs.surface)
                .appHover(interactionSource = fuente, shape = AppTheme.shapes.medium)
                .clickable(
                    interactionSource = fuente,
                    indication = null,
                    role = Role.DropdownList,
                ) { abierto = true }
                .padding(horizontal = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LetraColumna(
                letra = if (columna >= 0) letraColumna(columna) else "?",
                marcada = columna >= 0,
            )
            Column(modifier = Modifier.weight(1f)) {
                if (columna >= 0) {
                    // getOrElse guards against a column index past the header list. A missing or
                    // blank header both show "(sin título)".
                    AppText(
                        text = state.encabezados.getOrElse(columna) { "" }
                            .ifBlank { "(sin título)" },
                        style = ty.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // This shows at most two sample values. For example, samples ["Café", "Té"]
                    // read "ej. Café, Té", and an empty list reads "ej. sin datos".
                    AppText(
                        text = "ej. " + state.muestras(columna, 2)
                            .joinToString(", ").ifEmpty { "sin datos" },
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else {
                    AppText(
                        text = "Elegir columna",
                        style = ty.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                        maxLines = 1,
                    )
                    AppText(
                        text = "Sin columna asignada",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // The chevron has no content description because the row itself carries the
            // DropdownList role.
            AppIcon(
                icon = if (abierto) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = cs.onSurfaceVariant,
            )
        }

        // The popover is composed only while open. Dismissing it resets the flag, which also flips
        // the chevron back.
        if (abierto) {
            AppPopover(
                onDismissRequest = { abierto = false },
                width = 600.dp,
                maxHeight = 440.dp,
            ) {
                Column(Modifier.fillMaxWidth()) {
                    // Encabezado de tabla con letras de columna
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(cs.surfaceVariant.copy(alpha = 0.4f))
                            .padding(horizontal = Dimens.spaceSmall, vertical = Dimens.spaceXSmall),
                    ) {
                        // This blank leading cell keeps the letter header clear of the row-number
                        // column in the rows below.
                        Box(Modifier.width(38.dp))
                        repeat(state.totalColumnas) { c ->
                            Box(
                                modifier = Modifier.width(110.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The letter of the currently assigned column is tinted primary.
                                // The matching cells in the rows below get a faint primary
                                // background.
                                Text(
                                    text = letraColumna(c),
                                    style = ty.bodySmall,
                                    fontWeight = FontWeight.SemiBold,
                                    color = if (c == columna) cs.primary else cs.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    AppDivider()

                    // Filas de muestra numeradas
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(vertical = Dimens.spaceXSmall),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Rows are keyed by their position, so identity follows the index rather
                        // than the content.
                        items(state.totalFilas,
                            key = { it }) { fila ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = Dimens.spaceSmall),
                                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                            ) {
                                Text(
                                    text = (fila + 1).toString(),
                                    modifier = Modifier.width(30.dp),
                                    textAlign = TextAlign.End,
                                    style = ty.bodySmall,
                                    color = cs.onSurfaceVariant,
                                )
                                // Each column's samples are fetched with a limit of 3 and indexed
                                // by row. Any row past the returned samples shows "—", and so does
                                // an empty value.
                                repeat(state.totalColumnas) { c ->
                                    Text(
                                        text = state.muestras(c, 3)
                                            .getOrElse(fila) { "" }
                                            .ifEmpty { "—" },
                                        modifier = Modifier
                                            .width(110.dp)
                                            .background(
                                                if (c == columna) cs.primary.copy(alpha = 0.1f)
                                                else Color.Transparent
                                            )
                                            .padding(horizontal = 4.dp, vertical = 2.dp),
                                        style = ty.bodySmall,
                                        color = cs.onSurface,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                    }

                    AppDivider()
                    // This clears the assignment by sending -1 and then closes the popover. It is
                    // accented when the field already has no column.
                    PopoverItem(
                        icon = AppIcons.block,
                        text = "Sin columna asignada",
                        modifier = Modifier.padding(2.dp),
                        accent = columna < 0,
                        onClick = {
                            vm.onAsignar(campo, -1)
                            abierto = false
                        },
                    )
                }
            }
        }
    }
}
