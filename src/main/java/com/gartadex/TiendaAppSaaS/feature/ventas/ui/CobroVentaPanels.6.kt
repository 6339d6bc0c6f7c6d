package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonStyle
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Composable
fun FuenteSelectorAbonoDialog(
    items: List<FuenteCobroItemResponse>,
    isLoading: Boolean,
    seleccionada: FuenteCobroItemResponse?,
    onSelect: (FuenteCobroItemResponse) -> Unit,
    onDismiss: () -> Unit,
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    val query = remember { mutableStateOf("") }
    val q = query.value
    val filtradas =
        remember(items, q) {
            // A blank query (including only spaces) shows every item. Otherwise the trimmed query
            // is matched case-insensitively anywhere in the name, so "  caja " matches "Caja
            // Central".
            if (q.isBlank()) items else items.filter { it.nombre.contains(q.trim(), ignoreCase = true) }
        }
    
    // Focus the search field when the dialog opens
    val searchFocusRequester = remember { FocusRequester() }
    
    LaunchedEffect(Unit) {
        // Runs once when the dialog enters composition and isn't retried when isLoading changes.
        // runCatching keeps a failed focus request from crashing the dialog.
        runCatching { searchFocusRequester.requestFocus() }
    }

    AppDialog(onDismiss, width = Dimens.largeDialogWidth) {
        Column(Modifier.fillMaxWidth()) {
            Text(
                "Seleccionar caja o cuenta",
                style = typography.titleLarge,
                color = colorScheme.onSurface,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Elige de donde entra o sale un pago recibido (misma logica que tablet/compras).",
                style = typography.bodyMedium,
                color = colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            AppTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth().focusRequester(searchFocusRequester),
                label = "Buscar",
                placeholder = "Nombre de caja o cuenta",
                singleLine = true,
                enabled = !isLoading,
            )
            Spacer(Modifier.height(12.dp))
            // Loading takes priority over the empty message, so no "no sources" text shows before
            // data arrives.
            if (isLoading) {
                Box(Modifier.fillMaxWidth().height(140.dp), contentAlignment = Alignment.Center) {
                    AppLoadingIndicator()
                }
            } else if (filtradas.isEmpty()) {
                Text(
                    text = if (query.value.isBlank()) "No hay fuentes disponibles para este negocio."
                    else "Ninguna fuente coincide con la busqueda.",
                    style = typography.bodySmall,
                    color = colorScheme.onSurfaceVariant,
                )
            } else {
                LazyColumn(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(max = 320.dp)
                            .semantics { collectionInfo = CollectionInfo(-1, -1) },
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Keying by id keeps rows stable while the filter changes. Ids must be unique,
                    // because duplicate keys make LazyColumn throw.
                    items(filtradas, key = { it.id }) { fuente ->
                        FuenteAbonoItem(
                            fuente = fuente,
                            selected = fuente.id == seleccionada?.id,
                            onClick = {
                                onSelect(fuente)
                                onDismiss()
                            },
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                AppButton("Cerrar", onClick = onDismiss, style = AppButtonStyle.Ghost)
            }
        }
    }
}

@Composable
internal fun FuenteAbonoItem(
    fuente: FuenteCobroItemResponse,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    // An operating cash box can only be used while its session is open
    val disabledOperativa = fuente.esCajaOperativa && !fuente.sesionActiva
    AppSelectableCard(
        selected = selected,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().alpha(if (disabledOperativa) 0.55f else 1f),
        enabled = !disabledOperativa,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    fuente.nombre,
                    style = typography.bodyMedium,
                    color = colorScheme.onSurface,
                )
                Text(
                    if (fuente.esCajaOperativa) "Caja operativa" else "Cuenta",
                    style = typography.bodySmall,
                    color = colorScheme.onSurfaceVariant,
                )
                if (disabledOperativa) {
                    Text(
                        "Abra sesion de caja para usar esta opcion.",
                        style = typography.labelSmall,
                        color = colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
