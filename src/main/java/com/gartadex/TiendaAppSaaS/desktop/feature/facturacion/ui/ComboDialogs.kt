/*
 * Renders the point-of-sale dialogs for combos. In the fixed-combo dialog the cashier picks how
 * many of a combo to add; in the assortment dialog the cashier picks a level and a count, then
 * spreads the level's cap across its products. The fixed dialog keeps one Double quantity in a
 * MutableState, which the counter, the bajar/subir step helpers and the key handler all receive,
 * and onAgregar gets its value when the button is pressed. The assortment dialog holds four pieces
 * of state: the chosen level, the combo count, the active section and a productoId-to-quantity
 * map. The helpers setCantidad, moverNivel, moverFigura and ajustarFigura change those holders.
 * Comparisons of the sum against the cap, and of the count against the level minimum, go through
 * aFijo so floating-point noise cannot decide them. Section two opens only after section one
 * passes its checks, and a RepartoSurtidoIntent is emitted only when the quantities add up exactly
 * to the cap.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.core.util.montoLinea
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlin.math.roundToLong

/**
 * Fixed number of tile columns in the assortment grid; each tile is square (aspectRatio 1), so the
 * column count also sets how tall each tile is.
 */
private const val SURTIDO_GRILLA_COLUMNAS = 3

/**
 * Upper bound on the grid height; past it the LazyVerticalGrid scrolls inside the dialog instead
 * of growing it.
 */
private val SURTIDO_GRILLA_MAX_ALTO = 340.dp

/** Sube la cantidad: paso fino si el mínimo es fraccionario, de 1 en 1 si no. */
internal fun subir(cantidad: Double, minimo: Double): Double =
    if (minimo < 1.0) incrementar(cantidad) else cantidad + 1.0

/** Baja la cantidad sin pasar del mínimo (o de 1 si no hay mínimo positivo). */
internal fun bajar(cantidad: Double, minimo: Double): Double {
    // Floor for the result: the sale minimum when it is positive, otherwise 1. With minimo 0 the
    // floor is 1.0, so stepping down never reaches zero.
    val limite = if (minimo > 0.0) minimo else 1.0
    // Same step rule as subir: minimums below one use the fine decrementar step, others subtract a
    // whole unit. With minimo 0.5 the step is the fine one; with minimo 2 it is 1.
    val bajada = if (minimo < 1.0) decrementar(cantidad) else cantidad - 1.0
    // Clamps after stepping. With minimo 2 and cantidad 2 the raw 1.0 comes back as 2.0, and a
    // value already under the floor is lifted to it.
    return bajada.coerceAtLeast(limite)
}

/** Cantidad en diezmilésimas (entero exacto) para comparar/acumular sin errores de punto flotante. */
private fun Double.aFijo(): Long = (this * 10_000.0).roundToLong()

/**
 * Header of the fixed-combo dialog: a photo box, a tag chip, the name, a subtitle and a close
 * button that calls onCerrar. An empty urlImagen shows a generic inventory icon instead of loading
 * anything. ComboDetalleDialogContent turns a null thumbnail URL into an empty string, so a
 * missing image lands on that icon.
 */
@Composable
private fun EncabezadoCombo(
    nombre: String,
    urlImagen: String,
    subtitulo: String,
    etiqueta: String,
    onCerrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A 64 dp box filled with fotoProductoFondo so missing or transparent photos sit on the
        // product background. Here the image is cropped to fill the box, while the assortment
        // header fits it instead.
        AppSurface(
            shape = AppTheme.shapes.large,
            color = cs.fotoProductoFondo,
            modifier = Modifier.size(64.dp),
        ) {
            // Only a non-empty URL reaches coil's AsyncImage; otherwise the icon is drawn with
            // padding inside the same box.
            if (urlImagen.isNotEmpty()) {
                AsyncImage(
                    model = urlImagen,
                    contentDescription = nombre,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                AppIcon(
                    imageVector = Icons.Default.Inventory2,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.fillMaxSize().padding(18.dp),
                )
            }
        }

        // weight(1f) gives the text column all the width left between photo and close button, so
        // long names ellipsize instead of pushing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // clip comes before background so the tertiary fill follows the small shape of the
            // chip.
            AppText(
                text = etiqueta,
                modifier = Modifier
                    .clip(AppTheme.shapes.extraSmall)
                    .background(cs.tertiaryContainer)
                    .padding(horizontal = 6.dp, vertical = 1.dp),
                color = cs.onTertiaryContainer,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelSmall,
            )
            // The name is limited to two lines and ellipsized, which keeps the header height
            // bounded for long combo names.
            AppText(
                text = nombre,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = ty.titleMedium,
            )
            AppText(
                text = subtitulo,
                color = cs.onSurfaceVariant,
                style = ty.labelSmall,
            )
        }

        AppTooltip("Cerrar (Esc)") {
            AppIconButton(onClick = onCerrar) {
                AppIcon(Icons.Default.Close, contentDescription = "Cerrar")
            }
        }
    }
}

