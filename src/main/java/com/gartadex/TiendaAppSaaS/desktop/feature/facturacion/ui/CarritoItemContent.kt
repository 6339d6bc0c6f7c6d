/*
 * Draws one cart line for a lazy list from its index. It reads the shared flash state, animates
 * the line's background toward a highlight or the surface color, and renders the row followed by a
 * dashed divider. Each callback is wrapped in a small action object that captures the line's id,
 * so the row fires events with no id or with text only, and the parent still receives lineaId.
 * Right-button presses on the row go to the discount callback.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent

import com.gartadex.TiendaAppSaaS.core.designsystem.itemActualizado
import com.gartadex.TiendaAppSaaS.core.designsystem.itemNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider

internal class CarritoItemContent(private val items: List<*>, private val cs: ColorScheme, private val onSumar: (String) -> Unit, private val onRestar: (String) -> Unit, private val onEliminarItem: (String) -> Unit, private val onComentar: (String, String) -> Unit, private val onDescuentoItem: (String) -> Unit, private val flash: MutableState<Pair<String, Boolean>?>) {
                    @OptIn(ExperimentalComposeUiApi::class)
                    @Composable
                    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
                        // Every element of items must be an ItemPedidoUiModel and index must be in
                        // range, or this lookup or cast throws.
                        val item = items[index] as ItemPedidoUiModel
                        val flashPair = flash.value
                        // Only the line whose id matches the flash pair's first value is
                        // highlighted; a null flash highlights none.
                        val esFlasheado = flashPair?.first == item.lineaId
                        // Highlight new lines and updated lines differently
                        val colorFlash = when {
                            !esFlasheado      -> cs.surface
                            flashPair?.second == true  -> cs.itemNuevo
                            else              -> cs.itemActualizado
                        }
                        // Moving to the highlight takes 200 ms and fading back takes 600 ms. For
                        // example, flash (id, true) moves quickly to itemNuevo, and when the flash
                        // no longer matches, the line eases back to surface.
                        val flashColor by animateColorAsState(
                            targetValue   = colorFlash,
                            animationSpec = tween(if (esFlasheado) 200 else 600),
                            label         = "flash_${item.lineaId}",
                        )

                        // Each action is rebuilt only when its callback or the item changes, so
                        // flash-driven recompositions reuse the same instance.
                        val sumar = remember(onSumar, item) { SumarItemAction(onSumar, item) }
                        val restar = remember(onRestar, item) { RestarItemAction(onRestar, item) }
                        val eliminar = remember(onEliminarItem, item) { EliminarItemAction(onEliminarItem, item) }
                        val comentar = remember(onComentar, item) { ComentarItemAction(onComentar, item) }
                        val descuento = remember(onDescuentoItem, item) { DescuentoItemAction(onDescuentoItem, item) }
                        ItemFacturaRow(item = item, backgroundColor = flashColor, onSumar = sumar, onRestar = restar, onEliminarItem = eliminar, onComentar = comentar, modifier = Modifier.onPointerEvent(PointerEventType.Press, onEvent = descuento))
                        AppDashedDivider()
                    }
                }
