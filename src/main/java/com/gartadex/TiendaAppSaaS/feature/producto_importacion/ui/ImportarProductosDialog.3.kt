package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCardVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// ── Pasos del flujo ───────────────────────────────────────────────────────────

@Composable
private fun Pasos(state: ImportacionCatalogoUiState, onIr: (PasoImportacion) -> Unit) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh)
            .padding(Dimens.segmentedControlPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.segmentedControlPadding),
    ) {
        // Tabs follow enum declaration order. That order also sets the number shown in each badge.
        PasoImportacion.entries.forEach { paso ->
            val actual = paso == state.paso
            // ARCHIVO is always reachable. Every other step needs a loaded file, and steps after
            // COLUMNAS also need `faltanRequeridos` to be empty. The `<=` compares enum
            // declaration order, so reordering `PasoImportacion` changes which steps unlock.
            val habilitado =
                paso == PasoImportacion.ARCHIVO ||
                        (state.hayArchivo &&
                                (paso <= PasoImportacion.COLUMNAS || state.faltanRequeridos.isEmpty()))
            // Steps declared before the current one count as done. This relies on the entries
            // being declared in flow order, like the `<=` check above.
            val completado = paso < state.paso
            // Hover y click comparten la misma fuente de interacción. onClick se memoiza por paso.
            val segInteraction = remember { MutableInteractionSource() }
            // Disabled steps stay visible at reduced opacity. Hover and click are both turned off,
            // so they cannot be reached.
            Row(
                modifier = Modifier
                    .height(Dimens.minimumInteractiveSize)
                    .clip(AppTheme.shapes.medium)
                    .background(if (actual) cs.surface else Color.Transparent)
                    .alpha(if (habilitado) 1f else 0.45f)
                    .appHover(
                        enabled = habilitado,
                        interactionSource = segInteraction,
                        hoverShape = AppTheme.shapes.medium,
                    )
                    .clickable(
                        interactionSource = segInteraction,
                        indication = null,
                        enabled = habilitado,
                        role = Role.Tab,
                        onClick = remember(paso, onIr) { { onIr(paso) } },
                    )
                    .padding(
                        start = Dimens.spaceMedium,
                        end = Dimens.spaceLarge,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // `actual` is tested first. A step is never both current and done, because `paso <
                // state.paso` is false when they are equal.
                Box(
                    modifier = Modifier.size(20.dp).clip(AppTheme.badgeShape)
                        .background(
                            when {
                                actual -> cs.primary
                                completado -> cs.primary.copy(alpha = 0.14f)
                                else -> cs.surfaceContainerHighest
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Done steps show a check instead of a number. Other steps show their 1-based
                    // position, so the first entry reads "1".
                    if (completado) AppIcon(AppIcons.check, null, Modifier.size(13.dp), tint = cs.primary)
                    else AppText(
                        "${paso.ordinal + 1}", style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
                        color = if (actual) cs.onPrimary else cs.onSurfaceVariant,
                    )
                }
                AppText(
                    paso.titulo, style = AppTheme.typography.labelLarge, maxLines = 1,
                    color = if (actual) cs.onSurface else cs.onSurfaceVariant,
                    fontWeight = if (actual) FontWeight.SemiBold else FontWeight.Medium,
                )
            }
        }
    }
}

// ── Paso 1 · Archivo ──────────────────────────────────────────────────────────

@Composable
private fun PasoArchivo(
    state: ImportacionCatalogoUiState,
    onElegir: () -> Unit,
    onFormato: (FormatoArchivo) -> Unit,
    viewModel: ImportacionCatalogoViewModel?,
) {
    val cs = AppTheme.colorScheme
    // Whether the template dialog is open is kept only in this composable. It resets to closed
    // whenever the step leaves composition.
    var mostrarModelo by remember { androidx.compose.runtime.mutableStateOf(false) }
    Column(
        modifier = Modifier.widthIn(max = 560.dp).padding(vertical = Dimens.spaceXLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The whole card opens the file picker, the same as the button below. Both are disabled
        // while `procesando` so a second read cannot start during the current one.
        AppCard(
            modifier = Modifier.fillMaxWidth().clickable(enabled = !state.procesando, onClick = onElegir),
            variant = AppCardVariant.Outlined,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(Dimens.spaceXLarge),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier.size(Dimens.iconHero).clip(AppTheme.shapes.large)
                        .background(cs.primary.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) { AppIcon(AppIcons.upload, null, Modifier.size(Dimens.iconXLarge), tint = cs.primary) }
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXSmall)) {
                    AppText(
                        "Selecciona tu archivo de catálogo",
                        style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface,
                    )
                    // The limit is read from state, so the text always matches the value the state
                    // holds.
                    AppText(
                        "Formatos aceptados: CSV, XLSX / XLS o Google Sheets. En Google Sheets usa " +
                                "Archivo ▸ Descargar ▸ … para exportarlo, luego impórtalo aquí. Máximo ${state.limite} productos a la vez.",
                        style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The label switches to "Leyendo…" while a file is being read, telling the
                        // user why the button is disabled.
                        AppButton(
                            text = if (state.procesando) "Leyendo…" else "Examinar…",
                            leadingIcon = AppIcons.upload,
                            onClick = onElegir, enabled = !state.procesando,
                        )
                        // "Buscador de códigos": acceso rápido desde el paso 1 sin importar un archivo.
                        if (viewModel != null) {
                            Spacer(Modifier.width(Dimens.spaceMedium))
                            // The code lookup needs the view model. When it is null the button is
                            // not shown at all.
                            AppButton(
                                text = "Buscador de códigos",
                                leadingIcon = AppIcons.search,
                                variant = AppButtonVariant.Tonal,
                                onClick = { viewModel.lookup.abrir() },
                                enabled = !state.procesando,
                            )
                        }
                    }
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
            AppText("¿Aún no tienes el archivo?", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
            AppTextButton(
                text = "Descargar modelo",
                leadingIcon = AppIcons.filePlus,
                onClick = { mostrarModelo = true },
            )
        }
        if (mostrarModelo) {
            // The dialog closes before the download is requested. With no view model the dialog
            // still closes, but no download happens.
            DescargarModeloDialog(
                onDismiss   = { mostrarModelo = false },
                onDescargar = { formato ->
                    mostrarModelo = false
                    viewModel?.descargarModelo(formato)
                },
            )
        }

        // Formatos aceptados: cada uno visible en una chip.
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            FORMATOS.forEach {
                // A chip is marked selected only when it equals `state.formato`. Choosing one only
                // reports the format through `onFormato`; the chip reflects it once state updates.
                AppChip(label = it.etiqueta, selected = state.formato == it, onClick = { onFormato(it) })
            }
        }
        AppText(
            "Tip: exporta tu inventario del sistema anterior a CSV o Excel. La app detecta las columnas automaticamente.",
            style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant,
        )
    }
}
