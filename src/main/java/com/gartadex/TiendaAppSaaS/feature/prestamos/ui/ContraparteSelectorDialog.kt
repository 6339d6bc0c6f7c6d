/*
 * Lets the user pick a loan counterpart from a searchable list, optionally split into type tabs,
 * or register a new person inline and go back to the list with that person filtered in.
 * ContraparteSelectorDialog owns the state: the query, the chosen item, the keyboard focus index,
 * the new-person form fields and the recent-registration banner. It hands these MutableState
 * holders to ContraparteSelectorDialogContent, which reads and writes them while drawing either
 * the list mode or the form mode. The parent drives loading, refreshing, creation and errors
 * through flags and callbacks. A registration counts as finished when isCreandoPersona goes from
 * true to false while personaError is null. Arrows and Enter in the search field move and pick,
 * Enter in the form registers, and Esc backs out one level per press.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Typography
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.normalizarContraparte
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlidingTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.coroutines.delay

/**
 * Upper bound on the new person's name length; input is cut with take(MAX_NOMBRE), so a
 * 200-character paste keeps only the first 150 characters.
 */
private const val MAX_NOMBRE = 150

/**
 * Upper bound on the phone length, applied the same way with take, so any extra characters typed
 * are dropped.
 */
private const val MAX_TELEFONO = 20

/** Datos de ejemplo. */
internal val personasEjemplo = listOf(
    ContraparteUiModel(ContraparteTipo.PERSONA, 1L, "María López", "5555-1234"),
    ContraparteUiModel(ContraparteTipo.PERSONA, 2L, "Juan Pérez", "5555-9876"),
    ContraparteUiModel(ContraparteTipo.PERSONA, 3L, "Carlos Ruiz", null),
    ContraparteUiModel(ContraparteTipo.PERSONA, 4L, "Ana Lucía Rodas", "5555-4321")
)

/**
 * Diálogo de selección de contraparte.
 *
 * Muestra una pestaña (Cliente / Proveedor / Personas) según [tab].
 * La pestaña de personas permite registrar o seleccionar dinámicamente.
 * Con búsqueda rápida.
 *
 * @param tab Pestaña a mostrar (controlada desde el padre).
 * @param items Lista de contrapartes a mostrar (clientes o proveedores).
 * @param isLoading true mientras se carga la lista.
 * @param isRefreshing true mientras se refresca la lista.
 * @param seleccionadaTipo Tipo de la contraparte actualmente seleccionada (para pre-selección).
 * @param seleccionadaId ID de la contraparte actualmente seleccionada.
 * @param subtitulo Mensaje de ayuda bajo el título.
 * @param onTabChange Cambio de pestaña Cliente/Proveedor/Personas.
 * @param onRefresh Refresco de la lista dentro del diálogo.
 * @param onSeleccionar Selección de una contraparte.
 * @param onDismiss Cerrar sin cambios.
 * @param mostrarTabs true para mostrar las 3 pestañas (Cliente, Proveedor, Personas).
 * @param listaError Error al cargar la lista.
 * @param isCreandoPersona true mientras se registra una nueva persona.
 * @param personaError Error al registrar una nueva persona.
 * @param onLimpiarPersonaError Limpia [personaError].
 * @param onCrearPersona Crea una persona (nombre, telefono).
 */
