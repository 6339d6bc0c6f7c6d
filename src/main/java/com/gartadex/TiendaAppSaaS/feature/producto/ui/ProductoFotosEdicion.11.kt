package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.origenImagenDisponible
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Border of a photo slot: thicker while hovered, dashed while the slot has no image.
private fun DrawScope.dibujarBordeEspacioFoto(borde: Color, url: String?, sobre: MutableState<Boolean>) {
	val grosor = (if (espacioFotoSobre(sobre)) 2 else 1).dp.toPx()
	// The stroke is centered on the path, so the rect is inset by half the stroke and shrunk by a
	// full stroke to keep the border inside the canvas. With a 2dp stroke, the rect starts at 1dp
	// and is 2dp narrower and shorter.
	val halfStroke = grosor / 2
	val width = size.width - grosor
	val height = size.height - grosor
	// Dashes are 6dp on and 4dp off, and appear only while the slot has no image.
	val effect = if (url == null) PathEffect.dashPathEffect(intervals = floatArrayOf(6.dp.toPx(), 4.dp.toPx())) else null
	drawRoundRect(color = borde, topLeft = Offset(halfStroke, halfStroke), size = Size(width, height), cornerRadius = CornerRadius(12.dp.toPx()), style = Stroke(width = grosor, pathEffect = effect))
}

private fun espacioFotoSobreChange(sobre: MutableState<Boolean>, valor: Boolean) { setEspacioFotoSobre(sobre, valor) }

/**
 * onPreparar takes the bytes first and the destination second.
 */
private fun espacioFotoOnPreparar(callbacks: FotosCallbacks, destino: DestinoFoto, bytes: ByteArray) { callbacks.onPreparar(bytes, destino) }

@Composable private fun RowScope.contenidoBotonElegir(url: String?) {
	AppIcon(AppIcons.image, null, Modifier.size(Dimens.smallIconSize))
	Spacer(Modifier.width(Dimens.spaceSmall))
	// "Cambiar" when the slot already has an image, "Elegir" when it is empty.
	AppText(if (url != null) "Cambiar" else "Elegir")
}

@Composable private fun botonPegar(pegar: (DestinoFoto) -> Unit, destino: DestinoFoto, cs: ColorScheme, ocupado: Boolean) {
	// Unlike Buscar, Pegar also needs origenImagenDisponible, not just an idle state.
	AppOutlinedButton(onClick = { pegar(destino) }, enabled = !ocupado && origenImagenDisponible, modifier = Modifier.background(cs.surface, shape = AppTheme.shapes.small)) { AppText("Pegar", style = MaterialTheme.typography.bodySmall) }
}

@Composable private fun botonBuscar(buscar: (DestinoFoto) -> Unit, destino: DestinoFoto, cs: ColorScheme, ocupado: Boolean) {
	AppOutlinedButton(onClick = { buscar(destino) }, enabled = !ocupado, modifier = Modifier.background(cs.surface, shape = AppTheme.shapes.small)) { AppText("Buscar", style = MaterialTheme.typography.bodySmall) }
}

private fun fotoGaleriaSobreChange(sobre: MutableState<Boolean>, valor: Boolean) { setFotoGaleriaSobre(sobre, valor) }

/**
 * The existing gallery photo's id tells onPreparar which image to replace.
 */
private fun fotoGaleriaOnPreparar(callbacks: FotosCallbacks, foto: ProductoImagenResponse, bytes: ByteArray) { callbacks.onPreparar(bytes, DestinoFoto.ReemplazarGaleria(foto.id)) }

@Composable private fun contenidoIconoGuardar(cs: ColorScheme) {
	AppIcon(AppIcons.checkCircle, contentDescription = "Guardar descripción", tint = cs.primary)
}

@Composable private fun botonGuardar(guardar: () -> Unit, ocupado: Boolean, cs: ColorScheme) {
	AppIconButton(onClick = guardar, enabled = !ocupado) { contenidoIconoGuardar(cs) }
}
