/*
 * Builds a Compose dialog for picking a product's unit of measure, an inline form for creating a
 * new unit, and the form field that opens the dialog. The dialog either hands off to
 * UnidadMedidaDialog when a management view model exists, or swaps between ListaUnidades and
 * NuevaUnidadContenido on a local creando flag. The search text is kept above both views, so it
 * survives the switch. Units, loading and error flags and the creation result all come from
 * ProductoUiState, and changes go out only through UnidadMedidaCallbacks and onElegir. A
 * successful creation is seen through state.unidadCreada, acknowledged, and the list is shown
 * again.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorIndicacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import java.util.Locale


/**
 * Entry point for the selector. When callbacks.gestion is null it shows an AlertDialog whose body
 * is either the searchable list or the new-unit form. The caller owns the selected id and closes
 * the dialog through onDismiss or after onElegir. showConfirmButtons switches between choosing a
 * unit on click and marking a row to confirm from the footer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnidadMedidaSelectorDialog(
    state: ProductoUiState,
    puedeCrear: Boolean,
    seleccionadaId: Long?,
    titulo: String = "Unidad de medida",
    callbacks: UnidadMedidaCallbacks,
    onElegir: (UnidadMedidaComboResponse) -> Unit,
    onDismiss: () -> Unit,
    showConfirmButtons: Boolean = false,
    editable: Boolean,
) {
    // With a management view model available, the full unit dialog is shown instead.
    callbacks.gestion?.let { vm ->
        UnidadMedidaDialog(
            viewModel = vm,
            seleccionadaId = seleccionadaId,
            showConfirmButtons = showConfirmButtons,
            onSelect = onElegir,
            onDismissRequest = onDismiss,
            title = titulo,
            editable = editable
        )
        // The early return means the local creando and busqueda state below is never created in
        // the gestion path.
        return
    }
    // creando and busqueda live here rather than in the children, so the query typed before
    // opening the form is still in the search box after returning. ListaUnidades leaves
    // composition while the form is open, so its own highlight and marked row start over on
    // return.
    var creando by remember { mutableStateOf(false) }
    var busqueda by remember { mutableStateOf("") }

    // confirmButton is empty because the footer buttons come from AppSelectorPie inside the text
    // slot. usePlatformDefaultWidth = false lets the content decide the dialog width instead of
    // the platform default.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        ),
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = Dimens.dialogMaxHeight)
                    .fillMaxHeight()
            ) {
                if (creando) {
                    NuevaUnidadContenido(
                        state = state,
                        callbacks = callbacks,
                    ) {
                        // onLimpiarError is called before every switch between the two views, here
                        // and in onNueva below.
                        callbacks.onLimpiarError()
                        creando = false
                    }
                } else {
                    ListaUnidades(
                        state = state,
                        puedeCrear = puedeCrear,
                        seleccionadaId = seleccionadaId,
                        titulo = titulo,
                        busqueda = busqueda,
                        onBusqueda = { busqueda = it },
                        callbacks = callbacks,
                        onElegir = onElegir,
                        onDismiss = onDismiss,
                        showConfirmButtons = showConfirmButtons,
                        onNueva = {
                            callbacks.onLimpiarError()
                            creando = true
                        },
                    )
                }
            }
        }
    )
}

/**
 * Lists the units matching the search, with keyboard navigation from the search field. The
 * highlighted index (resaltada) drives the arrow keys and Enter. The marked id (marcadaId) is what
 * the footer's accept button confirms in showConfirmButtons mode. seleccionadaId only shows the
 * caller's current choice.
 */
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
    // Recomputed only when the units or the query change. The query is trimmed, lowercased and
    // matched as a substring of the name, abbreviation or system code, skipping null ones; for
    // example " kg " becomes "kg" and matches a unit whose abbreviation is "KG". A blank query
    // returns the full list unchanged.
    val filtradas = remember(state.unidades, busqueda) {
        val q = busqueda.trim().lowercase()
        if (q.isEmpty()) state.unidades
        else state.unidades.filter { u ->
            listOfNotNull(u.nombre, u.abreviatura, u.codigoSistema)
                .any { it.lowercase().contains(q) }
        }
    }

    // Keyed on filtradas, so every new filter result resets the highlight. It goes to the row of
    // seleccionadaId when that unit is in the result; otherwise indexOfFirst gives -1 and
    // coerceAtLeast turns it into 0, the first row.
    var resaltada by remember(filtradas) {
        mutableStateOf(filtradas.indexOfFirst { it.id == seleccionadaId }.coerceAtLeast(0))
    }
    val lista = rememberLazyListState()
    val requester = remember { FocusRequester() }
    // Focus goes to the search field once, when the list appears. runCatching keeps a failed focus
    // request from throwing out of the effect.
    LaunchedEffect(Unit) { runCatching { requester.requestFocus() } }
    // Passes the highlighted index to mostrarItem on each highlight or filter change. This is
    // skipped when the list is empty, where index 0 has no row.
    LaunchedEffect(resaltada, filtradas) {
        if (filtradas.isNotEmpty()) lista.mostrarItem(resaltada)
    }

    // Not keyed on filtradas, so a marked unit stays marked while the user keeps typing, even if
    // the filter hides its row.
    var marcadaId by remember { mutableStateOf(seleccionadaId) }
    AppSelectorEncabezado(
        icono   = AppIcons.straighten,
        titulo  = titulo,
        onCerrar = onDismiss,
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
                    // Only KeyDown is handled, so each press moves one step. Returning true
                    // consumes the key before the text field sees it, which keeps the arrow keys
                    // from moving the cursor and Enter from reaching the field.
                    when (ev.key) {
                        Key.DirectionDown -> {
                            // Clamped to the last index, so on a list of 3, pressing Down at index
                            // 2 stays at 2. Skipped on an empty list, where lastIndex is -1.
                            if (filtradas.isNotEmpty()) resaltada = (resaltada + 1).coerceAtMost(filtradas.lastIndex)
                            true
                        }
                        Key.DirectionUp -> {
                            // Clamped at 0, so Up on the first row does nothing.
                            resaltada = (resaltada - 1).coerceAtLeast(0)
                            true
                        }
                        Key.Enter, Key.NumPadEnter -> {
                            // Enter calls onElegir directly in both modes, without going through
                            // marcadaId. getOrNull makes Enter do nothing when the list is empty.
                            filtradas.getOrNull(resaltada)?.let { onElegir(it) }
                            true
                        }
                        else -> false
                    }
                },
        )
        // The create button appears only when puedeCrear is true; otherwise the form cannot be
        // reached from this list.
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
        // Branch order matters. An error or loading state only replaces the content while no units
        // are loaded, so a failed or ongoing reload over an existing list still shows the list. An
        // error wins over loading when both hold.
        when {
            state.unidadesError != null && state.unidades.isEmpty() -> {
                ErrorSeccionView(
                    mensaje    = state.unidadesError,
                    onReintentar = callbacks.onRecargar,
                    cargando   = state.unidadesCargando,
                    modifier   = Modifier.padding(Dimens.dialogContentPadding),
                )
            }
            state.unidadesCargando && state.unidades.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    AppCircularProgressIndicator(modifier = Modifier.size(24.dp))
                }
            }
            filtradas.isEmpty() -> {
                // Tells an empty catalogue apart from a search with no matches, quoting the query
                // exactly as typed.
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
                    // Rows are keyed by unit id, so Compose keeps each row's identity across
                    // filtering. idx is the position in filtradas, the same index space that
                    // resaltada uses.
                    itemsIndexed(filtradas, key = { _, it -> it.id }) { idx, unidad ->
                        UnidadFila(
                            u = unidad,
                            resaltada = idx == resaltada,
                            elegida = if (showConfirmButtons) marcadaId == unidad.id else seleccionadaId == unidad.id,
                            onClick = {
                                if (showConfirmButtons) {
                                    // In confirm mode a click also moves the keyboard highlight to
                                    // the clicked row, so a later Enter picks the same unit the
                                    // footer would accept.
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
    // The accept action looks up the marked id in the full state.unidades, not in filtradas, so a
    // unit hidden by the current search can still be accepted. It does nothing if the unit is no
    // longer in the list.
    AppSelectorPie(
        conConfirmar = showConfirmButtons,
        onCancelar = onDismiss,
        onAceptar  = { marcadaId?.let { id -> state.unidades.find { it.id == id }?.let(onElegir) } },
        aceptarHabilitado = marcadaId != null,
    )
}

/**
 * One row of the list: a badge with the abbreviation, the unit's etiqueta with a detail line, and
 * a check icon. resaltada and elegida are passed to filaSelector for the keyboard-focus and chosen
 * looks.
 */
@Composable
private fun UnidadFila(
    u: UnidadMedidaComboResponse,
    resaltada: Boolean,
    elegida: Boolean,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(enfocada = resaltada, elegida = elegida)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.small)
                .background(cs.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center
        ) {
            // Up to four characters of the abbreviation, or a dash when there is none
            AppText(
                u.abreviatura?.take(4).orEmpty().ifBlank { "—" },
                style = AppTheme.typography.labelSmall,
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                u.etiqueta,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Joins the non-blank abbreviation and code and drops missing pieces. Abbreviation
            // "KG" with code "X1" gives "KG, Código X1", the abbreviation alone gives "KG", and
            // with neither the line is omitted.
            val detalle = listOfNotNull(
                u.abreviatura?.takeIf { it.isNotBlank() },
                u.codigoSistema?.takeIf { it.isNotBlank() }?.let { "Código $it" }
            ).joinToString(", ")
            if (detalle.isNotEmpty()) {
                AppText(
                    detalle,
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
        }
        // Shown only when elegida is true. In confirm mode that follows the marked row rather than
        // the caller's current selection.
        if (elegida) {
            AppIcon(
                imageVector = AppIcons.checkCircle,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }
    }
}

/** Quita espacios y pasa a mayúscula — el código/abreviatura no llevan espacios. */
private fun sinEspacios(v: String, max: Int): String =
    v.filterNot { it.isWhitespace() }.uppercase().take(max)

/**
 * Inline form for a new unit. Field values are local remembered state, so they are lost when the
 * form leaves composition. ocupado (state.creandoUnidad) disables every field and the back and
 * create buttons while a request is running.
 */
@Composable
private fun ColumnScope.NuevaUnidadContenido(
    state: ProductoUiState,
    callbacks: UnidadMedidaCallbacks,
    onVolver: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ocupado = state.creandoUnidad
    val nombre = remember { mutableStateOf("") }
    val abreviatura = remember { mutableStateOf("") }
    val codigo = remember { mutableStateOf("") }
    val descripcion = remember { mutableStateOf("") }
    // Creada la unidad, la lista (ya recargada) vuelve a mostrarse para elegirla.
    LaunchedEffect(state.unidadCreada) {
        if (state.unidadCreada != null) {
            // The acknowledgement must come first. If unidadCreada stayed non-null, this effect
            // would fire again as soon as the form was reopened and would close it at once.
            // onVolver then clears the error and returns to the list.
            callbacks.onUnidadCreadaVista()
            onVolver()
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        NuevaUnidadContenidoVolver(onVolver, ocupado, cs)
        Text("Nueva unidad", style = MaterialTheme.typography.titleLarge)
    }
    Spacer(Modifier.height(Dimens.itemGap))
    Column(Modifier.width(360.dp), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Every field goes through a helper that normalises the input before storing it. The name
        // is uppercased and capped at MAX_NOMBRE, the abbreviation and code lose all whitespace
        // and are uppercased, and the description is only capped.
        OutlinedTextField(nombre.value, { nuevaUnidadContenidoAlCambiarNombre(nombre, it) }, label = { Text("Nombre") }, singleLine = true, enabled = !ocupado)
        OutlinedTextField(abreviatura.value, { nuevaUnidadContenidoAlCambiarAbreviatura(abreviatura, it) }, label = { Text("Abreviatura") }, singleLine = true, enabled = !ocupado)
        OutlinedTextField(codigo.value, { nuevaUnidadContenidoAlCambiarCodigo(codigo, it) }, label = { Text("Código (opcional)") }, singleLine = true, enabled = !ocupado)
        OutlinedTextField(descripcion.value, { nuevaUnidadContenidoAlCambiarDescripcion(descripcion, it) }, label = { Text("Descripción (opcional)") }, enabled = !ocupado)
        state.unidadError?.let { AppText(it, color = cs.error, style = AppTheme.typography.bodySmall) }
        // The enabled rule is repeated in nuevaUnidadContenidoCrear. Name and abbreviation must
        // both be non-blank, and no request may be running, for onCrear to be called. Code and
        // description may be empty strings.
        AppButton(
            onClick = { nuevaUnidadContenidoCrear(ocupado, callbacks, nombre, abreviatura, codigo, descripcion) },
            enabled = !ocupado && nombre.value.isNotBlank() && abreviatura.value.isNotBlank(),
        ) { NuevaUnidadContenidoBoton(ocupado, cs) }
    }
}

// Campo de unidad de medida: etiqueta, unidad seleccionada o texto de ayuda,
// acción opcional para quitarla y texto de error opcional.
@Composable
fun CampoUnidadMedida(
    unidad: String,
    label: String,
    error: String?,
    enabled: Boolean,
    onAbrir: () -> Unit,
    onQuitar: (() -> Unit)?,
) {
    val cs = AppTheme.colorScheme

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {

        // A non-null error turns the label and the border to the error colour and adds the message
        // below. An empty string still counts as an error.
        AppText(
            label,
            style = AppTheme.typography.labelLarge,
            color = if (error != null) cs.error else cs.onSurface,
        )

        // ── Botón selector ────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(cs.surface)
                .border(
                    width = Dimens.borderWidth,
                    color = if (error != null) cs.error else appDividerColor,
                    shape = AppTheme.shapes.small,
                )
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(
                    start = Dimens.spaceMedium,
                    end = 4.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                imageVector = AppIcons.straighten,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
            // A blank unidad shows "Seleccionar..." in the muted colour. The same blank check
            // hides the remove action.
            AppText(
                text = unidad.ifBlank { "Seleccionar..." },
                modifier = Modifier.weight(1f),
                color = if (unidad.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                style = AppTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Acción "Quitar" con tooltip
            if (onQuitar != null && unidad.isNotBlank()) {
                // Shown only when onQuitar is given and a unit is set. When disabled, the icon is
                // dimmed to 0.38 alpha along with the button.
                AppTooltip(text = "Quitar") {
                    IconButton(
                        enabled = enabled,
                        onClick = onQuitar,
                        modifier = Modifier
                            .padding(end = Dimens.spaceSmall)
                            .size(Dimens.smallIconSize)
                            .desktopPointer(enabled),
                    ) {
                        AppIcon(
                            imageVector = AppIcons.close,
                            contentDescription = "Quitar unidad de medida",
                            modifier = Modifier.size(Dimens.smallIconSize),
                            tint = if (enabled) cs.onSurfaceVariant else cs.onSurfaceVariant.copy(alpha = 0.38f),
                        )
                    }
                }
            }
            // The chevron is decorative; the whole row, not this icon, opens the selector through
            // onAbrir.
            AppIcon(
                imageVector = AppIcons.expandMore,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = Dimens.spaceSmall)
                    .size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
        }

        if (error != null) {
            AppText(
                error,
                style = AppTheme.typography.bodySmall,
                color = cs.error,
            )
        }
    }
}

// Helpers of the unit selector: the list item key and selection handlers,
// the new-unit form's field handlers and buttons, and the remove button of
// the unit field.

/** Límites de campo. */
private const val MAX_NOMBRE = 100

/**
 * Matches the four characters that the row badge displays from an abbreviation.
 */
private const val MAX_ABREVIATURA = 4

/**
 * Only caps the description's length; unlike the other fields, it is not uppercased.
 */
private const val MAX_DESCRIPCION = 500

// ── Lista de resultados ─────────────────────────────────────────────────────────────────────────

private fun listaUnidadesClave(i: Int, u: UnidadMedidaComboResponse): Long = u.id

/**
 * Builds list rows that track the highlight by unit id instead of by index. Each click highlights
 * the row, then either marks it (confirm mode) or chooses it at once, and finally requests focus
 * on foco.
 */
private fun LazyListScope.listaUnidadesItems(
    filtradas: List<UnidadMedidaComboResponse>,
    showConfirmButtons: Boolean,
    seleccionadaId: Long?,
    resaltada: MutableState<Long?>,
    onElegir: (UnidadMedidaComboResponse) -> Unit,
    marcadaId: MutableState<Long?>,
    foco: FocusRequester
) {
    // Keys come from listaUnidadesClave, which returns the unit id and ignores the index.
    itemsIndexed(filtradas, key = ::listaUnidadesClave) { _, u ->
        // With confirm buttons a click only marks the unit; otherwise it is chosen at once.
        val elegida = if (showConfirmButtons) marcadaId.value == u.id else seleccionadaId == u.id
        UnidadFila(
            u = u,
            resaltada = resaltada.value == u.id,
            elegida = elegida,
            onClick = {
                resaltada.value = u.id
                if (showConfirmButtons) marcadaId.value = u.id else onElegir(u)
                foco.requestFocus()
            }
        )
    }
}

/** Elige la unidad marcada, si sigue en la lista. */
private fun listaUnidadesSeleccionar(
    state: ProductoUiState,
    onElegir: (UnidadMedidaComboResponse) -> Unit,
    marcadaId: MutableState<Long?>
) {
    // Searches state.unidades rather than a filtered list, so the current search does not matter.
    // A null marcadaId matches no unit.
    val objetivo = state.unidades.firstOrNull { it.id == marcadaId.value }
    if (objetivo != null) onElegir(objetivo)
}

// ── Formulario de nueva unidad ──────────────────────────────────────────────────────────────────

private fun nuevaUnidadContenidoCrear(
    ocupado: Boolean,
    callbacks: UnidadMedidaCallbacks,
    nombre: MutableState<String>,
    abreviatura: MutableState<String>,
    codigo: MutableState<String>,
    descripcion: MutableState<String>
) {
    // The guard mirrors the button's enabled rule, so a click that arrives while a request is
    // running, or with a blank required field, sends nothing. Values are passed as stored, already
    // normalised by the change handlers.
    if (!ocupado && nombre.value.isNotBlank() && abreviatura.value.isNotBlank()) {
        callbacks.onCrear(nombre.value, abreviatura.value, codigo.value, descripcion.value)
    }
}

@Composable
private fun NuevaUnidadContenidoVolver(onVolver: () -> Unit, ocupado: Boolean, cs: ColorScheme) {
    // Disabled while ocupado, so the form cannot be left with a create request still running.
    AppIconButton(onVolver, enabled = !ocupado) {
        AppIcon(AppIcons.arrowBack, "Volver", tint = cs.onSurface)
    }
}

private fun nuevaUnidadContenidoAlCambiarNombre(nombre: MutableState<String>, valor: String) {
    // Locale.ROOT keeps uppercasing independent of the device language; for example, "metro
    // cúbico" becomes "METRO CÚBICO". The cut to MAX_NOMBRE happens after uppercasing.
    nombre.value = valor.uppercase(Locale.ROOT).take(MAX_NOMBRE)
}

private fun nuevaUnidadContenidoAlCambiarAbreviatura(abreviatura: MutableState<String>, valor: String) {
    // Whitespace is removed before the cut to MAX_ABREVIATURA, so "k g" becomes "KG" and "metros"
    // becomes "METR".
    abreviatura.value = sinEspacios(valor, MAX_ABREVIATURA)
}

private fun nuevaUnidadContenidoAlCambiarCodigo(codigo: MutableState<String>, valor: String) {
    // Same normalisation as the abbreviation, with a 20-character cap. An empty code stays empty
    // and is still sent to onCrear.
    codigo.value = sinEspacios(valor, 20)
}

private fun nuevaUnidadContenidoAlCambiarDescripcion(descripcion: MutableState<String>, valor: String) {
    descripcion.value = valor.take(MAX_DESCRIPCION)
}

/** Contenido del botón "Crear": indicador de progreso mientras está ocupado. */
@Composable
private fun NuevaUnidadContenidoBoton(ocupado: Boolean, cs: ColorScheme) {
    // The spinner and a gap are drawn before the label only while ocupado; the label stays "Crear"
    // in both states.
    if (ocupado) {
        AppCircularProgressIndicator(Modifier.size(16.dp), cs.onPrimary, Dimens.progressStroke)
        Spacer(Modifier.width(Dimens.spaceMedium))
    }
    AppText("Crear")
}

// ── Botón ícono "quitar" dentro del campo ───────────────────────────────────────────────────────

@Composable
private fun CampoUnidadMedidaQuitar(onQuitar: () -> Unit, enabled: Boolean, cs: ColorScheme) {
    // A close icon button that calls onQuitar. Unlike the remove button inside CampoUnidadMedida,
    // its tint does not change when it is disabled.
    AppIconButton(onQuitar, enabled = enabled) {
        AppIcon(
            AppIcons.close,
            "Quitar",
            Modifier.size(Dimens.smallIconSize),
            cs.onSurfaceVariant
        )
    }
}
