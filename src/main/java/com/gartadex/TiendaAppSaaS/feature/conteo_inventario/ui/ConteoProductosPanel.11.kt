package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StackedBarChart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// -----------------------------------------------------------------------------
// Datos de ejemplo (Previews)
// -----------------------------------------------------------------------------

private fun itemsEjemplo(): List<ConteoItemResumenResponse> = listOf(
    ConteoItemResumenResponse(
        id = 11, productoId = 101, productoNombre = "Coca-Cola 600ml",
        productoCodigo = "BEB-0012", unidadAbreviatura = "UND",
        estado = "EN_CONTEO",
        totalContado = Decimal("52"), cantidadRegistros = 3
    ),
    ConteoItemResumenResponse(
        id = 12, productoId = 102, productoNombre = "Agua pura 500ml",
        productoCodigo = "BEB-0020", unidadAbreviatura = "UND",
        estado = "RECHAZADO_CON_STOCK",
        totalContado = Decimal("12"), cantidadRegistros = 1
    ),
    ConteoItemResumenResponse(
        id = 13, productoId = 103, productoNombre = "Galletas surtidas",
        productoCodigo = null, unidadAbreviatura = "UND",
        estado = "EN_CONTEO",
        totalContado = Decimal("0"), cantidadRegistros = 0
    ),
)

/**
 * Detalle de un item con registros multi‑ubicación del operador.
 */
private fun itemEjemploDetalle(): ConteoItemResponse = ConteoItemResponse(
    id = 11, productoId = 101, productoNombre = "Coca-Cola 600ml",
    productoCodigo = "BEB-0012", unidadAbreviatura = "UND",
    estado = "EN_CONTEO",
    stockSistema = Decimal("5.00"), admiteLote = true,
    registros = listOf(
        ConteoRegistroResponse(
            id = 1, conteoItemId = 101, ubicacionId = 1,
            ubicacionNombre = "Tienda principal",
            presentacionId = 2, presentacionAlias = "Caja",
            unidadBase = "und",
            cantidadInput = Decimal("1"), cantidadBase = Decimal("24"),
            operadorNombre = "Ana Ruiz",
            fechaCreacion = "2026-11-05T08:14:00"
        ),
        ConteoRegistroResponse(
            id = 2, conteoItemId = 101, ubicacionId = 2,
            ubicacionNombre = "Almacén central",
            unidadBase = "und",
            cantidadBase = Decimal("28"),
            operadorNombre = "Luis Gómez",
            fechaCreacion = "2026-11-05T09:30:00"
        ),
    ),
)

