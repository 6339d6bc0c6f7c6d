package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectionRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorIndicacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

@Composable
private fun ColumnScope.ListaUnidades(
    state: ProductoUiState,
    puedeCrear: Boolean,
    seleccionadaId: Long?,
    titulo: String,
    busqueda: String,
    onBusqueda: (String) -> Unit,
    callbacks: UnidadMedidaCallbacks,
    onElegir: (UnidadMedidaComboResponse) -> Unit,
    onDismiss: () -> Unit,
    showConfirmButtons: Boolean,
    onNueva: () -> Unit,
) {
    val colores = AppTheme.colorScheme
    // A blank or all-space query keeps the full list. Otherwise the trimmed, lowercased query is
    // matched as a substring against any non-null nombre, abreviatura or codigoSistema, so "kg"
    // matches an abreviatura of "KG".
    val filtradas = remember(state.unidades, busqueda) {
        val q = busqueda.trim().lowercase()
        if (q.isEmpty()) state.unidades
        else state.unidades.filter { u ->
            listOfNotNull(u.nombre, u.abreviatura, u.codigoSistema)
                .any { it.lowercase().contains(q) }
        }
    }

    // Rebuilt whenever the filtered list changes, so the highlight goes back to the row of
    // seleccionadaId, or to row 0 when that id is not among the matches (indexOfFirst gives -1).
    var resaltada by remember(filtradas) {
        mutableStateOf(filtradas.indexOfFirst { it.id == seleccionadaId }.coerceAtLeast(0))
    }
    val lista = rememberLazyListState()
    val requester = remember { FocusRequester() }
    // Any exception from requesting focus is swallowed, so the selector still opens without
    // keyboard focus.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    // Keeps the highlighted row scrolled into view. This is skipped when there are no rows to
    // scroll to.
    LaunchedEffect(resaltada, filtradas) {
        if (filtradas.isNotEmpty()) mostrarItem(lista, resaltada)
    }

    // The id the Aceptar button uses. It starts at seleccionadaId and only changes through row
    // clicks in confirm mode.
    var marcadaId by remember { mutableStateOf(seleccionadaId) }
    AppSelectorEncabezado(
        icono   = AppIcons.straighten,
        titulo  = titulo,
        onClose = onDismiss,
    )

    // Buscador + crear inline.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        AppTextField(
            value         = busqueda,
            onValueChange = onBusqueda,
            placeholder   = "Buscar por nombre, abreviatura o código",
            leadingIcon   = { Icon(AppIcons.search, contentDescription = null) },
            modifier      = Modifier
                .weight(1f)
                .focusRequester(requester)
                .onPreviewKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when (ev.key) {
                        Key.DirectionDown -> {
                            // The empty check is needed because lastIndex is -1 on an empty list
                            // and would push the highlight below zero. With 3 rows, pressing Down
                            // on row 2 stays at 2.
                            if (filtradas.isNotEmpty()) resaltada = (resaltada + 1).coerceAtMost(filtradas.lastIndex)
                            true
                        }
                        Key.DirectionUp -> {
                            resaltada = (resaltada - 1).coerceAtLeast(0)
                            true
                        }
                        Key.Enter, Key.NumPadEnter -> {
                            // Enter chooses the highlighted row at once, even when confirm buttons
                            // are shown. getOrNull makes it a no-op on an empty list, and
                            // returning true consumes the key.
                            filtradas.getOrNull(resaltada)?.let { onElegir(it) }
                            true
                        }
                        else -> false
                    }
                },
        )
        if (puedeCrear) {
            AppSelectorBotonNuevo(
                descripcion = "Agregar unidad de medida",
                onClick = onNueva,
            )
        }
    }

    AppSelectorIndicacion("seleccione una unidad de medida")

    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Branch order matters: the error and the spinner only replace the list when nothing is
        // loaded, so reloading keeps existing rows on screen.
        when {
            state.unidadesError != null && state.unidades.isEmpty() -> {
                ErrorSeccionView(
                    mensaje    = state.unidadesError,
                    onRecargar = callbacks.onRecargar,
                    cargando   = state.unidadesCargando,
                    modifier   = Modifier.padding(Dimens.dialogContentPadding),
                )
            }
            state.unidadesCargando && state.unidades.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    AppCircularProgressIndicator(modifier = Modifier.size(24.dp))
                }
            }
            // Separates an empty source list from a query with no matches.
            filtradas.isEmpty() -> {
                AppText(
                    text     = if (state.unidades.isEmpty()) "No hay unidades de medida registradas."
                    else "Sin resultados para «$busqueda».",
                    style    = AppTheme.typography.bodySmall,
                    color    = colores.onSurfaceVariant,
                    modifier = Modifier.padding(Dimens.dialogContentPadding),
                )
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = lista,
                    contentPadding = PaddingValues(
                        horizontal = Dimens.spaceLarge,
                        vertical = Dimens.spaceSmall,
                    ),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Keyed by id so rows keep their identity while filtering. The label falls
                    // back from a non-blank abreviatura to codigoSistema to a placeholder.
                    itemsIndexed(filtradas, key = { _, it -> it.id }) { idx, unidad ->
                        AppSelectionRow(
                            label = unidad.abreviatura?.takeIf(String::isNotBlank)
                                ?: unidad.codigoSistema
                                ?: "(sin código)",
                            selected = idx == resaltada,
                            destacada = showConfirmButtons && idx == resaltada,
                            onClick = {
                                if (showConfirmButtons) {
                                    // In confirm mode a click only marks the row, and Aceptar
                                    // finishes the choice.
                                    resaltada = idx
                                    marcadaId = unidad.id
                                } else {
                                    onElegir(unidad)
                                }
                            },
                        )
                    }
                }
            }
        }
    }
    // Looks the marked id up in the full list, not the filtered one, so a row marked before the
    // query changed still resolves. An id that is no longer present does nothing.
    AppSelectorPie(
        habilitado = showConfirmButtons,
        onCancelar = onDismiss,
        onAceptar  = { marcadaId?.let { id -> state.unidades.find { it.id == id }?.let(onElegir) } },
        puedeAceptar = marcadaId != null,
    )
}