/** Contador [ − | n | + ]; [puedeSubir]=false atenúa el "+". */
@Composable
private fun Contador(
    cantidad: Double,
    onBajar: () -> Unit,
    onSubir: () -> Unit,
    puedeSubir: Boolean = true,
    invalida: Boolean = false
) {
    val c = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The minus button is always enabled; any floor on the value comes from the onBajar
        // callback, such as bajar in the detail dialog.
        BotonPaso(AppIcons.Remove, primario = false, enabled = true, onClick = onBajar)
        // widthIn(min = 56.dp) keeps the two buttons from shifting as the formatted number changes
        // length; invalida switches the digits to the error color.
        AppText(
            text = formatCantidad(cantidad),
            style = AppTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            color = if (invalida) c.error else c.onSurface,
            modifier = Modifier.widthIn(min = 56.dp).padding(horizontal = 8.dp)
        )
        BotonPaso(AppIcons.Add, primario = true, enabled = puedeSubir, onClick = onSubir)
    }
}

/**
 * 36 dp step button. When disabled it is faded to 40% alpha, and clickable(enabled = false) drops
 * clicks, so callers only pass the flag. primario selects the filled primary colors for the plus
 * button and the neutral surfaceVariant colors for minus.
 */
@Composable
private fun BotonPaso(icono: ImageVector, primario: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val c = AppTheme.colorScheme
    // Modifier order matters here. alpha comes first so it dims the whole box, fill included. clip
    // precedes background so the fill takes sidebarToggleShape. Hover and click follow the clip so
    // their drawing stays inside the shape.
    Box(
        modifier = Modifier
            .size(36.dp)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(AppTheme.sidebarToggleShape)
            .background(if (primario) c.primary else c.surfaceVariant)
            .appHover(enabled = enabled)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            icono, null, modifier = Modifier.size(18.dp),
            tint = if (primario) c.onPrimary else c.onSurfaceVariant
        )
    }
}

/**
 * Entry point for a fixed combo: it derives the sale minimum and the starting quantity, requests
 * focus once, and shows ComboDetalleDialogContent inside an AppDialog capped at
 * Dimens.posSelectorWidth. Pressing add only calls onAgregar; closing goes through onDismiss.
 */
@Composable
fun ComboDetalleDialog(
    combo: ComboUiModel,
    onDismiss: () -> Unit,
    onAgregar: (cantidad: Double) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Zero or negative minimums become 1.0, so minimo is always positive from here on and bajar's
    // fallback floor of 1 never applies in this dialog. For example, 0.0 becomes 1.0 and 0.25
    // stays 0.25.
    val minimo = combo.cantidadMinimaVenta.takeIf { it > 0.0 } ?: 1.0
    // Starting value: fractional minimums start at one whole unit (0.25 gives 1.0), and whole
    // minimums start at the minimum (3.0 gives 3.0). Keyed on combo.id, so showing a different
    // combo in the same composition resets the count.
    val cantidad = remember(combo.id) { mutableStateOf(if (minimo < 1.0) 1.0 else minimo) }
    // Remembered without keys, so the same requester stays attached to the content Column across
    // recompositions. LaunchedEffect(Unit) runs only when the dialog enters composition, so focus
    // is requested once and not on every quantity change.
    val foco = remember { FocusRequester() }
    // Pide el foco al abrir el diálogo; si falla, se ignora.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // A null or blank unit name becomes null, which hides the unit label under the counter.
    val unidad = combo.unidadMedidaNombre?.takeIf { it.isNotBlank() }

    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.posSelectorWidth) {
        ComboDetalleDialogContent(combo, unidad, minimo, cs, ty, cantidad, foco, onAgregar, onDismiss)
    }
}

