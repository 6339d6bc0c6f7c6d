package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the current value at call time; no remember is involved despite the name.
 */
private fun rememberOrigenFotoCallbacks(cb: State<FotosCallbacks>) = cb.value

private fun rememberBuscarCarpetasCallbacks(cb: State<FotosCallbacks>) = cb.value

private fun MutableState<DestinoFoto?>.getBuscarCarpetasDestino() = value

private fun MutableState<DestinoFoto?>.setBuscarCarpetasDestino(value: DestinoFoto?) {
    this.value = value
}

private fun MutableState<ProductoImagenResponse?>.getFotoEdicionAEliminar() = value

private fun MutableState<ProductoImagenResponse?>.setFotoEdicionAEliminar(value: ProductoImagenResponse?) {
    this.value = value
}

private fun MutableState<Boolean>.getEspacioFotoSobre() = value

private fun MutableState<Boolean>.setEspacioFotoSobre(value: Boolean) {
    this.value = value
}

private fun MutableState<String>.getFotoGaleriaDescripcion() = value

private fun MutableState<String>.setFotoGaleriaDescripcion(value: String) {
    this.value = value
}

private fun MutableState<Boolean>.getFotoGaleriaSobre() = value

private fun MutableState<Boolean>.setFotoGaleriaSobre(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.getDescargarFotosGuardadas() = value

private fun MutableState<Boolean>.setDescargarFotosGuardadas(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.getDescargarFotosDescargando() = value

private fun MutableState<Boolean>.setDescargarFotosDescargando(value: Boolean) {
    this.value = value
}

private fun MutableState<Boolean>.getDescargarFotosFallo() = value

private fun MutableState<Boolean>.setDescargarFotosFallo(value: Boolean) {
    this.value = value
}

/**
 * The State itself is passed rather than its value, so the launched coroutine is not tied to the
 * callbacks read at launch time.
 */
private fun CoroutineScope.origenFotoElegir(cb: State<FotosCallbacks>, destino: DestinoFoto) {
    launch { elegirOrigenFoto(destino, cb) }
}

private fun CoroutineScope.origenFotoPegar(cb: State<FotosCallbacks>, destino: DestinoFoto) {
    launch { pegarOrigenFoto(destino, cb) }
}

/**
 * With no destination stored the bytes are dropped and onPreparar is not called.
 */
private fun MutableState<DestinoFoto?>.buscarCarpetasBytes(cb: State<FotosCallbacks>, bytes: ByteArray) {
    getBuscarCarpetasDestino()?.let { destino ->
        rememberBuscarCarpetasCallbacks(cb).onPreparar(bytes, destino)
    }
}

/**
 * The destination must be stored before abrir() runs, so that bytes delivered afterwards are
 * routed to it by buscarCarpetasBytes.
 */
private fun MutableState<DestinoFoto?>.buscarCarpetasSeleccionar(d: DestinoFoto, abrir: () -> Unit) {
    setBuscarCarpetasDestino(d)
    abrir()
}

@Composable
private fun BotonFotoContenido(onClick: () -> Unit, cs: ColorScheme, icono: ImageVector, texto: String) {
    AppIconButton(
        onClick = onClick,
        modifier = Modifier.clip(CircleShape).background(cs.surface.copy(alpha = 0.92f)),
    ) {
        AppIcon(icono, texto, Modifier.size(Dimens.smallIconSize), cs.onSurface)
    }
}

private fun MutableState<ProductoImagenResponse?>.fotoEdicionSeleccionar(foto: ProductoImagenResponse) {
    setFotoEdicionAEliminar(foto)
}

/**
 * Clearing is safe before the callback because the id comes from the foto parameter, not from the
 * state being nulled.
 */
private fun MutableState<ProductoImagenResponse?>.fotoEdicionEliminar(callbacks: FotosCallbacks, foto: ProductoImagenResponse) {
    setFotoEdicionAEliminar(null)
    callbacks.onEliminar(foto.id)
}