@Composable
fun ContraparteSelectorDialog(
    tab: ContraparteTipo,
    items: List<ContraparteUiModel>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    seleccionadaTipo: ContraparteTipo?,
    seleccionadaId: Long?,
    subtitulo: String,
    onTabChange: (ContraparteTipo) -> Unit,
    onRefresh: () -> Unit,
    onSeleccionar: (ContraparteUiModel) -> Unit,
    onDismiss: () -> Unit,
    mostrarTabs: Boolean = true,
    listaError: String? = null,
    isCreandoPersona: Boolean = false,
    personaError: String? = null,
    onLimpiarPersonaError: () -> Unit = {},
    onCrearPersona: ((String, String) -> Unit)? = null
) {
    // Theme values are read once here and passed down to the content instead of being read again
    // inside it.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Kept as a MutableState holder rather than only a delegate, because the content composable
    // and the registration effect both write to it.
    val queryState = remember { mutableStateOf("") }
    var query by queryState

    // Estado de registro dinámico de personas
    val nuevaPersonaState = remember { mutableStateOf(false) }
    // The new-person mode flag chooses between the list body and the form body, and it also sets
    // which field receives keyboard focus.
    val nuevaPersona by nuevaPersonaState
    // The form fields live here, not inside NuevaPersonaForm, so the success effect can read the
    // typed name after the parent has finished creating the person.
    val nuevoNombreState = remember { mutableStateOf("") }
    val nuevoNombre by nuevoNombreState
    val nuevoTelefonoState = remember { mutableStateOf("") }

    // Keyed on tab and items, so each reload or tab switch drops any pick made by click and
    // restores the parent's preselection. A match needs both tipo and id, so equal ids under
    // different types do not collide. seleccionadaTipo and seleccionadaId are not keys, so
    // changing only those does not recompute the selection.
    val elegida = remember(tab, items) {
        mutableStateOf(items.firstOrNull { it.tipo == seleccionadaTipo && it.id == seleccionadaId })
    }

    // Recomputed whenever items or query change. The trimmed query and each candidate are both
    // passed through normalizarContraparte before the substring test. A blank query returns items
    // unchanged. A row matches on its nombre or its subtitulo, and a null subtitulo never matches.
    val filtradas = remember(items, query) {
        val q = query.trim().normalizarContraparte()
        if (q.isEmpty()) items
        else items.filter { it.nombre.normalizarContraparte().contains(q) ||
            (it.subtitulo?.let { s -> s.normalizarContraparte().contains(q) } == true) }
    }
    // Reset on each new filtered list to the chosen row's index in that list. indexOfFirst returns
    // -1 when the chosen row is filtered out or none is chosen, and coerceAtLeast(0) turns that
    // into 0, so focus then lands on the first row. elegida is read but is not a key, so a click
    // alone does not recompute this.
    val focoState = remember(filtradas) {
        mutableStateOf(filtradas.indexOfFirst { it.id == elegida.value?.id && it.tipo == elegida.value?.tipo }.coerceAtLeast(0))
    }
    val foco by focoState
    // This list state is shared with the LazyColumn, so the effect below can scroll it.
    val lista = rememberLazyListState()

    // Brings the focused row into view after arrow keys or filtering. The empty check avoids
    // asking mostrarItem for index 0 of a list that has no rows.
    LaunchedEffect(foco, filtradas) {
        if (filtradas.isNotEmpty()) lista.mostrarItem(foco)
    }

    // Two focus targets: the search field in list mode and the name field in form mode.
    val focoBusqueda = remember { FocusRequester() }
    val focoNombre = remember { FocusRequester() }

    // Runs on first composition too, so the search field gets focus when the dialog opens.
    // requestFocus throws if its requester is not attached to a node yet, and runCatching swallows
    // that.
    LaunchedEffect(nuevaPersona) {
        runCatching { if (nuevaPersona) focoNombre.requestFocus() else focoBusqueda.requestFocus() }
    }

    // Holds the previous value of isCreandoPersona, so the effect below can detect the
    // true-to-false edge rather than just the false state.
    var creandoPrevio by remember { mutableStateOf(false) }
    val recienRegistradaState = remember { mutableStateOf<String?>(null) }
    var recienRegistrada by recienRegistradaState
    // Al terminar un registro sin error, vuelve a la lista mostrando la persona creada
    LaunchedEffect(isCreandoPersona, personaError) {
        // Example: the parent sends isCreandoPersona true and then false, with personaError still
        // null. The typed name then becomes the query, so the list narrows to the new entry, the
        // banner appears and the form closes. If the second update carries an error instead, the
        // form stays open and shows it.
        if (creandoPrevio && !isCreandoPersona && personaError == null) {
            // Read before volverALista clears nuevoNombreState; the other order would put an empty
            // name into the query and the banner.
            val nombre = nuevoNombre.trim()
            recienRegistrada = nombre
            query = nombre
            volverALista(onLimpiarPersonaError, nuevoNombreState, nuevoTelefonoState, nuevaPersonaState)
        }
        // Updated after the check, so the check always compares against the value from the
        // previous run.
        creandoPrevio = isCreandoPersona
    }

    // Hides the banner 2.5 seconds after it appears. If a different name arrives before then, the
    // key change cancels the pending delay and starts a new one.
    LaunchedEffect(recienRegistrada) {
        if (recienRegistrada != null) {
            delay(2500L)
            recienRegistrada = null
        }
    }

    val dialogWidth = 520.dp
    // While creation is in progress, neither the dismiss request nor the back press closes the
    // dialog. A click outside never closes it.
    AppDialog(
        onDismissRequest = { if (!isCreandoPersona) onDismiss() },
        maxWidth = dialogWidth,
        dismissOnBackPress = !isCreandoPersona,
        dismissOnClickOutside = false
    ) {
        // State holders are passed as MutableState so the content writes straight into the state
        // remembered here.
        ContraparteSelectorDialogContent(
            nuevaPersonaState, queryState, nuevoNombreState, nuevoTelefonoState,
            personaError, isCreandoPersona, onCrearPersona, onLimpiarPersonaError,
            mostrarTabs, tab, onTabChange, onRefresh, isLoading, isRefreshing, listaError,
            items, filtradas, elegida, lista, focoBusqueda, focoNombre, onSeleccionar, onDismiss,
            recienRegistradaState, focoState, subtitulo, cs, ty
        )
    }
}