// Header of the combo dialog: photo, title, level label with optional back action,
// and the close tooltip. It uses these members declared elsewhere in this file:
// @Composable private fun EncabezadoSurtidoImagen(combo: ComboUiModel, cs: ColorScheme)
// @Composable private fun EncabezadoSurtidoCerrar(onCerrar: () -> Unit)
@Composable
private fun EncabezadoSurtido(
    combo: ComboUiModel,
    nivel: String?,
    onVolver: (() -> Unit)?,
    onCerrar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AppSurface(
            modifier = Modifier.size(64.dp),
            shape = AppTheme.shapes.large,
            color = cs.fotoProductoFondo
        ) {
            EncabezadoSurtidoImagen(combo, cs)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // Fixed "SURTIDO" chip in secondary colors, distinct from the tertiary "COMBO" chip
            // used by EncabezadoCombo.
            AppText(
                text = "SURTIDO",
                style = ty.labelSmall,
                color = cs.onSecondary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(AppTheme.shapes.extraSmall)
                    .background(cs.secondary)
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            )
            AppText(
                text = combo.nombre,
                style = ty.titleMedium,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // The level row appears only when a level name is passed; SurtidoRepartidorDialog
            // passes one only in its distribution section.
            if (nivel != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The back link exists only when onVolver is given. In the dialog it sets
                    // enReparto to false, and the distributed amounts survive because they are
                    // keyed by level id, not by section.
                    if (onVolver != null) {
                        AppText(
                            text = "‹ Cambiar nivel",
                            style = ty.labelSmall,
                            color = cs.primary,
                            modifier = Modifier.clip(AppTheme.shapes.small)
                                .appHover()
                                .clickable(onClick = onVolver)
                        )
                    }
                    AppText(
                        text = "Nivel: $nivel",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }
        AppTooltip(text = "Cerrar (Esc)") {
            EncabezadoSurtidoCerrar(onCerrar)
        }
    }
}

// Draws one combo item tile with its image, short name, quantity badge and remove tooltip.
@Composable
internal fun FiguraRepartoTile(
    figura: ComboFiguraUiModel,
    cantidad: Double,
    seleccionada: Boolean,
    puedeSubir: Boolean,
    onMenos: () -> Unit,
    onMas: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val typo = AppTheme.typography
    // A tile is active when it holds a positive quantity; that drives the thicker border, the
    // badge and the remove button.
    val activa = cantidad > 0.0
    // Dimmed only when the tile cannot receive more and holds nothing. At the cap, a tile with 0
    // drops to alpha 0.45, while a tile with 2 stays fully opaque so its badge and remove button
    // stay readable.
    val bloqueada = !puedeSubir && !activa
    val forma = AppTheme.shapes.large

    // aspectRatio(1f) together with fillMaxWidth makes each tile a square sized by its grid
    // column.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .alpha(if (bloqueada) 0.45f else 1f)
    ) {
        // Imagen + accion: click = subir uno.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(forma)
                .background(cs.fotoProductoFondo)
                .border(
                    width = if (activa || seleccionada) 2.dp else 1.dp,
                    color = when {
                        // Active wins over selected: an active tile gets the full primary border
                        // even when it is also the highlighted one. A highlighted empty tile gets
                        // the half-transparent primary border.
                        activa -> cs.primary
                        seleccionada -> cs.primary.copy(alpha = 0.5f)
                        else -> cs.outlineVariant
                    },
                    shape = forma
                )
                .appHover(puedeSubir)
                .clickable(enabled = puedeSubir, onClick = onMas)
        ) {
            AppImagenRemota(
                url = figura.urlImagenThumb,
                contentDescription = figura.nombreProducto,
                modifier = Modifier.fillMaxSize().padding(6.dp),
                variante = VarianteImagen.THUMB,
                contentScale = ContentScale.Fit
            ) {
                FiguraRepartoIcono(cs)
            }
            // Nombre corto (o nombre) en la parte inferior de la tarjeta.
            AppText(
                text = figura.nombreCorto?.takeIf { it.isNotBlank() } ?: figura.nombreProducto,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(cs.surface.copy(alpha = 0.85f))
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                style = typo.labelSmall,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        // Badge con la cantidad asignada.
        if (activa) {
            // Badge pinned to the top-right corner. The 26 dp minimums keep a single digit at
            // least that size, and the horizontal padding lets longer numbers widen it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .heightIn(min = 26.dp)
                    .widthIn(min = 26.dp)
                    .clip(AppTheme.badgeShape)
                    .background(cs.primary)
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = formatCantidad(cantidad),
                    style = typo.labelLarge,
                    color = cs.onPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
            // Quitar uno (esquina superior izquierda).
            Box(modifier = Modifier.align(Alignment.TopStart).padding(4.dp)) {
                // The remove control is not gated by puedeSubir, so units can always be taken
                // back, even at the cap; each press calls onMenos.
                AppTooltip("Quitar uno") {
                    // This box comes after the clickable image box inside the outer Box. It is
                    // drawn on top and takes the click, instead of the tile's add action.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(AppTheme.badgeShape)
                            .background(cs.errorContainer)
                            .appHover(true)
                            .clickable(onClick = onMenos),
                        contentAlignment = Alignment.Center
                    ) { AppIcon(AppIcons.remove, "Quitar uno", modifier = Modifier.size(14.dp), tint = cs.error) }
                }
            }
        }
    }
}

/** Imagen del encabezado del combo; muestra un icono atenuado mientras no hay imagen. */
@Composable
private fun ImagenEncabezadoCombo(url: String, nombre: String, cs: ColorScheme) {
    AppImagenRemota(
        url = url,
        contentDescription = nombre,
        modifier = Modifier.fillMaxSize(),
        variante = VarianteImagen.THUMB,
        contentScale = ContentScale.Fit,
        respaldo = {
            AppIcon(
                AppIcons.widgets,
                null,
                modifier = Modifier.size(28.dp),
                tint = cs.onSurfaceVariant.copy(alpha = 0.4f)
            )
        }
    )
}

/** Boton de cierre del encabezado del combo. */
@Composable
private fun BotonCerrarEncabezado(onCerrar: () -> Unit) {
    AppIconButton(onCerrar) {
        AppIcon(AppIcons.close, null)
    }
}

/**
 * Reads the detail quantity. Reading .value during composition registers the read, so the counter
 * and subtotal recompose whenever setCantidadDetalle writes a new value.
 */
private fun cantadDetalleValue(cantidad: MutableState<Double>): Double =
    cantidad.value

/**
 * Write half of the pair. The step helpers and the add button go through these two functions
 * instead of touching the state directly.
 */
private fun setCantidadDetalle(cantidad: MutableState<Double>, valor: Double) {
    cantidad.value = valor
}

/** Lista de componentes del combo, identificados por producto y posicion. */
private fun LazyListScope.comboDetalleItems(combo: ComboUiModel, cs: ColorScheme, ty: Typography) {
    // The key joins productoId with the position, so a product listed twice in componentes still
    // gets distinct keys, since LazyColumn rejects duplicates. Product 7 at positions 0 and 3
    // yields keys 7_0 and 7_3.
    itemsIndexed(
        combo.componentes,
        key = { i, c -> "${c.productoId}_$i" }
    ) { _, c ->
        Text(c.nombre, style = ty.bodyMedium, color = cs.onSurface)
    }
}

private fun bajarCantidadDetalle(minimo: Double, cantidad: MutableState<Double>) {
    // Reads the value, steps it down against minimo with bajar, and writes it back. With minimo
    // 1.0 and value 1.0 the raw 0.0 is clamped to 1.0, so nothing changes.
    setCantidadDetalle(cantidad, bajar(cantadDetalleValue(cantidad), minimo))
}

private fun subirCantidadDetalle(minimo: Double, cantidad: MutableState<Double>) {
    // Step-up counterpart; subir has no ceiling, so repeated presses keep growing the quantity.
    setCantidadDetalle(cantidad, subir(cantadDetalleValue(cantidad), minimo))
}

/** Fija la cantidad de un producto del surtido; nunca queda por debajo de cero. */
internal fun setCantidad(cantidades: MutableState<Map<Long, Double>>, productoId: Long, valor: Double) {
    // Builds a new map instead of editing in place, so the state receives a new instance that
    // compares unequal and its readers recompose. Setting product 5 to -0.5 in {5: 1.0} yields {5:
    // 0.0}: the entry stays with zero and is not removed.
    cantidades.value = cantidades.value.toMutableMap().apply {
        put(productoId, valor.coerceAtLeast(0.0))
    }
}

/** Pasa al nivel anterior o siguiente de forma circular; sin seleccion valida va al primero. */
internal fun moverNivel(combo: ComboUiModel, nivelSel: MutableState<ComboNivelUiModel?>, delta: Int) {
    // With no levels there is nothing to move to, so the current selection is left as it is.
    if (combo.niveles.isEmpty()) return
    // Gives -1 when nothing is selected or the selected id is not among this combo's levels.
    val idx = combo.niveles.indexOfFirst { it.id == nivelSel.value?.id }
    // Adding size before the modulo keeps the index non-negative when stepping back. With 3
    // levels, index 0 and delta -1 give (0 - 1 + 3) % 3 = 2, the last level; index 2 and delta +1
    // give 0. With no valid selection the first level is chosen whatever delta is.
    nivelSel.value = combo.niveles[
        if (idx < 0) 0 else (idx + delta + combo.niveles.size) % combo.niveles.size
    ]
}

/** Mueve la figura seleccionada de forma circular dentro del nivel. */
internal fun moverFigura(nivel: ComboNivelUiModel?, figuraSel: MutableState<Int>, delta: Int) {
    // n is 0 for a null level or an empty figure list, and then figuraSel is left untouched.
    val n = nivel?.figuras?.size ?: 0
    if (n > 0) {
        // coerceIn first pulls a stale index back into range, then the sum wraps. With 4 figures,
        // index 7 and delta +1 give 3, then (3 + 1 + 4) % 4 = 0; index 0 and delta -1 give 3.
        figuraSel.value = (figuraSel.value.coerceIn(0, n - 1) + delta + n) % n
    }
}

/** Suma delta a la figura seleccionada; no sube si ya se alcanzo el tope. */
internal fun ajustarFigura(
    nivel: ComboNivelUiModel?,
    puedeSubir: Boolean,
    figuraSel: MutableState<Int>,
    cantidades: MutableState<Map<Long, Double>>,
    delta: Double
) {
    // With no level, or an index outside the level's figures, the call does nothing.
    val f = nivel?.figuras?.getOrNull(figuraSel.value) ?: return
    // Only increases are gated by puedeSubir; decreases always go through, and setCantidad floors
    // them at zero.
    if (delta > 0.0 && !puedeSubir) return
    // A missing entry counts as 0, so the first +1 on an untouched figure stores 1.0.
    setCantidad(cantidades, f.productoId, (cantidades.value[f.productoId] ?: 0.0) + delta)
}

/** Reparte el tope entre las figuras; las primeras reciben una unidad extra del resto. */
private fun distribuirParejo(
    nivel: ComboNivelUiModel?,
    tope: Double,
    cantidades: MutableState<Map<Long, Double>>
) {
    // Nothing happens without a level or figures, which also keeps the division below from
    // dividing by zero.
    val figs = nivel?.figuras ?: return
    if (figs.isEmpty()) return
    // The cap is rounded to whole units and negative values become 0; a cap of 2.4 gives 2.
    val total = Math.round(tope).toInt().coerceAtLeast(0)
    val base = total / figs.size
    // Splitting 10 over 3 figures gives base 3 and resto 1, so the figures get 4, 3, 3 in list
    // order. Splitting 2 over 3 figures gives 1, 1, 0.
    val resto = total % figs.size
    // The whole map is replaced: entries for products outside this level are dropped, and every
    // figure of the level gets an entry, zeros included.
    cantidades.value = figs.mapIndexed { i, f ->
        f.productoId to (base + if (i < resto) 1 else 0).toDouble()
    }.toMap()
}

// Content of the combo detail dialog: header, included-items list,
// quantity counter, subtotal and the add button.
@Composable
internal fun ComboDetalleDialogContent(
    combo: ComboUiModel,
    unidad: String?,
    minimo: Double,
    cs: ColorScheme,
    ty: Typography,
    cantidadState: MutableState<Double>,
    foco: FocusRequester,
    onAgregar: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // The Column is both the focus target and the key listener. Preview key events reach it before
    // any focused child inside it handles them.
    Column(modifier = Modifier
        .focusRequester(foco)
        .focusable()
        .onPreviewKeyEvent(
            remember(cantidadState, minimo, onAgregar, onDismiss) {
                // Remembered, so the handler is rebuilt only when the state holder, the minimum or
                // one of the callbacks changes. A new onAgregar or onDismiss lambda from the
                // caller produces a new handler.
                ComboDetalleKeyHandler(minimo, onAgregar, onDismiss, cantidadState)
            }
        )) {

        EncabezadoCombo(
            nombre = combo.nombre,
            urlImagen = combo.urlImagenThumb.orEmpty(),
            subtitulo = buildString {
                // Parts are joined with two spaces. Code A1, two components and 5 available give
                // "SKU: A1  2 productos  Alcanza para 5"; a blank code drops the SKU part.
                if (combo.codigoInterno.isNotBlank()) append("SKU: ${combo.codigoInterno}  ")
                append("${combo.componentes.size} ${if (combo.componentes.size == 1) "producto" else "productos"}")
                // A null availability adds nothing; zero or a negative count shows "Sin
                // existencias".
                combo.combosDisponibles?.let {
                    append(if (it > 0) "  Alcanza para $it" else "  Sin existencias")
                }
            },
            etiqueta = "COMBO",
            onCerrar = onDismiss,
        )

        // ── Lista de productos incluidos ───────────────────────────────────
        AppText(
            text = "Incluye",
            style = ty.labelLarge,
            color = cs.primary,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        // The 250 dp height cap makes longer component lists scroll inside the dialog.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 250.dp)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            comboDetalleItems(combo, cs, ty)
        }

        // ── Contador + Subtotal ────────────────────────────────────────────
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The counter reads through cantadDetalleValue during composition, so each step
                // re-renders both the number and the subtotal.
                Contador(
                    cantidad = cantadDetalleValue(cantidadState),
                    onBajar = { bajarCantidadDetalle(minimo, cantidadState) },
                    onSubir = { subirCantidadDetalle(minimo, cantidadState) },
                )
                unidad?.let {
                    AppText(it, color = cs.onSurfaceVariant, style = ty.labelSmall)
                }
            }
            Column(
                modifier = Modifier.align(Alignment.CenterEnd),
                horizontalAlignment = Alignment.End,
            ) {
                AppText("Subtotal", color = cs.onSurfaceVariant, style = ty.labelSmall)
                // montoLinea combines the effective price with the current quantity, and the
                // result is formatted with the currency symbol.
                AppText(
                    formatCurrencyWithSymbol(montoLinea(combo.precioEfectivo, cantadDetalleValue(cantidadState))),
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleMedium,
                )
            }
        }

        // Hands over the quantity as it is at click time; the dialog does not close itself here.
        AppButton(
            onClick = { onAgregar(cantadDetalleValue(cantidadState)) },
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        ) { comboDialogsAddLabel() }
    }
}

