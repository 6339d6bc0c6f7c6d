/*
 * Draws one audit record row of an indexed lazy list. Each call casts the element at the index to
 * ConteoRegistroAuditoriaResponse, reads its thumbnail from the UI state and marks it focused when
 * the index equals the shared focus state. It then hands FilaRegistroAuditoria a remembered
 * handler that opens the record's itemId. Scope and index change flags decide whether the body
 * runs or the group is skipped.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse

class RegistroAuditoriaItemContent(
    private val items: List<Any>,
    private val state: ConteosUiState,
    private val callbacks: ConteoProductosCallbacks,
    private val focoDelegate: MutableState<Int>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Flags the caller already set are kept, and only undetermined inputs are compared. For
        // example, changed = 0 with an unchanged scope and a new index gives 0 or 2 or 32 = 34.
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // Throws ClassCastException if the element is another type, and
            // IndexOutOfBoundsException for an index outside items.
            val registro = items[index] as ConteoRegistroAuditoriaResponse
            val itemChanged = dirty and 14 or (dirty and 112)
            composer.startReplaceGroup(2046427800)
            sourceInformation(
                composer,
                "CN(i,registro)*164@10842L46,164@10764L124:ConteoProductosPanel.kt#mdkbco"
            )
            // The thumbnail may be null. Reading focoDelegate.value during composition makes this
            // row recompose when the focus moves, and only the row at the focused index gets true.
            val thumbUrl = this.state.thumbs.get(registro.productoId) as String?
            val focoAplicado = index == this.focoDelegate.value
            // itemChanged never exceeds 14 or 112 = 126, so itemChanged and 896 is 0 and 0 xor 384
            // = 384 > 256. The handler is therefore rebuilt when callbacks changed or registro is
            // a different instance.
            sourceInformationMarkerStart(composer, -903815107, "CC(remember):ConteoProductosPanel.kt#9igjgp")
            // The click handler is remembered and rebuilt only when the callbacks or the record change
            val invalid = composer.changed(this.callbacks) or
                (itemChanged and 896 xor 384 > 256 && composer.changedInstance(registro) ||
                    itemChanged and 384 == 256)
            val cached = composer.rememberedValue()
            val onAbrirProducto: () -> Unit
            // Composer.Empty means nothing is cached yet, as on first composition, so a handler is
            // built then too.
            if (!invalid && cached !== Composer.Empty) {
                onAbrirProducto = cached as () -> Unit
            } else {
                val nuevo: () -> Unit = {
                    this.callbacks
                        .onAbrirProducto(registro.itemId)
                }
                composer.updateRememberedValue(nuevo)
                onAbrirProducto = nuevo
            }
            sourceInformationMarkerEnd(composer)
            // With itemChanged at most 126, itemChanged shr 6 is at most 1, and 14 and 1 is 0, so
            // only ConteoRegistroAuditoriaResponse.$stable is passed.
            FilaRegistroAuditoria(
                registro = registro,
                thumbUrl = thumbUrl,
                focoAplicado = focoAplicado,
                onAbrirProducto = onAbrirProducto,
                `$composer` = composer,
                `$changed` = ConteoRegistroAuditoriaResponse.`$stable` or (14 and (itemChanged shr 6))
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
