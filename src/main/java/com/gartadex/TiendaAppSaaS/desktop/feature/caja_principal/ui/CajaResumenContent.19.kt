package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.documento
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Orden aplicado al CONTENIDO de cada grupo (la cabecera queda fija).
private fun <T> ordenarGrupo(comparador: Comparator<T>?, ascendente: MutableState<Boolean>, l: List<T>): List<T> =
    if (comparador == null) l else l.sortedWith(if (ascendente.value) comparador else comparador.reversed())

/**
 * hasFocus is also true when a child of the table holds focus.
 */
private fun alCambiarFoco(enfocada: MutableState<Boolean>, it: FocusState) {
    enfocada.value = it.hasFocus
}

// Volver a clicar la misma columna invierte la dirección; otra columna empieza descendente.
private fun clicOrden(activa: Boolean, i: Int, ascendente: MutableState<Boolean>, ordenCol: MutableIntState) {
    if (activa) {
        ascendente.value = !ascendente.value
    } else {
        ordenCol.intValue = i
        ascendente.value = false
    }
}

// Clic en una fila: recuerda su clave, devuelve el foco a la tabla y notifica.
private fun <T> clicFila(
    clave: (T) -> Any,
    onClick: (T) -> Unit,
    focoClave: MutableState<Any?>,
    tablaFocus: FocusRequester,
    item: T,
) {
    // Storing the row's key rather than its position keeps the same row identified after
    // re-sorting.
    focoClave.value = clave(item)
    // If taking focus fails, the exception is swallowed so the click is still passed to onClick.
    runCatching { tablaFocus.requestFocus() }
    onClick(item)
}

// Cuerpo de la tabla: cada grupo con su cabecera opcional y, si está visible, sus filas ordenadas.
private fun <T> LazyListScope.cuerpoTabla(
    visibles: List<T>,
    foco: Int,
    clave: (T) -> Any,
    grupos: List<Grupo<T>>,
    enfocada: MutableState<Boolean>,
    ordenar: (List<T>) -> List<T>,
    columnas: List<Columna<T>>,
    seleccionado: (T) -> Boolean,
    onClick: (T) -> Unit,
    focoClave: MutableState<Any?>,
    tablaFocus: FocusRequester,
) {
    // The cursor is only shown while the table has focus; an out-of-range index gives null, so no
    // row is marked.
    val cursor = if (enfocada.value) visibles.getOrNull(foco)?.let(clave) else null
    grupos.forEach { g ->
        g.encabezado?.let { enc ->
            item(key = "h_${g.clave}") { enc() }
        }
        // A hidden group still shows its header; only its rows are left out.
        if (g.visible) filas(
            lazy = this,
            grupo = g.clave,
            items = ordenar(g.items),
            columnas = columnas,
            clave = clave,
            onClick = { item -> clicFila(clave, onClick, focoClave, tablaFocus, item) },
            seleccionado = seleccionado,
            cursor = cursor,
        )
    }
}

/**
 * The group prefix keeps lazy-list keys unique when one item appears in two groups, for example
 * "pend_42".
 */
private fun <T> claveFila(grupo: String, clave: (T) -> Any, it: T): Any = grupo + "_" + clave(it)

private fun claveVenta(it: VentaResumenResponse): Any = it.id

private fun clicVenta(acciones: CajaResumenAcciones, it: VentaResumenResponse) {
    acciones.onVerVenta(it.id)
}

/**
 * A null selection matches no sale.
 */
private fun ventaSeleccionada(seleccionId: Long?, it: VentaResumenResponse): Boolean =
    seleccionId != null && it.id == seleccionId

// Columna de cotización: documento en negrita y, debajo, la etiqueta de su estado.
@Composable
private fun RowScope.CeldaCotizacion(cs: ColorScheme, it: CotizacionResumenResponse) {
    Column {
        Celda(documento(it), negrita = true)
        AppText(
            EstadoCotizacion.from(it.estado).etiqueta,
            color = cs.onSurfaceVariant,
            maxLines = 1,
            style = AppTheme.typography.labelSmall,
        )
    }
}