/**
 * Two-step assortment picker. Section one lists the combo's levels with price and cap and takes a
 * combo count checked against the level minimum. Section two shows a grid of the level's products
 * whose amounts must add up exactly to the level cap. Passing inicial preselects its level and
 * count, plus that level's amounts, so an existing line can be edited. The result reaches
 * onConfirmar as a RepartoSurtidoIntent.
 */
@Composable
internal fun SurtidoRepartidorDialog(
    combo: ComboUiModel,
    inicial: RepartoSurtidoIntent? = null,
    onDismiss: () -> Unit,
    onConfirmar: (RepartoSurtidoIntent) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    // Nivel elegido; al editar una línea arranca en el nivel de esa línea.
    val nivelSel = remember {
        // Without inicial the predicate compares each id with null, which matches nothing, so no
        // level starts selected.
        mutableStateOf(combo.niveles.firstOrNull { it.id == inicial?.comboNivelId })
    }
    // Cantidad de combos del nivel a vender.
    val comboCantidad = remember { mutableStateOf(inicial?.comboCantidad ?: 1.0) }
    // Sección activa: false = elegir nivel y cantidad; true = repartir las figuras del nivel.
    val enReparto = rememberSaveable { mutableStateOf(false) }
    // Snapshot of the selected level for this recomposition; every derived value below is computed
    // from it.
    val nivel = nivelSel.value

    // Cantidades del nivel (figuraId -> qty); Double para soportar fraccionarios. Se rearma cada
    // vez que el nivel activo cambia. En una edición se precarga desde la línea existente.
    val cantidades = remember(nivel?.id) {
        // When the level is the one from inicial, its items become the starting map; any other
        // level starts empty. Because the key is the level id, picking another level discards the
        // current amounts, and going back to inicial's level reloads inicial's items, not what was
        // entered before.
        mutableStateOf(
            nivel?.let { n ->
                if (inicial?.comboNivelId == n.id) inicial.items.associate { it.productoId to it.cantidad }
                else emptyMap()
            } ?: emptyMap()
        )
    }
    // Figura resaltada en la grilla (índice dentro del nivel).
    val figuraSel = remember(nivel?.id) { mutableStateOf(0) }
    // Total repartido entre las figuras del nivel.
    val suma = remember(nivel, cantidades.value) {
        // Only this level's figures are summed, so stray keys in the map never count, and figures
        // without an entry count as 0.
        nivel?.figuras?.sumOf { (cantidades.value[it.productoId] ?: 0.0) } ?: 0.0
    }
    // With no level there is no minimum: 0.0, which a non-negative count is never below.
    val minimoNivel = nivel?.cantidadMinima ?: 0.0
    // The comparison is in ten-thousandths, so floating-point noise cannot keep adding open. A sum
    // of 0.30000000000000004 against a cap of 0.3 gives 3000 against 3000, so puedeSubir is false
    // and adding stops.
    val puedeSubir = nivel != null && suma.aFijo() < nivel.topeCantidad.aFijo()
    // With no level the cap is 0, and cierraReparto rejects any cap of 0 or below.
    val tope = nivel?.topeCantidad ?: 0.0

    // With the same numbers the distribution closes, because 0.30000000000000004 and 0.3 are both
    // 3000 in ten-thousandths.
    val cierra = nivel != null && cierraReparto(suma, tope)
    // Checks for a level, a positive quantity and the level's minimum sale; bajoMinimo also
    // drives the counter's error state and message.
    val puedeAvanzar = nivel != null && comboCantidad.value > 0 &&
        !menorQueMinimo(comboCantidad.value, minimoNivel)
    // A minimum of 2 and a count of 1.5 give 15000 < 20000: the counter turns red, the minimum
    // message shows and Aceptar is disabled.
    val bajoMinimo = menorQueMinimo(comboCantidad.value, minimoNivel)
    // Arma la línea del nivel y la entrega solo cuando el reparto llena el tope.
    val confirmar = {
        if (nivel != null && cierra) {
            // nivel and cierra come from the recomposition that built this lambda, while the count
            // and the map are read through their state holders when it runs.
            val linea = armarLineaPorNivel(combo, nivel.id, comboCantidad.value, cantidades.value)
            // A null line, meaning no figure with a positive amount, is dropped without feedback,
            // and the dialog stays open either way.
            if (linea != null) onConfirmar(linea)
        }
    }
    // Created above both sections, so the grid's scroll position survives going back to section
    // one and returning.
    val grilla = rememberLazyGridState()
    val focusRequester = remember { FocusRequester() }
    // Pide el foco al abrir para que los atajos de teclado lleguen al diálogo sin un click previo.
    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
    }
    AppDialog(
        onDismissRequest = onDismiss,
    ) {
        // Unlike the fixed dialog, the handler is rebuilt on every recomposition. It always gets
        // the current puedeAvanzar, puedeSubir and level, along with the state holders for level,
        // count, section, highlight and amounts.
        Column(
            modifier = Modifier
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent(
                    SurtidoRepartidorKeyHandler(
                        minimoNivel, puedeAvanzar, onDismiss, confirmar, enReparto, combo,
                        nivelSel, comboCantidad, nivel, figuraSel, puedeSubir, cantidades
                    )
                ),
        ) {
            // Section one shows neither a level name nor a back link; section two shows both, and
            // the back link returns to section one.
            EncabezadoSurtido(
                combo = combo,
                nivel = if (enReparto.value) nivel?.nombre else null,
                onVolver = if (enReparto.value) {
                    { enReparto.value = false }
                } else null,
                onCerrar = onDismiss,
            )
            // Section one renders while enReparto is false. Section two needs both enReparto and a
            // level; with no level, only the header shows.
            if (!enReparto.value) {
                // Sección 1: elegir el nivel y cuántos vender.
                AppText(
                    "Elige un nivel y cuántos vender",
                    modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 6.dp),
                    style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 250.dp)
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    combo.niveles.forEach { n ->
                        val elegido = nivelSel.value?.id == n.id
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(if (elegido) cs.primaryContainer else cs.surfaceContainerLow)
                                .border(
                                    if (elegido) 2.dp else 1.dp,
                                    if (elegido) cs.primary else cs.outlineVariant,
                                    AppTheme.shapes.large
                                )
                                .appHover()
                                .clickable {
                                    // Choosing a level changes nivel?.id, which resets the amount
                                    // map and the highlighted figure; the combo count is kept.
                                    nivelSel.value = n
                                }
                                .padding(horizontal = 12.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Column(Modifier.weight(1f)) {
                                AppText(
                                    n.nombre, fontWeight = FontWeight.SemiBold,
                                    color = if (elegido) cs.onPrimaryContainer else cs.onSurface,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    style = ty.bodyLarge
                                )
                                // A level with 4 products and cap 12 reads "4 productos, llena
                                // 12".
                                AppText(
                                    "${n.figuras.size} productos, llena ${formatCantidad(n.topeCantidad)}",
                                    color = if (elegido) cs.onPrimaryContainer.copy(alpha = 0.8f)
                                    else cs.onSurfaceVariant,
                                    style = ty.labelSmall
                                )
                            }
                            AppText(
                                formatCurrencyWithSymbol(n.precioVenta),
                                fontWeight = FontWeight.Bold,
                                color = if (elegido) cs.onPrimaryContainer else cs.primary,
                                style = ty.titleMedium
                            )
                        }
                    }
                }
                // Contador de cantidad centrado con el subtotal a la derecha.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 2.dp)
                ) {
                    Box(Modifier.align(Alignment.Center)) {
                        val qtyActual = comboCantidad.value
                        // These steps do not floor at the level minimum: with minimum 2 and count
                        // 2, minus gives 1 and the counter turns red instead of refusing. Whole
                        // steps stop at 0. Levels with a minimum below 1, and the no-level case,
                        // use decrementar and incrementar. Plus has no upper bound.
                        Contador(
                            cantidad = qtyActual,
                            onBajar = {
                                if (minimoNivel < 1.0)
                                    comboCantidad.value =
                                        decrementar(comboCantidad.value)
                                else
                                    comboCantidad.value = maxOf(0.0, comboCantidad.value - 1)
                            },
                            onSubir = {
                                if (minimoNivel < 1.0)
                                    comboCantidad.value =
                                        incrementar(comboCantidad.value)
                                else
                                    comboCantidad.value = comboCantidad.value + 1
                            },
                            invalida = bajoMinimo,
                        )
                    }
                    Column(
                        Modifier.align(Alignment.CenterEnd),
                        horizontalAlignment = Alignment.End,
                    ) {
                        AppText(
                            "Subtotal",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant
                        )
                        // With no level the price is 0.0, so the subtotal shows a zero amount.
                        AppText(
                            formatCurrencyWithSymbol(
                                montoLinea(
                                    nivel?.precioVenta ?: 0.0,
                                    comboCantidad.value,
                                )
                            ),
                            fontWeight = FontWeight.Bold,
                            color = cs.primary, style = ty.titleMedium
                        )
                    }
                }
                // Also needs a level, because the message prints that level's minimum.
                if (bajoMinimo && nivel != null) {
                    AppText(
                        "La venta mínima de este nivel es ${formatCantidad(nivel.cantidadMinima)}.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 6.dp),
                        style = ty.labelSmall, color = cs.error,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
                // The click handler checks puedeAvanzar again besides the enabled flag, so section
                // two opens only when the checks pass.
                AppButton(
                    onClick = {
                        if (puedeAvanzar) enReparto.value = true
                    }, enabled = puedeAvanzar,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    AppText("Aceptar")
                }
            } else if (nivel != null) {
                // Sección 2: repartir las figuras del nivel hasta llenar el tope.
                AppText(
                    "Llevas ${formatCantidad(suma)} de ${formatCantidad(tope)}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    style = ty.titleMedium, fontWeight = FontWeight.Bold,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    color = if (cierra) getSuccessGreen(cs) else cs.onSurface,
                )
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // Subtracting the level's product ids removes their entries, which brings suma
                    // back to 0 and makes adding possible again.
                    AppOutlinedButton(
                        onClick = {
                            cantidades.value = cantidades.value - nivel.figuras.map { it.productoId }
                        },
                        enabled = suma > 0,
                        modifier = Modifier.weight(1f),
                    ) {
                        AppText("Limpiar")
                    }
                    // Overwrites the current amounts with an even split of the rounded cap. It is
                    // enabled under the same conditions that let distribuirParejo do any work: a
                    // positive cap and at least one figure.
                    AppOutlinedButton(
                        onClick = {
                            distribuirParejo(nivel, tope, cantidades)
                        },
                        enabled = tope > 0 && nivel.figuras.isNotEmpty(),
                        modifier = Modifier.weight(1f),
                    ) {
                        AppText("Repartir")
                    }
                }
                // Three fixed columns with a capped height; the remembered grilla state carries
                // the scroll position.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(SURTIDO_GRILLA_COLUMNAS),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = SURTIDO_GRILLA_MAX_ALTO)
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    state = grilla,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by figura.productoId keeps each card's state with its figure, while figuraSel
                    // still tracks the position index.
                    itemsIndexed(nivel.figuras, key = { _, figura -> figura.productoId }) { index, figura ->
                        val q = cantidades.value[figura.productoId] ?: 0.0
                        // puedeSubir is the same for every tile, so once the sum reaches the cap
                        // every empty tile dims and none accepts a click to add. Each tile's add
                        // and remove actions are built from its index, figure, current amount and
                        // the two state holders.
                        FiguraRepartoTile(
                            figura = figura,
                            cantidad = q,
                            seleccionada = figuraSel.value == index,
                            onMenos = FiguraRestarAction(index, figura, q, figuraSel, cantidades),
                            onMas = FiguraSumarAction(index, figura, q, figuraSel, cantidades),
                            puedeSubir = puedeSubir,
                        )
                    }
                }
                // The hint shows whenever the sum differs from the cap, whether above or below it.
                if (!cierra) {
                    AppText(
                        "Completa exactamente ${formatCantidad(tope)} para agregar.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 8.dp),
                        style = ty.labelSmall, color = cs.onSurfaceVariant,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
                // Enabled exactly when cierra is true, and confirmar checks cierra again before
                // building the line.
                AppButton(
                    onClick = confirmar, enabled = cierra,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    AppText("Aceptar")
                }
            }
        }
    }
}

