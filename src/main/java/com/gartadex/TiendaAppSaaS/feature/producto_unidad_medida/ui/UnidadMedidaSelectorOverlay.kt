package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogContent
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonProductos
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorIndicacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.DialogButton
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.PermisoDenegadoDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

@Composable
fun UnidadMedidaSelectorOverlay(
    viewModel: UnidadMedidaViewModel,
    seleccionadaId: Long?,
    showConfirmButtons: Boolean,
    onSelect: (UnidadMedidaComboResponse) -> Unit,
    onDismissRequest: () -> Unit,
    onRequestCrear: () -> Unit,
    onRequestEditar: (UnidadMedidaComboResponse) -> Unit,
    title: String = "Unidad de medida",
    editable: Boolean = false,
    onRequestProductos: (UnidadMedidaComboResponse) -> Unit = { },
) {
    val cs = AppTheme.colorScheme
    val state by viewModel.uiState.collectAsState()
    var query by remember { mutableStateOf("") }
    var permisoDenegado by remember { mutableStateOf(false) }
    // Acción pendiente de confirmar en un diálogo (p. ej. eliminar).
    var confirmar by remember {
        mutableStateOf<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>(null)
    }

    // Loads once each time the overlay enters composition. A refresh of the items does not re-run
    // it.
    LaunchedEffect(Unit) { viewModel.load() }
    // Marca la selección según el id recibido una sola vez, para que un refresco de la lista no la resetee.
    var marcadaInicial by remember { mutableStateOf(false) }
    LaunchedEffect(state.items) {
        if (!marcadaInicial && state.items.isNotEmpty()) {
            viewModel.selectPorId(seleccionadaId)
            marcadaInicial = true
        }
    }

    // The match is a case-insensitive substring over nombre, abreviatura and codigoSistema, with
    // null fields read as empty. The query is trimmed, so " KG " matches abreviatura "kg", and a
    // blank query returns the whole list.
    val filtered = remember(state.items, query) {
        val q = query.trim().lowercase()
        if (q.isEmpty()) {
            state.items
        } else {
            state.items.filter {
                (it.nombre ?: "").lowercase().contains(q) ||
                    (it.abreviatura ?: "").lowercase().contains(q) ||
                    (it.codigoSistema ?: "").lowercase().contains(q)
            }
        }
    }

    // Entrega la unidad elegida y cierra el selector.
    val elegir: (UnidadMedidaComboResponse) -> Unit = { u ->
        onSelect(u)
        if (showConfirmButtons) viewModel.select(null)
        onDismissRequest()
    }

    // Foco de teclado: abre con el item marcado; las flechas mueven el foco y ENTER elige el marcado. El foco del
    // teclado está solo en el buscador.
    var focusedIndex by remember(filtered) {
        // Recomputed whenever `filtered` changes (new query or refreshed items), so focus jumps
        // back to the marked unit, else the incoming id. `indexOfFirst` gives -1 when that unit is
        // filtered out or absent, which is coerced to 0, the first row.
        val target = state.selected?.id ?: seleccionadaId
        mutableStateOf(filtered.indexOfFirst { it.id == target }.coerceAtLeast(0))
    }
    val listaState = rememberLazyListState()
    // Scrolls the focused row into view on each keyboard move or list change; it is skipped on an
    // empty list.
    LaunchedEffect(focusedIndex, filtered) {
        if (filtered.isNotEmpty()) listaState.mostrarItem(focusedIndex)
    }

    val searchFocus = remember { FocusRequester() }
    // `requestFocus` throws if the requester is not yet attached to a node, so the failure is
    // swallowed instead of crashing on open.
    LaunchedEffect(Unit) { runCatching { searchFocus.requestFocus() } }

    // Ejecuta la acción solo si hay permiso; si no, muestra el aviso de permiso denegado.
    val conPermiso: (Boolean, () -> Unit) -> Unit = { permitido, accion ->
        if (permitido) accion() else permisoDenegado = true
    }

    Column(modifier = Modifier.fillMaxSize()) {
        AppSelectorEncabezado(AppIcons.Straighten, title, onCerrar = onDismissRequest)
        // Fila de búsqueda + botones a la derecha: crear solo si es editable; productos siempre.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // In confirm mode typing drops the mark, so the confirm button stays disabled until a
            // unit is marked again.
            AppTextField(
                value = query,
                onValueChange = { texto ->
                    query = texto
                    if (showConfirmButtons) viewModel.select(null)
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(searchFocus)
                    .onPreviewKeyEvent { ev ->
                        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Only KeyDown gets here, so each press moves once. Every handled key
                        // returns true so the text field does not also act on it.
                        when (ev.key) {
                            Key.DirectionDown -> {
                                if (filtered.isNotEmpty()) {
                                    // The guard is needed because on an empty list `lastIndex` is
                                    // -1 and the clamp would set the index to -1.
                                    focusedIndex = (focusedIndex + 1).coerceAtMost(filtered.lastIndex)
                                }; true
                            }
                            Key.DirectionUp -> {
                                // No emptiness guard is needed here: the index stays at 0 or
                                // above, and every read goes through `getOrNull`.
                                focusedIndex = (focusedIndex - 1).coerceAtLeast(0); true
                            }
                            Key.Enter, Key.NumPadEnter -> {
                                // On an empty list or a stale index `getOrNull` yields null, so
                                // Enter does nothing.
                                filtered.getOrNull(focusedIndex)?.let(elegir); true
                            }
                            else -> false
                        }
                    },
                placeholder = "Buscar por nombre, abreviatura o código…",
                leadingIcon = { Icon(AppIcons.Search, contentDescription = null) }
            )
            if (editable) {
                AppSelectorBotonNuevo(
                    "Agregar unidad de medida",
                    { conPermiso(viewModel.puedeCrear, onRequestCrear) }
                )
            }
            // This follows keyboard focus, not `state.selected`, so the products button works
            // without confirm mode. With an empty list it is null and the button is disabled.
            val marcada = filtered.getOrNull(focusedIndex)
            AppSelectorBotonProductos(
                marcada?.let { "Productos asociados a «${it.nombre ?: ""}»" }
                    ?: "Marca una unidad para ver sus productos",
                { if (marcada != null) onRequestProductos(marcada) },
                marcada != null && !state.isLoading
            )
        }
        AppSelectorIndicacion("seleccione una unidad de medida")
        if (state.isRefreshing) {
            AppLinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.spaceSmall)
            )
        } else {
            Spacer(Modifier.height(Dimens.spaceSmall))
        }

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Order matters. Loading wins first. The error view shows only when there are no
            // items, so a failed refresh keeps the current list visible.
            when {
                // While loading, the list, error and empty message are all hidden, even if earlier
                // items exist.
                state.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
                state.errorCarga != null && state.items.isEmpty() -> ErrorSeccionView(
                    mensaje = state.errorCarga!!,
                    onReintentar = viewModel::load,
                    false,
                    modifier = Modifier.padding(Dimens.dialogContentPadding)
                )
                filtered.isEmpty() -> AppText(
                    text = if (query.isBlank()) "No hay unidades de medida registradas."
                    else "No se encontraron resultados para \"${query}\".",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(Dimens.dialogContentPadding),
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyMedium
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listaState,
                    contentPadding = PaddingValues(Dimens.spaceLarge, Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Keys are unit ids, so row state survives filtering. Ids must be unique
                    // within the list, because LazyColumn rejects duplicate keys.
                    itemsIndexed(filtered, key = { _, u -> u.id }) { idx, u ->
                        AppSelectorCard(
                            title = u.nombre ?: "",
                            subtitle = u.abreviatura ?: "",
                            seleccionada = state.selected?.id == u.id,
                            enfocada = idx == focusedIndex,
                            // Un solo clic no cierra: enfoca y marca la unidad.
                            onClick = {
                                focusedIndex = idx
                                if (showConfirmButtons) viewModel.select(u)
                                searchFocus.requestFocus()
                            },
                            onDoubleClick = { elegir(u) },
                            onEditar = if (editable) {
                                { conPermiso(viewModel.puedeEditar) { onRequestEditar(u) } }
                            } else null,
                            onEliminar = if (editable) {
                                { conPermiso(viewModel.puedeEliminar) { confirmar = ConfirmacionUnidad.ELIMINAR to u } }
                            } else null,
                        )
                    }
                }
            }
        }

        AppSelectorPie(
            showConfirmButtons,
            {
                // Cancel clears the mark before closing, so an unconfirmed unit is not left
                // selected.
                viewModel.select(null)
                onDismissRequest()
            },
            { state.selected?.let(elegir) },
            state.selected != null
        )
    }

    // Confirmación con botones antes de ejecutar la acción en el ViewModel.
    confirmar?.let { (accion, u) ->
        val eliminar = accion == ConfirmacionUnidad.ELIMINAR
        // Dismissing or cancelling only clears the pending action. `eliminar` runs only from the
        // primary button.
        AppDialog(onDismissRequest = { confirmar = null }, width = 400.dp) {
            AppDialogContent(
                title = if (eliminar) "¿Eliminar esta unidad de medida?" else "¿Agregar esta unidad?",
                body = {
                    if (eliminar) AppText(
                        text = "Se eliminará la unidad de medida «${u.nombre ?: ""}». No se podrá recuperar.",
                        style = AppTheme.typography.bodyLarge,
                        color = cs.onSurfaceVariant
                    ) else Unit
                },
                buttons = {
                    DialogButton(
                        text = if (eliminar) "Cancelar" else "No",
                        onClick = { confirmar = null },
                        modifier = Modifier.weight(1f),
                    )
                    DialogButton(
                        text = if (eliminar) "Eliminar" else "Sí",
                        onClick = {
                            confirmar = null
                            if (eliminar) viewModel.eliminar(u.id)
                        },
                        modifier = Modifier.weight(1f),
                        primary = true,
                        tonal = !eliminar,
                        containerColor = if (eliminar) cs.error else null,
                    )
                }
            )
        }
    }

    // Shown whenever a create, edit or delete request was refused by `conPermiso`. Closing it
    // resets the flag.
    PermisoDenegadoDialog(permisoDenegado, { permisoDenegado = false })

}
