/*
 * Shows a dialog that edits a draft of supplier filters but holds none of that draft itself. Each
 * chip click builds a changed copy of the draft and passes it to onUpdateDraft, so a chip's
 * selection only changes once the caller passes the new draft back in. The left column holds the
 * status, credit and balance sections. The right column holds the sort criterion and, only once
 * one is picked, its direction. Apply, clear and dismiss are just forwarded to the caller, so
 * nothing here commits the draft.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Diálogo de filtros **avanzados** de proveedores: estado, crédito, saldo y orden
 * (un criterio que se desactiva al volver a pulsarlo, con dirección ascendente o descendente).
 */
@Composable
fun ProveedorFiltroDialog(
    draft: ProveedorFiltroDraft,
    onUpdateDraft: (ProveedorFiltroDraft) -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Counts the non-null fields among estado, permiteCredito, soloConDeuda and orden, so a false
    // value such as "Inactivos" counts as a filter while ascendente never does. For the preview
    // sample (true, null, true, first entry) the count is 3.
    val filtrosCount = listOfNotNull(draft.estado, draft.permiteCredito, draft.soloConDeuda, draft.orden).size
    val hayFiltros = filtrosCount > 0
    // Capturamos si había filtros aplicados al momento de abrir el diálogo.
    val habiaFiltros = remember { hayFiltros }

    // Both the back/outside dismissal and the Cancelar button call onDismiss, so neither applies
    // the draft.
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.reportDetailDialogWidth) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AppIcons.filterList, contentDescription = null, tint = cs.primary)
                Column(modifier = Modifier.weight(1f)) {
                    AppText("Filtros avanzados", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface)
                    // Adds the plural suffix only when the count is not 1: 1 gives "1 filtro
                    // activo" and 3 gives "3 filtros activos".
                    if (filtrosCount > 0) {
                        AppText(
                            "$filtrosCount filtro${if (filtrosCount == 1) "" else "s"} activo${if (filtrosCount == 1) "" else "s"}",
                            style = AppTheme.typography.labelSmall, color = cs.primary,
                        )
                    }
                }
                // Shown only while the draft has at least one counted filter. Resetting the draft
                // is left to onLimpiar.
                if (hayFiltros) {
                    AppTextButton(onClick = onLimpiar) {
                        AppIcon(AppIcons.close, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                        AppText("Limpiar", color = cs.onSurfaceVariant)
                    }
                }
            }
            AppDivider()

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge * 2),
                verticalAlignment = Alignment.Top,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    Seccion(titulo = "Estado del proveedor") {
                        Chip(selected = draft.estado == null, label = "Todos") {
                            onUpdateDraft(draft.copy(estado = null))
                        }
                        Chip(selected = draft.estado == true, label = "Activos") {
                            onUpdateDraft(draft.copy(estado = true))
                        }
                        Chip(selected = draft.estado == false, label = "Inactivos") {
                            onUpdateDraft(draft.copy(estado = false))
                        }
                    }
                    Seccion(titulo = "Crédito") {
                        Chip(selected = draft.permiteCredito == null, label = "Todos") {
                            onUpdateDraft(draft.copy(permiteCredito = null))
                        }
                        Chip(selected = draft.permiteCredito == true, label = "Permite crédito") {
                            onUpdateDraft(draft.copy(permiteCredito = true))
                        }
                        Chip(selected = draft.permiteCredito == false, label = "Sin crédito") {
                            onUpdateDraft(draft.copy(permiteCredito = false))
                        }
                    }
                    // This section only offers null and true, so from here the field can only be
                    // unset or limited to suppliers with debt.
                    Seccion(titulo = "Saldo") {
                        Chip(selected = draft.soloConDeuda == null, label = "Todos") {
                            onUpdateDraft(draft.copy(soloConDeuda = null))
                        }
                        Chip(selected = draft.soloConDeuda == true, label = "Con deuda") {
                            onUpdateDraft(draft.copy(soloConDeuda = true))
                        }
                    }
                }

                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                    Seccion(titulo = "Ordenar por") {
                        // Emits one chip per ProveedorOrden entry in declaration order, labelled
                        // by the entry's label.
                        ProveedorOrden.entries.forEach { op ->
                            Chip(selected = draft.orden == op, label = op.label) {
                                // Pressing the already selected criterion sets orden to null.
                                // Pressing another one replaces it. ascendente is carried over
                                // unchanged from the previous draft.
                                onUpdateDraft(draft.copy(orden = if (draft.orden == op) null else op))
                            }
                        }
                    }
                    // The direction chips appear only while a criterion is set, and their labels
                    // come from that criterion's dir. ascendente stays in the draft even when
                    // orden is null, but it is not counted as a filter.
                    draft.orden?.let { op ->
                        androidx.compose.foundation.layout.FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            Chip(selected = draft.ascendente, label = op.dir.asc) {
                                onUpdateDraft(draft.copy(ascendente = true))
                            }
                            Chip(selected = !draft.ascendente, label = op.dir.desc) {
                                onUpdateDraft(draft.copy(ascendente = false))
                            }
                        }
                    }
                }
            }

            AppDivider()
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)) {
                AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                // Enabled when the draft has filters now or had them when the dialog opened. For
                // example, if the dialog opened with 2 filters and the user clears them all, the
                // count drops to 0 but the button stays enabled, so the user can apply an empty
                // draft. If the dialog opened with none and none are chosen, the button stays
                // disabled.
                AppButton(onClick = onAplicar, enabled = hayFiltros || habiaFiltros) {
                    AppText(if (filtrosCount > 0) "Aplicar filtros ($filtrosCount)" else "Aplicar filtros")
                }
            }
        }
    }
}

@Composable
private fun Seccion(titulo: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(titulo, style = AppTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) { content() }
    }
}

/**
 * Wraps AppFilterChip so each chip's label is rendered as a plain AppText.
 */
@Composable
private fun Chip(selected: Boolean, label: String, onClick: () -> Unit) {
    AppFilterChip(selected = selected, onClick = onClick, label = { AppText(label) })
}

@Preview(name = "Filtros de proveedores", widthDp = 800, heightDp = 560)
@Composable private fun ProveedorFiltroDialogPreview() {
    // With three counted fields set, the preview shows "3 filtros activos", the Limpiar button and
    // "Aplicar filtros (3)", plus descending direction chips for the first entry. The callbacks do
    // nothing, so the chips do not toggle.
    val sample = ProveedorFiltroDraft(estado = true, permiteCredito = null, soloConDeuda = true, orden = ProveedorOrden.entries.first(), ascendente = false)
    TiendaAppSaaSTheme { ProveedorFiltroDialog(
        draft = sample,
        onUpdateDraft = { },
        onAplicar = { },
        onLimpiar = { },
        onDismiss = { },
    ) }
}