// Draws one selectable counterpart row: an initial badge, the name and
// subtitle, and a check mark when the row is chosen.
@Composable
internal fun ContraparteItem(
    item: ContraparteUiModel,
    elegida: Boolean,
    enfocada: Boolean,
    onClick: () -> Unit
) {
    // Each row reads the theme itself, because the LazyColumn item lambda does not receive cs or
    // ty.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // filaSelector gets both flags, so a row can look focused, chosen or both. clickable comes
    // before padding, so the padded area also responds to clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(enfocada, elegida)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Inicial del nombre como avatar propio del selector.
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(if (elegida) cs.primary else cs.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // Badge letter from the trimmed name, for example "  maría" gives "M". A blank name
            // yields an empty string and an empty circle.
            AppText(
                text = item.nombre.trim().take(1).uppercase(),
                style = ty.titleMedium,
                color = if (elegida) cs.onPrimary else cs.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The weighted column takes the remaining width, so long names end in an ellipsis instead
        // of pushing the check icon off the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = item.nombre,
                style = ty.bodyMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The second line is drawn only when subtitulo is non-null.
            item.subtitulo?.let {
                AppText(
                    text = it,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        if (elegida) {
            // Check de selección; el “enfocado por teclado” se ve por el resaltado de la fila.
            AppIcon(
                icon = AppIcons.check,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }
    }
}

/**
 * Formulario inline para crear una persona nueva: nombre obligatorio y teléfono opcional; Enter confirma.
 */
@Composable
private fun NuevaPersonaForm(
    nombre: String,
    telefono: String,
    error: String?,
    enabled: Boolean,
    focoNombre: FocusRequester,
    onNombreChange: (String) -> Unit,
    onTelefonoChange: (String) -> Unit,
    onEnter: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tooltip-free form; its colors come from the theme at the call site.
    val cs = AppTheme.colorScheme
    // Remembered per onEnter, so both fields share one handler instance until the callback
    // changes.
    val onKey = remember(onEnter) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                // Returning true consumes Enter, so the field does not also process it.
                onEnter(); true
            } else false
        }
    }
    // Enter (o Enter del teclado numérico) en cualquiera de los campos dispara onEnter
    val enter = Modifier.onPreviewKeyEvent(onKey)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.dialogContentPadding,
                vertical = Dimens.spaceMedium,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Static hint telling the user to search the list first if the name already exists.
        AppText(
            text = "Se guarda al instante y queda disponible para futuros préstamos. " +
                "Si ya existe alguien con ese nombre, búscala en la lista.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
        )
        // personaError is shown as the name field's supporting text and turns it to its error
        // style whenever it is non-null.
        AppTextField(
            value = nombre,
            onValueChange = onNombreChange,
            label = "Nombre *",
            isError = error != null,
            supportingText = error,
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null, tint = cs.onSurfaceVariant) },
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focoNombre)
                .then(enter),
        )
        // The phone field shows no error state; it only shares the Enter handler.
        AppTextField(
            value = telefono,
            onValueChange = onTelefonoChange,
            label = "Teléfono (opcional)",
            leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null, tint = cs.onSurfaceVariant) },
            enabled = enabled,
            modifier = Modifier
                .fillMaxWidth()
                .then(enter),
        )
    }
}

/* ──────────────────────────── Previews ───────────────────────────────────── */

