package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import kotlinx.coroutines.android.awaitFrame

/**
 * Selector de proveedor reutilizable (diálogo).
 * Muestra una lista buscable; "(Todos los proveedores)" = sin filtro.
 * @param proveedores   Lista de proveedores disponibles para filtro.
 * @param proveedorIdActual  ID del proveedor actualmente seleccionado.
 * @param cargando      Si los proveedores están siendo cargados (muestra spinner).
 * @param error         Mensaje de error opcional.
 * @param onSeleccionar Callback con el proveedor seleccionado (null = ninguno).
 * @param onRecargar    Callback para reintentar.
 * @param onDismiss     Cerrar sin cambiar.
 */
@Composable
private fun ProveedorSelectorDialog(
    proveedores    : List<Proveedor>,
    proveedorIdActual : Long?,
    cargando       : Boolean,
    error          : String?,
    onSeleccionar  : (Long?) -> Unit,
    onRecargar     : () -> Unit,
    onDismiss      : () -> Unit
) {
    val queryState  = remember { mutableStateOf("") }
    val listState   = rememberLazyListState()
    val focoBusqueda = remember { FocusRequester() }
    val focoState   = remember { mutableStateOf(0) }

    LaunchedEffect(proveedorIdActual, proveedores) {
        focoState.value = 0
        val idx = proveedores.indexOfFirst { it.id == proveedorIdActual }
        if (idx > 0) listState.scrollToItem(idx)
        // awaitFrame lets the search field attach before focus is requested. runCatching swallows
        // the exception requestFocus throws when the field is not attached yet.
        runCatching { awaitFrame(); focoBusqueda.requestFocus() }
    }

    val cs = AppTheme.colors
    // Recomputed only when the list or the query text changes. The query is trimmed and
    // lowercased, and a blank query returns the full list. A supplier with a null NIT can match
    // only by razonSocial.
    val filtrados = remember(proveedores, queryState.value) {
        val q = queryState.value.trim().lowercase()
        if (q.isEmpty()) proveedores
        else proveedores.filter { p ->
            p.razonSocial.lowercase().contains(q) ||
                    p.nit?.lowercase()?.contains(q) == true
        }
    }


    AppDialog(
        onDismiss    = onDismiss,
        widthFraction = 0.5f,
    ) {
        // A preview handler sees keys before the focused search field does, so arrows and Enter
        // work while typing. It is re-created when filtrados changes so that Enter resolves
        // against the current results.
        Column(
            modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            .onPreviewKeyEvent(
                remember(filtrados, focoState, onSeleccionar) {
                    { event: KeyEvent ->
                        // Navegación con teclado: 0 = "(Todos los proveedores)", 1..n = filtrados
                        if (event.type != KeyEventType.KeyDown) false
                        else when (event.key) {
                            Key.DirectionDown -> {
                                // The cursor range is 0..filtrados.size. With 3 results the
                                // maximum is 3, which is the third supplier. The cursor is not
                                // clamped again when a new query shrinks the list.
                                focoState.value = (focoState.value + 1).coerceAtMost(filtrados.size)
                                true
                            }
                            Key.DirectionUp -> {
                                focoState.value = (focoState.value - 1).coerceAtLeast(0)
                                true
                            }
                            Key.Enter -> {
                                // Cursor 0 means no filter (null). Cursor i maps to filtrados[i -
                                // 1]. An index that is out of range after filtering selects
                                // nothing.
                                if (focoState.value == 0) onSeleccionar(null)
                                else filtrados.getOrNull(focoState.value - 1)?.let { onSeleccionar(it.id) }
                                // Enter is always consumed, even when nothing was selected, so the
                                // text field never receives it.
                                true
                            }
                            else -> false
                        }
                    }
                }
            ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {

            Row(
                verticalAlignment    = Alignment.CenterVertically
            ) {
                AppText(
                    text     = "Seleccionar proveedor",
                    modifier = Modifier.weight(1f),
                    color    = cs.onSurface,
                    style    = AppTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // Disabled while loading so a reload cannot be triggered twice at once.
                AppToolbarButton(
                    text    = "Recargar",
                    icon    = AppIcons.refresh,
                    onClick = onRecargar,
                    enabled = !cargando,
                )
                AppIconButton(onClick = onDismiss) {
                    AppIcon(AppIcons.close, null, tint = cs.onSurface)
                }
            }

            // Búsqueda
            AppTextField(
                value         = queryState.value,
                onValueChange = { queryState.value = it },
                placeholder   = "Buscar por nombre o NIT…",
                leadingIcon   = { AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant) },
                modifier      = Modifier.fillMaxWidth()
                    .focusRequester(focoBusqueda)
            )

            // Lista de proveedores
            Box(
                modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp, max = 360.dp)
            ) {
                // Error and spinner replace the list only when nothing is loaded yet. A failed or
                // ongoing reload keeps the existing suppliers visible. The error takes precedence
                // over the spinner.
                when {
                    error != null && proveedores.isEmpty() -> ErrorSeccionView(
                        message   = error,
                        onRetry   = onRecargar,
                        isLoading = cargando
                    )
                    cargando && proveedores.isEmpty() -> Box(
                        Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
                        contentAlignment = Alignment.Center
                    ) { AppCircularProgressIndicator() }

                    filtrados.isEmpty() -> AppText(
                        text  = if (queryState.value.isBlank()) "No hay proveedores registrados."
                        else "Sin resultados para \"${queryState.value}\".",
                        style    = AppTheme.typography.bodyMedium,
                        color    = cs.onSurfaceVariant,
                        modifier = Modifier.padding(vertical = Dimens.spaceLarge)
                    )

                    else -> LazyColumn(
                        state = listState
                    ) {
                        // opción "Ninguno / todos"
                        item {
                            ProveedorItemRow(
                                label    = "(Todos los proveedores)",
                                subtitle = null,
                                selected = proveedorIdActual == null,
                                enabled  = true,
                                onClick  = { onSeleccionar(null) }
                            )
                        }

                        // Supplier ids are used as lazy keys, so they must be unique within
                        // filtrados.
                        items(filtrados, key = { it.id }) { proveedor ->
                            ProveedorItemRow(
                                label    = proveedor.razonSocial,
                                subtitle = proveedor.nit?.let { "NIT $it" },
                                selected = proveedor.id == proveedorIdActual,
                                enabled  = true,
                                onClick  = { onSeleccionar(proveedor.id) }
                            )
                        }
                    }
                }
            }
        }
    }
}
