/*
 * Renders a dialog for editing expense filters by status, accounting classification, account and
 * registration date range, and it edits a draft it never stores itself. Each chip or picker action
 * builds a modified copy of `draft` and passes it to `onUpdateDraft`, so the screen only changes
 * once the caller passes the new draft back in. The account chips come from whichever
 * classification is selected, so picking or dropping a classification also clears the account. The
 * only local state is in the date section, which tracks whether custom-range mode is expanded and
 * which date picker is open. Apply, Clear and Cancel just forward to the caller's callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.CuentaContableGastoItem
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

import kotlinx.datetime.LocalDate

/**
 * Diálogo de filtros avanzados de gastos.
 *
 * Editor de filtros puro: trabaja sobre [draft] emitiendo cada cambio con
 * `onUpdateDraft`. Aquí no existe estado local del draft: solo el estado
 * efímero de UI (qué date-picker está abierto y si el rango personalizado
 * está desplegado).
 */
@Composable
fun GastoFiltroDialog(
    draft: GastoFiltroDraft,
    hoy: LocalDate,
    clasificaciones: List<ClasificacionCuentasGastoResponse>,
    isCargandoCuentas: Boolean,
    cuentasError: String?,
    onUpdateDraft: (GastoFiltroDraft) -> Unit,
    onReintentarCuentas: () -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // `listOfNotNull` keeps only the set values, and `desde ?: hasta` is non-null when either
    // bound is set, so a date range counts once. For example, a status plus both dates gives 2,
    // and a classification plus only `hasta` also gives 2.
    val filtrosCount = listOfNotNull(
        draft.estado,
        draft.clasificacionId,
        draft.cuentaId,
        draft.desde ?: draft.hasta, // el rango cuenta como un solo filtro
    ).size
    val hayFiltros = filtrosCount > 0
    // `remember` has no key, so this holds the value from the first composition for the whole life
    // of the dialog. If the dialog opened with filters and the user removes them all, Apply stays
    // enabled so the empty state can still be applied. If it opened with none, Apply turns on only
    // once a filter is added.
    val habiaFiltros = remember { hayFiltros } // filtros al abrir: mantiene Aplicar habilitado aunque se quiten todos

    // Cuentas de la clasificación elegida.
    val cuentasVisibles = remember(clasificaciones, draft.clasificacionId) {
        clasificaciones.firstOrNull { it.clasificacionId == draft.clasificacionId }?.cuentas.orEmpty()
    }

    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.largeDialogWidth) {
        // The column's height is capped, and the middle section uses `weight(1f, fill = false)`
        // plus vertical scroll. The header and the action row therefore stay visible while only
        // the filter sections scroll.
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding).heightIn(max = Dimens.dialogMaxHeight),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Título con el contador de filtros activos y "Limpiar".
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppIcon(AppIcons.filterList, contentDescription = null, tint = cs.primary)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    AppText("Filtros avanzados", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface)
                    // The noun and adjective are pluralized together, so 1 gives "1 filtro activo"
                    // and 3 gives "3 filtros activos". With no filters the subtitle is omitted
                    // entirely.
                    if (filtrosCount > 0) {
                        AppText(
                            "$filtrosCount filtro${if (filtrosCount == 1) "" else "s"} activo${if (filtrosCount == 1) "" else "s"}",
                            style = AppTheme.typography.labelSmall,
                            color = cs.primary,
                        )
                    }
                }
                // Clear is shown only while the current draft has at least one filter. The actual
                // reset is left to the caller through `onLimpiar`.
                if (hayFiltros) {
                    AppTextButton(onClick = onLimpiar) {
                        AppIcon(AppIcons.close, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                        AppText("Limpiar", color = cs.onSurfaceVariant)
                    }
                }
            }

            // Secciones (scrolleables dentro del diálogo).
            Column(
                modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                Seccion("Estado del gasto") {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        // There is one chip per `EstadoGasto` entry. `takeIf { it != draft.estado
                        // }` yields null when the chip that is already selected is tapped, so
                        // tapping it again removes the status filter. Tapping another chip
                        // replaces the status.
                        EstadoGasto.entries.forEach { estado ->
                            Chip(
                                selected = draft.estado == estado,
                                label = estado.label,
                                onClick = { onUpdateDraft(draft.copy(estado = estado.takeIf { it != draft.estado })) },
                            )
                        }
                    }
                }

                Seccion("Clasificación contable") {
                    // Branch order matters here. The error view appears only when there are no
                    // classifications to show, so a retry error with a list already loaded still
                    // shows the list. An empty list with no error shows the loading text.
                    when {
                        cuentasError != null && clasificaciones.isEmpty() -> ErrorSeccionView(cuentasError, onReintentarCuentas, isCargandoCuentas)
                        clasificaciones.isEmpty() -> AppText("Cargando el catálogo contable...", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
                        else -> FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            clasificaciones.forEach { cls ->
                                val sel = draft.clasificacionId == cls.clasificacionId
                                // `takeUnless { sel }` turns a second tap on the selected
                                // classification into null. `cuentaId` is reset in both cases,
                                // when a classification is selected and when it is deselected.
                                Chip(
                                    selected = sel,
                                    label = cls.clasificacionNombre,
                                    // Al cambiar de clasificación, la cuenta elegida deja de ser válida.
                                    onClick = { onUpdateDraft(draft.copy(clasificacionId = cls.clasificacionId.takeUnless { sel }, cuentaId = null)) },
                                )
                            }
                        }
                    }
                }

                Seccion("Cuenta contable") {
                    // The list is empty both when no classification is selected and when the
                    // selected one has no accounts, and both cases show the same hint.
                    if (cuentasVisibles.isEmpty()) {
                        AppText(
                            "Elegí una clasificación para ver sus cuentas.",
                            color = cs.onSurfaceVariant,
                            style = AppTheme.typography.bodySmall,
                        )
                    } else {
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            // Account chips toggle in the same way as status chips: tapping the
                            // selected account sets `cuentaId` back to null.
                            cuentasVisibles.forEach { cuenta ->
                                Chip(
                                    selected = draft.cuentaId == cuenta.id,
                                    label = cuenta.nombre,
                                    onClick = { onUpdateDraft(draft.copy(cuentaId = cuenta.id.takeUnless { it == draft.cuentaId })) },
                                )
                            }
                        }
                    }
                }

                // The date section reads and writes the same draft. It also receives `hoy`, which
                // it uses to work out the preset ranges and to cap the pickers.
                SeccionFecha(draft, hoy, onUpdateDraft)
            }

            // Acciones fijas abajo; Aplicar se deshabilita si no hay ni había filtros.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                // Apply is enabled when filters exist now or existed when the dialog opened. It is
                // disabled only when the dialog opened with no filters and still has none.
                AppButton(onClick = onAplicar, enabled = hayFiltros || habiaFiltros) {
                    // The count in the label uses the same range-counts-once rule as the subtitle.
                    AppText(if (filtrosCount > 0) "Aplicar filtros ($filtrosCount)" else "Aplicar filtros")
                }
            }
        }
    }
}