@Preview(showBackground = true, backgroundColor = 0xFF0C0E11)
@Composable
private fun ContraparteSelectorPreview() {
    // Dark-theme preview of the PERSONA tab. The preselection is PERSONA with id 1, so the first
    // row shows as chosen.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ContraparteSelectorDialog(
            tab = ContraparteTipo.PERSONA,
            items = listOf(
                ContraparteUiModel(ContraparteTipo.PERSONA, 1, "Cliente Demo Uno",
                    "3000000001"),
                ContraparteUiModel(ContraparteTipo.PERSONA, 2, "Cliente Demo Dos",
                    "3000000002")
            ),
            isLoading = false, isRefreshing = false,
            seleccionadaTipo = ContraparteTipo.PERSONA, seleccionadaId = 1, subtitulo = "",
            onTabChange = {}, onRefresh = {}, onSeleccionar = {}, onDismiss = {},
            mostrarTabs = true, listaError = null,
            isCreandoPersona = false, personaError = null,
            onLimpiarPersonaError = {}, onCrearPersona = { _, _ -> }
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0C0E11)
@Composable
private fun ContraparteSelectorErrorPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // Preview of the error branch: empty items plus a listaError make the list area show
        // ErrorSeccionView with a retry button. mostrarTabs is false, so no tabs are drawn.
        ContraparteSelectorDialog(
            tab = ContraparteTipo.EMPLEADO,
            items = emptyList(), isLoading = false, isRefreshing = false,
            seleccionadaTipo = null, seleccionadaId = null, subtitulo = "",
            onTabChange = {}, onRefresh = {}, onSeleccionar = {}, onDismiss = {},
            mostrarTabs = false,
            listaError = "No se pudieron cargar los proveedores.",
            isCreandoPersona = false, personaError = null,
            onLimpiarPersonaError = {}, onCrearPersona = { _, _ -> }
        )
    }
}

/**
 * Plain setter on the chosen-row holder; passing null clears the choice.
 */
fun setElegida(elegida: MutableState<ContraparteUiModel?>, model: ContraparteUiModel?) {
    elegida.value = model
}

/**
 * Back arrow that resets the form through the top-level volverALista. It is disabled while a
 * creation is running.
 */
@Composable
private fun volverButton(
    onLimpiarPersonaError: () -> Unit,
    isCreandoPersona: Boolean,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    nuevaPersona: MutableState<Boolean>,
    colorScheme: ColorScheme
) {
    AppIconButton(
        { volverALista(onLimpiarPersonaError, nuevoNombre, nuevoTelefono, nuevaPersona) },
        Modifier,
        !isCreandoPersona
    ) {
        AppIcon(AppIcons.arrowBack, "Volver", Modifier, colorScheme.primary)
    }
}

// Vuelve del formulario de persona nueva a la lista, limpiando lo escrito y el error.
fun volverALista(
    onLimpiarPersonaError: () -> Unit,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    nuevaPersona: MutableState<Boolean>
) {
    // Both fields are emptied before the error is cleared and the mode flag is dropped, so
    // reopening the form starts blank.
    setNuevoNombre(nuevoNombre, "")
    setNuevoTelefono(nuevoTelefono, "")
    onLimpiarPersonaError()
    setNuevaPersona(nuevaPersona, false)
}

/**
 * Refresh icon disabled during an initial load or a refresh, so a second request cannot start
 * while one is running.
 */
@Composable
private fun refreshButton(
    onRefresh: () -> Unit,
    isLoading: Boolean,
    isRefreshing: Boolean,
    colorScheme: ColorScheme
) {
    AppIconButton(onRefresh, Modifier, !isLoading && !isRefreshing) {
        AppIcon(AppIcons.refresh, "Actualizar lista", Modifier, colorScheme.onSurfaceVariant)
    }
}

/**
 * Close icon disabled while a person is being created, matching the dialog's dismiss guards.
 */
@Composable
private fun cerrarButton(onDismiss: () -> Unit, isCreandoPersona: Boolean, colorScheme: ColorScheme) {
    AppIconButton(onDismiss, Modifier, !isCreandoPersona) {
        AppIcon(AppIcons.close, "Cerrar", Modifier, colorScheme.onSurfaceVariant)
    }
}

/**
 * Caps the name at MAX_NOMBRE and clears any creation error, because the edited name is no longer
 * the one that failed.
 */
private fun nombreChanged(
    onLimpiarPersonaError: () -> Unit,
    nuevoNombre: MutableState<String>,
    nombre: String
): Unit {
    setNuevoNombre(nuevoNombre, nombre.take(MAX_NOMBRE))
    onLimpiarPersonaError()
    return Unit
}

/**
 * Caps the phone at MAX_TELEFONO; phone edits leave personaError as it is.
 */
private fun telefonoChanged(nuevoTelefono: MutableState<String>, telefono: String): Unit {
    setNuevoTelefono(nuevoTelefono, telefono.take(MAX_TELEFONO))
    return Unit
}

/**
 * Thin accessors over MutableState holders, for callers outside a composable.
 */
internal fun getFoco(foco: MutableState<Int>): Int {
    return foco.value
}

internal fun setFoco(foco: MutableState<Int>, i: Int) {
    foco.value = i
}

private fun getCreandoPrevio(creandoPrevio: MutableState<Boolean>): Boolean {
    return creandoPrevio.value
}

