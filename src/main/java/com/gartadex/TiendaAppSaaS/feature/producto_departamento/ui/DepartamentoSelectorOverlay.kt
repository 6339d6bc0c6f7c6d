package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppHorizontalDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonProductos
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorIndicacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.PermisoDenegadoDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// ─────────────────────────────────────────────────────────────────────────────
// Encabezado compartido del dialog de Departamento
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun DepartamentoDialogHeader(
    title: String,
    onCerrar: (() -> Unit)? = null,
) {
    AppSelectorEncabezado(
        icon     = AppIcons.folder,
        title    = title,
        onCerrar = onCerrar,
    )

}

// ─────────────────────────────────────────────────────────────────────────────
// DepartamentoSelectorOverlay — versión con buscador interno y flechas teclado
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun DepartamentoSelectorOverlay(
    viewModel               : DepartamentoViewModel,
    selectedInicial         : DepartamentoSimpleResponse?,
    showConfirmButtons      : Boolean,
    onSelect                : (DepartamentoSimpleResponse) -> Unit,
    onDismissRequest        : () -> Unit,
    onRequestCrear          : () -> Unit,
    onRequestEditar         : (DepartamentoSimpleResponse) -> Unit,
    onRequestAsignarPropiedades: (DepartamentoSimpleResponse) -> Unit,
    title                   : String = "Departamento",
    editable                : Boolean = false,
    onRequestProductos      : (DepartamentoSimpleResponse) -> Unit = {},
) {
    val cs      = AppTheme.colorScheme
    val uiState by viewModel.uiState.collectAsState()
    var query by remember { mutableStateOf("") }
    var permisoDenegado  by remember { mutableStateOf(false) }
    // Holds the pending action and its target department. Null means no confirmation dialog is
    // shown.
    var confirmar by remember { mutableStateOf<Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?>(null) }

    // Re-syncs the view model each time the caller passes a different initial department.
    LaunchedEffect(selectedInicial) { viewModel.select(selectedInicial) }
    // Loads once when the overlay enters composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    // Case-insensitive substring match on the trimmed query. A blank query shows every item.
    val filtered = remember(uiState.items, query) {
        val q = query.trim().lowercase()
        if (q.isEmpty()) uiState.items
        else uiState.items.filter { it.nombre.lowercase().contains(q) }
    }

    // Picking marks the department, reports it, and closes the overlay only when there are no
    // confirm buttons. With confirm buttons the footer makes the final choice.
    val elegir: (DepartamentoSimpleResponse) -> Unit = remember(onSelect, showConfirmButtons, viewModel, onDismissRequest) {
        { dep ->
            viewModel.select(dep)
            onSelect(dep)
            if (!showConfirmButtons) onDismissRequest()
        }
    }

    // El índice marcado arranca en el departamento seleccionado dentro de la lista filtrada
    var focusedIndex by remember(filtered) {
        // Recomputed whenever the filtered list changes, so every new search starts from the
        // selected department again. If nothing is selected or it is filtered out, indexOfFirst
        // gives -1 and the index falls back to 0, the first row.
        mutableStateOf(filtered.indexOfFirst { it.id == uiState.selected?.id }.coerceAtLeast(0))
    }
    val lista = rememberLazyListState()

    // Scrolls the highlighted row into view after arrow keys or a new filter. The empty check
    // avoids scrolling to index 0 of an empty list.
    LaunchedEffect(focusedIndex, filtered) {
        if (filtered.isNotEmpty()) lista.mostrarItem(focusedIndex)
    }

    val foco = remember { FocusRequester() }
    // requestFocus can throw if the requester is not attached yet. The failure is ignored, and the
    // field simply starts without focus.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Runs the action only when the permission flag allows it. Otherwise it opens the
    // permission-denied dialog instead of failing silently.
    val conPermiso: (Boolean, () -> Unit) -> Unit = remember {
        { permitido, accion ->
            if (permitido) accion() else permisoDenegado = true
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        DepartamentoDialogHeader(title, onCerrar = onDismissRequest)

        // ── Buscador + crear + productos ─────────────────────────────
        Row(
            modifier              = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical   = Dimens.spaceSmall,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            AppTextField(
                value         = query,
                onValueChange = {
                    query = it
                    if (!showConfirmButtons) viewModel.select(null)
                },
                modifier      = Modifier
                    .weight(1f)
                    .focusRequester(foco)
                    .onPreviewKeyEvent { ev ->
                        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        when (ev.key) {
                            Key.DirectionDown -> {
                                if (filtered.isNotEmpty())
                                    // The empty check matters: with an empty list lastIndex is -1,
                                    // so coerceAtMost would push the index to -1. With 3 rows the
                                    // index stops at 2.
                                    focusedIndex = (focusedIndex + 1).coerceAtMost(filtered.lastIndex)
                                true
                            }
                            // No empty check is needed here because the index never goes below 0.
                            Key.DirectionUp -> { focusedIndex = (focusedIndex - 1).coerceAtLeast(0); true }
                            Key.Enter, Key.NumPadEnter -> {
                                // getOrNull covers an empty list or a stale index. Enter is
                                // consumed even when nothing is picked, so it never reaches other
                                // key handlers.
                                filtered.getOrNull(focusedIndex)?.let { elegir(it) }; true
                            }
                            else -> false
                        }
                    },
                placeholder = "Buscar por nombre de departamento…",
                leadingIcon = { Icon(AppIcons.search, contentDescription = null) },
            )

            // ← Botón nuevo
            if (editable) {
                AppSelectorBotonNuevo(
                    text    = "Crear departamento",
                    onClick = { conPermiso(viewModel.puedeCrear, onRequestCrear) },
                )
            }

            // Follows the keyboard highlight, not the selection, so the products button can act on
            // a row that has not been chosen.
            val marcada = filtered.getOrNull(focusedIndex)

            // Botón Productos
            AppSelectorBotonProductos(
                text = marcada?.let { "Productos asociados a «${it.nombre}»" }
                    ?: "Marca un departamento para ver sus productos",
                onClick  = { marcada?.let { onRequestProductos(it) } },
                enabled  = marcada != null && !uiState.isLoading,
            )
        }

        // Indicacion
        AppSelectorIndicacion(
            text = "seleccione un departamento",
        )

        // ── Barra de carga ───────────────────────────────────────────
        if (uiState.isRefreshing)
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceSmall))
        else
            Spacer(Modifier.height(Dimens.spaceSmall))

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when {
                // Order matters. The spinner wins while loading. A load error replaces the list
                // only when no items are cached, otherwise the stale list stays visible. Only
                // after that does an empty result show the no-data or no-match text.
                uiState.isLoading ->
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                // The condition already checked that errorCarga is not null.
                uiState.errorCarga != null && uiState.items.isEmpty() ->
                    ErrorSeccionView(
                        uiState.errorCarga!!,
                        viewModel::load,
                        false,
                        Modifier.padding(Dimens.dialogContentPadding),
                    )
                filtered.isEmpty() ->
                    AppText(
                        text      = if (query.isBlank()) "No hay departamentos registrados."
                        else "No se encontraron resultados para \"$query\".",
                        modifier  = Modifier
                            .align(Alignment.Center)
                            .padding(Dimens.dialogContentPadding),
                        color     = cs.onSurfaceVariant,
                        style     = AppTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                else ->
                    LazyColumn(
                        modifier            = Modifier.fillMaxSize(),
                        state               = lista,
                        contentPadding      = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // LazyColumn requires unique keys, so ids must not repeat within the
                        // filtered list. indexOf searches the list for every row, and an equal
                        // duplicate would share the first one's highlight.
                        items(filtered, key = { it.id }) { dep ->
                            DepartamentoSelectorItem(
                                departamento              = dep,
                                isFocused                 = focusedIndex == filtered.indexOf(dep),
                                isSelected                = uiState.selected?.id == dep.id,
                                editable                  = editable,
                                showConfirmButtons        = showConfirmButtons,
                                puedeEditar              = viewModel.puedeEditar,
                                puedeEliminar            = viewModel.puedeEliminar,
                                onClick                   = { focusedIndex = filtered.indexOf(dep); foco.requestFocus(); elegir(dep) },
                                onRequestEditar           = { conPermiso(viewModel.puedeEditar)  { onRequestEditar(dep) }           },
                                onRequestAsignarPropiedades = { conPermiso(viewModel.puedeEditar) { onRequestAsignarPropiedades(dep) } },
                                onRequestEliminar         = { conPermiso(viewModel.puedeEliminar) { confirmar = ConfirmacionDepartamento.ELIMINAR to dep } },
                            )
                        }
                    }
            }
        }

        // Cancel clears the selection before dismissing, so a cancelled pick is not kept. Confirm
        // reuses elegir with the current selection and is enabled only when one exists.
        AppSelectorPie(
            showConfirmButtons,
            {
                viewModel.select(null)
                onDismissRequest()
            },
            { uiState.selected?.let { elegir(it) } },
            uiState.selected != null,
        )
    }

    // ── Confirmaciones ────────────────────────────────────────────────
    confirmar?.let { (accion, dep) ->
        val eliminar = accion == ConfirmacionDepartamento.ELIMINAR
        AppDialog(onDismissRequest = { confirmar = null }, maxWidth = 400.dp) {
            DialogConfirmarEncabezado(
                if (eliminar) "Eliminar departamento" else "Desactivar departamento",
                if (eliminar) AppIcons.delete else AppIcons.warning,
                cs.error,
                if (eliminar) "¿Eliminar «${dep.nombre}»? Esta acción no se puede deshacer."
                else "¿Desactivar «${dep.nombre}»?",
            ) { confirmar = null }
            AppHorizontalDivider(Modifier.padding(horizontal = Dimens.dialogContentPadding), color = cs.outlineVariant, thickness = Dimens.dividerThickness)
            Row(modifier = Modifier.padding(horizontal = Dimens.dialogContentPadding).padding(bottom = Dimens.dialogContentPadding), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                DeptBtn("Conservar",        { confirmar = null },                    cs.surfaceVariant, cs.onSurface)
                DeptBtn(
                    if (eliminar) "Sí, eliminar departamento" else "Sí, desactivar departamento",
                    {
                        // The dialog closes before the view model call, so it goes away whatever
                        // the outcome of the delete or deactivate.
                        confirmar = null
                        if (eliminar) viewModel.eliminar(dep.id) else viewModel.desactivar(dep.id)
                    },
                    cs.error,
                    cs.onError,
                )
            }
        }
    }

    // Always composed; the flag alone controls whether it is visible.
    PermisoDenegadoDialog(visible = permisoDenegado, onDismiss = { permisoDenegado = false })
}
