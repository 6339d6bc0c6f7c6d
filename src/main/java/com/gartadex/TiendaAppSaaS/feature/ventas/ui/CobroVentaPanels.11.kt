package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Selector de fuente de pago para el cobro de un abono. */
@Composable
fun FuenteSelectorAbonoDialog(
    fuentes: List<FuenteCobroItemResponse>,
    isLoading: Boolean,
    seleccionada: FuenteCobroItemResponse?,
    onSelect: (FuenteCobroItemResponse) -> Unit,
    onDismiss: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    var query by remember { mutableStateOf("") }
    val foco = remember { FocusRequester() }
    LaunchedEffect(isLoading) {
        // Runs again each time isLoading changes, so the search field takes focus once loading
        // ends. runCatching keeps a focus request that fails, such as one made before the field is
        // attached, from crashing the dialog.
        if (!isLoading) runCatching { foco.requestFocus() }
    }
    // Recomputed when the list or the query changes. A query that is empty after trimming shows
    // every source. Otherwise a source matches if its name contains the query, ignoring case, or
    // its id's digits do: "12" matches id 112.
    val filtradas by remember(fuentes, query) {
        derivedStateOf {
            val q = query.trim()
            if (q.isEmpty()) fuentes
            else fuentes.filter { f ->
                f.nombre.contains(q, ignoreCase = true) ||
                    f.id.toString().contains(q)
            }
        }
    }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .heightIn(max = Dimens.dialogMaxHeight)
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    "Seleccionar fuente de pago",
                    modifier = Modifier.weight(1f),
                    color = cs.onSurface,
                    style = ty.titleLarge
                )
                AppTextButton(onClick = onDismiss) {
                    AppText("Cerrar")
                }
            }
            AppTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().focusRequester(foco),
                placeholder = "Buscar por nombre…",
                leadingIcon = {
                    Icon(
                        Icons.Filled.Search,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.iconSizeSmall),
                        tint = cs.onSurfaceVariant
                    )
                }
            )
            // While loading, the spinner replaces the list even if earlier results are still
            // present.
            if (isLoading) {
                Box(
                    Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
                    contentAlignment = Alignment.Center
                ) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(Dimens.progressSize),
                        strokeWidth = Dimens.progressStroke
                    )
                }
            } else if (filtradas.isEmpty()) {
                // A blank query here means the list itself is empty. Otherwise the query is echoed
                // as typed, untrimmed.
                AppText(
                    if (query.isBlank()) "No hay fuentes configuradas para este tipo de pago."
                    else "Sin resultados para \"$query\".",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall
                )
            } else {
                // Weight lets the list take the height left under the capped dialog and scroll,
                // instead of pushing the header and field out.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The id is the item key, so ids must be unique within fuentes, since
                    // LazyColumn rejects duplicate keys.
                    items(
                        items = filtradas,
                        key = { it.id }
                    ) { f ->
                        val sel = seleccionada?.id == f.id
                        // Selection is compared by id rather than by instance, so the highlight
                        // stays on a reloaded list. Tapping only reports the choice, and closing
                        // the dialog is left to the caller.
                        Card(
                            Modifier.fillMaxWidth(),
                            onClick = { onSelect(f) },
                            shape = RoundedCornerShape(Dimens.spaceSmall),
                            colors = CardDefaults.cardColors(
                                containerColor = if (sel)
                                    cs.primaryContainer.copy(alpha = 0.6f)
                                else cs.surfaceVariant.copy(alpha = 0.4f)
                            )
                        ) {
                            Column(Modifier.padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceCellVertical)) {
                                AppText(f.nombre, color = cs.onSurface, style = ty.bodySmall)
                                AppText(
                                    formatFuenteCobroMeta(f),
                                    color = cs.onSurfaceVariant,
                                    style = ty.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
