package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse

/**
 * At 1440 dp the content is not wrapped in PantallaCompacta, unlike the narrow preview below.
 */
@Preview(name = "Detalle: tres columnas", widthDp = 1440, heightDp = 900)
@Composable
private fun ProductoDetallePreview() {
    TiendaAppSaaSTheme {
        ProductoDetalleContent(
            state = estadoDetalleEjemplo(),
            permisos = PermisosDetalleProducto(
                canRegisterExistence = true,
                canViewPrices = true,
                canEditProduct = true,
                mayorDisponible = true,
                canMoveToTrash = true
            )
        )
    }
}

/** Vista previa del editor de presentaciones abierto en una ventana angosta (1000 dp). */
@Preview(name = "Detalle: presentación abierta, ventana angosta", widthDp = 1000, heightDp = 900)
@Composable
private fun ProductoDetallePresentacionPreview() {
    TiendaAppSaaSTheme {
        PantallaCompacta {
            Row(modifier = Modifier.fillMaxSize()) {
                // Primera columna replegada: solo iconos, el modo del listado.
                Box(modifier = Modifier.fillMaxHeight().width(72.dp))
                // weight(1f) gives the detail all the width left after the 72 dp column, about 928
                // dp in this 1000 dp preview.
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    ProductoDetalleContent(
                        state = estadoDetalleEjemplo(),
                        permisos = PermisosDetalleProducto(
                            canRegisterExistence = true,
                            canViewPrices = true,
                            canEditProduct = true,
                            mayorDisponible = true,
                            canMoveToTrash = true
                        )
                    )
                    // Declared after the content in the same Box, so it is drawn on top of the
                    // detail rather than beside it.
                    EditorDeModal(
                        seleccionada = PresentacionGramo.copy(esPredeterminada = true),
                        lotes = emptyList(),
                        conversiones = listOf(
                            ConversionPresentacionEntity(
                                cantidadPorPadre = java.math.BigDecimal.ONE,
                                codigoUnidadHija = "UNID",
                                codigoUnidadPadre = "DOC12"
                            )
                        ),
                        refDefecto = 8,
                        permisos = PermisosDetalleProducto(
                            canRegisterExistence = true,
                            canViewPrices = true,
                            canEditProduct = true,
                            mayorDisponible = true,
                            canMoveToTrash = true
                        ),
                        guardando = false,
                        onGuardar = { _, _ -> },
                        onConvertir = {},
                        onPisoAhora = { _, _ -> },
                        onRefDefecto = { _, _ -> },
                        onRetirarPiso = {},
                        onAplicarPiso = {}
                    )
                }
            }
        }
    }
}

/**
 * Every id is 1L, so the property values and productoRecienCreadoId point at the same product as
 * productoActivoId.
 */
private fun estadoDetalleEjemplo(): ProductoUiState {
        val data = productoDetalleEjemplo()
        return ProductoUiState(
            productoActivoId = 1L,
            productoDetail = data,
            valoresPropiedadesProductoId = 1L,
            valoresPropiedades = listOf(
                ValorPropiedadProductoResponse(
                    id = 1L,
                    propiedadId = 1L,
                    valorTexto = "Original",
                    nombrePropiedad = "Sabor"
                ),
                ValorPropiedadProductoResponse(
                    id = 2L,
                    propiedadId = 2L,
                    valorTexto = "600",
                    nombrePropiedad = "Volumen",
                    unidadMedida = "ml"
                )
            ),
                productoRecienCreadoId = 1L
        )
}

/**
 * These wrappers read or write the caller's MutableState; a write recomposes whatever reads that
 * state.
 */
private fun productoDetalleContentGetMostrarAuditoria(mostrarAuditoria: MutableState<Boolean>): Boolean = mostrarAuditoria.value

private fun productoDetalleContentSetMostrarAuditoria(mostrarAuditoria: MutableState<Boolean>, value: Boolean) { mostrarAuditoria.value = value }

private fun barraDetalleGetMenu(menu: MutableState<Boolean>): Boolean = menu.value

private fun barraDetalleSetMenu(menu: MutableState<Boolean>, value: Boolean) { menu.value = value }

/**
 * Declared on ColumnScope so it can only be called inside a Column; every argument passes through
 * unchanged.
 */
@Composable
private fun ColumnScope.TerceraCard(state: ProductoUiState, data: ProductoDetailCompleteFull, permisos: PermisosDetalleProducto, callbacks: ProductoDetalleCallbacks, rendimiento: @Composable (Modifier) -> Unit): Unit = TerceraColumna(
    state = state,
    data = data,
    permisos = permisos,
    callbacks = callbacks,
    rendimiento = rendimiento,
)

/**
 * enHover is a read-only State, so it has a getter and no setter.
 */
private fun fichaProductoGetEnHover(enHover: State<Boolean>): Boolean = enHover.value

private fun fichaProductoGetArrastrando(arrastrando: MutableState<Boolean>): Boolean = arrastrando.value

private fun fichaProductoSetArrastrando(arrastrando: MutableState<Boolean>, value: Boolean) { arrastrando.value = value }

private fun costoReferenciaGetRevelado(revelado: MutableState<Boolean>): Boolean = revelado.value

private fun costoReferenciaSetRevelado(revelado: MutableState<Boolean>, value: Boolean) { revelado.value = value }

/** Filtra mientras se escribe: acepta solo digitos con a lo sumo un "." y hasta
 *  `decimales` digitos tras el, con no mas de 15 caracteres; si no, devuelve null. */
private fun decimalHastaValida(decimales: Int, v: String): String? {
    // Empty text passes every check, so the field can be cleared. Text without a "." passes the
    // decimals check whatever `decimales` is, and a lone "." or a trailing "." also passes. With
    // decimales = 2, "12.34" is kept and "12.345" gives null. Char.isDigit also accepts non-ASCII
    // Unicode digits.
    val ok = v.all { it.isDigit() || it == '.' } &&
            v.count { it == '.' } <= 1 &&
            v.substringAfter('.', "").length <= decimales &&
            v.length <= 15
    // Returning v unchanged lets the caller keep the typed text exactly as entered; null marks it
    // as rejected.
    return if (ok) v else null
}

private fun costoReferenciaDialogGetTexto(texto: MutableState<String>): String = texto.value

private fun costoReferenciaDialogSetTexto(texto: MutableState<String>, value: String) { texto.value = value }

private fun existenciaDialogGetExistencia(existencia: MutableState<String>): String = existencia.value

private fun existenciaDialogSetExistencia(existencia: MutableState<String>, value: String) { existencia.value = value }

private fun existenciaDialogGetCosto(costo: MutableState<String>): String = costo.value

private fun existenciaDialogSetCosto(costo: MutableState<String>, value: String) { costo.value = value }

private fun existenciaDialogGetNota(nota: MutableState<String>): String = nota.value

private fun existenciaDialogSetNota(nota: MutableState<String>, value: String) { nota.value = value }

private fun notaInternaDialogGetTexto(texto: MutableState<String>): String = texto.value

private fun notaInternaDialogSetTexto(texto: MutableState<String>, value: String) { texto.value = value }

private fun bloqueoVentaDialogGetMotivo(motivo: MutableState<String>): String = motivo.value

private fun bloqueoVentaDialogSetMotivo(motivo: MutableState<String>, value: String) { motivo.value = value }
