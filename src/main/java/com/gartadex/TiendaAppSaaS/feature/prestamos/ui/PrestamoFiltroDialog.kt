/*
 * Renders the advanced loan-filter dialog as a stateless editor of a PrestamoFiltroDraft. Each
 * chip or button builds a new draft, through copy or conContraparteTipo, and hands it to
 * onUpdateDraft, so the caller holds the draft and recomposes the dialog with it. Only the date
 * section keeps local UI state: whether custom mode is on, and which date picker is open.
 * Applying, clearing and dismissing go straight to the caller's callbacks. Picking a specific
 * counterparty is also handed to the caller through onAbrirSelectorContraparte, and the dialog
 * only shows the chosen name or lets the user remove it.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

import kotlinx.datetime.LocalDate

/**
 * Dialog "Filtros avanzados" de préstamos: tipo, estado de pago, contraparte
 * (tipo y contraparte específica) y fecha del préstamo con atajos de rango o
 * rango personalizado.
 */
@Composable
fun PrestamoFiltroDialog(
    draft: PrestamoFiltroDraft,
    hoy: LocalDate,
    habiaFiltrosAplicados: Boolean,
    onUpdateDraft: (PrestamoFiltroDraft) -> Unit,
    onAbrirSelectorContraparte: () -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Colors are read once from the theme and reused by the header, the Limpiar button and the
    // counter text.
    val colors = AppTheme.colorScheme
    // Counts one point for each criterion that is set, and the date counts once whether desde,
    // hasta or both are set. For example, tipo = COBRAR with only hasta set gives 2, and adding
    // desde still gives 2. contraparteId is not counted, so a draft with only a specific
    // counterparty gives 0.
    val filtrosActivosCount = listOfNotNull(
        draft.tipo,
        draft.estadoPago,
        draft.contraparteTipo,
        draft.desde ?: draft.hasta,
    ).size
    // hayFiltros drives both the Limpiar button and part of the Aplicar enablement. It is false
    // when the only thing chosen is a specific counterparty.
    val hayFiltros = filtrosActivosCount > 0

    // The column is capped at dialogMaxHeight, so tall content must fit through the weighted
    // scroll area below instead of growing the dialog.
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.largeDialogWidth) {
        Column(
            modifier = Modifier
                .padding(Dimens.dialogContentPadding)
                .heightIn(max = Dimens.dialogMaxHeight),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    imageVector = AppIcons.filterList,
                    contentDescription = null,
                    tint = colors.primary,
                )
                // The weighted title column takes the free width, which pushes Limpiar to the end
                // of the header row.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = "Filtros avanzados",
                        color = colors.onSurface,
                        style = AppTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    // Singular and plural forms are built from the count: 1 gives "1 filtro
                    // activo" and 3 gives "3 filtros activos".
                    if (filtrosActivosCount > 0) {
                        AppText(
                            text = "$filtrosActivosCount filtro${if (filtrosActivosCount == 1) "" else "s"} activo${if (filtrosActivosCount == 1) "" else "s"}",
                            color = colors.primary,
                            style = AppTheme.typography.labelSmall,
                        )
                    }
                }
                // Limpiar appears only when at least one counted criterion is set. It calls
                // onLimpiar and does not change the draft itself.
                if (hayFiltros) {
                    AppTextButton(onClick = onLimpiar) {
                        AppIcon(
                            imageVector = AppIcons.close,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.smallIconSize),
                            tint = colors.onSurfaceVariant,
                        )
                        AppText("Limpiar", color = colors.onSurfaceVariant)
                    }
                }
            }

            // With weight(1f, fill = false) inside the height-capped column, the sections take
            // only the space they need up to what remains. They scroll beyond that, so the header
            // and the action row stay visible.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                Seccion(titulo = "Tipo") {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        Chip(
                            selected = draft.tipo == null,
                            label = "Todos",
                            onClick = { onUpdateDraft(draft.copy(tipo = null)) },
                        )
                        Chip(
                            selected = draft.tipo == TipoPrestamo.COBRAR,
                            label = "Me deben",
                            onClick = { onUpdateDraft(draft.copy(tipo = TipoPrestamo.COBRAR)) },
                        )
                        Chip(
                            selected = draft.tipo == TipoPrestamo.PAGAR,
                            label = "Yo debo",
                            onClick = { onUpdateDraft(draft.copy(tipo = TipoPrestamo.PAGAR)) },
                        )
                    }
                }

                Seccion(titulo = "Estado de pago") {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        Chip(
                            selected = draft.estadoPago == null,
                            label = "Todos",
                            onClick = { onUpdateDraft(draft.copy(estadoPago = null)) },
                        )
                        // One chip is drawn per EstadoPagoPrestamo entry, in enum order, each
                        // labelled with its own label.
                        EstadoPagoPrestamo.entries.forEach { estado ->
                            Chip(
                                selected = draft.estadoPago == estado,
                                label = estado.label,
                                // Elegir un estado concreto también desactiva el criterio booleano del borrador.
                                onClick = { onUpdateDraft(draft.copy(draft.tipo, estado, false)) },
                            )
                        }
                    }
                }

                // The chips set or clear the counterparty type through conContraparteTipo instead
                // of a plain copy. The specific-counterparty row sits below them in the same
                // section.
                Seccion(titulo = "Contraparte") {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        Chip(
                            selected = draft.contraparteTipo == null,
                            label = "Todas",
                            onClick = { onUpdateDraft(draft.conContraparteTipo(null)) },
                        )
                        // Chips follow ContraparteTipo.ordenUi, not the enum's declaration order.
                        ContraparteTipo.ordenUi.forEach { tipo ->
                            Chip(
                                selected = draft.contraparteTipo == tipo,
                                label = tipo.label,
                                onClick = { onUpdateDraft(draft.conContraparteTipo(tipo)) },
                            )
                        }
                    }
                    // Passing null for onQuitar hides the remove button. It is therefore offered
                    // only when a contraparteId exists, and using it clears both the id and the
                    // displayed name together.
                    ContraparteEspecifica(
                        nombre = draft.contraparteNombre,
                        onAbrir = onAbrirSelectorContraparte,
                        onQuitar = if (draft.contraparteId != null) {
                            { onUpdateDraft(draft.copy(contraparteId = null, contraparteNombre = null)) }
                        } else null,
                    )
                }

                // The date section gets the same draft and callback, and it works out which range
                // shortcut is active from hoy.
                SeccionFecha(draft = draft, hoy = hoy, onUpdateDraft = onUpdateDraft)
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                // Aplicar is enabled whenever the draft has counted filters or a specific
                // counterparty. It also stays enabled for an empty draft when
                // habiaFiltrosAplicados is true, so applying an emptied draft remains possible
                // after filters had been applied.
                AppButton(
                    onClick = onAplicar,
                    enabled = hayFiltros || draft.contraparteId != null || habiaFiltrosAplicados,
                ) {
                    AppText(if (filtrosActivosCount > 0) "Aplicar filtros ($filtrosActivosCount)" else "Aplicar filtros")
                }
            }
        }
    }
}

