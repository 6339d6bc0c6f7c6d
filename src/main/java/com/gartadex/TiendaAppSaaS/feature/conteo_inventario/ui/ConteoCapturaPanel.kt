/*
 * Renders the capture screen of an inventory count: a search and scan field at the top and, below
 * it, either the product search results or the recent captures, chosen by c.buscando.
 * ConteoCapturaPanel owns the keyboard focus index, the focus requester and both list states. It
 * intercepts arrow and Enter keys for the whole column and routes choices to the
 * ConteoCapturaCallbacks object. Resultados and Recientes only pick a view from the state, while
 * FilaCaptura, BloqueCantidad and nombreCorto lay out one recent capture. The rest builds sample
 * state for the previews.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView

import kotlinx.coroutines.launch

/**
 * Panel de la captura inicial: arriba el campo "Agregar o escanear producto";
 * mientras se busca, la lista de productos encontrados; si no, "Mis últimos
 * 30 registros" del conteo. Clic o Enter sobre una captura reciente la vuelve
 * a capturar.
 */
@Composable
internal fun ConteoCapturaPanel(
    state: ConteosUiState,
    callbacks: ConteoCapturaCallbacks,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colorScheme
    val c = state.captura
    // Attached to the search field below; the dialog-closing effect and each recent-row click use
    // it to put keyboard focus back on the field, so a scanner keeps typing into it.
    val focoLectorRequester = remember { FocusRequester() }
    // Two separate list states keep each list's scroll position while the view switches between
    // results and recents; the key handler picks which one to scroll from c.buscando.
    val listaResultados = rememberLazyListState()
    val listaCapturas = rememberLazyListState()
    // The key handler runs outside composition, so scrolling the focused row into view is launched
    // in this composition-bound scope.
    val scope = rememberCoroutineScope()
    // Navegación por teclado: foco = -1 es ninguna fila; las flechas arriba/abajo
    // mueven el recuadro por los resultados (buscando) o por las capturas recientes,
    // y Enter selecciona el producto, vuelve a capturar o lee el código.
    // El índice se reinicia al cambiar la búsqueda, los resultados o las capturas.
    var foco by remember(c.selectorItems, c.buscando, c.capturas) { mutableStateOf(-1) }
    // Sin diálogo abierto, el foco vuelve al campo de búsqueda.
    val dialogoAbiertoFoco = c.dialogo != null
    // Keyed on the boolean, not the dialog state, so it reruns only when a dialog opens or closes,
    // plus once on first composition; runCatching absorbs a failing requestFocus, such as when the
    // requester is not yet attached to the field.
    LaunchedEffect(dialogoAbiertoFoco) {
        if (!dialogoAbiertoFoco) {
            runCatching { focoLectorRequester.requestFocus() }
        }
    }
    // Cuando cambia el primer registro, la lista de capturas vuelve al tope.
    val topeCapturas = c.capturas.firstOrNull()?.id
    // Also runs on first composition and when the list empties (key becomes null); a new capture
    // added at the top changes the key and brings it into view.
    LaunchedEffect(topeCapturas) { listaCapturas.scrollToItem(0) }
    // Upper bound for foco, taken from whichever list is visible, so the same index logic serves
    // both views.
    val itemsLista = if (c.buscando) c.selectorItems.size else c.capturas.size
    Column(
        modifier = modifier.onPreviewKeyEvent { event ->
            // Con un diálogo abierto no se navega la lista.
            if (c.dialogo != null) return@onPreviewKeyEvent false
            // Only KeyDown is handled, so each press moves once; KeyUp events return false and
            // pass through untouched.
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when (event.key) {
                Key.DirectionDown -> {
                    if (itemsLista > 0) {
                        // Example with three rows: foco -1 becomes 0, 1 becomes 2, and 2 stays 2;
                        // the itemsLista > 0 check keeps the coerceIn range from being empty.
                        foco = (foco + 1).coerceIn(0, itemsLista - 1)
                        scope.launch {
                            if (c.buscando) listaResultados.mostrarItem(foco)
                            else listaCapturas.mostrarItem(foco)
                        }
                    }
                    // Arrows are consumed even with an empty list, so they never reach the text
                    // field underneath.
                    true
                }
                Key.DirectionUp -> {
                    if (itemsLista > 0) {
                        // From no selection (-1), Up goes to the first row rather than the last;
                        // from 0 it stays at 0, and from 3 it goes to 2.
                        foco = (if (foco < 0) 0 else foco - 1).coerceIn(0, itemsLista - 1)
                        scope.launch {
                            if (c.buscando) listaResultados.mostrarItem(foco)
                            else listaCapturas.mostrarItem(foco)
                        }
                    }
                    true
                }
                // With no valid focused row, getOrNull returns null and Enter falls through to
                // onLeer, which reads the typed code; because foco resets whenever the lists
                // change, a stale index cannot select the wrong item.
                Key.Enter, Key.NumPadEnter -> {
                    when {
                        c.buscando -> c.selectorItems.getOrNull(foco)?.let(callbacks.onSeleccionar)
                            ?: callbacks.onLeer()
                        else -> c.capturas.getOrNull(foco)?.let(callbacks.onCapturarDeNuevo)
                            ?: callbacks.onLeer()
                    }
                    true
                }
                else -> false
            }
        },
    ) {
        // The title and the count's code; the reload spinner follows cargandoCapturas, and
        // puedeVolver controls the back action.
        EncabezadoDestino(
            titulo = "Conteo inicial",
            subtitulo = c.codigo,
            cargando = c.cargandoCapturas,
            onVolver = callbacks.onVolver,
            onRecargar = callbacks.onRecargar,
            puedeVolver = state.puedeVolver,
        )
        // Campo de búsqueda / escaneo; Enter sin fila enfocada lee el código.
        AppTextField(
            value = c.selectorQuery,
            onValueChange = callbacks.onQuery,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge)
                .focusRequester(focoLectorRequester),
            placeholder = "Agregar o escanear producto",
            supportingText = c.avisoLectura,
            isError = c.avisoLectura != null,
            leadingIcon = {
                AppIcon(
                    imageVector = AppIcons.Search,
                    contentDescription = null,
                    tint = colors.onSurfaceVariant,
                )
            },
        )
        Spacer(Modifier.height(Dimens.spaceMedium))
        // Barra de progreso mientras se recargan capturas ya cargadas (solo en la
        // lista de recientes).
        if (c.capturasCargadas && c.cargandoCapturas && !c.buscando) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // weight(1f) gives the body all the height left after the header, the field and the
        // optional progress bar, so the LazyColumn inside can scroll.
        if (c.buscando) {
            Resultados(
                c = c,
                thumbs = state.thumbs,
                lista = listaResultados,
                foco = foco,
                callbacks = callbacks,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
        } else {
            Recientes(
                c = c,
                thumbs = state.thumbs,
                lista = listaCapturas,
                foco = foco,
                callbacks = callbacks,
                focoLector = focoLectorRequester,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
        }
    }
    // Composed after the column whenever c.dialogo is non-null; the key handler above returns
    // early in that case, and the thumbnail is looked up by productoId, so it is null when the map
    // has no entry.
    c.dialogo?.let { dialogo ->
        ConteoCapturaDialog(
            state = dialogo,
            bodegas = state.bodegas,
            thumb = state.thumbs[dialogo.productoId],
            callbacks = callbacks.dialogo,
        )
    }
}

/**
 * Chooses the first matching case in order: error, then spinner, then empty result, then the list;
 * the error branch wins even if items are present.
 */
@Composable
private fun Resultados(
    c: ConteoCapturaState,
    thumbs: Map<Long, String>,
    lista: LazyListState,
    foco: Int,
    callbacks: ConteoCapturaCallbacks,
    modifier: Modifier,
) {
    val colors = AppTheme.colorScheme
    // La búsqueda está consultada cuando el texto buscado coincide con el del campo.
    val consultado = c.selectorBuscado == c.selectorQuery.trim()
    when {
        // Retry re-sends the current field text through onQuery, the same path as typing.
        c.selectorError != null -> ErrorSeccionView(
            mensaje = c.selectorError,
            onReintentar = { callbacks.onQuery(c.selectorQuery) },
            reintentando = c.selectorLoading,
            modifier = modifier.padding(horizontal = Dimens.spaceExtraLarge),
        )
        // An empty list is shown as loading, not as "no results", until the trimmed field text
        // matches the last searched text; e.g. field "coc" with selectorBuscado "co" shows the
        // spinner, while "coca " against "coca" counts as consulted.
        c.selectorItems.isEmpty() && (c.selectorLoading || !consultado) -> Box(
            modifier = modifier,
            contentAlignment = Alignment.Center,
        ) {
            AppCircularProgressIndicator()
        }
        // While the catalog is syncing, the button label changes and its click becomes null, so a
        // second sync cannot be started from here.
        c.selectorItems.isEmpty() -> EmptyStateView(
            icon = AppIcons.Inventory2,
            title = "Sin resultados para " + "\"" + c.selectorQuery.trim() + "\"",
            description = "Si falta un producto reciente, actualiza el catálogo.",
            primaryButtonText = if (c.sincronizandoCatalogo) "Actualizando..." else "Actualizar catálogo",
            onPrimaryClick = callbacks.onSincronizar.takeIf { !c.sincronizandoCatalogo },
            modifier = modifier,
        )
        else -> LazyColumn(
            modifier = modifier,
            state = lista,
            contentPadding = PaddingValues(horizontal = Dimens.spaceLarge),
        ) {
            // Rows are keyed by productoId so each row keeps its identity when results change;
            // LazyColumn requires these keys to be unique within the list.
            itemsIndexed(
                c.selectorItems,
                key = { _, producto: ConteoProductoUi -> producto.productoId },
            ) { index, producto ->
                ResultadosItemContent(c.selectorItems, foco, colors, callbacks, thumbs)(this, index)
            }
        }
    }
}

/**
 * The header text always shows; below it an optional error banner and then one body chosen in
 * order: full-area error, first-load indicator, empty state or the list.
 */
@Composable
private fun Recientes(
    c: ConteoCapturaState,
    thumbs: Map<Long, String>,
    lista: LazyListState,
    foco: Int,
    callbacks: ConteoCapturaCallbacks,
    focoLector: FocusRequester,
    modifier: Modifier,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    Column(modifier = modifier) {
        AppText(
            text = "Mis últimos 30 registros",
            modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge),
            color = colors.onSurface,
            style = typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // The click-or-Enter hint appears only when there is at least one capture to act on.
        if (c.capturas.isNotEmpty()) {
            AppText(
                text = "Clic o Enter sobre un registro para capturar ese producto de nuevo",
                modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge),
                color = colors.onSurfaceVariant,
                style = typography.labelSmall,
            )
        }
        Spacer(Modifier.height(Dimens.spaceSmall))
        // Error al recargar con capturas ya cargadas: aviso sobre la lista, con reintento.
        if (c.capturasCargadas && c.errorCapturas != null) {
            ErrorSeccionView(
                mensaje = c.errorCapturas,
                onReintentar = callbacks.onRecargar,
                reintentando = c.cargandoCapturas,
                modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge),
            )
        }
        when {
            // Sin capturas cargadas y con error: el error ocupa el área.
            !c.capturasCargadas && c.errorCapturas != null -> ErrorStateView(
                description = c.errorCapturas,
                onRefresh = callbacks.onRecargar,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            // Primera carga.
            !c.capturasCargadas -> LoadingStateView(
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            // Loaded with no error but no rows; the description tells the user that repeated
            // captures of one product add up.
            c.capturas.isEmpty() -> EmptyStateView(
                icon = AppIcons.Inventory2,
                title = "Sin capturas todavía",
                description = "Escanea o busca un producto para empezar. Si el mismo producto está " +
                    "en varios lugares, captúralo tantas veces como haga falta: se suman.",
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            else -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = lista,
                contentPadding = PaddingValues(horizontal = Dimens.spaceLarge),
            ) {
                // Keyed by capture id; the row whose index equals foco draws the focus border,
                // matching what Enter acts on in the panel's key handler.
                itemsIndexed(
                    c.capturas,
                    key = { _, r: ConteoRegistroResponse -> r.id },
                ) { index, captura ->
                    FilaCaptura(
                        captura = captura,
                        thumb = thumbs[captura.productoId],
                        enfocada = index == foco,
                        onClick = {
                            // Devuelve el foco al campo de búsqueda y vuelve a capturar.
                            runCatching { focoLector.requestFocus() }
                            callbacks.onCapturarDeNuevo(captura)
                        },
                    )
                }
            }
        }
    }
}

/** Fila de una captura reciente: miniatura, nombre, cuándo, dónde/quién y cantidad. */
@Composable
private fun FilaCaptura(
    captura: ConteoRegistroResponse,
    thumb: String?,
    enfocada: Boolean,
    onClick: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // Falls back to the product id when the response carries no product name, so the row and the
    // thumbnail always get a label.
    val nombre = captura.productoNombre ?: "Producto #${captura.productoId}"
    // Tres columnas: cuándo (izquierda), dónde/quién (centro) y cantidad (derecha).
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(
                if (enfocada) {
                    // Only the keyboard-focused row gets a border; the else branch passes a plain
                    // Modifier, so the chain is unchanged for other rows.
                    Modifier.border(Dimens.focusBorderWidth, colors.primary, AppTheme.shapes.small)
                } else {
                    Modifier
                },
            )
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(vertical = Dimens.spaceMedium, horizontal = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The thumbnail receives the same resolved name as the title; thumb is null when the map
        // has no image for this product.
        ProductoMiniatura(nombre, thumb)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(
                text = nombre,
                color = colors.onSurface,
                style = typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Columna IZQUIERDA: hora grande (línea 1) + fecha corta (línea 2).
                Column(modifier = Modifier.width(76.dp)) {
                    AppText(
                        text = horaRegistro(captura.fechaRegistro),
                        color = colors.onSurface,
                        style = typography.labelLarge.merge(TNUM),
                        maxLines = 1,
                    )
                    // Keeps only the text before the first space of the long date; if the
                    // formatted text has no space, substringBefore returns all of it.
                    AppText(
                        text = formatFechaLarga(captura.fechaRegistro).substringBefore(' '),
                        color = colors.onSurfaceVariant,
                        style = typography.labelSmall.merge(TNUM),
                        maxLines = 1,
                    )
                }
                // Columna CENTRO: BODEGA (tag de contenedor) + quién anotó.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    // The warehouse tag is drawn only for a non-null, non-blank name, so the
                    // center column may show just the recorder.
                    captura.bodegaNombre?.takeIf { it.isNotBlank() }?.let { bodega ->
                        SubtleTag(
                            text = bodega,
                            containerColor = colors.secondaryContainer,
                            contentColor = colors.onSecondaryContainer,
                        )
                    }
                    // Shortened with nombreCorto; a missing name shows a dash instead of an empty
                    // line.
                    AppText(
                        text = nombreCorto(captura.registradoPorNombre),
                        color = colors.onSurfaceVariant,
                        style = typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Columna DERECHA: la cantidad.
                BloqueCantidad(captura)
            }
        }
    }
}

/** Cantidad de la captura: número en grande + unidad al lado y, si se capturó
 *  en presentación, el equivalente en unidad base debajo.
 */
@Composable
private fun BloqueCantidad(captura: ConteoRegistroResponse) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // A presentation name alone decides the mode; with one, the large number is the presentation
    // quantity and the label is the presentation name.
    val enPresentacion = captura.presentacionNombre != null
    // Example from the previews: a box capture with cantidadPresentacion 2 and base 12 shows "2
    // Caja" with "12 sobre" below; a base-only capture shows "8 und" with no second line.
    val cantidad = if (enPresentacion) captura.cantidadPresentacion else captura.cantidadBase
    val etiqueta = if (enPresentacion) captura.presentacionNombre else captura.unidadBaseAbreviatura
    Column(horizontalAlignment = Alignment.End) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Bottom,
        ) {
            // A null quantity in the chosen mode shows a dash rather than leaving the slot empty.
            AppText(
                text = cantidad?.textoCantidad() ?: "—",
                color = colors.primary,
                style = typography.titleSmall.merge(TNUM),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // A blank unit label is dropped rather than rendered as an empty text beside the
            // number.
            etiqueta?.takeIf { it.isNotBlank() }?.let { unidad ->
                AppText(
                    text = unidad,
                    color = colors.primary,
                    style = typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The base-unit equivalent appears only in presentation mode and only if a base quantity
        // exists; listOfNotNull drops a null abbreviation, so the line never reads "null".
        if (enPresentacion && captura.cantidadBase != null) {
            AppText(
                text = listOfNotNull(
                    captura.cantidadBase?.textoCantidad(),
                    captura.unidadBaseAbreviatura,
                ).joinToString(" "),
                color = colors.onSurfaceVariant,
                style = typography.labelSmall.merge(TNUM),
                maxLines = 1,
            )
        }
    }
}

/** Nombre corto del registrador: con una o dos palabras queda completo; con tres,
 *  las dos primeras; con cuatro o más, la primera y la tercera. Sin nombre, "—".
 */
private fun nombreCorto(completo: String?): String {
    // Splitting on single spaces yields empty pieces for repeated spaces; the filter removes them,
    // so "Ana  López" counts as two words, and a null or blank name gives an empty list.
    val partes = completo?.trim()?.split(" ")?.filter { it.isNotBlank() } ?: emptyList()
    return when (partes.size) {
        0 -> "—"
        1, 2 -> partes.joinToString(" ")
        // Examples: "Luis Pérez Gómez" gives "Luis Pérez" and "Ana María López Díaz" gives "Ana
        // López"; anything beyond the third word is ignored.
        3 -> "${partes[0]} ${partes[1]}"
        else -> "${partes[0]} ${partes[2]}"
    }
}

/** Captura de ejemplo para las previews. */
private fun capturaEjemplo(
    id: Long,
    nombre: String,
    bodega: String,
    presentacion: String?,
    cantPresentacion: String?,
    base: String,
    unidad: String,
    quien: String,
    fecha: String,
): ConteoRegistroResponse = ConteoRegistroResponse(
    id = id,
    productoId = id,
    productoNombre = nombre,
    bodegaId = 1,
    bodegaNombre = bodega,
    presentacionId = if (presentacion != null) 9L else null,
    presentacionNombre = presentacion,
    unidadAbreviatura = presentacion,
    cantidadPresentacion = cantPresentacion?.let { Decimal(it) },
    cantidadBase = Decimal(base),
    unidadBaseAbreviatura = unidad,
    registradoPorNombre = quien,
    fechaRegistro = fecha,
)

/**
 * Two samples carry a presentation and one only a base unit, so the previews show both layouts of
 * BloqueCantidad; the third has a long name to test two-line ellipsis.
 */
private val capturasEjemplo = listOf(
    capturaEjemplo(1, "Sopa instantánea camarón", "Bodega Central", "Caja", "2", "12", "sobre", "Carlos Ramírez", fecha = "2026-11-07T08:14:00"),
    capturaEjemplo(2, "Coca-Cola 600ml", "Bodega Fría", null, null, "8", "und", "Ana López", fecha = "2026-11-06T17:20:00"),
    capturaEjemplo(3, "Detergente en polvo multiusos aroma lavanda 1kg", "Bodega Central", "Fardo", "3", "36", "und", "Luis Pérez", fecha = "2026-11-05T09:05:00"),
)

/** Productos de ejemplo para la búsqueda. */
private val productosCapturaEjemplo = listOf(
    ConteoProductoUi(101, "Coca-Cola 600ml", codigo = "BEB-0012"),
    ConteoProductoUi(102, "Coca-Cola 2 litros", codigo = "BEB-0013"),
    ConteoProductoUi(103, "Agua pura 500ml", codigo = null),
)

/**
 * Wraps a capture state into a full ConteosUiState with the capture panel on the stack and one
 * warehouse, which is what ConteoCapturaPanel reads.
 */
private fun estadoCapturaEjemplo(captura: ConteoCapturaState) = ConteosUiState(
    pila = listOf(ConteoPanelMode.CAPTURA),
    bodegas = listOf(BodegaResumenResponse(1, "BOD-01", "Tienda principal", "SALA_VENTAS", true, true)),
    conteoId = 7L,
    captura = captura,
)

/**
 * Applies the light or dark theme and a background surface, and passes a default
 * ConteoCapturaCallbacks so the panel can render without real actions.
 */
@Composable
private fun CapturaPreview(
    captura: ConteoCapturaState,
    oscuro: Boolean = false,
) {
    TiendaAppSaaSTheme(mode = if (oscuro) ThemeMode.DARK else ThemeMode.LIGHT) {
        AppSurface(color = AppTheme.colorScheme.background) {
            ConteoCapturaPanel(
                state = estadoCapturaEjemplo(captura),
                callbacks = ConteoCapturaCallbacks(),
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Loaded recent captures with an empty field, so the list of recents is shown.
 */
@Preview(name = "Captura inicial con capturas", widthDp = 540, heightDp = 760)
@Composable
private fun ConteoCapturaPanelPreview() {
    CapturaPreview(
        ConteoCapturaState(
            conteoId = 7L,
            codigo = "CNT-0007",
            capturas = capturasEjemplo,
            capturasCargadas = true,
        ),
    )
}

/**
 * Same list in the dark theme with avisoLectura set, which marks the field as an error and shows
 * the message under it.
 */
@Preview(name = "Captura inicial con capturas oscuro", widthDp = 540, heightDp = 760)
@Composable
private fun ConteoCapturaPanelOscuroPreview() {
    CapturaPreview(
        ConteoCapturaState(
            conteoId = 7L,
            codigo = "CNT-0007",
            capturas = capturasEjemplo,
            capturasCargadas = true,
            avisoLectura = "Ningún producto con el código 7501234567890",
        ),
        oscuro = true,
    )
}

/** Capturas ya cargadas pero vacías: estado vacío bajo el campo. */
@Preview(name = "Captura inicial sin capturas", widthDp = 540, heightDp = 560)
@Composable
private fun ConteoCapturaPanelVacioPreview() {
    // Loaded with no captures, which selects the empty state under the field.
    CapturaPreview(ConteoCapturaState(conteoId = 7L, codigo = "CNT-0007", capturasCargadas = true))
}

/** Búsqueda activa (el campo ya tiene texto) con productos encontrados. */
@Preview(name = "Captura inicial buscando", widthDp = 540, heightDp = 560)
@Composable
private fun ConteoCapturaPanelBuscandoPreview() {
    // selectorBuscado equals the query, so the search counts as consulted and the three products
    // are listed instead of a spinner.
    CapturaPreview(
        ConteoCapturaState(
            conteoId = 7L,
            codigo = "CNT-0007",
            capturasCargadas = true,
            selectorQuery = "coca",
            selectorItems = productosCapturaEjemplo,
            selectorBuscado = "coca",
        ),
    )
}

@Preview(name = "Captura inicial sin resultados oscuro", widthDp = 540, heightDp = 560)
@Composable
private fun ConteoCapturaPanelSinResultadosPreview() {
    // A consulted query with no items selects the "no results" state and its catalog-sync button.
    CapturaPreview(
        ConteoCapturaState(
            conteoId = 7L,
            codigo = "CNT-0007",
            capturasCargadas = true,
            selectorQuery = "xyz",
            selectorBuscado = "xyz",
        ),
        oscuro = true,
    )
}

@Preview(name = "Captura inicial con error de carga", widthDp = 540, heightDp = 560)
@Composable
private fun ConteoCapturaPanelErrorPreview() {
    // Sets only errorCapturas, exercising the error views of Recientes.
    CapturaPreview(
        ConteoCapturaState(
            conteoId = 7L,
            codigo = "CNT-0007",
            errorCapturas = "Error al cargar las capturas",
        ),
    )
}