private fun setCreandoPrevio(creandoPrevio: MutableState<Boolean>, z: Boolean) {
    creandoPrevio.value = z
}

private fun getRecienRegistrada(recienRegistrada: MutableState<String>): String {
    return recienRegistrada.value
}

private fun setRecienRegistrada(recienRegistrada: MutableState<String>, s: String) {
    recienRegistrada.value = s
}

/**
 * Short label of a counterpart type, the same text the tabs and placeholders use.
 */
private fun tipoLabel(contraparte: ContraparteTipo): String {
    return contraparte.labelCorto
}

/**
 * Swaps the button label for a 16 dp spinner while creation is in progress.
 */
@Composable
private fun RowScope.registrarButtonContent(isCreandoPersona: Boolean, colorScheme: ColorScheme) {
    if (isCreandoPersona) {
        AppCircularProgressIndicator(
            Modifier.size(16.dp),
            colorScheme.onPrimary,
            Dimens.progressStroke
        )
    } else {
        AppText("Registrar")
    }
}

/**
 * Does nothing when no row is chosen; otherwise forwards the chosen model.
 */
private fun seleccionarAction(
    onSeleccionar: (ContraparteUiModel) -> Unit,
    elegida: MutableState<ContraparteUiModel?>
): Unit {
    val model: ContraparteUiModel? = getElegida(elegida)
    if (model != null) {
        onSeleccionar(model)
    }
    return Unit
}

/**
 * Clears the query before reporting the new tab, so text typed for one type does not filter the
 * next type's list.
 */
private fun tabSelected(
    onTabChange: (ContraparteTipo) -> Unit,
    query: MutableState<String>,
    t: ContraparteTipo
): Unit {
    setQuery(query, "")
    onTabChange(t)
    return Unit
}

private fun queryChanged(query: MutableState<String>, texto: String): Unit {
    setQuery(query, texto)
    return Unit
}

/**
 * Sends nothing when the name is blank, a creation is already running, or there is no callback.
 * Both values are trimmed, so "  Ana  " and " " become ("Ana", "").
 */
internal fun registrar(
    isCreandoPersona: Boolean,
    onCrearPersona: ((String, String) -> Unit)?,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>
) {
    if (!getNuevoNombre(nuevoNombre).isBlank() && !isCreandoPersona && onCrearPersona != null) {
        onCrearPersona(
            getNuevoNombre(nuevoNombre).trim(),
            getNuevoTelefono(nuevoTelefono).trim()
        )
    }
}

// Abre el formulario de persona nueva con el texto buscado como nombre inicial.
private fun registrarAction(
    onLimpiarPersonaError: () -> Unit,
    query: MutableState<String>,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    nuevaPersona: MutableState<Boolean>
): Unit {
    // Prefills the name from the trimmed search text capped at MAX_NOMBRE, so a search with no
    // results can go straight into registering.
    setNuevoNombre(nuevoNombre, getQuery(query).trim().take(MAX_NOMBRE))
    setNuevoTelefono(nuevoTelefono, "")
    onLimpiarPersonaError()
    setNuevaPersona(nuevaPersona, true)
    return Unit
}

/**
 * Each row is keyed by type name and id, for example "PERSONA_1", so rows keep their identity as
 * filtering reorders the list.
 */
private fun contraparteItems(
    filtradas: List<ContraparteUiModel>,
    foco: MutableState<Int>,
    elegida: MutableState<ContraparteUiModel?>,
    focoBusqueda: FocusRequester,
    lazyColumn: LazyListScope
): Unit {
    lazyColumn.itemsIndexed(
        filtradas,
        key = { _, contraparte -> contraparte.tipo.name + "_" + contraparte.id }
    ) { index, contraparte ->
        ContraparteItemContent(filtradas, foco, elegida, focoBusqueda)(this, index)
    }
    return Unit
}

/**
 * Draws the header, then either the new-person form or the tabs, search, banner and list, then the
 * footer. The mode is chosen from nuevaPersona, and every callback here writes the state holders
 * it receives.
 */
