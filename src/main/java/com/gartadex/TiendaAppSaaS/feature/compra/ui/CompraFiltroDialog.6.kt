package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlinx.datetime.LocalDate

@Composable
fun CompraFiltroDialog(
    draft: CompraFiltroDraft,
    habiaFiltros: Boolean,
    hoy: LocalDate,
    onUpdateDraft: (CompraFiltroDraft) -> Unit,
    onSeleccionarProveedor: (Proveedor?) -> Unit,
    onLimpiar: () -> Unit,
    onAplicar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme

    val filtrosCount = draft.filtrosActivos()
    // Only the supplier and the two dates count here. The sort order is ignored, so changing only
    // the order neither shows "Limpiar" nor enables applying unless filters were already active.
    val hayFiltros = draft.proveedorId != null ||
            draft.fechaDesde != null || draft.fechaHasta != null

    // ── Estado: picker de proveedor expandido ─────────────────────────────────
    var eligiendoProveedor by remember { mutableStateOf(false) }

    // Dismissing by tapping outside or pressing back runs the same callback as "Cancelar", so
    // neither one applies the draft.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier            = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                AppIcon(
                    icon               = AppIcons.FilterList,
                    contentDescription = null,
                    tint               = cs.primary
                )
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        texto      = "Filtros avanzados",
                        color      = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                        style      = AppTheme.typography.titleLarge
                    )
                    // The counter line is hidden when there are no active filters, which keeps the
                    // header to a single title.
                    if (filtrosCount > 0) {
                        AppText(
                            texto  = "$filtrosCount filtro${if (filtrosCount == 1) "" else "s"} activo${if (filtrosCount == 1) "" else "s"}",
                            color  = cs.primary,
                            style  = AppTheme.typography.labelSmall
                        )
                    }
                }
                if (hayFiltros) {
                    AppTextButton(
                        onClick  = onLimpiar,
                        content  = {
                            AppIcon(icon = AppIcons.Close, tint = cs.error, modifier = Modifier.size(14.dp))
                            Spacer(modifier = Modifier.width(4.dp))
                            AppText("Limpiar", color = cs.error, style = AppTheme.typography.labelMedium)
                        }
                    )
                }
            }

            AppDivider()

            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                // ── Sección PROVEEDOR ─────────────────────────────────────
                Seccion(titulo = "Proveedor") {
                    if (eligiendoProveedor) {
                        ProveedorPickerContent(
                            proveedorId = draft.proveedorId,
                            onSelect    = { proveedor ->
                                onSeleccionarProveedor(proveedor); eligiendoProveedor = false
                            },
                            onCancelar  = { eligiendoProveedor = false }
                        )
                    } else {
                        // A null supplier name falls back to the "all suppliers" label, which
                        // matches having no supplier selected.
                        FiltroChip(
                            label    = draft.proveedorNombre ?: "Todos los proveedores",
                            icon     = AppIcons.FilledStore,
                            selected = draft.proveedorId != null,
                            enabled  = true,
                            subLabel = if (draft.proveedorId != null) "Proveedor seleccionado" else "Toca para elegir",
                            onClick  = { eligiendoProveedor = true },
                            trailingContent = {
                                if (draft.proveedorId != null) {
                                    // This clears the supplier by passing null, separately from
                                    // tapping the chip, which opens the picker instead.
                                    IconButton(
                                        onClick = { onSeleccionarProveedor(null) },
                                        modifier = Modifier.size(20.dp)
                                    ) {
                                        AppIcon(icon = AppIcons.Close, tint = cs.primary, modifier = Modifier.size(12.dp))
                                    }
                                }
                            }
                        )
                    }
                }

                // ── Sección FECHA ─────────────────────────────────────────
                SeccionFecha(
                    draft         = draft,
                    hoy           = hoy,
                    onUpdateDraft = onUpdateDraft
                )

                // ── Sección ORDENAR ───────────────────────────────────────
                Seccion(titulo = "Ordenar por") {
                    OrdenarSection(draft = draft, onUpdateDraft = onUpdateDraft)
                }
            }

            AppDivider()

            // ── Botones acción ────────────────────────────────────────
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
            ) {
                AppTextButton(onClick = onDismiss, content = { AppText("Cancelar", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelLarge) })
                AppButton(
                    onClick    = onAplicar,
                    enabled    = hayFiltros || habiaFiltros,
                    content    = {
                        if (filtrosCount > 0) {
                            AppIcon(icon = AppIcons.FilterList, tint = AppTheme.colorScheme.onPrimary, modifier = Modifier.size(13.dp))
                            Spacer(modifier = Modifier.width(5.dp))
                            // Only the noun is pluralized here: 1 gives "Aplicar 1 filtro", 2
                            // gives "Aplicar 2 filtros".
                            AppText("Aplicar $filtrosCount filtro${if (filtrosCount == 1) "" else "s"}",
                                color = AppTheme.colorScheme.onPrimary, style = AppTheme.typography.labelLarge)
                        } else {
                            AppText("Aplicar (sin filtros)", color = AppTheme.colorScheme.onPrimary, style = AppTheme.typography.labelLarge)
                        }
                    }
                )
            }
        }
    }
}