/**
 * Wraps a titled group of controls. The content lambda runs in ColumnScope, so callers stack their
 * rows under the title with the same spacing.
 */
@Composable
private fun Seccion(
    titulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            text = titulo,
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        content()
    }
}

/**
 * Thin wrapper that puts a plain AppText label inside AppFilterChip, so every chip in the dialog
 * looks the same.
 */
@Composable
private fun Chip(
    selected: Boolean,
    label: String,
    onClick: () -> Unit,
) {
    AppFilterChip(
        selected = selected,
        onClick = onClick,
        label = { AppText(label) },
    )
}

/**
 * Whole-row click target that opens the counterparty selector. The optional nested close button
 * lets the user remove the selection without opening the selector.
 */
@Composable
private fun ContraparteEspecifica(
    nombre: String?,
    onAbrir: () -> Unit,
    onQuitar: (() -> Unit)?,
) {
    val colors = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = "Contraparte específica",
            color = colors.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
        )
        // clip comes before background and clickable, so both the fill and the click ripple follow
        // the small shape. The border is drawn with that same shape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(colors.surface)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover()
                .desktopPointer()
                .clickable(onClick = onAbrir)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                imageVector = AppIcons.person,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = colors.onSurfaceVariant,
            )
            // With no name the row shows "Cualquiera" in the dimmer variant color. Long names are
            // cut to one line with an ellipsis so the trailing icons stay in place.
            AppText(
                text = nombre ?: "Cualquiera",
                modifier = Modifier.weight(1f),
                color = if (nombre == null) colors.onSurfaceVariant else colors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            // The remove button is nested inside the clickable row, so its own onClick handles the
            // tap instead of opening the selector.
            if (onQuitar != null) {
                AppTooltip("Quitar") {
                    AppIconButton(onClick = onQuitar) {
                        AppIcon(
                            imageVector = AppIcons.close,
                            contentDescription = "Quitar",
                            modifier = Modifier.size(Dimens.smallIconSize),
                            tint = colors.onSurfaceVariant,
                        )
                    }
                }
            }
            AppIcon(
                imageVector = AppIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = colors.onSurfaceVariant,
            )
        }
    }
}

