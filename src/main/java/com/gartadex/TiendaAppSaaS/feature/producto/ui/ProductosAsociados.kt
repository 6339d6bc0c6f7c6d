/*
 * Shows a keyboard-navigable panel listing the products associated with one catalog entry: a
 * header with a back button, then a loading, error, empty or paginated-list body, then a footer
 * with shortcuts. ProductosAsociadosPanel only reads ProductosAsociadosUiState and reports back
 * through onVolver, onCargarMas and onReintentar. Locally it keeps only the selected row index and
 * the list scroll state. The up and down arrows move the selection, and the list scrolls to it
 * through mostrarItem; once the visible rows come within five of the end, the caller is asked for
 * another page. Header and data rows both go through FilaColumnas, so their fixed column widths
 * line up.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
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
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoAsociadoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

private const val TAMANO_PAGINA = 30

/**
 * The when below picks exactly one body per state, checked in order: initial loading, error with
 * nothing loaded, empty, then the list. The header and shortcut footer are drawn in every case.
 */
@Composable
fun ProductosAsociadosPanel(
    state: ProductosAsociadosUiState,
    frase: String,
    onVolver: () -> Unit,
    onCargarMas: () -> Unit,
    onReintentar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography
    val listState = rememberLazyListState()
    // Keyed on catalogoId, so the selection goes back to the first row when another catalog is
    // shown. It survives recompositions and page loads for the same catalog.
    var seleccion by remember(state.catalogoId) { mutableStateOf(0) }
    val focusRequester = remember { FocusRequester() }

    // Tomar el foco al abrir para que el teclado funcione de inmediato.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Restarts on every selection change. The isNotEmpty guard is needed because coerceIn(0, -1)
    // on an empty list would throw. Clamping covers an index left beyond lastIndex after the list
    // shrank.
    LaunchedEffect(seleccion) {
        if (state.items.isNotEmpty()) {
            listState.mostrarItem(seleccion.coerceIn(0, state.items.lastIndex))
        }
    }

    // derivedStateOf reads the scroll layout but only triggers recomposition when the result
    // flips. It is re-remembered per item count so the comparison uses the current size. Example:
    // with 30 items and the last visible index at 25, 25 >= 25 is true. With no visible rows the
    // index defaults to 0, so a list of five or fewer is near the end at once. The footer item has
    // index items.size and counts as visible too.
    val cercaDelFinal by remember(state.items.size) {
        derivedStateOf {
            val visible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            visible >= state.items.size - 5
        }
    }
    // Keyed on the size as well as the flag, so a page that arrives while the user is still near
    // the end triggers the next request. Nothing here checks cargandoMas or total, so onCargarMas
    // has to decide whether a load is already running or more pages exist.
    LaunchedEffect(cercaDelFinal, state.items.size) {
        if (cercaDelFinal && state.items.isNotEmpty()) onCargarMas()
    }

    // Acts only on KeyDown and only when there are rows. Just the two arrows are consumed (true);
    // every other key returns false and keeps propagating.
    val handleKey: (KeyEvent) -> Boolean = { e ->
        if (e.type == KeyEventType.KeyDown && state.items.isNotEmpty()) {
            when (e.key) {
                Key.DirectionDown -> {
                    // Clamped at the last row: with 6 items and seleccion 5, Down computes 6 and
                    // stays at 5. Up clamps the same way at 0.
                    seleccion = (seleccion + 1).coerceAtMost(state.items.lastIndex)
                    true
                }
                Key.DirectionUp -> {
                    seleccion = (seleccion - 1).coerceAtLeast(0)
                    true
                }
                else -> false
            }
        } else {
            false
        }
    }

    // focusRequester has to come before focusable so the requester is bound to this focus target,
    // which the opening LaunchedEffect focuses. onPreviewKeyEvent sees keys before any child does.
    Column(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent(handleKey),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Encabezado: volver + títulos.
        Row(
            modifier = Modifier.fillMaxWidth().padding(
                start = Dimens.spaceMedium,
                top = Dimens.spaceLarge,
                end = Dimens.dialogContentPadding,
                bottom = Dimens.spaceSmall,
            ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTooltip("Volver (Esc)") {
                AppIconButton(onVolver) {
                    AppIcon(
                        AppIcons.arrowBack, "Volver",
                        tint = colors.onSurface,
                    )
                }
            }
            // weight(1f) gives the titles whatever width the back button leaves, so long names get
            // an ellipsis instead of pushing the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Productos asociados",
                    style = type.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = colors.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = state.nombre,
                    style = type.labelLarge,
                    color = colors.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        when {
            // Checked first, so during the initial load a stale error or old items are never
            // shown.
            state.cargando -> {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
            }
            // An error only replaces the body when nothing has loaded yet. With items present, the
            // list stays and the error appears in its footer item instead.
            state.error != null && state.items.isEmpty() -> {
                // Error sin datos previos: en el mismo panel.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth()
                        .padding(horizontal = Dimens.dialogContentPadding),
                    contentAlignment = Alignment.TopStart,
                ) {
                    ErrorSeccionView(error = state.error, onReintentar = onReintentar)
                }
            }
            state.items.isEmpty() -> {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth().padding(Dimens.dialogContentPadding),
                    contentAlignment = Alignment.Center,
                ) {
                    // replace turns the plural verb into the singular: with frase "usan esta
                    // marca" the text reads "Ningún producto usa esta marca." It replaces every
                    // occurrence of "usan" in frase.
                    AppText(
                        text = "Ningún producto ${frase.replace("usan", "usa")}.",
                        style = type.bodyMedium,
                        color = colors.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            else -> {
                Column(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    Row(
                        modifier = Modifier.padding(
                            horizontal = Dimens.dialogContentPadding,
                            vertical = Dimens.spaceSmall,
                        ),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Shows the server total, not items.size: the first preview has 6 rows
                        // loaded but displays 23.
                        AppText(
                            text = "${state.total}",
                            style = type.bodySmall,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.onSurface,
                        )
                        // Only a total of exactly 1 takes the singular ("producto usa esta
                        // marca"). Every other value, 0 included, uses "productos" followed by the
                        // unchanged frase.
                        AppText(
                            text = if (state.total == 1L) "producto ${frase.replace("usan", "usa")}"
                            else "productos $frase",
                            style = type.bodySmall,
                            color = colors.onSurfaceVariant,
                        )
                    }

                    // Uses the same FilaColumnas as the data rows, so the fixed widths of the ID,
                    // code and status columns line up with the list below.
                    FilaColumnas(
                        encabezado = true,
                        id = "ID",
                        codigo = "Código",
                        nombre = "Producto",
                        estado = "Estado",
                    )

                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        state = listState,
                        contentPadding = PaddingValues(
                            horizontal = Dimens.spaceLarge,
                            vertical = 2.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Rows are keyed by p.id, so the ids in items must be unique or LazyColumn
                        // fails. Even indices get the alternate background, and the row whose
                        // index equals seleccion is drawn as focused.
                        itemsIndexed(state.items, key = { _, p -> p.id }) { index, p ->
                            FilaProductoAsociado(
                                p = p,
                                alterna = index % 2 == 0,
                                enfocada = seleccion == index,
                            )
                        }
                        // The trailing item sits at index items.size, so scrolling to it also
                        // counts toward cercaDelFinal. It shows a spinner while cargandoMas, else
                        // the error with retry, else nothing.
                        item(key = "pie") {
                            when {
                                state.cargandoMas -> Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    AppCircularProgressIndicator(modifier = Modifier.size(14.dp))
                                    Spacer(Modifier.width(Dimens.spaceSmall))
                                    AppText(
                                        "Cargando más", style = type.labelSmall,
                                        color = colors.onSurfaceVariant,
                                    )
                                }
                                // Reached only when rows exist, because an error with no rows is
                                // handled by the branch above. Retrying keeps the loaded rows
                                // visible.
                                state.error != null -> ErrorSeccionView(state.error, onReintentar)
                            }
                        }
                    }
                }
            }
        }

        // Pie con los atajos de teclado.
        AppText(
            "↑ ↓ para moverte, Esc para volver",
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = Dimens.dialogContentPadding,
                vertical = Dimens.spaceLarge,
            ),
            style = type.labelSmall,
            color = colors.onSurfaceVariant,
        )
    }
}

/**
 * Lays out one table row with fixed widths (48, 100 and 60 dp) around a name column that takes the
 * remaining space. In header mode the texts are uppercased, get the smaller style and are
 * semibold. colorNombre and colorEstado fall back to onSurfaceVariant when null. Row mode uses 12
 * dp of horizontal padding, because the list's content padding and the row Box already indent it.
 */
@Composable
private fun FilaColumnas(
    encabezado: Boolean,
    id: String,
    codigo: String,
    nombre: String,
    estado: String,
    colorNombre: Color? = null,
    colorEstado: Color? = null,
) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography
    val style = if (encabezado) type.labelSmall else type.bodySmall
    val cuerpo = colors.onSurfaceVariant
    // El encabezado lleva más margen horizontal para alinearse con los
    // textos de las filas de la lista.
    Row(
        modifier = Modifier.fillMaxWidth().padding(
            horizontal = if (encabezado) Dimens.dialogContentPadding + 4.dp else 12.dp,
            vertical = if (encabezado) 4.dp else 7.dp,
        ),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The ID column sets no overflow, so an ID wider than 48 dp is cut to one line without an
        // ellipsis.
        AppText(
            text = if (encabezado) id.uppercase() else id,
            modifier = Modifier.width(48.dp),
            style = style, color = cuerpo,
            fontWeight = if (encabezado) FontWeight.SemiBold else null,
            maxLines = 1,
        )
        AppText(
            text = if (encabezado) codigo.uppercase() else codigo,
            modifier = Modifier.width(100.dp),
            style = style, color = cuerpo,
            fontWeight = if (encabezado) FontWeight.SemiBold else null,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        AppText(
            text = if (encabezado) nombre.uppercase() else nombre,
            modifier = Modifier.weight(1f),
            style = if (encabezado) style else type.bodyMedium,
            color = colorNombre ?: cuerpo,
            fontWeight = if (encabezado) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // Status is semibold in both modes, unlike the other columns, where only the header is.
        AppText(
            text = if (encabezado) estado.uppercase() else estado,
            modifier = Modifier.width(60.dp),
            style = style, color = colorEstado ?: cuerpo,
            fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
    }
}

/**
 * Maps one response to a table row. A null codigoInterno shows as an empty code. activo picks the
 * "Activo" or "De baja" label and dims inactive rows with onSurfaceVariant, while active ones get
 * onSurface and successGreen.
 */
@Composable
private fun FilaProductoAsociado(
    p: ProductoAsociadoResponse,
    alterna: Boolean,
    enfocada: Boolean,
) {
    val colors = AppTheme.colorScheme
    // clip comes before background so the stripe color follows the medium shape's corners. The
    // selection state is then applied through filaSelector.
    Box(
        modifier = Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(if (alterna) colors.surfaceContainerLow else colors.surface)
            .filaSelector(enfocada, false),
        contentAlignment = Alignment.TopStart,
    ) {
        FilaColumnas(
            encabezado = false,
            id = "${p.id}",
            codigo = p.codigoInterno ?: "",
            nombre = p.nombre,
            estado = if (p.activo) "Activo" else "De baja",
            colorNombre = if (p.activo) colors.onSurface else colors.onSurfaceVariant,
            colorEstado = if (p.activo) colors.successGreen else colors.onSurfaceVariant,
        )
    }
}

// ─── Previews ───

private val productosEjemplo = listOf(
    ProductoAsociadoResponse(1042, "7501055303", "Coca-Cola 600 ml"),
    ProductoAsociadoResponse(1043, "7501055310", "Coca-Cola 2.5 L"),
    ProductoAsociadoResponse(1051, "7501055365", "Coca-Cola Sin Azúcar 355 ml"),
    ProductoAsociadoResponse(1088, "CC-LATA-12", "Coca-Cola lata 355 ml fardo x12"),
    ProductoAsociadoResponse(1190, "7501055399", "Coca-Cola vidrio 1 L retornable", false),
    ProductoAsociadoResponse(1204, "7501055402", "Coca-Cola 3 L"),
)

/**
 * Wraps the panel in a 480×600 dp surface with the chosen light or dark theme. frase is fixed as
 * "usan esta marca" and all callbacks are no-ops.
 */
@Composable
private fun PanelPreview(state: ProductosAsociadosUiState, oscuro: Boolean = false) {
    TiendaAppSaaSTheme(if (oscuro) ThemeMode.DARK else ThemeMode.LIGHT) {
        AppSurface(
            modifier = Modifier.width(480.dp).height(600.dp),
            color = AppTheme.colorScheme.surface,
        ) {
            ProductosAsociadosPanel(
                state = state, frase = "usan esta marca",
                onVolver = {}, onCargarMas = {}, onReintentar = {},
            )
        }
    }
}

@Preview(name = "Productos asociados", widthDp = 480, heightDp = 600)
@Composable
private fun ProductosAsociadosPreview() {
    // Six rows loaded out of a total of 23 with cargandoMas set, so the count reads 23 and the
    // footer shows "Cargando más". The near-end check fires here, but onCargarMas does nothing.
    PanelPreview(
        ProductosAsociadosUiState(
            catalogoId = 1, nombre = "Coca-Cola", items = productosEjemplo,
            total = 23, cargandoMas = true,
        ),
    )
}

@Preview(name = "Productos asociados: vacío", widthDp = 480, heightDp = 600)
@Composable
private fun ProductosAsociadosVacioPreview() {
    // Only catalogoId and nombre are set; items stays at its default. The empty branch then
    // renders "Ningún producto usa esta marca."
    PanelPreview(
        ProductosAsociadosUiState(
            catalogoId = 1, nombre = "Marca nueva",
        ),
    )
}

@Preview(name = "Productos asociados: oscuro", widthDp = 480, heightDp = 600)
@Composable
private fun ProductosAsociadosOscuroPreview() {
    // total equals the six loaded rows and cargandoMas is not set, so the count reads "6 productos
    // usan esta marca" in dark colors.
    PanelPreview(
        ProductosAsociadosUiState(
            catalogoId = 1, nombre = "Coca-Cola", items = productosEjemplo,
            total = 6,
        ),
        oscuro = true,
    )
}