/** Bloque de sección: título en seminegrita + contenido (chips o selector de fecha). */
@Composable
private fun Seccion(titulo: String, content: @Composable ColumnScope.() -> Unit) {
    // Every section shares this spacing between its title and its content. The content lambda runs
    // in `ColumnScope`, so callers can place several children under one title.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            titulo,
            style = AppTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface,
        )
        content()
    }
}

/** Chip de selección reutilizado por todas las secciones. */
@Composable
private fun Chip(selected: Boolean, label: String, onClick: () -> Unit) {
    // The label string is wrapped in `AppText` so that every section's chips use the same text
    // styling.
    AppFilterChip(selected = selected, onClick = onClick, label = { AppText(label) })
}

/**
 * Sección "Fecha de registro": chips de rango predefinido más
 * "Personalizado", que despliega los dos botones Desde/Hasta ("Sin límite"
 * cuando no hay fecha). Tocar el rango ya activo lo quita.
 */
@Composable
private fun SeccionFecha(
    draft: GastoFiltroDraft,
    hoy: LocalDate,
    onUpdateDraft: (GastoFiltroDraft) -> Unit,
) {
    // El rango coincide con un preset si alguno produce el mismo par de fechas.
    val rangoActivo = RangoFecha.entries.firstOrNull { it.fechas(hoy) == (draft.desde to draft.hasta) }
    // This starts as true only when the initial draft has at least one date and the pair matches
    // no preset. It is remembered without a key, so later draft changes, including one made
    // through `onLimpiar`, do not reset it. Only the chip handlers below change it.
    var personalizado by remember { mutableStateOf(rangoActivo == null && (draft.desde != null || draft.hasta != null)) }
    // A null value means no picker is open. Otherwise the value names the bound that the picker
    // will write.
    var eligiendo by remember { mutableStateOf<String?>(null) } // "desde" | "hasta"

    Seccion("Fecha de registro") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // A preset chip counts as selected only outside custom mode. So in custom mode, dates
            // that happen to equal a preset do not highlight that preset.
            RangoFecha.entries.forEach { rango ->
                Chip(
                    selected = !personalizado && rangoActivo == rango,
                    label = rango.label,
                    onClick = {
                        val tocaActivo = rangoActivo == rango && !personalizado
                        if (tocaActivo) {
                            // Tapping the preset that is already active clears both bounds, which
                            // removes the date filter.
                            onUpdateDraft(draft.copy(desde = null, hasta = null)) // toggle off
                        } else {
                            // Any other preset tap leaves custom mode and overwrites both bounds
                            // with that preset's pair. This includes tapping a preset whose dates
                            // match the current custom range.
                            personalizado = false
                            val (d, h) = rango.fechas(hoy)
                            onUpdateDraft(draft.copy(desde = d, hasta = h))
                        }
                    },
                )
            }
            // Switching custom mode on keeps the current dates, so a preset's bounds become the
            // starting point for editing. Switching it off drops the range entirely.
            Chip(label = "Personalizado", selected = personalizado, onClick = {
                personalizado = !personalizado
                if (!personalizado) onUpdateDraft(draft.copy(desde = null, hasta = null)) // al apagar, limpia el rango
            })
        }

        // Each button shows its current bound formatted by `fechaSoloDia`. A null bound is shown
        // as "Sin límite", meaning that side is open-ended.
        if (personalizado) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                AppToolbarButton(
                    { eligiendo = "desde" },
                    "Desde",
                    label = "Desde ${draft.desde?.let { fechaSoloDia(it) } ?: "Sin límite"}",
                    showLabel = true,
                )
                AppToolbarButton(
                    { eligiendo = "hasta" },
                    "Hasta",
                    label = "Hasta ${draft.hasta?.let { fechaSoloDia(it) } ?: "Sin límite"}",
                    showLabel = true,
                )
            }
        }
    }

    // The picker stays open while `eligiendo` holds a field name. It starts on the stored date if
    // that date parses as a `LocalDate`, and on `hoy` if the date is null or fails to parse.
    // `maxDate = hoy` blocks future dates. On confirm, the picker closes first and then only the
    // chosen bound is written, using `LocalDate.toString()`.
    eligiendo?.let { campo ->
        val actual = (if (campo == "desde") draft.desde else draft.hasta)
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: hoy
        AppDatePickerDialog(
            initialDate = actual,
            maxDate = hoy,
            onDismiss = { eligiendo = null },
            onConfirm = { fecha ->
                eligiendo = null
                onUpdateDraft(if (campo == "desde") draft.copy(desde = fecha.toString()) else draft.copy(hasta = fecha.toString()))
            },
        )
    }
}