/**
 * Miniatura del combo en el encabezado del surtido. Usa [VarianteImagen.THUMB] y, mientras
 * no hay imagen, muestra el ícono de widgets atenuado.
 */
@Composable
private fun EncabezadoSurtidoImagen(combo: ComboUiModel, cs: ColorScheme) {
    AppImagenRemota(
        url = combo.urlImagenThumb,
        contentDescription = combo.nombre,
        modifier = Modifier.fillMaxSize(),
        variante = VarianteImagen.THUMB,
        contentScale = ContentScale.Fit,
        respaldo = { EncabezadoSurtidoIcono(cs) },
    )
}

/** Icono de reparto (caja): glyph chico en onSurfaceVariant al 40%. */
@Composable
private fun FiguraRepartoIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.inventory2, contentDescription = null, modifier = Modifier.size(28.dp),
        tint = cs.onSurfaceVariant.copy(alpha = 0.4f))
}

/** Botón "quitar uno" de una figura en el reparto: cuadro de 26 dp con borde y hover. */
@Composable
private fun FiguraRepartoQuitar(cs: ColorScheme, onMenos: () -> Unit) {
    Box(
        modifier = Modifier
            .size(26.dp)
            .clip(AppTheme.sidebarToggleShape)
            .background(cs.surface)
            .border(1.dp, cs.outlineVariant, AppTheme.sidebarToggleShape)
            .appHover()
            .clickable(onClick = onMenos),
        contentAlignment = Alignment.Center,
    ) { AppIcon(icon = AppIcons.remove, contentDescription = "Quitar uno", modifier = Modifier.size(14.dp)) }
}