@Preview(name = "Productos registrados", widthDp = 520, heightDp = 760)
@Composable
private fun ProductosRegistradosPreview() {
    TiendaAppSaaSTheme {
        SheetChrome(
            titulo = "Productos",
            subtitulo = "Tienda Demo · 3 ubicaciones · 3 contados hoy",
            mostrarFiltros = true,
            acciones = {
                NvoItemBoton(habilitado = true) {}
                BuscarProyectosBoton { }
                Icon(Icons.Outlined.Search, contentDescription = null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                ProductosRegistradosCuerpo(
                    st = ProductosRegistradosState.PreviewContenido(),
                    onReintentar = {},
                    onAbrirProducto = {},
                )
            },
        )
    }
}

@Preview(name = "Registros del conteo con filtros", widthDp = 520, heightDp = 760)
@Composable
private fun RegistrosConteoPreview() {
    TiendaAppSaaSTheme {
        SheetChrome(
            titulo = "Registros del conteo",
            subtitulo = "10 registros · Conteo vigente",
            acciones = {
                Icon(Icons.Outlined.Search, null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                // Vista real con al menos un filtro activo → tira de chips +
                // campos operativos (Estado / Ubicación) bajo el buscador.
                val st = ProductosRegistradosState.PreviewContenido()
                Column(modifier = Modifier.fillMaxSize()) {
                    // weight(1f) gives the body the height left over after the pagination footer,
                    // so the footer stays visible. The Row declared after the body in this Box is
                    // drawn on top of it.
                    Box(modifier = Modifier.weight(1f)) {
                        ProductosRegistradosCuerpo(st, {}, {})
                        // Selector de tema abierto sobre el campo "Estado"; la
                        // sombra y los ítems van dentro de la caja flotante.
                        val m = modoUi()
                        // y picks where the floating selector sits. When true, it is aligned to
                        // the end with a 48dp end inset; otherwise it starts at the left with a
                        // small start inset.
                        val y = m.panelFiltrosBuscanEnTodo
                        // 38.dp * 6 + 4.dp = 232dp, the fixed height of the floating box whatever
                        // the number of options.
                        val alturaPanel = 38.dp * 6 + 4.dp
                        // Serif only widens the start inset in the non-y layout. The y branch
                        // never reads campoSerif.
                        val campoSerif = m.serif && !m.panelFiltrosBuscanEnTodo
                        Row(
                            modifier = Modifier.fillMaxWidth().let {
                                // align(CenterEnd) comes from the enclosing Box scope. The 73dp
                                // top padding is added after either branch, so both placements
                                // share the same vertical offset.
                                if (y) it.align(Alignment.CenterEnd).padding(end = 48.dp)
                                else it.padding(start = if (campoSerif) 6.dp else 2.dp, end = 48.dp)
                            }.padding(top = 73.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Outlined.StackedBarChart, contentDescription = null,
                                tint = if (m.textoIcono) MaterialTheme.colorScheme.primary else m.textoTer,
                                modifier = Modifier.size(12.dp),
                            )
                            Spacer(Modifier.width(5.dp))
                            // The shadow is applied to the box holding the menu items, so items
                            // and shadow move together as one floating panel.
                            Box(
                                modifier = Modifier
                                    .height(alturaPanel)
                                    .shadow(
                                        elevation = 10.dp,
                                        shape = RoundedCornerShape(14.dp),
                                        ambientColor = Color(0x594A4650),
                                        spotColor = Color(0x4D4A4650),
                                    ),
                            ) {
                                CampoMenuItems(
                                    opciones = listOf(
                                        CampoOpcion("",    "Todos"),
                                        CampoOpcion("nue", "Con registros"),
                                        CampoOpcion("val", "Validado"),
                                    ),
                                    seleccionado = "",
                                    onSeleccionar = {},
                                )
                            }
                        }
                    }
                    // total = 10 with limite = 80 means every record fits on the first page at
                    // offset 0.
                    SheetPiePaginacion(
                        total = 10, limite = 80, offset = 0,
                        onLimiteChange = {}, onPaginaChange = {},
                    )
                }
            },
        )
    }
}

@Preview(name = "Registros del conteo vacío oscuro", widthDp = 520, heightDp = 560)
@Composable
private fun RegistrosConteoVacioOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        SheetChrome(
            titulo = "Registros del conteo",
            subtitulo = "0 registros · Conteo vigente",
            acciones = {
                Icon(Icons.Outlined.Search, null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                Box(modifier = Modifier.fillMaxSize()) {
                    // Empty records with non-empty ubicaciones and operadores show the empty state
                    // while the filter fields still have values to offer.
                    ProductosRegistradosCuerpo(
                        st = ProductosRegistradosState(
                            esVistaRegistros = true,
                            registros = persistentListOf(),
                            ubicaciones = listOf("Bodega 2", "Tienda principal"),
                            operadores = listOf("Admin Demo"),
                        ),
                        onReintentar = {}, onAbrirProducto = {},
                    )
                    // Same floating selector as in the filtered preview, here placed straight in
                    // the full-size Box. The leading icon is the place icon and the options are
                    // locations.
                    val m = modoUi()
                    val y = m.panelFiltrosBuscanEnTodo
                    val alturaPanel = 38.dp * 6 + 4.dp
                    val campoSerif = m.serif && !m.panelFiltrosBuscanEnTodo
                    Row(
                        modifier = Modifier.fillMaxWidth().let {
                            if (y) it.align(Alignment.CenterEnd).padding(end = 48.dp)
                            else it.padding(start = if (campoSerif) 6.dp else 2.dp, end = 48.dp)
                        }.padding(top = 73.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Outlined.Place, contentDescription = null,
                            tint = if (m.textoIcono) MaterialTheme.colorScheme.primary else m.textoTer,
                            modifier = Modifier.size(12.dp),
                        )
                        Spacer(Modifier.width(5.dp))
                        Box(
                            modifier = Modifier
                                .height(alturaPanel)
                                .shadow(
                                    elevation = 10.dp,
                                    shape = RoundedCornerShape(14.dp),
                                    ambientColor = Color(0x59463456),
                                    spotColor = Color(0x4D463456),
                                ),
                        ) {
                            // Only one location is listed in the open menu, although the state
                            // holds two.
                            CampoMenuItems(
                                opciones = listOf(
                                    CampoOpcion("",         "Todos"),
                                    CampoOpcion("Bodega 2", "Bodega 2"),
                                ),
                                seleccionado = "",
                                onSeleccionar = {},
                            )
                        }
                    }
                }
            },
        )
    }
}

/**
 * Items stay loaded alongside errorCarga, so this preview shows the error with a list already
 * present rather than an empty one.
 */
@Preview(name = "Productos registrados con error oscuro", widthDp = 520, heightDp = 560)
@Composable
private fun ProductosRegistradosErrorOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        SheetChrome(
            titulo = "Productos",
            subtitulo = "3 cargados",
            acciones = {
                NvoItemBoton(habilitado = true) {}
                Icon(Icons.Outlined.Search, contentDescription = null, tint = modoUi().textoTer)
                FiltrosSheetBoton { }
            },
            contenido = {
                ProductosRegistradosCuerpo(
                    st = ProductosRegistradosState(
                        cargando = false,
                        items = itemsEjemplo().toPersistentList(),
                        errorCarga = "No se pudo cargar la lista",
                    ),
                    onReintentar = {},
                    onAbrirProducto = {},
                )
            },
        )
    }
}