@Composable
private fun ContraparteSelectorDialogContent(
    nuevaPersona: MutableState<Boolean>,
    query: MutableState<String>,
    nuevoNombre: MutableState<String>,
    nuevoTelefono: MutableState<String>,
    personaError: String?,
    isCreandoPersona: Boolean,
    onCrearPersona: ((String, String) -> Unit)?,
    onLimpiarPersonaError: () -> Unit,
    mostrarTabs: Boolean,
    tab: ContraparteTipo,
    onTabChange: (ContraparteTipo) -> Unit,
    onRefresh: () -> Unit,
    isLoading: Boolean,
    isRefreshing: Boolean,
    listaError: String?,
    items: List<ContraparteUiModel>,
    filtradas: List<ContraparteUiModel>,
    elegida: MutableState<ContraparteUiModel?>,
    lista: LazyListState,
    focoBusqueda: FocusRequester,
    focoNombre: FocusRequester,
    onSeleccionar: (ContraparteUiModel) -> Unit,
    onDismiss: () -> Unit,
    recienRegistrada: MutableState<String?>,
    foco: MutableState<Int>,
    subtitulo: String,
    cs: ColorScheme,
    ty: Typography
) {
    // Sale del formulario de nueva persona y vuelve a la lista.
    fun volverALista() {
        // Local reset that shadows the top-level volverALista inside this composable. Here the
        // mode flag drops first and the error is cleared last.
        nuevaPersona.value = false
        nuevoNombre.value = ""
        nuevoTelefono.value = ""
        onLimpiarPersonaError()
    }

    // Same guards as the Registrar button's enabled state, so Enter in the form cannot get past
    // them. The values are passed as typed, without trimming.
    fun crearPersona() {
        if (isCreandoPersona || nuevoNombre.value.isBlank()) return
        onCrearPersona?.invoke(nuevoNombre.value, nuevoTelefono.value)
    }

    // Esc is caught here in the preview pass, so it works whichever child has focus.
    Column(
        modifier = Modifier
            .heightIn(max = Dimens.DialogMaxHeight)
            .fillMaxHeight()
            .onPreviewKeyEvent { evt ->
                if (evt.type != KeyEventType.KeyDown || evt.key != Key.Escape) return@onPreviewKeyEvent false
                // Esc: vuelve del alta, limpia la búsqueda o cierra el diálogo.
                when {
                    // While creating, Esc is still consumed but does nothing, so it cannot
                    // interrupt the request.
                    isCreandoPersona -> Unit
                    // Each Esc press backs out one level. For example, with the form open the
                    // first press returns to the list, the next press clears a non-empty query,
                    // and the next closes the dialog.
                    nuevaPersona.value -> volverALista()
                    query.value.isNotEmpty() -> query.value = ""
                    else -> onDismiss()
                }
                // Esc is always reported as handled, so it never reaches the dialog's own key
                // handling.
                true
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
            // ---- Encabezado (con botón volver si estamos en "Nueva persona") ----
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.SpaceLarge,
                        top = Dimens.SpaceLarge,
                        end = Dimens.SpaceMedium,
                        bottom = Dimens.SpaceSmall
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In form mode the leading slot is a back button; otherwise it shows a static
                // person icon.
                if (nuevaPersona.value) {
                    AppTooltip(text = "Volver") {
                        AppIconButton(
                            onClick = {
                                if (!isCreandoPersona) {
                                    volverALista()
                                }
                            },
                            enabled = !isCreandoPersona
                        ) {
                            AppIcon(
                                imageVector = AppIcons.ChevronLeft,
                                contentDescription = "Volver",
                                tint = cs.onSurfaceVariant
                            )
                        }
                    }
                } else {
                    // The static icon sits in a box of ControlHeight size.
                    Box(
                        modifier = Modifier.size(Dimens.ControlHeight),
                        contentAlignment = Alignment.Center
                    ) {
                        AppIcon(
                            imageVector = AppIcons.Person,
                            contentDescription = null,
                            tint = cs.primary
                        )
                    }
                }
                // Title and subtitle change with the mode; the subtitle parameter is shown only in
                // list mode.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = if (nuevaPersona.value) "Nueva persona" else "Elegir contraparte",
                        style = ty.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = cs.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    AppText(
                        text = if (nuevaPersona.value) "Queda guardada al registrarla" else subtitulo,
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // Close button for both modes; its tooltip names the Esc shortcut handled above.
                AppTooltip(text = "Cerrar (Esc)") {
                    AppIconButton(
                        onClick = {
                            // No cierra mientras se está creando la persona.
                            if (!isCreandoPersona) onDismiss()
                        },
                        enabled = !isCreandoPersona
                    ) {
                        AppIcon(
                            imageVector = AppIcons.Close,
                            contentDescription = "Cerrar",
                            tint = cs.onSurfaceVariant
                        )
                    }
                }
            }

            // The form replaces the tabs, search and list. Name edits clear the error and are
            // capped, phone edits are capped, and Enter runs crearPersona. The weight lets the
            // form fill the space above the footer.
            if (nuevaPersona.value) {
                // ---- Formulario de NUEVA PERSONA (reemplaza el cuerpo de abajo) ----
                NuevaPersonaForm(
                    nombre = nuevoNombre.value,
                    telefono = nuevoTelefono.value,
                    error = personaError,
                    enabled = !isCreandoPersona,
                    focoNombre = focoNombre,
                    onNombreChange = { v -> onLimpiarPersonaError();
                        nuevoNombre.value = v.take(MAX_NOMBRE) },
                    onTelefonoChange = { v -> nuevoTelefono.value = v.take(MAX_TELEFONO) },
                    onEnter = ::crearPersona,
                    modifier = Modifier.weight(1f)
                )
            } else {
                // ---- Selector de pestaña ----
                if (mostrarTabs) {
                    // Tabs are drawn only when mostrarTabs is set. Picking a tab also empties the
                    // query.
                    AppSlidingTabs(
                        opciones = ContraparteTipo.ordenUi,
                        seleccionada = tab,
                        label = { it.labelCorto },
                        onSelect = { nuevoTipo ->
                            onTabChange(nuevoTipo)
                            query.value = ""
                        },
                        modifier = Modifier.padding(horizontal = Dimens.SpaceLarge)
                    )
                }

                // ---- Búsqueda + acciones (refrescar, y alta rápida si es PERSONA) ----
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceMedium),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The search field also steers the list. Its key handler gives up on an empty
                    // list or any event other than KeyDown, and it returns false for other keys,
                    // so typing still reaches the field.
                    AppTextField(
                        value = query.value,
                        onValueChange = {
                            query.value = it
                        },
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(focoBusqueda)
                            .onPreviewKeyEvent { k ->
                                // Flechas mueven el foco de la lista; Enter elige la enfocada.
                                if (k.type != KeyEventType.KeyDown || filtradas.isEmpty()) return@onPreviewKeyEvent false
                                // Only these three keys are consumed; any other key falls through
                                // to the text field.
                                when (k.key) {
                                    // Moving down stops at the last row. For example, with three
                                    // rows and foco at 2, Down keeps foco at 2.
                                    Key.DirectionDown -> {
                                        foco.value = (foco.value + 1).coerceAtMost(filtradas.lastIndex); true
                                    }
                                    // Moving up stops at index 0.
                                    Key.DirectionUp -> {
                                        foco.value = (foco.value - 1).coerceAtLeast(0); true
                                    }
                                    // Enter selects the focused row directly through
                                    // onSeleccionar, without needing a prior click to set elegida.
                                    Key.Enter -> {
                                        filtradas.getOrNull(foco.value)?.let { onSeleccionar(it) }; true
                                    }
                                    else -> false
                                }
                            },
                        leadingIcon = { AppIcon(
                            imageVector = AppIcons.Search,
                            contentDescription = null
                        ) },
                        placeholder = "Buscar ${tab.labelCorto.lowercase()}…"
                    )
                    // Refresh stays available in list mode but is disabled while loading or
                    // refreshing.
                    AppTooltip(text = "Actualizar lista") {
                        AppIconButton(
                            onClick = onRefresh,
                            enabled = !(isLoading || isRefreshing)
                        ) {
                            AppIcon(
                                imageVector = AppIcons.Refresh,
                                contentDescription = "Actualizar",
                                tint = cs.onSurfaceVariant
                            )
                        }
                    }
                    // Quick registration appears only on the PERSONA tab and only when the parent
                    // supplies onCrearPersona.
                    if (tab == ContraparteTipo.PERSONA && onCrearPersona != null) {
                        // Opens the form with the trimmed query as the initial name and an empty
                        // phone, after clearing any old error.
                        AppSelectorBotonNuevo(
                            descripcion = "Crear nueva persona",
                            onClick = {
                                // Abre el alta con el nombre precargado desde la búsqueda.
                                onLimpiarPersonaError()
                                nuevoNombre.value = query.value.trim()
                                nuevoTelefono.value = ""
                                nuevaPersona.value = true
                            }
                        )
                    }
                }

                // Thin bar shown while refreshing; the current list stays visible under it.
                if (isRefreshing) {
                    AppLinearProgressIndicator(modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.SpaceLarge))
                }

                // Aviso de la persona recién registrada.
                recienRegistrada.value?.let { nombre ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceSmall),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Banner driven by recienRegistrada, which the effect above clears after
                        // 2.5 seconds.
                        AppIcon(
                            imageVector = AppIcons.Check,
                            contentDescription = null,
                            tint = cs.primary,
                            modifier = Modifier.size(18.dp)
                        )
                        AppText(
                            text = "$nombre quedó registrada y seleccionada",
                            style = ty.bodySmall, color = cs.primary,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                // ---- Lista ----
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    // Checked in this order. An error with nothing to show gives the retry view. A
                    // load with no items gives a spinner. An empty filter result gives a message.
                    // Anything else shows the list. A failed refresh that still has items reaches
                    // the list and shows the error below it instead.
                    when {
                        listaError != null && items.isEmpty() -> ErrorSeccionView(
                            mensaje = listaError,
                            onReintentar = onRefresh,
                            isLoading = isLoading || isRefreshing,
                            modifier = Modifier.padding(Dimens.DialogContentPadding)
                        )
                        isLoading && items.isEmpty() -> Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) { AppCircularProgressIndicator(modifier = Modifier.size(28.dp)) }
                        // The message names the query when there is one; otherwise it says the
                        // tab's type has no entries.
                        filtradas.isEmpty() -> {
                            val texto =
                                if (query.value.isNotBlank()) "Sin resultados para \"${query.value}\"."
                                else "No hay ${tab.labelCorto.lowercase()} disponibles."
                            AppText(
                                text = texto,
                                modifier = Modifier
                                    .align(
                                        Alignment.Center
                                    ).padding(Dimens.DialogContentPadding),
                                color = cs.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                style = ty.bodyMedium
                            )
                        }
                        else -> LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = lista,
                            contentPadding = PaddingValues(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceSmall),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // A click sets both the focus index and the choice, then returns
                            // keyboard focus to the search field so arrows and Enter keep working.
                            // A row counts as chosen when it equals elegida.
                            itemsIndexed(filtradas) { index, item ->
                                ContraparteItem(
                                    item = item,
                                    elegida = item == elegida.value,
                                    enfocada = index == foco.value,
                                    onClick = { foco.value = index; elegida.value = item; focoBusqueda.requestFocus() }
                                )
                            }
                        }
                    }
                }

                // Aviso suave si la recarga falló pero ya hay datos viejos para mostrar.
                if (listaError != null && items.isNotEmpty()) {
                    // Soft error shown under the list when a reload failed but rows from before
                    // are still displayed.
                    AppText(
                        text = listaError,
                        modifier = Modifier.padding(start = Dimens.SpaceLarge, end = Dimens.SpaceLarge),
                        color = cs.error,
                        style = ty.bodySmall
                    )
                }
            }

            // ---- Pie ----
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.DialogContentPadding,
                        vertical = Dimens.SpaceLarge
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Keyboard hint that matches the current mode.
                AppText(
                    text =
                    if (nuevaPersona.value) "Enter para registrar" else "↑ ↓ y Enter para elegir",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.weight(1f)
                )
                // Cancel leaves the form in form mode and closes the dialog in list mode. It is
                // disabled while creating.
                AppTextButton(
                    onClick = if (nuevaPersona.value) ::volverALista else onDismiss,
                    enabled = !isCreandoPersona
                ) { AppText(text = "Cancelar") }
                // In form mode the main button registers, enabled only when the name is not blank
                // and no creation is running.
                if (nuevaPersona.value) {
                    AppButton(
                        enabled = nuevoNombre.value.isNotBlank() && !isCreandoPersona,
                        onClick = ::crearPersona
                    ) {
                        // The spinner precedes the "Creando…" label for the whole time creation
                        // runs.
                        if (isCreandoPersona) {
                            AppCircularProgressIndicator(modifier = Modifier.size(18.dp), color = cs.onPrimary)
                            Spacer(Modifier.width(Dimens.SpaceSmall))
                        }
                        AppText(text = if (isCreandoPersona) "Creando…" else "Registrar y seleccionar")
                    }
                } else {
                    // In list mode the main button stays disabled until a row is chosen, then
                    // forwards that row to onSeleccionar.
                    AppButton(
                        enabled = elegida.value != null,
                        onClick = { elegida.value?.let { onSeleccionar(it) } }
                    ) { AppText(text = "Elegir") }
                }
            }
    }
}

/* ─────────────────── Crear nueva persona (inline) ────────────────────────── */

// Leading icon of the name field in NuevaPersonaForm.
@Composable
private fun NuevaPersonaIconoNombre(cs: ColorScheme) {
    // Draws AppIcons.Person tinted onSurfaceVariant, with no content description.
    AppIcon(AppIcons.Person, null, tint = cs.onSurfaceVariant)
}

// Leading icon of the phone field in NuevaPersonaForm.
@Composable
private fun NuevaPersonaIconoTelefono(cs: ColorScheme) {
    // Draws AppIcons.Phone in the same tint, also with no content description.
    AppIcon(AppIcons.Phone, null, tint = cs.onSurfaceVariant)
}
