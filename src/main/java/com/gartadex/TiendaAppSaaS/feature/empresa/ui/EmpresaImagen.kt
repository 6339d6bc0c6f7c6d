/*
 * Renders the editor for either the company logo or its cover image, chosen by state.detalle, plus
 * a radio row used for the logo aspect ratios. Everything shown comes from EmpresaUiState, and
 * every action goes to EmpresaViewModel: the ratio choice, the image proposed from a file or the
 * clipboard, the crop result, the cancel and the upload. The panel opens the crop dialog whenever
 * state.imagenPorEncuadrar is set. It shows a preview with an upload button whenever
 * state.imagenLista is set, so those two fields decide which step the user sees.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo
import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.LogoRatio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog
import kotlinx.coroutines.launch

/**
 * Logotipo o portada de la empresa: la imagen actual, la proporción (solo logotipo), la nueva
 * imagen desde un archivo o el portapapeles, su encuadre y la subida.
 */
@Composable
internal fun EmpresaImagenPanel(state: EmpresaUiState, viewModel: EmpresaViewModel) {
    val cs = AppTheme.colorScheme
    // Any detalle other than LOGO is handled as the cover, so the panel has only these two
    // layouts.
    val esLogo = state.detalle == EmpresaDetalle.LOGO
    val scope = rememberCoroutineScope()
    // An upload or a crop in progress disables the ratio options, both pickers and the upload
    // button below.
    val ocupado = state.isUploadingImagen || state.isProcesandoEncuadre
    // El logotipo necesita la proporción antes de elegir la imagen.
    val puedeElegir = viewModel.puedeEditar && !ocupado && (!esLogo || state.logoRatio != null)

    Column(modifier = Modifier.fillMaxSize()) {
        EncabezadoDetalle(
            icono = AppIcons.image,
            titulo = if (esLogo) "Logotipo" else "Portada",
            subtitulo = if (esLogo) "Se muestra en la app, los tickets y los documentos" else "Imagen de la tarjeta de la empresa",
            onVolver = viewModel::volver,
        )
        // weight(1f) gives this column the height left under the header, so only the sections
        // scroll and the header with its back action stays in place. Padding is applied at the
        // sides and bottom only.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = Dimens.spaceExtraLarge * 2, end = Dimens.spaceExtraLarge * 2, bottom = Dimens.spaceExtraLarge * 2),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            SeccionEmpresa(AppIcons.image, "Imagen actual", "La que ven ahora los usuarios") {
                if (esLogo) {
                    EmpresaLogoAdaptativo(state.perfil?.urlLogo)
                } else {
                    // The box is fixed at 16:9 and clipped, and EmpresaBannerImagen crops to fill
                    // it, so the current cover shows at the same 16:9 the crop dialog uses.
                    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(AppTheme.shapes.large)) {
                        EmpresaBannerImagen(state.perfil?.urlImagenEmpresa)
                    }
                }
            }
            if (esLogo) {
                SeccionEmpresa(AppIcons.crop, "Proporción", "Cómo se encuadra el logotipo") {
                    // There is one option per LogoRatio entry, marked when it equals
                    // state.logoRatio, so with a null ratio no option is marked.
                    LogoRatio.entries.forEach { ratio ->
                        OpcionRatio(ratio, ratio == state.logoRatio, !ocupado) { viewModel.elegirLogoRatio(ratio) }
                    }
                }
            }
            SeccionEmpresa(AppIcons.photoCamera, "Nueva imagen", "Desde un archivo del equipo o desde el portapapeles") {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    // The picker suspends inside the composition's coroutine scope; a null result
                    // proposes nothing and the state stays as it was.
                    AppOutlinedButton(
                        onClick = { scope.launch { elegirImagenDelEquipo()?.let(viewModel::proponerImagen) } },
                        enabled = puedeElegir,
                    ) { AppText("Elegir archivo") }
                    // This follows the same flow as the file button, with the clipboard as source,
                    // and shares the puedeElegir gate.
                    AppOutlinedButton(
                        onClick = { scope.launch { imagenDelPortapapeles()?.let(viewModel::proponerImagen) } },
                        enabled = puedeElegir,
                    ) { AppText("Pegar del portapapeles") }
                }
                // Shown for a logo while no ratio is chosen, which is the case where puedeElegir
                // is false whatever the permission or busy state.
                if (esLogo && state.logoRatio == null) {
                    AppText("Elige primero la proporción.", style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
                state.imagenLista?.let { lista ->
                    val vista by produceState<ImageBitmap?>(null, lista) { value = LeerImagenLista(lista)() }
                    // produceState starts at null and restarts its read when lista changes, so
                    // until the bitmap is loaded only the upload button appears.
                    vista?.let {
                        // Height is capped at 220 dp, and Fit keeps the whole image visible inside
                        // that box without cropping.
                        Image(it, "Imagen lista para subir", Modifier.fillMaxWidth().heightIn(max = 220.dp), contentScale = ContentScale.Fit)
                    }
                    // Enabled whenever nothing is in progress; the label changes to the
                    // in-progress text while isUploadingImagen is true.
                    AppButton(onClick = viewModel::subirImagen, enabled = !ocupado) {
                        AppText(if (state.isUploadingImagen) "Subiendo..." else "Subir imagen")
                    }
                }
                // errorImagen is shown here and is also passed to the crop dialog below.
                state.errorImagen?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.error) }
            }
        }
    }

    // The dialog sits outside the Column, so it overlays the whole panel. For a logo with no
    // ratio, both the detail text and the proportion fall back to CUADRADO, while the cover always
    // uses 16f / 9f, about 1.78.
    state.imagenPorEncuadrar?.let { bytes ->
        AppEncuadreImagenDialog(
            bytes = bytes,
            titulo = if (esLogo) "Encuadrar logotipo" else "Encuadrar portada",
            detalle = if (esLogo) (state.logoRatio ?: LogoRatio.CUADRADO).titulo else "Panorámica (16:9)",
            subiendo = state.isProcesandoEncuadre,
            error = state.errorImagen,
            textoAceptar = "Listo",
            textoAceptando = "Preparando...",
            onAceptar = { fondo, giro, encuadre -> viewModel.encuadrar(fondo, giro, encuadre) },
            onCancelar = viewModel::cancelarEncuadre,
            proporcion = if (esLogo) (state.logoRatio ?: LogoRatio.CUADRADO).proporcion else 16f / 9f,
        )
    }
}

/** Una proporción del logotipo con su descripción. */
@Composable
internal fun OpcionRatio(ratio: LogoRatio, seleccionado: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // The whole row and the radio share onClick and enabled, so tapping the text or the button
    // selects the same ratio.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick).padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppRadioButton(selected = seleccionado, onClick = onClick, enabled = enabled)
        // weight(1f) lets the title and description take the width left after the radio.
        Column(Modifier.weight(1f)) {
            AppText(ratio.titulo, style = AppTheme.typography.bodyLarge, color = cs.onSurface)
            AppText(ratio.descripcion, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}