/** Botón de cerrar del encabezado del surtido. */
@Composable
private fun EncabezadoSurtidoCerrar(onCerrar: () -> Unit) =
    AppIconButton(onClick = onCerrar) { Icon(imageVector = AppIcons.close, contentDescription = null) }

/** Icono de reemplazo del encabezado (widgets): glyph chico en onSurfaceVariant al 40%. */
@Composable
private fun EncabezadoSurtidoIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.widgets, contentDescription = null, modifier = Modifier.size(28.dp),
        tint = cs.onSurfaceVariant.copy(alpha = 0.4f))
}

/** El reparto cierra cuando la suma llena exactamente el tope (comparado en diezmilésimas). */
private fun cierraReparto(suma: Double, tope: Double): Boolean = tope > 0.0 && suma.aFijo() == tope.aFijo()

/** La cantidad de combos queda por debajo de la venta mínima del nivel. */
private fun menorQueMinimo(cantidad: Double, minimo: Double): Boolean = cantidad.aFijo() < minimo.aFijo()

/** Arma el surtido del nivel: cada figura con cantidad repartida; sin nivel o sin figuras, null. */
private fun armarLineaPorNivel(
    combo: ComboUiModel,
    nivelId: Long,
    comboCantidad: Double,
    cantidades: Map<Long, Double>,
): RepartoSurtidoIntent? {
    // Looks the level up by id within this combo; an id that is not among its levels gives null.
    val nivel = combo.niveles.firstOrNull { it.id == nivelId } ?: return null
    // Figures keep the level's order and only positive amounts survive. For figures A, B, C and
    // map {A: 2, C: 0, X: 5}, only A is kept; X is not in the level and is ignored.
    val items = nivel.figuras.mapNotNull { f ->
        val cantidad = cantidades[f.productoId] ?: 0.0
        if (cantidad > 0.0) ItemRepartoIntent(f.productoId, cantidad, f.nombreProducto, f.unidadAbreviatura) else null
    }
    // Empty when every figure has zero or no entry, and then no line is produced.
    if (items.isEmpty()) return null
    // Besides the ids, count and items, the intent carries display data: the combo and level
    // names, the level price and the thumbnail URL.
    return RepartoSurtidoIntent(combo.id, nivel.id, comboCantidad, items, combo.nombre, nivel.nombre, nivel.precioVenta, combo.urlImagenThumb)
}

/**
 * Declared on RowScope because it is the content of AppButton, so the icon, spacer and text are
 * laid out in one row.
 */
@Composable
private fun RowScope.comboDialogsAddLabel() {
    AppIcon(AppIcons.shoppingCart, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Agregar al carrito")
}
