/*
 * Renders one lazy-list row of the import review sheet. The list position is mapped to a sheet row
 * number, which is shown in a fixed cell beside that row's horizontally scrolling cells. Every
 * other display input is held as a constructor field and passed unchanged to FilaCeldas, so one
 * instance can render any row.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion

/**
 * Fila de la hoja: número de fila + celdas con scroll horizontal
 * compartido por toda la hoja.
 */
private class HojaExcelItemContent(
    private val items: List<Any?>,
    private val separacion: Dp,
    private val marcarCampos: Boolean,
    private val horizontal: ScrollState,
    private val state: ImportacionCatalogoUiState,
    private val columnas: List<CampoImportacion>,
    private val campoDe: Map<Int, CampoImportacion?>,
    private val coincidencias: Set<Int>,
    private val colorScheme: ColorScheme,
    private val actual: Pair<Int, Int>?,
    private val anchos: SnapshotStateMap<String, Dp>,
    private val anchoCelda: Dp,
    private val typography: Typography,
) {
/**
 * Because it is an extension on LazyItemScope, it needs both this object and an item scope as
 * receivers.
 */
@Composable
 operator fun LazyItemScope.invoke(index: Int)
 {
    // items holds row numbers rather than rows: with items [4, 9], index 1 renders sheet row 9,
    // and a non-numeric element makes the cast throw.
    val r = (items[index] as Number).toInt()
    Row(
        horizontalArrangement = Arrangement.spacedBy(separacion),
        verticalAlignment = Alignment.Top,
    ) {
        // Número de fila fijo.
        NumeroFila(r, false, marcarCampos)

        // Every row built from this instance scrolls with the same ScrollState, so cells line up
        // across rows while the row number stays put.
        Box(modifier = Modifier.horizontalScroll(horizontal), contentAlignment = Alignment.TopStart) {
            FilaCeldas(
                state = state,
                separacion = separacion,
                columnas = columnas,
                campoDe = campoDe,
                coincidencias = coincidencias,
                colorScheme = colorScheme,
                actual = actual,
                marcarCampos = marcarCampos,
                anchos = anchos,
                anchoCelda = anchoCelda,
                typography = typography,
                r = r,
            )
        }
    }
}
}
