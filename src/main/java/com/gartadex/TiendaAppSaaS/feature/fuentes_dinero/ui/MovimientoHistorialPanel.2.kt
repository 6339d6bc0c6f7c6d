package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTextTokens
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTokens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckboxRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogActions
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.EntityListSkeleton
import com.gartadex.TiendaAppSaaS.ui.common.components.Section
import kotlinx.datetime.LocalDate

/** Abreviaturas de los meses, en minúsculas. */
private val MESES_CORTOS = listOf(
    "ene",
    "feb",
    "mar",
    "abr",
    "may",
    "jun",
    "jul",
    "ago",
    "sep",
    "oct",
    "nov",
    "dic",
)

/** Formatea una fecha ISO `yyyy-MM-dd` como «2 may». */
private fun fechaCorta(iso: String): String {
    // An unparseable string comes back unchanged instead of throwing, so a bad date still shows as
    // its raw text.
    val f = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
    // The month ordinal is zero-based, so it indexes the 12-entry list directly: May has ordinal
    // 4, which gives "may".
    return "${f.day} ${MESES_CORTOS[f.month.ordinal]}"
}

/**
 * Each end falls back on its own, so one bad date leaves the other end formatted.
 */
private fun rangoEtiqueta(desde: String, hasta: String): String =
    "${fechaCorta(desde)} – ${fechaCorta(hasta)}"

/** Selección de orígenes del filtro. */
@Composable
fun MovimientoFiltroDialog(
    draft: Set<OrigenFiltro>,
    aplicados: Set<OrigenFiltro>,
    onToggle: (OrigenFiltro) -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Apply stays enabled with an empty draft while a filter is applied, so applying an empty set
    // can clear it. It is disabled only when both sets are empty.
    val puedeAplicar = draft.isNotEmpty() || aplicados.isNotEmpty()
    AppDialog(
        onDismissRequest = onDismiss,
    ) {
        Section(
            title = "Tipo de movimiento",
            compact = true,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row {
                // An empty draft means no restriction, so it reads as all types rather than zero
                // selected.
                AppText(
                    text = if (draft.isEmpty()) "Todos los tipos" else "${draft.size} seleccionado(s)",
                    style = AppTextTokens.body2,
                    color = cs.onSurface,
                    modifier = Modifier.weight(1f),
                )
                if (draft.isNotEmpty()) {
                    AppTextButton(text = "Limpiar", onClick = onLimpiar)
                }
            }
            Spacer(Modifier.height(6.dp))
            val scrollFiltro = rememberScrollState()
            // The height is capped at 360 dp and the list scrolls, so a long list cannot push the
            // action buttons out of the dialog.
            Column(
                modifier = Modifier
                    .heightIn(max = 360.dp)
                    .verticalScroll(scrollFiltro),
            ) {
                // Rows follow the enum's declaration order, whatever order the draft set holds.
                OrigenFiltro.entries.forEach { origen ->
                    AppCheckboxRow(
                        checked = origen in draft,
                        onCheckedChange = { onToggle(origen) },
                        label = origen.descripcion,
                        description = origen.grupo,
                    )
                }
            }
        }
        Spacer(Modifier.height(AppTokens.Spacing.lg))
        AppDialogActions(
            confirmLabel = "Aplicar",
            onConfirm = onAplicar,
            dismissLabel = "Cancelar",
            onDismiss = onDismiss,
            confirmEnabled = puedeAplicar,
        )
    }
}

/**
 * Diálogo para capturar el motivo de la anulación de un movimiento.
 */
@Composable
fun AnularMovimientoDialog(
    state: AnularMovimientoState,
    onMotivo: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The lambda is keyed on state, so it always reads the current isSubmitting flag. A dismiss
    // request is dropped while the request is in flight.
    val descartar = remember(state, onDismiss) {
        { if (!state.isSubmitting) onDismiss() }
    }
    // Tapping outside and pressing back are also blocked during submission, so the dialog cannot
    // close halfway through.
    AppDialog(
        onDismissRequest = descartar,
        confirmDismissOnOutside = !state.isSubmitting,
        confirmDismissOnBack = !state.isSubmitting,
    ) {
        Icon(
            imageVector = AppIcons.warning,
            contentDescription = null,
            tint = cs.error,
        )
        Spacer(Modifier.height(6.dp))
        AppText("¿Anular este movimiento?", style = AppTextTokens.dialogTitle, color = cs.onSurface)
        Spacer(Modifier.height(AppTokens.Spacing.sm))
        AppText(
            text = "Se crearán movimientos compensatorios (no se borra nada) y quedará registro de quién lo anuló.",
            style = AppTextTokens.body2,
            color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.height(AppTokens.Spacing.md))
        AppOutlinedTextField(
            label = "Motivo de la anulación",
            value = state.motivo,
            onValueChange = onMotivo,
            enabled = !state.isSubmitting,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            imeAction = ImeAction.Done,
            onImeAction = { if (!state.isSubmitting) onConfirmar() },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(14.dp))
        AppDialogActions(
            confirmLabel = "Anular",
            onConfirm = onConfirmar,
            dismissLabel = "Cancelar",
            onDismiss = onDismiss,
            confirmEnabled = !state.isSubmitting,
        )
    }
}

/**
 * Both previews only render skeleton placeholders inside a tinted surface.
 */
@Preview(name = "Historial de movimientos", widthDp = 560, heightDp = 900)
@Composable
private fun MovimientoHistorialPreview() {
    TiendaAppSaaSTheme {
        Box(modifier = Modifier.padding(AppTokens.Spacing.sm)) {
            Surface(
                color = AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(AppTokens.Spacing.sm)) {
                    EntityListSkeleton(itemCount = 8, withSearch = true)
                }
            }
        }
    }
}

@Preview(name = "Filtro del historial", widthDp = 640, heightDp = 420)
@Composable
private fun MovimientoFiltroPreview() {
    TiendaAppSaaSTheme {
        Box(modifier = Modifier.padding(AppTokens.Spacing.sm)) {
            Surface(
                color = AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(AppTokens.Spacing.sm)) {
                    EntityListSkeleton(itemCount = 3, withSearch = false)
                }
            }
        }
    }
}
