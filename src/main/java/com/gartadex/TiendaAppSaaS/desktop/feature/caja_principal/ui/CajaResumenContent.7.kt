package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

/**
 * Defaults to null, so a table with no provider creates and keeps its own FocusRequester.
 */
private val LocalFocosTabla = staticCompositionLocalOf<FocosTabla?> { null }

/**
 * Tabla ordenable por columnas, agrupada, con navegación por teclado entre filas.
 */
@Composable
private fun <T> Tabla(
    grupos: List<Grupo<T>>,
    columnas: List<Columna<T>>,
    clave: (T) -> Any,
    cargando: Boolean,
    error: Boolean,
    vacio: String,
    onReintentar: () -> Unit,
    onClick: (T) -> Unit,
    seleccionado: (T) -> Boolean,
    ordenInicial: Int,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    var ordenCol by remember { mutableIntStateOf(ordenInicial) }
    // Sorting starts descending, and choosing another column resets it to descending.
    var ascendente by remember { mutableStateOf(false) }
    // If ordenInicial is out of range (e.g. -1) or the column has no orden, orden is null and rows
    // keep their given order.
    val orden = ordenCol.takeIf { it in columnas.indices }?.let(columnas::get)?.orden
    // Ordena los items dentro de cada grupo según la columna activa.
    val ordenar: (List<T>) -> List<T> = remember(orden) {
        { l -> orden?.let { l.sortedWith(if (ascendente) it else it.reversed()) } ?: l }
    }

    // This loop must emit rows in the same order as the LazyColumn below: a header for every group
    // that has one, visible or not, and items only for visible groups. Otherwise the scroll
    // targets point at the wrong rows.
    val visibles = ArrayList<T>()
    // Indice visual de cada item (encabezados de grupo + items),
    // usado por mostrarItem para mantenerlo a la vista.
    val posiciones = ArrayList<Int>()
    // Example: group A has a header and 2 items, and group B has a header and is hidden. Then
    // posiciones is [1, 2], and B's header sits at 3.
    var pos = 0
    grupos.forEach { g ->
        if (g.encabezado != null) pos++ // el encabezado del grupo ocupa una fila
        if (g.visible) ordenar(g.items).forEach { visibles.add(it); posiciones.add(pos); pos++ }
    }

    // Foco de la tabla: el provisto por LocalFocosTabla o uno propio.
    val focos = LocalFocosTabla.current
    // An outer FocosTabla lets the caller own the table's focus. Otherwise a remembered requester
    // is used.
    val tablaFocus = focos?.tabla ?: remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Fila en foco: la de la clave recordada o, si ya no existe, el primer
    // seleccionado (-1 si no hay ninguno).
    var focoClave by remember { mutableStateOf<Any?>(null) }
    var enfocada by remember { mutableStateOf(false) }
    // This is -1 when neither the remembered key nor any selected row is visible.
    val foco = visibles
        .indexOfFirst { clave(it) == focoClave }
        .takeIf { it >= 0 }
        ?: visibles.indexOfFirst { seleccionado(it) }

    // Mueve la fila en foco delta posiciones dentro de las visibles.
    fun mover(delta: Int): Boolean {
        // With no rows, arrow keys are not consumed and can reach outer handlers.
        if (visibles.isEmpty()) return false
        // The move is clamped, not wrapped. Down on the last row stays there, and from -1 both
        // Down and Up land on row 0.
        val destino = (foco + delta).coerceIn(0, visibles.lastIndex)
        // Storing the key instead of the index lets focus follow the row when it is re-sorted or
        // the data reloads.
        focoClave = clave(visibles[destino])
        return true
    }

    // Toma el foco al entrar en la composición.
    LaunchedEffect(Unit) { runCatching { tablaFocus.requestFocus() } }
    // Mantiene el item en foco a la vista.
    LaunchedEffect(foco) { posiciones.getOrNull(foco)?.let { listState.mostrarItem(it) } }

    Column(
        Modifier
            .fillMaxSize()
            .onFocusChanged { enfocada = it.isFocused }
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Up and Down are consumed whenever rows exist, even at the edges. Enter is
                // consumed only if a row is in focus.
                when (e.key) {
                    Key.DirectionDown -> mover(1)
                    Key.DirectionUp -> mover(-1)
                    // Enter actúa sobre la fila en foco (igual que el clic del ratón).
                    Key.Enter, Key.NumPadEnter -> visibles.getOrNull(foco)?.let { onClick(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(tablaFocus)
            .focusable(),
    ) {
        // Encabezado de columnas.
        Row(
            Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerLow)
                .heightIn(min = 40.dp)
                .padding(horizontal = Dimens.spaceLarge, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "No.",
                Modifier.width(24.dp),
                textAlign = TextAlign.End, style = ty.labelSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            columnas.forEachIndexed { i, c ->
                val activa = ordenCol == i
                val interaction = remember { MutableInteractionSource() }
                // Columns without orden get no click handler, so they cannot become the sort
                // column by clicking.
                val clic = if (c.orden != null) Modifier
                    .clip(AppTheme.shapes.small)
                    .appHover(interactionSource = interaction)
                    .clickable(interactionSource = interaction, indication = null) {
                        // Clic en la columna activa invierte la dirección; en otra, la activa.
                        if (activa) {
                            ascendente = !ascendente
                        } else {
                            ordenCol = i
                            ascendente = false
                        }
                    } else Modifier
                Row(
                    Modifier
                        .weight(c.peso)
                        .then(clic),
                    horizontalArrangement = if (c.fin) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText(
                        c.titulo,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis, style = ty.labelSmall,
                        color = if (activa) cs.primary else cs.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                    // An unsortable active column, reachable only through ordenInicial, is tinted
                    // but shows no arrow.
                    if (activa && c.orden != null) {
                        AppIcon(
                            if (ascendente) AppIcons.arrowUpward else AppIcons.arrowDownward, null,
                            Modifier.size(12.dp), cs.primary,
                        )
                    }
                }
            }
        }
        AppDivider()

        // This counts items in hidden groups too, so collapsed groups show their headers instead
        // of the empty message.
        val todos = grupos.sumOf { it.items.size }
        when {
            // Cargando y aún sin datos: spinner.
            cargando && todos == 0 ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Loading is checked first, so loading with no data shows the spinner even if
                    // error is set. Loading with data keeps showing the data.
                    AppCircularProgressIndicator()
                }
            // Error: vista de error con opción de reintentar.
            error -> ErrorStateView(
                message = "No se pudo cargar. Verifica tu conexión e intenta de nuevo.",
                onReintentar = onReintentar,
                modifier = Modifier.fillMaxSize(),
                containerColor = Color.Transparent,
            )
            // Sin datos y sin error: el mensaje propio.
            todos == 0 ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    AppText(vacio, style = ty.bodySmall, color = cs.onSurfaceVariant)
                }
            // Con datos: la lista por grupos.
            else -> LazyColumn(Modifier.fillMaxSize(), listState) {
                grupos.forEach { g ->
                    g.encabezado?.let { e -> item { EncabezadoGrupo(e) } }
                    if (g.visible) ordenar(g.items).forEach { t ->
                        val i = visibles.indexOf(t)
                        // clave must be unique across all groups, because LazyColumn rejects
                        // duplicate keys.
                        item(key = clave(t)) {
                            // The focus highlight shows only while the table itself has focus.
                            tabla(t, columnas, i == foco && enfocada, seleccionado(t), onClick, { focoClave = clave(t) }, tablaFocus)
                        }
                    }
                }
            }
        }
    }
}