/**
 * Date filter: range shortcuts from RangoFecha plus a custom mode with separate desde and hasta
 * pickers. Dates are stored in the draft as strings.
 */
@Composable
private fun SeccionFecha(
    draft: PrestamoFiltroDraft,
    hoy: LocalDate,
    onUpdateDraft: (PrestamoFiltroDraft) -> Unit,
) {
    // The active shortcut is the first RangoFecha whose pair computed for hoy equals (desde,
    // hasta) exactly. Any other pair leaves rangoActivo null.
    val rangoActivo = RangoFecha.entries.firstOrNull { rango ->
        rango.fechas(hoy) == (draft.desde to draft.hasta)
    }
    // Seeded only on first composition: custom mode starts on when some date is set that matches
    // no shortcut. Later draft changes do not recompute it.
    var personalizado by remember {
        mutableStateOf(rangoActivo == null && (draft.desde != null || draft.hasta != null))
    }
    // Holds "desde", "hasta" or null. A non-null value shows the date picker for that field below.
    var eligiendo by remember { mutableStateOf<String?>(null) }

    Seccion(titulo = "Fecha del préstamo") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            RangoFecha.entries.forEach { rango ->
                val seleccionado = !personalizado && rangoActivo == rango
                Chip(
                    selected = seleccionado,
                    label = rango.label,
                    onClick = {
                        if (rangoActivo == rango && !personalizado) {
                            onUpdateDraft(draft.copy(desde = null, hasta = null))
                        } else {
                            personalizado = false
                            val (desde, hasta) = rango.fechas(hoy)
                            onUpdateDraft(draft.copy(desde = desde, hasta = hasta))
                        }
                    },
                )
            }
            // Turning custom mode on keeps the current dates. Turning it off clears both dates,
            // which also clears any shortcut match.
            Chip(
                selected = personalizado,
                label = "Personalizado",
                onClick = {
                    personalizado = !personalizado
                    if (!personalizado) onUpdateDraft(draft.copy(desde = null, hasta = null))
                },
            )
        }
        // The two picker buttons are shown only in custom mode. Each one only records which field
        // is being edited.
        if (personalizado) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppToolbarButton(
                    onClick = { eligiendo = "desde" },
                    description = "Desde ${draft.desde?.let(::fechaSoloDia) ?: "Sin límite"}",
                    label = "Desde",
                    showLabel = true,
                )
                AppToolbarButton(
                    onClick = { eligiendo = "hasta" },
                    description = "Hasta ${draft.hasta?.let(::fechaSoloDia) ?: "Sin límite"}",
                    label = "Hasta",
                    showLabel = true,
                )
            }
        }
    }

    // The picker starts at the stored date when it parses as a LocalDate. A null or unparseable
    // value falls back to hoy.
    eligiendo?.let { campo ->
        val inicial = (if (campo == "desde") draft.desde else draft.hasta)
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: hoy
        // maxDate = hoy blocks future dates. Confirming closes the picker and stores the date's
        // ISO text (yyyy-MM-dd) in the chosen field, leaving the other end unchanged.
        AppDatePickerDialog(
            initialDate = inicial,
            maxDate = hoy,
            onDismiss = { eligiendo = null },
            onConfirm = { fecha ->
                eligiendo = null
                onUpdateDraft(
                    if (campo == "desde") draft.copy(desde = fecha.toString())
                    else draft.copy(hasta = fecha.toString()),
                )
            },
        )
    }
}

@Preview(name = "Filtros de préstamos", widthDp = 640, heightDp = 760)
@Composable
private fun PrestamoFiltroDialogPreview() {
    TiendaAppSaaSTheme {
    }
}
