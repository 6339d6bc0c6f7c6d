/*
 * Shows a dialog for editing a client filter draft without keeping any state of its own. Each chip
 * click builds a copy of the draft with one field changed and passes it to onUpdateDraft, so a
 * selection appears only once the caller recomposes with the new draft. Applying, clearing and
 * closing are only forwarded through onAplicar, onLimpiar and onDismiss. The private helpers
 * Seccion, SeccionOpciones and Chip build the titled chip groups. A count of the draft's non-null
 * fields drives the header subtitle, the Limpiar button, and the apply button's label and enabled
 * state.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

@Composable
fun ClienteFiltroDialog(
    draft: ClienteFiltroDraft,
    segmentos: List<SegmentoUbicacionComboResponse>,
    onUpdateDraft: (ClienteFiltroDraft) -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Counts only the non-null fields; ascendente is a plain Boolean outside this list, so the
    // sort direction never adds to the count. Example: soloConDeuda = true and an orden set give
    // 2.
    val filtrosCount = listOfNotNull(draft.soloActivos, draft.permiteCredito, draft.soloConDeuda, draft.segmentoUbicacionId, draft.orden).size
    val hayFiltros = filtrosCount > 0
    // Filters active when the dialog opened; keeps "Aplicar" enabled after they are all cleared
    val habiaFiltros = remember { hayFiltros }

    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.reportDetailDialogWidth) {
        Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(AppIcons.filterList, null, tint = cs.primary)
                Column(Modifier.weight(1f)) {
                    AppText("Filtros avanzados", style = AppTheme.typography.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold)
                    // Adds the plural "s" to both words only when the count is not 1: 1 gives "1
                    // filtro activo" and 3 gives "3 filtros activos".
                    if (filtrosCount > 0) {
                        AppText(
                            "$filtrosCount filtro${if (filtrosCount == 1) "" else "s"} activo${if (filtrosCount == 1) "" else "s"}",
                            style = AppTheme.typography.labelSmall,
                            color = cs.primary,
                        )
                    }
                }
                // Shown only while the draft has at least one counted filter; what clearing resets
                // is left to the onLimpiar handler.
                if (hayFiltros) {
                    AppTextButton(
                        content = {
                            AppIcon(AppIcons.close, null, Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                            AppText("Limpiar", color = cs.onSurfaceVariant)
                        },
                        onClick = onLimpiar,
                    )
                }
            }
            AppDivider()
            // Both columns sit in one scrollable row capped at dialogMaxHeight, so a long segment
            // list scrolls together with the options column.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = Dimens.dialogMaxHeight)
                    .verticalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge * 2),
                verticalAlignment = Alignment.Top,
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    SeccionOpciones(
                        titulo = "Estado del cliente",
                        opciones = listOf(null to "Todos", true to "Activos", false to "Inactivos"),
                        actual = draft.soloActivos,
                        onCambio = { onUpdateDraft(draft.copy(soloActivos = it)) },
                    )
                    SeccionOpciones(
                        titulo = "Crédito",
                        opciones = listOf(null to "Todos", true to "Tiene crédito", false to "Sin crédito"),
                        actual = draft.permiteCredito,
                        onCambio = { onUpdateDraft(draft.copy(permiteCredito = it)) },
                    )
                    // There is no false option here, so this dialog can only set soloConDeuda to
                    // null or true; a draft holding false shows no chip selected.
                    SeccionOpciones(
                        titulo = "Saldo",
                        opciones = listOf(null to "Todos", true to "Con deuda"),
                        actual = draft.soloConDeuda,
                        onCambio = { onUpdateDraft(draft.copy(soloConDeuda = it)) },
                    )
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    // With an empty list the whole section is hidden, but a segmentoUbicacionId
                    // already in the draft stays and is still counted.
                    if (segmentos.isNotEmpty()) {
                        Seccion("Segmento / Zona") {
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                            ) {
                                Chip(
                                    selected = draft.segmentoUbicacionId == null,
                                    label = "Todos",
                                    onClick = { onUpdateDraft(draft.copy(segmentoUbicacionId = null)) },
                                )
                                segmentos.forEach { seg ->
                                    Chip(
                                        selected = draft.segmentoUbicacionId == seg.id,
                                        label = seg.nombre ?: "—",
                                        onClick = {
                                            onUpdateDraft(
                                                draft.copy(
                                                    segmentoUbicacionId = if (draft.segmentoUbicacionId == seg.id) null else seg.id,
                                                ),
                                            )
                                        },
                                    )
                                }
                            }
                        }
                    }
                    Seccion("Ordenar por") {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            // One chip per ClienteOrden entry, in declaration order. Clicking the
                            // current order clears it. Choosing another order keeps ascendente as
                            // it was.
                            ClienteOrden.entries.forEach { op ->
                                Chip(
                                    selected = draft.orden == op,
                                    label = op.label,
                                    onClick = {
                                        onUpdateDraft(draft.copy(orden = if (draft.orden == op) null else op))
                                    },
                                )
                            }
                        }
                        // Read into a local so the null check below covers every use of it.
                        val ordenActual = draft.orden
                        if (ordenActual != null) {
                            // The direction chips appear only while an order is chosen, and their
                            // labels come from that order's dir. Since ascendente is a Boolean,
                            // exactly one of the two is always selected.
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                            ) {
                                Chip(
                                    selected = draft.ascendente,
                                    label = ordenActual.dir.asc,
                                    onClick = { onUpdateDraft(draft.copy(ascendente = true)) },
                                )
                                Chip(
                                    selected = !draft.ascendente,
                                    label = ordenActual.dir.desc,
                                    onClick = { onUpdateDraft(draft.copy(ascendente = false)) },
                                )
                            }
                        }
                    }
                }
            }
            AppDivider()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                // Closes through the same onDismiss as a dismiss request on the dialog and passes
                // no draft back.
                AppTextButton(
                    content = { AppText("Cancelar", color = cs.onSurfaceVariant) },
                    onClick = onDismiss,
                )
                // Enabled if filters are set now or were set when the dialog opened. A dialog
                // opened with no filters keeps the button disabled until one is picked. One opened
                // with filters still lets the user apply a draft after every filter is cleared.
                AppButton(
                    content = {
                        AppText(
                            text = if (filtrosCount > 0) {
                                "Aplicar filtros ($filtrosCount)"
                            } else {
                                "Aplicar filtros"
                            },
                        )
                    },
                    enabled = hayFiltros || habiaFiltros,
                    onClick = onAplicar,
                )
            }
        }
    }
}

/**
 * Lays out a bold title above the caller's content in a column with medium spacing. The content
 * runs in ColumnScope, below the title.
 */