// ─── Preview ────────────────────────────────────────────────────────────────

@Preview(name = "Filtros de gastos", widthDp = 640, heightDp = 720)
@Composable
private fun GastoFiltroDialogPreview() {
    // The sample draft has a status and a date range but no classification. The title therefore
    // reads "2 filtros activos", and the account section shows its hint even though both sample
    // classifications carry accounts.
    TiendaAppSaaSTheme {
        GastoFiltroDialog(
            draft = GastoFiltroDraft(estado = EstadoGasto.REGISTRADO, desde = "2026-07-01", hasta = "2026-07-30"),
            hoy = kotlinx.datetime.LocalDate(2026, 7, 30),
            clasificaciones = listOf(
                ClasificacionCuentasGastoResponse(2, clasificacionNombre = "Operativo", cuentas = listOf(CuentaContableGastoItem(2007, "Operativo - General"))),
                ClasificacionCuentasGastoResponse(1, clasificacionNombre = "Costos", cuentas = listOf(CuentaContableGastoItem(1, "Costo de Ventas"))),
            ),
            isCargandoCuentas = false,
            cuentasError = null,
            onUpdateDraft = {},
            onReintentarCuentas = {},
            onAplicar = {},
            onLimpiar = {},
            onDismiss = {},
        )
    }
}
