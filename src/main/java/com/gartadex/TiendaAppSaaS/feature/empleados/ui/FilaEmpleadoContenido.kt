/*
 * Composes one indexed row of a lazy employee table: it takes the item at that index, works out
 * whether it is selected and focused, and hands it to EmpleadoRowItem with three row actions. The
 * click, edit and dar-acceso actions sit in the composer's remembered slots and are rebuilt only
 * when their inputs change. The shared foco state holds the focused index: a click writes it and
 * each row reads it. The slots are read in a fixed order (click, edit, access) that must stay the
 * same on every pass.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse

internal class FilaEmpleadoContenido(
    private val items: List<EmpleadoResumenResponse>,
    private val col: ColumnasEmpleado,
    private val selectedId: Long?,
    private val acciones: AccionesFilaEmpleado,
    private val foco: MutableState<Int>,
    private val onItemClick: (EmpleadoResumenResponse) -> Unit,
    private val onEditar: (EmpleadoResumenResponse) -> Unit,
    private val onDarAcceso: (EmpleadoResumenResponse) -> Unit,
    private val focoTabla: FocusRequester
) : @Composable (LazyItemScope, Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        dirty: Int
    ) {
        sourceInformation(
            composer,
            "CN(it)214@10668L26:LazyDsl.kt#428nma"
        )
        // Where the caller's flags leave the scope or index status open, the composer compares
        // them itself and records the result in changed.
        var changed = dirty
        if (dirty and 6 == 0) {
            changed = changed or if (composer.changed(scope)) 4 else 2
        }
        if (dirty and 0x30 == 0) {
            changed = changed or if (composer.changed(index)) 32 else 16
        }
        // The body runs only when scope or index may have changed or the composer forces it;
        // otherwise the else branch skips the whole row group.
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // index comes from the lazy list and is expected to be within items; an index out of
            // range throws here.
            val item = items[index]
            // Keeps only the scope and index bits, so no bit above 0x70 survives; this shapes the
            // item checks below.
            val cambios = changed and 0x70 or (changed and 0xe)
            composer.startReplaceGroup(1528953944)
            sourceInformation(
                composer,
                "CN(i,item)*192@10741L163,196@10917L18,196@10951L21,191@10608L365:EmpleadosTabla.kt#grlf4c"
            )
            // A null selectedId selects no row; with selectedId 7, only the item whose id is 7 is
            // selected.
            val esSel = selectedId != null && item.id == selectedId
            val enfocada = index == foco.value
            sourceInformationMarkerStart(composer, 187872481, "CC(remember):EmpleadosTabla.kt#9igjgp")
            val cambiosIndex = cambios and 0x70 xor 0x30
            // The non-short-circuit or makes every comparison run, which keeps the composer's
            // slots in the same order on each pass. cambios has no bits under 0x380, so 0 xor
            // 0x180 gives 0x180, which is greater than 0x100, and item is therefore always checked
            // through changedInstance.
            val invalidClick = composer.changed(foco) or
                    (cambiosIndex > 0x20 && composer.changed(index) || cambios and 0x30 == 0x20) or
                    (cambios and 0xe xor 6 > 4 && composer.changed(scope) || cambios and 6 == 4) or
                    composer.changed(onItemClick) or
                    (cambios and 0x380 xor 0x180 > 0x100 && composer.changedInstance(item) || cambios and 0x180 == 0x100)
            val guardadoClick = composer.rememberedValue()
            val alClick: () -> Unit
            // Empty means nothing has been stored yet, as on the first composition, so a new
            // action is created and saved.
            if (invalidClick || guardadoClick === Composer.Companion.Empty) {
                val nuevoClick = ClickFilaEmpleado(
                    index,
                    scope,
                    onItemClick,
                    item,
                    foco,
                    focoTabla
                )
                composer.updateRememberedValue(nuevoClick)
                alClick = nuevoClick
            } else {
                alClick = guardadoClick as () -> Unit
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 187877968, "CC(remember):EmpleadosTabla.kt#9igjgp")
            // The edit action depends only on onEditar and item, so a change of focus or index
            // leaves the cached action in place.
            val invalidEditar = composer.changed(onEditar) or
                    (cambios and 0x380 xor 0x180 > 0x100 && composer.changedInstance(item) || cambios and 0x180 == 0x100)
            val guardadoEditar = composer.rememberedValue()
            val alEditar: () -> Unit
            if (invalidEditar || guardadoEditar === Composer.Companion.Empty) {
                val nuevoEditar = EditarFilaEmpleado(onEditar, item)
                composer.updateRememberedValue(nuevoEditar)
                alEditar = nuevoEditar
            } else {
                alEditar = guardadoEditar as () -> Unit
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 187879059, "CC(remember):EmpleadosTabla.kt#9igjgp")
            val invalidDarAcceso = composer.changed(onDarAcceso) or
                    (cambios and 0x380 xor 0x180 > 0x100 && composer.changedInstance(item) || cambios and 0x180 == 0x100)
            val guardadoDarAcceso = composer.rememberedValue()
            val alDarAcceso: () -> Unit
            if (invalidDarAcceso || guardadoDarAcceso === Composer.Companion.Empty) {
                val nuevoDarAcceso = DarAccesoFilaEmpleado(onDarAcceso, item)
                composer.updateRememberedValue(nuevoDarAcceso)
                alDarAcceso = nuevoDarAcceso
            } else {
                alDarAcceso = guardadoDarAcceso as () -> Unit
            }
            sourceInformationMarkerEnd(composer)
            // cambios is at most 0x7e, so cambios shr 6 is at most 1, and 0xe and 1 is 0. The flag
            // passed is therefore just the item type's stability value.
            EmpleadoRowItem(
                item,
                col,
                esSel,
                enfocada,
                acciones,
                alClick,
                alEditar,
                alDarAcceso,
                composer,
                EmpleadoResumenResponse.`$stable` or (0xe and (cambios shr 6))
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing relevant changed and skipping is allowed, so the row composed earlier is
            // kept as it is.
            composer.skipToGroupEnd()
        }
    }
}