@Preview(name = "Producto del conteo", widthDp = 520, heightDp = 860)
@Composable
private fun ProductoDelConteoPreview() {
    TiendaAppSaaSTheme {
        Column(modifier = Modifier.fillMaxSize().background(modoUi().fondoHoja)) {
            BarraSoloVuelta(
                titulo   = "Productos",
                subtitulo = "Coca-Cola 600ml · BEB-0012",
                onBack   = {},
            )
            // weight(1f) gives the body all height below the back bar.
            Box(
                modifier         = Modifier.fillMaxSize().weight(1f),
                contentAlignment = Alignment.CenterStart,
            ) {
                // padding comes after width, so the body gets 300 - 24 = 276dp of content width.
                Box(modifier = Modifier.width(300.dp).padding(start = 24.dp)) {
                    ProductoDelConteoCuerpo(
                        st = ProductoDelConteoState(
                            item = itemEjemploDetalle(),
                            operadores = listOf("Operador Demo", "Ana Ruiz", "Luis Gómez"),
                        ),
                        onOperadorChange = {}, onAjustar = {_, _, _->}, onSiguiente = {},
                        onRechazar = {}, onAprobar = {},
                    )
                }
            }
        }
    }
}

@Preview(name = "Producto del conteo oscuro", widthDp = 520, heightDp = 860)
@Composable
private fun ProductoDelConteoOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // The sheet background is painted here because this preview has no SheetChrome around it.
        Column(modifier = Modifier.fillMaxSize().background(modoUi().fondoHoja)) {
            BarraSoloVuelta(
                titulo   = "Productos",
                subtitulo = "Coca-Cola 600ml · BEB-0012",
                onBack   = {},
            )
            Box(
                modifier         = Modifier.fillMaxSize().weight(1f),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Same layout as the light preview: 276dp of content inside a 300dp box.
                Box(modifier = Modifier.width(300.dp).padding(start = 24.dp)) {
                    ProductoDelConteoCuerpo(
                        st = ProductoDelConteoState(
                            item = itemEjemploDetalle(),
                            operadores = listOf("Operador Demo", "Ana Ruiz", "Luis Gómez"),
                        ),
                        onOperadorChange = {}, onAjustar = {_, _, _->}, onSiguiente = {},
                        onRechazar = {}, onAprobar = {},
                    )
                }
            }
        }
    }
}

// -----------------------------------------------------------------------------
// Helpers privados
// -----------------------------------------------------------------------------

// --- navegación por teclado ----------------------------------------------------

private fun ProductosRegistradosState.mover(
    scope: CoroutineScope,
    foco: MutableState<Int>,
    listState: LazyListState,
    destino: Int,
) {
    // With no rows the clamp range would be 0..-1, which coerceIn rejects with an exception, so
    // the focus is left untouched instead.
    if (filasEnPantalla == 0) return
    // Clamping lets callers pass any target, such as focus ± 1 or a page jump. With 10 rows, a
    // target of 12 lands on 9 and a target of -1 lands on 0.
    foco.value = destino.coerceIn(0, filasEnPantalla - 1)
    // The scroll is launched in the scope, so the focus changes at once while the list catches up
    // afterwards. It reads foco.value after clamping, so it never targets a row outside the list.
    scope.launch { listState.mostrarItem(foco.value) }
}

/**
 * Opens the row under keyboard focus. Returns true only when an id was found, which tells the
 * caller whether the key did anything.
 */
private fun ProductosRegistradosState.abrirEnfocada(
    foco: MutableState<Int>,
    callbacks: ConteoProductosCallbacks,
): Boolean {
    // The same focus index reads whichever list is on screen. In the records view it yields the
    // record's itemId, the item that owns the record; otherwise it yields the item's own id. The
    // focus must therefore be reset whenever esVistaRegistros changes.
    val id = if (esVistaRegistros)
        // getOrNull turns a stale or out-of-range focus into null, so nothing opens and the
        // function returns false.
        registros.getOrNull(foco.value)?.itemId
    else
        items.getOrNull(foco.value)?.id
    // The callback fires at most once and only with a real id.
    id?.let { callbacks.onAbrirProducto(it) }
    return id != null
}
