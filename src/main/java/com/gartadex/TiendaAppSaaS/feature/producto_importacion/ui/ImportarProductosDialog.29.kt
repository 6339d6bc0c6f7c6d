package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.PrecioDesdeCosto
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.RedondeoPrecio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// This part of the file holds the lambda bodies of the import-catalog dialog: sheet choice,
// search navigation, header row edits, drawn borders of the drop zones, and price-from-cost edits.

private fun elegirHojaYCerrar(
    vm: ImportacionCatalogoViewModel,
    i: Int,
    menu: MutableState<Boolean>,
) {
    // The menu is closed before the sheet is chosen, so it is already hidden whatever elegirHoja
    // does.
    menu.value = false
    vm.elegirHoja(i)
}

/** Anterior/siguiente coincidencia de la búsqueda; inactivos con menos de dos coincidencias. */
@Composable
private fun botonHojaAnterior(vm: ImportacionCatalogoViewModel, n: Int) {
        AppIconButton(
            onClick = { vm.moverCoincidencia(-1) },
            icon = @Composable { AppIcon(AppIcons.chevronLeft, null) },
            enabled = n > 1,
        )
    }

@Composable
private fun botonHojaSiguiente(vm: ImportacionCatalogoViewModel, n: Int) {
        AppIconButton(
            onClick = { vm.moverCoincidencia(+1) },
            icon = @Composable { AppIcon(AppIcons.chevronRight, null) },
            enabled = n > 1,
        )
    }

@Composable
private fun iconoBuscar(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant)
}

/** Solo dígitos, hasta 5; la fila se escribe desde 1 y el modelo la cuenta desde 0. */
private fun cambiarFilaEncabezados(
    texto: MutableState<String>,
    vm: ImportacionCatalogoViewModel,
    nuevo: String,
) {
    // Filtering before take(5) keeps five digits even from pasted text like "1a2b3c4d5e6", and
    // caps the value at 99999, well inside Int range.
    texto.value = nuevo.filter { it.isDigit() }.take(5)
    // Text "0" or empty makes no call, so the model keeps its previous row while the field shows
    // the typed text. "12" becomes row index 11.
    texto.value.toIntOrNull()?.takeIf { it >= 1 }?.let { vm.cambiarFilaEncabezados(it - 1) }
}

/** Recuadro punteado de la zona de soltar. */
private fun DrawScope.dibujarBordeZona(trazo: Color) {
        // Dashes are 8dp drawn and 6dp blank, converted with the current density so they look the
        // same size on any screen; phase 0 starts with a dash.
        val grosor = 1.5.dp.toPx()
        drawRoundRect(
            color = trazo,
            style = Stroke(
                width = grosor,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(8.dp.toPx(), 6.dp.toPx()),
                    0f,
                ),
            ),
            cornerRadius = CornerRadius(8.dp.toPx()),
        )
    }

/** Recuadro punteado de la capa de soltar, con trazo más grueso. */
private fun DrawScope.dibujarBordeCapa(trazo: Color) {
        // Uses a wider stroke and longer 10dp/8dp dashes than the drop zone border, so the two
        // outlines look different.
        drawRoundRect(
            color = trazo,
            style = Stroke(
                width = 2.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(10.dp.toPx(), 8.dp.toPx()),
                    0f,
                ),
            ),
            cornerRadius = CornerRadius(8.dp.toPx()),
        )
    }

private fun activarCampo(vm: ImportacionCatalogoViewModel, campo: CampoImportacion, activo: Boolean) {
    vm.activar(campo, activo)
}

/**
 * Each change copies the current PrecioDesdeCosto given by the view model and sets one field, so
 * the other fields keep their values.
 */
private fun copiaActivoPrecio(a: Boolean, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(activo = a)

private fun cambiarActivoPrecio(vm: ImportacionCatalogoViewModel, a: Boolean) {
    vm.precioDesdeCosto { copiaActivoPrecio(a, it) }
}

private fun copiaTextoPrecio(t: String, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(texto = t)

private fun cambiarTextoPrecio(vm: ImportacionCatalogoViewModel, t: String) {
    vm.precioDesdeCosto { copiaTextoPrecio(t, it) }
}

private fun copiaAjustePrecio(v: Boolean, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(ajuste = v)

private fun cambiarAjustePrecio(vm: ImportacionCatalogoViewModel, v: Boolean) {
    vm.precioDesdeCosto { copiaAjustePrecio(v, it) }
}

private fun copiaEtiquetaPrecio(t: String, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(etiqueta = t)

private fun cambiarEtiquetaPrecio(vm: ImportacionCatalogoViewModel, t: String) {
    vm.precioDesdeCosto { copiaEtiquetaPrecio(t, it) }
}

private fun tituloRedondeo(it: RedondeoPrecio): String = it.titulo

private fun copiaRedondeoPrecio(r: RedondeoPrecio, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(redondeo = r)

private fun cambiarRedondeoPrecio(vm: ImportacionCatalogoViewModel, r: RedondeoPrecio) {
    vm.precioDesdeCosto { copiaRedondeoPrecio(r, it) }
}

private fun filtrarPorcentaje(onCambio: (String) -> Unit, t: String) {
        // Solo dígitos y puntos, hasta 6 caracteres.
        val limpio = t.filter { it.isDigit() || it == '.' }.take(6)
        // A comma is dropped rather than turned into a dot, so "12,5" is passed on as "125".
        onCambio(limpio)
    }