@Composable
private fun Seccion(titulo: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText(titulo, style = AppTheme.typography.labelLarge, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
        content()
    }
}

/**
 * Wraps AppFilterChip with a text label. The selected flag comes from the caller on each
 * recomposition; nothing is remembered here.
 */
@Composable
private fun Chip(selected: Boolean, label: String, onClick: () -> Unit) {
    AppFilterChip(
        selected = selected,
        onClick = onClick,
        label = { AppText(label) },
    )
}

/**
 * Takes options as (value, label) pairs. A chip is selected when its value equals actual, so the
 * null option matches an unset field, and duplicate values would select several chips at once. A
 * click reports the chip's value unchanged.
 */
@Composable
private fun SeccionOpciones(
    titulo: String,
    opciones: List<Pair<Boolean?, String>>,
    actual: Boolean?,
    onCambio: (Boolean?) -> Unit,
) {
    Seccion(titulo) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            opciones.forEach { (valor, label) ->
                Chip(
                    selected = actual == valor,
                    label = label,
                    onClick = { onCambio(valor) },
                )
            }
        }
    }
}

/**
 * Only soloConDeuda is set, so the header reads "1 filtro activo", Limpiar is shown and the apply
 * button is enabled. The callbacks are empty, so clicks change nothing.
 */
@Preview(name = "Filtros de clientes", widthDp = 800, heightDp = 640)
@Composable
private fun ClienteFiltroDialogPreview() {
    TiendaAppSaaSTheme {
        ClienteFiltroDialog(
            draft = ClienteFiltroDraft(
                soloConDeuda = true,
            ),
            segmentos = listOf(
                SegmentoUbicacionComboResponse(id = 1L, nombre = "Centro"),
                SegmentoUbicacionComboResponse(id = 2L, nombre = "Periferia"),
            ),
            onUpdateDraft = {},
            onAplicar = {},
            onLimpiar = {},
            onDismiss = {},
        )
    }
}
